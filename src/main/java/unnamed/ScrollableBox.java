package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling viewport around a page (child 0). Up and down move the focus between the links in
 * view, or scroll by half a screen when none is left in that direction.
 */
public class ScrollableBox extends UiComponent {
    public AppContext theme;
    HttpListener listener;
    private final PageContainer page;
    private final Vector links = new Vector();
    private int scrollX;
    private int scrollY;

    public ScrollableBox(PageContainer page, int flags, boolean flag) {
        this.page = page;
        page.parent = this;
        theme = BrowserController.getContext();
    }

    public UiComponent getChild(int index) {
        return page;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    /** Scrolls by dx, dy, kept between the page's top left and its far edges. */
    public void scrollBy(int dx, int dy) {
        scrollX = Math.max(0, Math.min(scrollX + dx, page.width - width));
        scrollY = Math.max(0, Math.min(scrollY + dy, page.height - height));
    }

    public void setListener(HttpListener listener) {
        this.listener = listener;
    }

    public boolean isFocusable() {
        return true;
    }

    /** Takes the browser screen's page area (above its soft keys), lays out the page and collects its links. */
    public void layout() {
        BrowserController browser = BrowserController.getBareInstance();
        int softKeys = AppContext.getInstance().getBrowserScreen().bottomMargin;
        setSize(browser.getScreenWidth(), browser.getScreenHeight() - softKeys);
        page.layout();
        links.removeAllElements();
        collectLinks(page);
        laidOut = true;
    }

    private void collectLinks(PageContainer container) {
        for (int i = 0; i < container.children.size(); i++) {
            UiComponent child = (UiComponent) container.children.elementAt(i);
            if (child.isFocusable()) {
                links.addElement(child);
            } else if (child instanceof PageContainer) {
                collectLinks((PageContainer) child);
            }
        }
    }

    public void keyPressed(int key) {
        int action = BrowserController.getGameAction(key);
        if ((action != Canvas.UP) && (action != Canvas.DOWN)) {
            return;
        }
        int step = (action == Canvas.DOWN) ? 1 : -1;
        BrowserController browser = BrowserController.getBareInstance();
        int index = links.indexOf(browser.getFocusedComponent()) + step;
        UiComponent next = ((index >= 0) && (index < links.size()))
                ? (UiComponent) links.elementAt(index) : null;
        if ((next == null) || (!inView(next))) {
            scrollBy(0, step * (height >> 1));
        }
        if ((next != null) && (inView(next))) {
            browser.setFocused(next);
            next.setFocus(true);
        }
    }

    private boolean inView(UiComponent component) {
        int top = PageContainer.getPosition(component, page)[1];
        return (top >= scrollY) && (top + component.height <= scrollY + height);
    }

    public void paint(Graphics g) {
        g.translate(-scrollX, -scrollY);
        page.paint(g);
        g.translate(scrollX, scrollY);
    }
}
