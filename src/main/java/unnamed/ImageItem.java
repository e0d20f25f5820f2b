/*
 * Shows a fixed image as a screen item: its height is the image's height, and it is drawn at the x
 * that left gives for the image's width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image in the body (the about form's logo). */
public final class ImageItem extends ScreenItem {
    private final Image image;

    public ImageItem(int x, int anchor, int gapTop, int gapBottom, int padX, int padY, BaseScreen owner, Image image) {
        // No font is passed, since the item draws no text.
        place(x, anchor, gapTop, gapBottom, padX, padY, owner, null);
        this.image = image;
    }

    int contentHeight() {
        return image.getHeight();
    }

    void paintContent(Graphics g, int y, boolean focused) {
        g.drawImage(image, left(image.getWidth()), y, Graphics.TOP | Graphics.LEFT);
    }
}
