package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PageContainer extends UiComponent {
    public static UiComponent findAnchor(String name, PageContainer container) { return null; }
    public static int[] getPosition(UiComponent component, PageContainer container) { return null; }
    public void add(UiComponent child) { }
    public void remove(UiComponent child) { }
}
