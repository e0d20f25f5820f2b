package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class ScreenItem {
    public boolean noScroll;
    public int getHeight() { return 0; }
}
