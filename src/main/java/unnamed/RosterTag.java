package unnamed;

/** What changed in a roster change event (RosterListener.onRosterItemChanged); it carries nothing. */
public final class RosterTag {
}
