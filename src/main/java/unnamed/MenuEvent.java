package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An element of a stanza the server sent: name, attributes, child elements and text. Screens get
 * the whole stanza in ScreenListener.onServerResult and read it with the accessors below.
 */
public class MenuEvent {
    public String name;
    Hashtable attributes;
    Vector children = new Vector();
    String text;

    public MenuEvent(String name, Hashtable attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    /** Value of an attribute, null if absent. */
    public String getAttribute(String key) {
        return attributes == null ? null : (String) attributes.get(key);
    }

    /** First child element of that name, null if none. */
    public MenuEvent getChild(String childName) {
        for (int i = 0; i < children.size(); i++) {
            MenuEvent child = (MenuEvent) children.elementAt(i);
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** The child elements (MenuEvent) in document order. */
    public Vector getChildren() {
        return children;
    }

    /** Text of the element, null if none. */
    public String getText() {
        return text;
    }

    /** Text of the first child of that name, null if none. */
    public String getChildText(String childName) {
        MenuEvent child = getChild(childName);
        return child == null ? null : child.text;
    }
}
