/*
 * Handles an inline element as it opens. After the inherited open sets up the handler's state, the
 * element name either changes the font style or size, turns an href into a link in the configured
 * link colour, adds a line-break item, or adds an image. The font is then rebuilt from the
 * resulting face, style and size.
 */
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Inline element handler: font styles (b, i, u, big, small, tt), links (a), images, line breaks. */
public class InlineTag extends TagHandler {
    public void open(String name, BrowserController parser, PageResponse response, Hashtable attributes) {
        super.open(name, parser, response, attributes);
        // Style bits are ORed onto the inherited font's style, so b nested in i gives bold italic.
        int style = font.getStyle();
        int size = font.getSize();
        if (name.equals("b") || name.equals("strong")) {
            style |= Font.STYLE_BOLD;
        } else if (name.equals("i") || name.equals("em")) {
            style |= Font.STYLE_ITALIC;
        } else if (name.equals("u")) {
            style |= Font.STYLE_UNDERLINED;
        } else if (name.equals("big") || name.equals("small")) {
            // big and small replace the size rather than stacking, so small inside big is just
            // small.
            size = name.equals("big") ? Font.SIZE_LARGE : Font.SIZE_SMALL;
        } else if (name.equals("a") && (attributes != null) && (attributes.get("href") != null)) {
            link = response.resolve((String) attributes.get("href"));
            foreground = BrowserController.getContext().getInt("xhtml.link.color");
            style |= Font.STYLE_UNDERLINED;
        } else if (name.equals("br")) {
            add(new FullWidthItem() {
            });
        } else if (name.equals("img") && (attributes != null) && (attributes.get("src") != null)) {
            addImage((String) attributes.get("src"), (String) attributes.get("align"));
        }
        // Only tt switches the face, to monospace; every other name keeps the inherited face, and
        // the font is rebuilt even for br and img.
        font = Font.getFont(name.equals("tt") ? Font.FACE_MONOSPACE : font.getFace(), style, size);
    }

    /** Adds the image of the source, loaded once per page; inside a link it is part of the link. */
    private void addImage(String src, String align) {
        // The page's image table is keyed by the src as written, so a repeated src loads once per
        // page; a failed load is not stored and is tried again next time.
        Image image = (Image) response.getImages().get(src);
        if (image == null) {
            image = browser.loadImage(response.resolve(src));
        }
        if (image != null) {
            response.getImages().put(src, image);
            // right and center map to anchor constants and anything else to 0; inside a link the
            // image gets its own LinkCommand, labelled with the src.
            add(new PageImage(image, "right".equals(align) ? Graphics.RIGHT
                    : "center".equals(align) ? Graphics.HCENTER : 0, (link == null) ? null : new LinkCommand(src, link)));
        }
    }
}
