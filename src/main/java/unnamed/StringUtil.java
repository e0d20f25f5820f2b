package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * Text helpers: wrapping to a width, array lookup, dates, sizes, XML unescaping and contact
 * filtering.
 */
public final class StringUtil {

    /** Wraps text to the width with the font; the lines are joined with '\n'. */
    public static String wrapText(Font font, int width, String text) {
        return join(wrapLines(text, font, width, width, true));
    }

    /** The lines joined with '\n'. */
    static String join(String[] lines) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            out.append(i > 0 ? "\n" : "").append(lines[i]);
        }
        return out.toString();
    }

    /**
     * Wraps text into lines: at '\n', else at the last space that fits (firstWidth for the first
     * line, width for the others), else inside the word. "" gives no lines.
     */
    public static String[] wrapLines(String text, Font font, int firstWidth, int width, boolean flag) {
        Vector lines = new Vector();
        int start = 0;
        int n = text.length();
        while (start < n) {
            int w = lines.isEmpty() ? firstWidth : width;
            int end = start;
            int space = -1;
            while (end < n && text.charAt(end) != '\n' && font.substringWidth(text, start, end + 1 - start) <= w) {
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                end++;
            }
            if (end < n && text.charAt(end) != '\n') {
                if (space > start) {
                    end = space;
                } else if (end == start) {
                    end++;
                }
            }
            lines.addElement(text.substring(start, end));
            start = end;
            if (start < n && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
                start++;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /** Index of the string in the array, -1 if absent. */
    public static int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** True for null, "" or spaces only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Date part of a millisecond time, as day.month.year. */
    public static String formatDate(long time) {
        Calendar c = calendar(time);
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
    }

    /** Time part of a millisecond time, as hours:minutes. */
    public static String formatTime(long time) {
        Calendar c = calendar(time);
        int m = c.get(Calendar.MINUTE);
        return c.get(Calendar.HOUR_OF_DAY) + (m < 10 ? ":0" : ":") + m;
    }

    private static Calendar calendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c;
    }

    /** Byte count as kB with one decimal. */
    public static String formatKb(long bytes) {
        return bytes / 1024 + "." + bytes % 1024 * 10 / 1024;
    }

    /** Decodes the XML escapes of an attribute value (named ones and &#N;). */
    public static String unescape(String text) {
        StringBuffer out = new StringBuffer(text.length());
        int i = 0;
        while (i < text.length()) {
            int semi = text.indexOf(';', i);
            if (text.charAt(i) != '&' || semi < 0) {
                out.append(text.charAt(i++));
                continue;
            }
            String name = text.substring(i + 1, semi);
            int at = indexOf(new String[] { "lt", "gt", "amp", "quot", "apos" }, name);
            if (at >= 0) {
                out.append("<>&\"'".charAt(at));
            } else if (name.startsWith("#x")) {
                out.append((char) Integer.parseInt(name.substring(2), 16));
            } else if (name.startsWith("#")) {
                out.append((char) Integer.parseInt(name.substring(1)));
            } else {
                out.append('&');
                i++;
                continue;
            }
            i = semi + 1;
        }
        return out.toString();
    }

    /**
     * The contacts of the Vector, in order, that are online (when online is set) and of the
     * protocol (when one is given).
     */
    public static Vector filterContacts(Vector contacts, boolean online, Object protocol, boolean flag) {
        Vector out = new Vector();
        for (int i = 0; i < contacts.size(); i++) {
            Contact c = (Contact) contacts.elementAt(i);
            if ((!online || c.rosterItem != null) && (protocol == null || protocol.equals(c.protocol))) {
                out.addElement(c);
            }
        }
        return out;
    }
}
