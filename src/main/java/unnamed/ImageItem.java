package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class ImageItem extends ScreenItem {
    public ImageItem(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Image image) { }
}
