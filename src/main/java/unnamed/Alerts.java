package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Alerts {
    public static Alerts getInstance() { return null; }
    public static void show(String title, String text) { }
    public void show(Object extra, int kind, int level) { }
    public void dismiss() { }
    public void dismiss(int id) { }
}
