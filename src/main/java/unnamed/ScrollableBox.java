package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ScrollableBox extends UiComponent {
    public AppContext theme;
    public ScrollableBox(PageContainer page, int flags, boolean flag) { }
    public UiComponent getChild(int index) { return null; }
    public int getScrollX() { return 0; }
    public int getScrollY() { return 0; }
    public void scrollBy(int dx, int dy) { }
    public void setListener(HttpListener listener) { }
}
