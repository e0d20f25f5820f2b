package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** A component of BrowserController's layered view: position, size, focus and painting. */
public abstract class UiComponent {
    public int x;
    public int y;
    public int width;
    public int height;
    public UiComponent parent;
    public boolean visible = true;
    public boolean laidOut;
    public boolean hasFocus;
    public Object style;
    /** Anchor name (id or name attribute) that "#fragment" links scroll to. */
    String anchor;
    /** Vertical alignment in a table cell: 16 bottom, 32 middle, else top. */
    int valign;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLayoutWidth() {
        return width;
    }

    public int getLayoutHeight() {
        return height;
    }

    public int[] getSize() {
        return new int[]{width, height};
    }

    public int getVerticalAlign() {
        return valign;
    }

    /** True when this component's rectangle overlaps the given one. */
    public boolean intersects(int x, int y, int w, int h) {
        return (this.x < x + w) && (x < this.x + width) && (this.y < y + h) && (y < this.y + height);
    }

    public boolean isFocusable() {
        return false;
    }

    public void keyPressed(int key) {
    }

    /** A link's key: fire hands the link to the page listener of the box; any other key gives up the focus. */
    void follow(LinkCommand link, int key) {
        if (BrowserController.getGameAction(key) != Canvas.FIRE) {
            setFocus(false);
            return;
        }
        UiComponent box = parent;
        while (!(box instanceof ScrollableBox)) {
            box = box.parent;
        }
        ((ScrollableBox) box).listener.handleCommand(link, this);
    }

    public void keyReleased(int key) {
    }

    public void layout() {
        laidOut = true;
    }

    public void onShow() {
    }

    public void paint(Graphics g) {
    }

    public void setFocus(boolean focus) {
        hasFocus = focus;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
