package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class BrowserScreen extends BaseScreen {
    public void setLoaded(boolean loaded) { }
    public void setBackEnabled(boolean enabled) { }
}
