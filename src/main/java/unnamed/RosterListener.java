package unnamed;

import com.nimbuzz.controller.datatypes.RosterItem;

/** Hears of roster changes: data 2 when a contact's presence changed. */
public interface RosterListener {
    void onRosterItemChanged(RosterItem source, RosterTag event, int data);
}
