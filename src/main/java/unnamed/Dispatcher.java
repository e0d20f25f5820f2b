package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Dispatcher {
    public Dispatcher(BrowserController controller) { }
    public void notifySent() { }
    public void flush() { }
    public void stop() { }
}
