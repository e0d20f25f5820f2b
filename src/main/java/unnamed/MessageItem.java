package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A checkbox (style 1) or radio button (style 2) with a label, or a row with an icon, or a link
 * button (enabled: drawn as a link). Each takes focus; the fire key toggles a checkbox or radio
 * button.
 */
public final class MessageItem extends ScreenItem {
    public boolean checked;
    public boolean enabled;
    private int style;
    private Image icon;
    private String[] lines;

    public MessageItem(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font, int style, String label) {
        this(x, anchor, gapTop, gapBottom, padX, padY, owner, font, null, null, null, label);
        this.style = style;
    }

    public MessageItem(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font, Image icon, Object extra1, Object extra2, String label) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
        this.icon = icon;
        int w = contentWidth() - (icon != null ? icon.getWidth() + 4 : font.getHeight() + 2);
        lines = StringUtil.wrapLines(label, font, w, w, true);
    }

    /** Width taken by the box or icon left of the label. */
    private int mark() {
        if (icon != null) {
            return icon.getWidth() + 4;
        }
        return style != 0 ? font.getHeight() + 2 : 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** True when this item has the focus, so the fire key acts on it. */
    public boolean isSelected() {
        return owner.getFocusedItem() == this;
    }

    boolean isFocusable() {
        return true;
    }

    void fire() {
        if (style != 0) {
            checked = !checked;
        }
    }

    int contentHeight() {
        return Math.max(lines.length * font.getHeight(), icon == null ? 0 : icon.getHeight());
    }

    void paintContent(Graphics g, int y, boolean focused) {
        int m = mark();
        int s = font.getHeight() - 4;
        if (icon != null) {
            g.drawImage(icon, x + padX, y, Graphics.TOP | Graphics.LEFT);
        } else if (style == 1) {
            g.drawRect(x + padX, y + 2, s, s);
        } else if (style == 2) {
            g.drawArc(x + padX, y + 2, s, s, 0, 360);
        }
        if (checked) {
            g.fillRect(x + padX + 2, y + 4, s - 3, s - 3);
        }
        g.setColor(enabled ? 0x0000C0 : 0);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + padX + m, y + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
