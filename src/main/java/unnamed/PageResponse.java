package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PageResponse {
    public PageResponse(String url) { }
    public PageContainer getContainer() { return null; }
    public String getTitle() { return null; }
    public Object getDocument() { return null; }
    public Hashtable getImages() { return null; }
    public boolean isAborted() { return false; }
    public void setAborted(boolean aborted) { }
    public void notifyLoaded(BrowserController controller) { }
}
