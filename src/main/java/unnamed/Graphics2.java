package unnamed;

import javax.microedition.lcdui.Graphics;

/** The drawing wrapper handed to the screens' scroll-bar hooks. */
public final class Graphics2 {
    private final Graphics g;

    Graphics2(Graphics g) {
        this.g = g;
    }

    /** Draws a line from (x1, y1) to (x2, y2) in the current colour. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }
}
