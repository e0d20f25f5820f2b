/*
 * Draws a labelled slider that the screen moves with the left and right keys. side() clamps the
 * value to 0..steps, and paintContent() draws the label with the number, then an outlined bar
 * filled in proportion to value.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A step slider with a label: left and right move value between 0 and steps. */
public final class PopupBox extends ScreenItem {
    public int value;
    private final String label;
    private final int rowHeight;
    private final int steps;

    public PopupBox(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font, String label, int rowHeight, int steps, boolean flag) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
        this.label = label;
        this.rowHeight = rowHeight;
        this.steps = steps;
    }

    public void setValue(int value) {
        this.value = value;
    }

    boolean isFocusable() {
        return true;
    }

    void side(int dir) {
        // The value is clamped: at value 4 with steps 4, right (+1) leaves it at 4, and at 0, left
        // (-1) leaves it at 0.
        value = Math.max(0, Math.min(steps, value + dir));
    }

    int contentHeight() {
        return font.getHeight() + rowHeight;
    }

    void paintContent(Graphics g, int y, boolean focused) {
        g.drawString(label + " " + value, x + padX, y, Graphics.TOP | Graphics.LEFT);
        int w = contentWidth();
        // The bar starts two pixels below the label line. Its box is rowHeight - 4 high, so it
        // fits inside the rowHeight that contentHeight adds.
        y += font.getHeight() + 2;
        g.drawRect(x + padX, y, w, rowHeight - 4);
        // The fill width scales by value/steps and integer division rounds it down: with w 100,
        // steps 4 and value 3, the fill is 75 pixels.
        g.fillRect(x + padX, y, w * value / steps, rowHeight - 4);
    }
}
