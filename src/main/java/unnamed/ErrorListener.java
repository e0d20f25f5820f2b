package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public interface ErrorListener {
    void onRequestError(String url, String method, Hashtable params, Throwable error);
}
