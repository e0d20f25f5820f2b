package unnamed;

import java.util.Hashtable;

/**
 * Loads one request off the UI thread. A page the loader did not already hand to its listener (a
 * fragment link, an aborted load, a non-HTML page) goes to onPageLoaded here; a failure goes to
 * the error listener.
 */
public final class FetchThread extends Thread {
    private final BrowserController controller;
    private final String url;
    private final String method;
    private final Hashtable headers;
    private final byte[] body;

    public FetchThread(BrowserController controller, String url, String method, Hashtable headers, byte[] body) {
        this.controller = controller;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    public void run() {
        try {
            PageResponse page = controller.fetch(url, method, headers, body);
            if ((page != null) && (!page.notified)) {
                controller.onPageLoaded(url, method, headers, page);
            }
        } catch (Throwable e) {
            controller.errorListener.onRequestError(url, method, headers, e);
        }
    }
}
