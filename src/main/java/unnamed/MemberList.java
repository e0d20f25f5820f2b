/*
 * Lays out a vertical list of labels, each wrapped into lines in advance, with an optional
 * subtitle per row, an icon or checkbox before each row, and an optional header. Row heights are
 * recomputed from the lines, subtitle and icon on every query, and rowTop sums them. paint first
 * clamps the scroll so the focused row is in view, then draws every row clipped to the view. move
 * and fire change the focus and the ticks, which callers read through getSelection and
 * getCheckedCount.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrolling list of rows under an optional header: with checkboxes (mode 1), or with an icon
 * per row. Up and down move the focused row, the fire key ticks it in mode 1.
 */
public final class MemberList extends ScreenItem {
    /**
     * One flag per row, reallocated all false by setItems; only fire in mode 1 and setChecked
     * change it.
     */
    public boolean[] selection;
    public int focusIndex;
    /**
     * Indexed like the labels; when set it needs an entry for every row, since rowHeight and paint
     * index it by row.
     */
    public String[] subtitles;
    private String[] labels = new String[0];
    /** Each label wrapped into lines, set with the labels. */
    private String[][] lines;
    private final int width;
    private int height;
    private final int gap;
    /**
     * 1 draws checkboxes and lets fire tick rows; other values draw only an icon or plain text.
     */
    private int mode;
    private Image defaultIcon;
    private Image[] icons;
    /**
     * Per row, an index into icons; a negative index or a null icon falls back to defaultIcon, and
     * a null array means no icons.
     */
    private int[] iconIndex;
    private String header;
    private Font headerFont;
    /**
     * Added to each row's y: 0 at the top, negative once scrolled down; paint clamps it.
     */
    private int scroll;

    public MemberList(int width, int height, int gap, BaseScreen owner, int mode, Font font) {
        place(0, 0, 0, 0, 0, 0, owner, font);
        this.width = width;
        this.height = height;
        this.gap = gap;
        this.mode = mode;
        // Running setItems on the empty array makes lines and selection non-null and sets
        // focusIndex to -1 before any other call.
        setItems(labels);
    }

    public MemberList(int width, int height, int gap, BaseScreen owner, Image defaultIcon, Image[] icons, int[] iconIndex, Font font) {
        this(width, height, gap, owner, 0, font);
        this.defaultIcon = defaultIcon;
        this.icons = icons;
        this.iconIndex = iconIndex;
    }

    public String[] getItems() {
        return labels;
    }

    /** Sets the rows: none ticked, the first focused; never while paint reads them. */
    public synchronized void setItems(String[] labels) {
        this.labels = labels;
        lines = new String[labels.length][];
        for (int i = 0; i < labels.length; i++) {
            // The 9999 limits mean the list's own width plays no part in wrapping.
            lines[i] = StringUtil.wrapLines(labels[i] == null ? "" : labels[i], font, 9999, 9999, true);
        }
        selection = new boolean[labels.length];
        // -1 marks an empty list: move can then never succeed, and paint skips the scroll clamp.
        focusIndex = labels.length > 0 ? 0 : -1;
        scroll = 0;
    }

    public void repaint() {
        AppContext.refresh();
    }

    public void setViewHeight(int height) {
        this.height = height;
    }

    public void setScrollOffset(int offset) {
        scroll = offset;
    }

