package com.nimbuzz.controller.datatypes;

/**
 * An online roster entry, made from the contact's presence. Status: 1 available, 2 chat, 3 away,
 * 4 xa, 5 dnd (the presence's show); capabilities are the tags of its caps "ext" attribute.
 */
public final class RosterItem {
    private static final String[] SHOWS = {"available", "chat", "away", "xa", "dnd"};
    private final String jid;
    private final String resource;
    private final String name;
    private final int status;
    private final String tags;
    private Object lastMessage;

    public RosterItem(String fullJid, String name, String show, String tags) {
        this.jid = fullJid.indexOf('/') < 0 ? fullJid : fullJid.substring(0, fullJid.indexOf('/'));
        this.resource = getResource(fullJid);
        this.name = name;
        int index = 0;
        while (index < SHOWS.length - 1 && !SHOWS[index].equals(show)) {
            index++;
        }
        this.status = show == null ? 1 : index + 1;
        this.tags = " " + (tags == null ? "" : tags) + " ";
    }

    /** Resource part of the jid, null when none. */
    public static String getResource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    public String getDisplayName() {
        return name;
    }

    public String getJid() {
        return jid;
    }

    public String getFullJid() {
        return resource == null ? jid : jid + "/" + resource;
    }

    public int getStatus() {
        return status;
    }

    public boolean hasCapability(String capability) {
        return tags.indexOf(" " + capability + " ") >= 0;
    }

    /** Last message shown for the entry; null clears it. */
    public void setLastMessage(Object message) {
        lastMessage = message;
    }
}
