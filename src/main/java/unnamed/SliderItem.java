package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class SliderItem extends ScreenItem {
    public boolean selectable;
    public SliderItem(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font, Object extra, int rowHeight) { }
    public void hide() { }
}
