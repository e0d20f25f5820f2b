package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The bar a dialog carries over its text: the progress bar of a waiting dialog, whose block
 * moves on with time; hide() removes it.
 */
public final class SliderItem extends ScreenItem {
    public boolean selectable;
    private final int rowHeight;
    private boolean hidden;

    public SliderItem(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Font font, Object extra, int rowHeight) {
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, font);
        this.rowHeight = rowHeight;
    }

    /** Stops and hides the bar. */
    public void hide() {
        hidden = true;
        AppContext.refresh();
    }

    boolean isFocusable() {
        return selectable;
    }

    public int getHeight() {
        return hidden ? 0 : super.getHeight();
    }

    int contentHeight() {
        return rowHeight;
    }

    void paint(Graphics g, int y, boolean focused) {
        if (!hidden) {
            super.paint(g, y, focused);
        }
    }

    void paintContent(Graphics g, int y, boolean focused) {
        int w = contentWidth();
        int block = w / 5;
        g.drawRect(x + padX, y, w, rowHeight - 1);
        g.fillRect(x + padX + (int) (System.currentTimeMillis() / 100 % 5) * block, y, block, rowHeight - 1);
    }
}
