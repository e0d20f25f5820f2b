package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item of a screen's body: laid out at x (or centred when the anchor says HCENTER) with gaps
 * above and below and padding around its content. The screen paints it and hands it the keys
 * when it has focus.
 */
public abstract class ScreenItem {
    /** Highlight colour of the focused item or row. */
    static final int FOCUS = 0xC8DCFF;
    public boolean noScroll;
    int x;
    int anchor;
    int gapTop;
    int gapBottom;
    int padX;
    int padY;
    BaseScreen owner;
    Font font;

    void place(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font) {
        this.x = x;
        this.anchor = anchor;
        this.gapTop = gapTop;
        this.gapBottom = gapBottom;
        this.padX = padX;
        this.padY = padY;
        this.owner = owner;
        this.font = font;
    }

    /** Height of the item in pixels, gaps and padding included. */
    public int getHeight() {
        return gapTop + 2 * padY + contentHeight() + gapBottom;
    }

    /** Width left for the content. */
    int contentWidth() {
        return BaseScreen.screenWidth - 6 - x - 2 * padX;
    }

    /** Left edge of content w pixels wide. */
    int left(int w) {
        return (anchor & Graphics.HCENTER) != 0 ? (BaseScreen.screenWidth - w) / 2 : x + padX;
    }

    int contentHeight() {
        return 0;
    }

    /** Paints the content at y (the top of its content box). */
    void paintContent(Graphics g, int y, boolean focused) {
    }

    /** Paints the item with its top at y; a focused item gets a highlight. */
    void paint(Graphics g, int y, boolean focused) {
        if (focused) {
            g.setColor(FOCUS);
            g.fillRect(x, y + gapTop, BaseScreen.screenWidth - 5 - x, getHeight() - gapTop - gapBottom);
        }
        g.setColor(0);
        if (font != null) {
            g.setFont(font);
        }
        paintContent(g, y + gapTop + padY, focused);
    }

    boolean isFocusable() {
        return false;
    }

    /** Up (-1) or down (1) inside the item; false when the item has nowhere to go. */
    boolean move(int dir) {
        return false;
    }

    /** Left (-1) or right (1). */
    void side(int dir) {
    }

    /** The fire key. */
    void fire() {
    }

    /** A typed key (or -8, clear); false when the item takes no text. */
    boolean type(int keyCode) {
        return false;
    }

    /** Paints wrapped lines from y down, each placed by left(). */
    void paintLines(Graphics g, String[] lines, int y) {
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], left(font.stringWidth(lines[i])), y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
