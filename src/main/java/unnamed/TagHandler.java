package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Font;

/**
 * Handler of one open HTML element: it takes colours, font and link target from the element it
 * is nested in (or the page defaults), and turns its text into components of the nearest block.
 */
public abstract class TagHandler {
    TagHandler parent;
    BrowserController browser;
    PageResponse response;
    int foreground;
    int background;
    Font font;
    String link;
    String anchor;
    private String name;

    /** Starts the element: it inherits from the open element and notes its id or name anchor. */
    public void open(String name, BrowserController parser, PageResponse response, Hashtable attributes) {
        this.name = name;
        this.browser = parser;
        this.response = response;
        parent = parser.currentHandler();
        if (parent != null) {
            inherit(parent);
        }
        if (attributes != null) {
            anchor = (String) attributes.get(attributes.containsKey("id") ? "id" : "name");
        }
    }

    public void close(PageResponse response) {
    }

    /**
     * Adds the text to the target: a link as one item, other text word by word. The space around
     * a link, or alone between two items of a line, stays one space; indentation before or
     * after a block adds nothing.
     */
    public void addText(TagHandler target, String text, PageResponse response) {
        String label = text.trim();
        if (label.length() == 0) {
            if (((BlockTag) target.enclosing(null)).endsInline()) {
                addSpace(target);
            }
            return;
        }
        if (link != null) {
            if (text.charAt(0) <= ' ') {
                addSpace(target);
            }
            target.add(new PageText(label, font, foreground, new LinkCommand(label, link)));
            if (text.charAt(text.length() - 1) <= ' ') {
                addSpace(target);
            }
            return;
        }
        StringBuffer word = new StringBuffer((text.charAt(0) <= ' ') ? " " : "");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > ' ') {
                word.append(c);
            } else if ((word.length() > 0) && (word.charAt(word.length() - 1) != ' ')) {
                target.add(new PageText(word.append(' ').toString(), font, foreground, null));
                word.setLength(0);
            }
        }
        if (word.length() > 0) {
            target.add(new PageText(word.toString(), font, foreground, null));
        }
    }

    /** One space of plain text in this element's font and colour. */
    private void addSpace(TagHandler target) {
        target.add(new PageText(" ", font, foreground, null));
    }

    public String getName() {
        return name;
    }

    public void inherit(TagHandler parent) {
        foreground = parent.foreground;
        background = parent.background;
        font = parent.font;
        link = parent.link;
    }

    public void setContentHeight(int height) {
    }

    public void setForeground(int color) {
        foreground = color;
    }

    public void setBackground(int color) {
        background = color;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** Adds a component to the nearest block, giving it this element's pending anchor. */
    void add(UiComponent component) {
        if (anchor != null) {
            component.anchor = anchor;
            anchor = null;
        }
        ((BlockTag) enclosing(null)).addItem(component);
    }

    /** The nearest block handler from this one up, or with a name the nearest of that name. */
    TagHandler enclosing(String tag) {
        TagHandler handler = this;
        while ((handler != null) && ((tag == null) ? !(handler instanceof BlockTag) : !tag.equals(handler.name))) {
            handler = handler.parent;
        }
        return handler;
    }
}
