package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ConnectionManager {
    public void setListener(ScreenListener listener) { }
    public int getTransportType() { return 0; }
    public void disconnect(boolean flag) { }
    public void onConnectionError() { }
}
