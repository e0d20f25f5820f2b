package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class FetchThread extends Thread {
    public FetchThread(BrowserController controller, String url, String method, Hashtable headers, byte[] body) { }
}
