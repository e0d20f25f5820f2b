package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class DataUtil {
    public static void decode(String text, OutputStream out) { }
}
