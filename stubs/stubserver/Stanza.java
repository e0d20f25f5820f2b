package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A parsed XML element of the chat server stand-in (a stanza or a child of one). */
public final class Stanza {
    private static final Pattern ATTR = Pattern.compile("([^\\s=]+)\\s*=\\s*(['\"])(.*?)\\2", Pattern.DOTALL);
    public final String name;
    public final Map<String, String> attrs = new LinkedHashMap<>();
    public final List<Stanza> children = new ArrayList<>();
    public final StringBuilder text = new StringBuilder();

    public Stanza(String name) {
        this.name = name;
    }

    /** Builds the element of a tag's inside, e.g. "iq type='get' id='1'". */
    static Stanza parseTag(String tag) {
        int end = 0;
        while (end < tag.length() && !Character.isWhitespace(tag.charAt(end))) {
            end++;
        }
        Stanza s = new Stanza(tag.substring(0, end));
        Matcher m = ATTR.matcher(tag.substring(end));
        while (m.find()) {
            s.attrs.put(m.group(1), unescape(m.group(3)));
        }
        return s;
    }

    public String attr(String key) {
        return attrs.get(key);
    }

    /** First child of that name, null if none. */
    public Stanza child(String childName) {
        for (Stanza c : children) {
            if (c.name.equals(childName)) {
                return c;
            }
        }
        return null;
    }

    /** Text of the first child of that name, null if none. */
    public String childText(String childName) {
        Stanza c = child(childName);
        return c == null ? null : c.text.toString();
    }

    /** Namespace of the first child: what an iq asks for. */
    public String payloadNamespace() {
        return children.isEmpty() ? null : children.get(0).attr("xmlns");
    }

    public String toString() {
        StringBuilder b = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attrs.entrySet()) {
            b.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
        }
        if (children.isEmpty() && text.length() == 0) {
            return b.append("/>").toString();
        }
        b.append('>').append(escape(text.toString()));
        for (Stanza c : children) {
            b.append(c);
        }
        return b.append("</").append(name).append('>').toString();
    }

    /** XML-escapes text or an attribute value. */
    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
            .replace("\"", "&quot;");
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"")
            .replace("&amp;", "&");
    }
}
