package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ContactGroup extends RosterNode {
    public String id;
    public boolean expanded;
    public ContactGroup(String name) { }
    public void setId(String id) { }
    public void setLocation(int x, int y) { }
    public Vector getContacts() { return null; }
    public void addContact(Contact contact) { }
    public void removeContact(Contact contact) { }
    public int getCount() { return 0; }
    public int getOnlineCount() { return 0; }
    public int compareTo(ContactGroup other) { return 0; }
    public void refreshRights() { }
    public boolean canModify() { return false; }
    public boolean canDelete() { return false; }
    public boolean isGroupChat() { return false; }
    public boolean isService() { return false; }
}
