/*
 * Draws a grey horizontal rule as a body item. It takes half the font height and draws one line a
 * quarter of the font height down, which is the middle of its box.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A horizontal line across the body, half a text line high. */
public final class SeparatorItem extends ScreenItem {

    public SeparatorItem(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
    }

    int contentHeight() {
        return font.getHeight() / 2;
    }

    void paintContent(Graphics g, int y, boolean focused) {
        g.setColor(0x808080);
        g.drawLine(x + padX, y + font.getHeight() / 4, x + padX + contentWidth(), y + font.getHeight() / 4);
    }
}
