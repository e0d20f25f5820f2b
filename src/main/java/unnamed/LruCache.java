package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Bounded cache keyed by id or jid: adding past the capacity drops the least recently used entry. */
public final class LruCache {
    private final int capacity;
    private final Hashtable table = new Hashtable();
    /** The keys, least recently used first. */
    private final Vector order = new Vector();

    public LruCache(int capacity) {
        this.capacity = capacity;
    }

    public boolean containsKey(Object key) {
        return table.containsKey(key);
    }

    /** The value, null if none; a hit counts as a use. */
    public synchronized Object get(Object key) {
        Object value = table.get(key);
        if (value != null) {
            touch(key);
        }
        return value;
    }

    /** Inserts a new entry, first dropping the least recently used one when full. */
    public synchronized void add(Object key, Object value) {
        if (table.size() >= capacity) {
            remove(order.firstElement());
        }
        put(key, value);
    }

    /** Replaces an entry's value; counts as a use. */
    public synchronized void put(Object key, Object value) {
        table.put(key, value);
        touch(key);
    }

    public synchronized void remove(Object key) {
        table.remove(key);
        order.removeElement(key);
    }

    public Enumeration keys() {
        return table.keys();
    }

    private void touch(Object key) {
        order.removeElement(key);
        order.addElement(key);
    }
}
