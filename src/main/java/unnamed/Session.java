package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Session {
    public ConnectionManager getConnectionManager() { return null; }
    public void onCompressionStarted() { }
    public void requeue(PendingMessage message) { }
}
