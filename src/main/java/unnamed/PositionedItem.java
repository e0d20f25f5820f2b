package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class PositionedItem extends UiComponent {
    public void place(int cellWidth, int lineX, int lineY, int lineTop) { }
}
