package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class StringUtil {
    public static String wrapText(Font font, int width, String text) { return null; }
    public static String[] wrapLines(String text, Font font, int firstWidth, int width, boolean flag) { return null; }
    public static int indexOf(String[] array, String value) { return 0; }
    public static boolean isBlank(String text) { return false; }
    public static String formatDate(long time) { return null; }
    public static String formatTime(long time) { return null; }
    public static String formatKb(long bytes) { return null; }
    public static String unescape(String text) { return null; }
    public static Vector filterContacts(Vector contacts, boolean a, Object b, boolean c) { return null; }
}
