package unnamed;

import java.util.Hashtable;

/** The result of loading a URL: the page's container, title and images. */
public class PageResponse {
    final String url;
    PageContainer container;
    Object document;
    String title;
    boolean notified;
    private final Hashtable images = new Hashtable();
    private boolean aborted;

    public PageResponse(String url) {
        this.url = url;
    }

    public PageContainer getContainer() {
        return container;
    }

    public String getTitle() {
        return title;
    }

    /** The root element's handler, null when no element was read. */
    public Object getDocument() {
        return document;
    }

    public Hashtable getImages() {
        return images;
    }

    public boolean isAborted() {
        return aborted;
    }

    public void setAborted(boolean aborted) {
        this.aborted = aborted;
    }

    /** Hands the page to the controller's page listener. */
    public void notifyLoaded(BrowserController controller) {
        notified = true;
        controller.pageListener.onPageLoaded(url, "GET", null, this);
    }

    /** The absolute URL of a link or image source written on this page. */
    String resolve(String href) {
        if (href.indexOf("://") > 0) {
            return href;
        }
        String base = (url.indexOf('#') < 0) ? url : url.substring(0, url.indexOf('#'));
        if (href.startsWith("#")) {
            return base + href;
        }
        int root = base.indexOf('/', base.indexOf("://") + 3);
        if (root < 0) {
            base += "/";
            root = base.length() - 1;
        }
        return (href.startsWith("/") ? base.substring(0, root) : base.substring(0, base.lastIndexOf('/') + 1)) + href;
    }
}
