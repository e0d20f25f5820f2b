package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class BackgroundTask {
    public int id;
    public BackgroundTask(int id, String label, Object icon, boolean enabled, boolean flag) { }
    public BackgroundTask(boolean flag) { }
    public BackgroundTask(int id, Font font, Object caption, MenuListener listener) { }
    public static BackgroundTask[] wrap(BackgroundTask[] commands, BaseScreen owner, ActionListener listener, String title) { return null; }
    public void setActive(boolean active) { }
    public int getItemHeight() { return 0; }
}
