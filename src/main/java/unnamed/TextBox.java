/*
 * Shows fixed text as a screen item. The constructor wraps it once to the content width, and
 * painting draws those lines in textColor, each placed at the left or centred by the anchor.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Static text of a screen's body, wrapped to the screen width, in textColor. */
public final class TextBox extends ScreenItem {
    public int textColor;
    private final String[] lines;

    public TextBox(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, String text, Font font) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
        // place() must run first, because contentWidth() reads x and padX.
        lines = StringUtil.wrapLines(text, font, contentWidth(), contentWidth(), true);
    }

    int contentHeight() {
        return lines.length * font.getHeight();
    }

    void paintContent(Graphics g, int y, boolean focused) {
        g.setColor(textColor);
        paintLines(g, lines, y);
    }
}
