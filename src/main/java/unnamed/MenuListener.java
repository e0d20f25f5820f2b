package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public interface MenuListener {
    void selectItem(String label);
    void onFindBarHidden();
    void onFindBarShown();
}
