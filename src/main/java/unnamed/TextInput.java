/*
 * Holds a labelled one-line text entry. Typed keys reach type(), which appends or removes one
 * character, and paintContent() draws the label above a box showing the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A one-line text field with a label: typed keys add to text, the clear key (-8) removes. */
public final class TextInput extends ScreenItem {
    public String text;
    private final String label;

    public TextInput(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font, int a, int b, String label) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
        this.label = label;
    }

    boolean isFocusable() {
        return true;
    }

    boolean type(int keyCode) {
        // A null text counts as empty, so the first key starts a new string.
        String t = text == null ? "" : text;
        // Positive codes are added as characters. Any other code, such as the clear key -8,
        // removes the last character, and does nothing on empty text.
        if (keyCode > 0) {
            text = t + (char) keyCode;
        } else if (t.length() > 0) {
            text = t.substring(0, t.length() - 1);
        }
        // Returns true for every key, including a clear on empty text.
        return true;
    }

    int contentHeight() {
        // One font line holds the label and one holds the box, plus four pixels for the box's
        // border.
        return 2 * font.getHeight() + 4;
    }

    void paintContent(Graphics g, int y, boolean focused) {
        g.drawString(label, x + padX, y, Graphics.TOP | Graphics.LEFT);
        y += font.getHeight();
        g.drawRect(x + padX, y, contentWidth(), font.getHeight() + 2);
        g.drawString(text == null ? "" : text, x + padX + 2, y + 1, Graphics.TOP | Graphics.LEFT);
    }
}
