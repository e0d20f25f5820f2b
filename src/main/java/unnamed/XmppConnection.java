package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class XmppConnection {
    public InputStream input;
    public OutputStream output;
    public Writer writer;
    public BrowserController parser;
    public Timer timer;
    public TagElement socket;
    public boolean closed;
    public XmppConnection(String host, int port, Session session) { }
    public void write(String xml) throws IOException { }
    public void send(PendingMessage message) { }
    public void openStream() { }
    public void reset() { }
    public int[] getStats() { return null; }
}
