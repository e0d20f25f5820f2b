package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ApplyWorker extends Thread {
    public ApplyWorker(SettingsScreen screen) { }
}
