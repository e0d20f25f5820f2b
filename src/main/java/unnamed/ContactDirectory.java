package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The signed-in account's roster (contacts, groups, the current group), its open group chats, the
 * open chat, its message folders and history. Built from the server's roster answer; presence
 * fills in the online entries.
 */
public final class ContactDirectory {
    /** Open group chats by group name (ContactGroup). */
    static final Hashtable rooms = new Hashtable();
    static final Vector listeners = new Vector();
    final Vector contacts = new Vector();
    final Vector groups = new Vector();
    ContactGroup current;
    private final Vector outbox = new Vector();
    /** Entries sent (AppContext.addHistoryEntry): {Integer kind, TagElement peer, String text}. */
    final Vector history = new Vector();
    /** The open chat: a RosterItem, a group chat room (ContactGroup) or a TagElement; null if none. */
    Object chat;

    /** Reads the items of a roster query; a contact in no group goes to its protocol's group. */
    ContactDirectory(MenuEvent query) {
        Vector items = query.getChildren();
        for (int i = 0; i < items.size(); i++) {
            MenuEvent item = (MenuEvent) items.elementAt(i);
            Vector names = item.getChildren();
            String[] groupNames = new String[names.size()];
            for (int j = 0; j < groupNames.length; j++) {
                groupNames[j] = ((MenuEvent) names.elementAt(j)).getText();
            }
            Contact contact = new Contact(item.getAttribute("jid"), item.getAttribute("name"),
                                          item.getAttribute("protocol"), groupNames.length == 0 ? null : groupNames);
            contacts.addElement(contact);
            for (int j = 0; j < groupNames.length; j++) {
                group(groupNames[j]).addContact(contact);
            }
            if (groupNames.length == 0) {
                ContactGroup service = group(contact.protocol);
                service.service = true;
                service.addContact(contact);
            }
        }
        current = groups.isEmpty() ? null : (ContactGroup) groups.elementAt(0);
        restoreState();
    }

    /** Takes back the current group and the expanded groups that AppContext.saveState kept. */
    private void restoreState() {
        try {
            RecordStore store = RecordStore.openRecordStore("roster", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                String name = in.readUTF();
                Vector expanded = new Vector();
                while (in.available() > 0) {
                    expanded.addElement(in.readUTF());
                }
                for (int i = 0; i < groups.size(); i++) {
                    ContactGroup group = (ContactGroup) groups.elementAt(i);
                    group.expanded = expanded.contains(group.name);
                    if (group.name.equals(name)) {
                        current = group;
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Nothing kept: the first group stays current.
        }
    }

    private ContactGroup group(String name) {
        for (int i = 0; i < groups.size(); i++) {
            ContactGroup group = (ContactGroup) groups.elementAt(i);
            if (group.name.equals(name)) {
                return group;
            }
        }
        ContactGroup group = new ContactGroup(name);
        groups.addElement(group);
        return group;
    }

    /** Applies a presence stanza to its contact and tells the roster listeners. */
    void onPresence(MenuEvent presence) {
        String from = presence.getAttribute("from");
        String bare = from.indexOf('/') < 0 ? from : from.substring(0, from.indexOf('/'));
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = (Contact) contacts.elementAt(i);
            if (contact.jid.equals(bare)) {
                MenuEvent caps = presence.getChild("c");
                contact.rosterItem = "unavailable".equals(presence.getAttribute("type")) ? null
                    : new RosterItem(from, contact.getDisplayName(), presence.getChildText("show"),
                                     caps == null ? null : caps.getAttribute("ext"));
                for (int j = 0; j < listeners.size(); j++) {
                    ((RosterListener) listeners.elementAt(j)).onRosterItemChanged(contact.rosterItem, null, 2);
                }
            }
        }
    }

    /** Open group chat for the group name, null if none. */
    public static RosterNode find(String name) {
        return (RosterNode) rooms.get(name);
    }

    public Contact[] getContacts() {
        Contact[] all = new Contact[contacts.size()];
        contacts.copyInto(all);
        return all;
    }

    /** Stores a message in a folder. */
    public void addMessage(String text, Object folder) {
        ((Vector) folder).addElement(text);
    }

    public Object getOutbox() {
        return outbox;
    }
}
