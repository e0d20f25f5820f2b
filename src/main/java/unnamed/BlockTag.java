package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * Block element handler: its content goes into its own container, which takes a whole line of
 * the enclosing block. The root block is the page. A table collects its rows (tr) and their cells
 * (td) and lays them out with BrowserController.layoutTable when it closes. title, meta, style
 * and script show nothing; the title's text becomes the page title.
 */
public class BlockTag extends TagHandler {
    private static final String HIDDEN = " title meta style script ";
    private final PageContainer container = new PageContainer();
    private TagElement element;
    private Vector rows;
    private int widthPercent;

    public void open(String name, BrowserController parser, PageResponse response, Hashtable attributes) {
        super.open(name, parser, response, attributes);
        BlockTag block = (parent == null) ? null : (BlockTag) parent.enclosing(null);
        container.width = (block == null) ? parser.getViewportWidth() : block.getWidth();
        container.anchor = anchor;
        anchor = null;
        String width = (attributes == null) ? null : (String) attributes.get("width");
        int percent = ((width != null) && width.endsWith("%")) ? Integer.parseInt(width.substring(0, width.length() - 1)) : 0;
        if (block == null) {
            response.container = container;
            response.document = this;
            container.background = background;
        } else if (name.equals("tr")) {
            element = new TagElement(this, true);
            ((BlockTag) enclosing("table")).rows.addElement(element);
        } else if (name.equals("td")) {
            element = new TagElement(this, false);
            TagElement row = ((BlockTag) enclosing("tr")).element;
            row.cells.addElement(element);
            if (percent > 0) {
                row.widthUnit = 100;
                element.widthPercent = percent;
            }
            String valign = (attributes == null) ? null : (String) attributes.get("valign");
            container.valign = "bottom".equals(valign) ? 16 : "middle".equals(valign) ? 32 : 0;
        } else if (!isHidden()) {
            block.addItem(container);
        }
        if (name.equals("table")) {
            rows = new Vector();
            widthPercent = percent;
        }
        container.fixed = (rows != null) || (element != null);
        if ((name.length() == 2) && (name.charAt(0) == 'h') && Character.isDigit(name.charAt(1))) {
            font = Font.getFont(font.getFace(), Font.STYLE_BOLD, (name.charAt(1) < '3') ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
        }
    }

    public void addText(TagHandler target, String text, PageResponse response) {
        if (getName().equals("title")) {
            response.title = text.trim();
        } else if (!isHidden()) {
            super.addText(target, text, response);
        }
    }

    /** True when the last item added is inline (text or an image), so a space may follow it. */
    boolean endsInline() {
        Vector items = ((element != null) && (element.items != null)) ? element.items : container.children;
        return !items.isEmpty() && !(items.lastElement() instanceof PageContainer) && !(items.lastElement() instanceof FullWidthItem);
    }

    /** title, meta, style and script show nothing. */
    private boolean isHidden() {
        return HIDDEN.indexOf(" " + getName() + " ") >= 0;
    }

    /** A table lays out its rows: columns = most cells in a row, width = its width percentage. */
    public void close(PageResponse response) {
        if (rows != null) {
            BrowserController table = new BrowserController(null);
            table.tagStack = rows;
            for (int i = 0; i < rows.size(); i++) {
                table.lastChar = Math.max(table.lastChar, ((TagElement) rows.elementAt(i)).cells.size());
            }
            table.charCount = widthPercent;
            BrowserController.blockLayout = this;
            BrowserController.currentTag = this;
            table.layoutTable();
        }
    }

    /** A table cell keeps its items for layoutTable; other blocks add them to their container. */
    void addItem(UiComponent component) {
        if ((element != null) && (element.items != null)) {
            element.items.addElement(component);
        } else {
            container.add(component);
        }
    }

    public PageContainer getContainer() {
        return container;
    }

    public int getWidth() {
        return container.width;
    }

    public void setWidth(int width) {
        container.width = width;
    }

    public void widen(int width) {
        setWidth(width);
    }

    public void narrow(int width) {
        setWidth(width);
    }

    /** The style source of the cell's components: this handler. */
    public Object getStyle() {
        return this;
    }

    public void setContentHeight(int height) {
        container.height = height;
    }

    /** Ends a cell's layout: its items keep the places layoutTable gave them. */
    public void finishLayout() {
        container.layout();
    }
}
