package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class PopupBox extends ScreenItem {
    public int value;
    public PopupBox(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font, String label, int rowHeight, int steps, boolean flag) { }
    public void setValue(int value) { }
}
