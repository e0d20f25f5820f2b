package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public interface XmlTagListener {
    void appendText(String text);
    void onIdle();
    void openTag(String name, Hashtable attributes);
    void popToTag(String name);
}
