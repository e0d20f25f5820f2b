package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of a page; in a table cell it aligns itself left, centre or right (align attribute).
 * Inside a link it takes focus and follows the link on fire, as the link's text does.
 */
final class PageImage extends PositionedItem {
    private final Image image;
    private final int align;
    private final LinkCommand link;
    private int offset;

    PageImage(Image image, int align, LinkCommand link) {
        this.image = image;
        this.align = align;
        this.link = link;
        setSize(image.getWidth(), image.getHeight());
    }

    public boolean isFocusable() {
        return link != null;
    }

    public void keyPressed(int key) {
        follow(link, key);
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
        if (hasFocus) {
            g.drawRect(offset, 0, image.getWidth() - 1, height - 1);
        }
    }
}