    /** Number of ticked rows. */
    public int getCheckedCount() {
        int n = 0;
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) {
                n++;
            }
        }
        return n;
    }

    public int getSelection() {
        return focusIndex;
    }

    public int getCount() {
        return labels.length;
    }

    public void setChecked(int row, boolean checked) {
        selection[row] = checked;
    }

    public void setHeader(String text, Font font) {
        header = text;
        headerFont = font;
    }

    /** Scroll position: 0 or the negative offset of the rows. */
    public int getScrollPos() {
        return scroll;
    }

    /** Height of all rows. */
    public synchronized int getScrollSpan() {
        // Recomputes every row height on each call, so the cost grows with the number of rows.
        return rowTop(labels.length);
    }

    public int getHeight() {
        return height;
    }

    boolean isFocusable() {
        return true;
    }

    /**
     * Returns false at either end and leaves the focus unchanged.
     */
    boolean move(int dir) {
        int next = focusIndex + dir;
        if (next < 0 || next >= labels.length) {
            return false;
        }
        focusIndex = next;
        return true;
    }

    void fire() {
        if (mode == 1 && focusIndex >= 0) {
            selection[focusIndex] = !selection[focusIndex];
        }
    }

    private Image icon(int row) {
        if (iconIndex == null) {
            return null;
        }
        int i = iconIndex[row];
        return i >= 0 && icons[i] != null ? icons[i] : defaultIcon;
    }

    private int rowHeight(int row) {
        int n = lines[row].length;
        if (subtitles != null && subtitles[row] != null) {
            n++;
        }
        Image icon = icon(row);
        // Example: two label lines plus a subtitle in a 12-pixel font, a 16-pixel icon and gap 4
        // give max(36, 16) + 4 = 40.
        return Math.max(n * font.getHeight(), icon == null ? 0 : icon.getHeight()) + gap;
    }

    private int rowTop(int row) {
        int y = 0;
        for (int i = 0; i < row; i++) {
            y += rowHeight(i);
        }
        return y;
    }

    synchronized void paint(Graphics g, int y, boolean focused) {
        if (header != null) {
            g.setColor(0);
            g.setFont(headerFont);
            g.drawString(header, 2, y, Graphics.TOP | Graphics.LEFT);
            y += headerFont.getHeight() + 2;
        }
        // Space left for rows after the header and its 2-pixel margin.
        int view = height - (header == null ? 0 : headerFont.getHeight() + 2);
        if (focusIndex >= 0) {
            int top = rowTop(focusIndex);
            // The upper bound keeps the focused row's bottom in view and the lower bound keeps its
            // top in view; the lower one wins when the row is taller than the view. Example: view
            // 100, row top 150, height 20, scroll 0 gives max(min(0, -70), -150) = -70.
            scroll = Math.max(Math.min(scroll, view - top - rowHeight(focusIndex)), -top);
        }
        // clipRect only narrows the clip, so the caller's clip is saved here and restored after
        // the rows.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(0, y, width, view);
        g.setFont(font);
        int fh = font.getHeight();
        int ry = y + scroll;
        for (int i = 0; i < labels.length; i++) {
            int h = rowHeight(i);
            if (i == focusIndex) {
                g.setColor(FOCUS);
                g.fillRect(0, ry, width - 5, h);
            }
            g.setColor(0);
            int tx = 2;
            Image icon = icon(i);
            if (icon != null) {
                g.drawImage(icon, tx, ry + gap / 2, Graphics.TOP | Graphics.LEFT);
                tx += icon.getWidth() + 4;
            } else if (mode == 1) {
                // The box is a square of side fh-4; when the row is ticked, a square of side fh-7
                // is filled 2 pixels inside it.
                g.drawRect(tx, ry + gap / 2 + 2, fh - 4, fh - 4);
                if (selection[i]) {
                    g.fillRect(tx + 2, ry + gap / 2 + 4, fh - 7, fh - 7);
                }
                // Text starts after the box plus 2 pixels, or after an icon plus 4.
                tx += fh + 2;
            }
            String[] rowLines = lines[i];
            for (int l = 0; l < rowLines.length; l++) {
                g.drawString(rowLines[l], tx, ry + gap / 2 + l * fh, Graphics.TOP | Graphics.LEFT);
            }
            if (subtitles != null && subtitles[i] != null) {
                g.setColor(0x606060);
                // The grey subtitle sits on the line below the last wrapped label line.
                g.drawString(subtitles[i], tx, ry + gap / 2 + rowLines.length * fh, Graphics.TOP | Graphics.LEFT);
            }
            // Every row is drawn; the clip set above hides rows outside the view.
            ry += h;
        }
        g.setClip(cx, cy, cw, ch);
    }
}
