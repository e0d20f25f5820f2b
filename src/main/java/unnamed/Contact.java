package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Contact {
    public String jid;
    public String protocol;
    public String[] groups;
    public RosterItem rosterItem;
    public String getDisplayName() { return null; }
}
