package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ContactDirectory {
    public static RosterNode find(String name) { return null; }
    public Contact[] getContacts() { return null; }
    public void addMessage(String text, Object folder) { }
    public Object getOutbox() { return null; }
}
