package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class SeparatorItem extends ScreenItem {
    public SeparatorItem(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font) { }
}
