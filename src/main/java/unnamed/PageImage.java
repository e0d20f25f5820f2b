package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image of a page; in a table cell it aligns itself left, centre or right (align attribute). */
final class PageImage extends PositionedItem {
    private final Image image;
    private final int align;
    private int offset;

    PageImage(Image image, int align) {
        this.image = image;
        this.align = align;
        setSize(image.getWidth(), image.getHeight());
    }

    public void place(int cellWidth, int lineX, int lineY, int lineTop) {
        offset = (align == Graphics.RIGHT) ? cellWidth - image.getWidth()
                : (align == Graphics.HCENTER) ? (cellWidth - image.getWidth()) / 2 : lineX;
        width = offset + image.getWidth();
    }

    public int getLayoutWidth() {
        return image.getWidth();
    }

    public void paint(Graphics g) {
        g.drawImage(image, offset, 0, Graphics.TOP | Graphics.LEFT);
    }
}
