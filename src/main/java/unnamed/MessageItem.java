package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class MessageItem extends ScreenItem {
    public boolean checked;
    public boolean enabled;
    public MessageItem(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font, int style, String label) { }
    public MessageItem(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font, Image icon, Object extra1, Object extra2, String label) { }
    public void setChecked(boolean checked) { }
    public boolean isSelected() { return false; }
}
