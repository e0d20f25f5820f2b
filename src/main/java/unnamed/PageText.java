package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A word of page text, or the text of a link, which takes focus and follows the link on fire. */
final class PageText extends UiComponent {
    private final String text;
    private final Font font;
    private final int color;
    private final LinkCommand link;

    PageText(String text, Font font, int color, LinkCommand link) {
        this.text = text;
        this.font = font;
        this.color = color;
        this.link = link;
        setSize(font.stringWidth(text), font.getHeight());
    }

    public boolean isFocusable() {
        return link != null;
    }

    public void keyPressed(int key) {
        follow(link, key);
    }

    public void paint(Graphics g) {
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (hasFocus) {
            g.drawRect(0, 0, width - 1, height - 1);
        }
    }
}
