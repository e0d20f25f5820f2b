package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class BlockTag extends TagHandler {
    public PageContainer getContainer() { return null; }
    public int getWidth() { return 0; }
    public void setWidth(int width) { }
    public void widen(int width) { }
    public void narrow(int width) { }
    public Object getStyle() { return null; }
    public void finishLayout() { }
}
