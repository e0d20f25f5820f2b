package unnamed;

import java.util.Hashtable;

/** A whole stanza: one the server sent, or one queued for the writer thread as raw XML. */
public final class PendingMessage extends MenuEvent {
    /** The XML to send; null for a received stanza. */
    final String xml;

    public PendingMessage(String xml) {
        super(null, null);
        this.xml = xml;
    }

    PendingMessage(String name, Hashtable attributes) {
        super(name, attributes);
        this.xml = null;
    }
}
