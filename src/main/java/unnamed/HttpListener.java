package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Command;

/** Listener of a page: hears of loaded pages (PageResponse.notifyLoaded) and of followed links. */
public interface HttpListener {
    void onPageLoaded(String url, String method, Hashtable headers, PageResponse response);

    void handleCommand(Command command, UiComponent component);
}
