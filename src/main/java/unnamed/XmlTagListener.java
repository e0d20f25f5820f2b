package unnamed;

import java.util.Hashtable;

/** Receives the text and tags that BrowserController.parseXml reads. */
public interface XmlTagListener {
    void appendText(String text);

    /** A "<!" declaration aborted the parse. */
    void onIdle();

    void openTag(String name, Hashtable attributes);

    void popToTag(String name);
}
