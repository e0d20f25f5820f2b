package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class HttpResponse {
    public static Vector getSupportedTypes() { return null; }
    public String getContentType() { return null; }
    public String getCharset() { return null; }
    public String getHeader(String name) { return null; }
    public int getStatus() { return 0; }
    public String getUrl() { return null; }
    public boolean isEmpty() { return false; }
    public boolean isPersistent() { return false; }
    public InputStream getInputStream() throws IOException { return null; }
    public void close() throws IOException { }
}
