package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class Graphics2 {
    public void drawLine(int a, int y1, int b, int y2) { }
}
