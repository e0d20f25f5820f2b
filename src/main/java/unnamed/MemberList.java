package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class MemberList extends ScreenItem {
    public boolean[] selection;
    public int focusIndex;
    public String[] subtitles;
    public MemberList(int width, int height, int gap, BaseScreen owner, int mode, Font font) { }
    public MemberList(int width, int height, int gap, BaseScreen owner, Image defaultIcon, Image[] icons, int[] iconIndex, Font font) { }
    public String[] getItems() { return null; }
    public void setItems(String[] labels) { }
    public void repaint() { }
    public void setViewHeight(int height) { }
    public void setScrollOffset(int offset) { }
    public int getCheckedCount() { return 0; }
    public int getSelection() { return 0; }
    public int getCount() { return 0; }
    public void setChecked(int row, boolean checked) { }
    public void setHeader(String text, Font font) { }
    public int getScrollPos() { return 0; }
    public int getScrollSpan() { return 0; }
}
