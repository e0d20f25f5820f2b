package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

/** A roster contact: jid, name, protocol (service) and the names of its groups. */
public final class Contact {
    public String jid;
    public String protocol;
    public String[] groups;
    public RosterItem rosterItem;
    private final String name;

    Contact(String jid, String name, String protocol, String[] groups) {
        this.jid = jid;
        this.name = name;
        this.protocol = protocol;
        this.groups = groups;
    }

    public String getDisplayName() {
        return name == null ? jid : name;
    }
}
