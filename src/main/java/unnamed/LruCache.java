package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class LruCache {
    public LruCache(int capacity) { }
    public boolean containsKey(Object key) { return false; }
    public Object get(Object key) { return null; }
    public void add(Object key, Object value) { }
    public void put(Object key, Object value) { }
    public void remove(Object key) { }
    public Enumeration keys() { return null; }
}
