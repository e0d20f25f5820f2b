package unnamed;

import java.util.Vector;

/**
 * A contact group, a service group (the contacts of one protocol that are in no group) or, with
 * an id, a group chat room.
 */
public final class ContactGroup extends RosterNode {
    public String id;
    public boolean expanded;
    boolean service;
    int x;
    int y;
    private final Vector contacts = new Vector();
    private boolean chatAllowed;
    private boolean messageAllowed;

    public ContactGroup(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Position of the group in the roster view. */
    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Vector getContacts() {
        return contacts;
    }

    public void addContact(Contact contact) {
        contacts.addElement(contact);
        refreshRights();
    }

    public void removeContact(Contact contact) {
        contacts.removeElement(contact);
        refreshRights();
    }

    public int getCount() {
        return contacts.size();
    }

    public int getOnlineCount() {
        int online = 0;
        for (int i = 0; i < contacts.size(); i++) {
            if (((Contact) contacts.elementAt(i)).rosterItem != null) {
                online++;
            }
        }
        return online;
    }

    /** Orders groups by name, ignoring case. */
    public int compareTo(ContactGroup other) {
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }

    /** A chat needs a member online; a message needs a member. */
    public void refreshRights() {
        chatAllowed = getOnlineCount() > 0;
        messageAllowed = getCount() > 0;
    }

    /** A group chat can be started with the group. */
    public boolean canStartChat() {
        return chatAllowed;
    }

    /** A message can be sent to the group. */
    public boolean canSendMessage() {
        return messageAllowed;
    }

    public boolean isGroupChat() {
        return id != null;
    }

    public boolean isService() {
        return service;
    }
}
