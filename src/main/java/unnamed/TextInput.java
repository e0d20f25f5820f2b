package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class TextInput extends ScreenItem {
    public String text;
    public TextInput(int x, int anchor, int gapTop, int gap2, int padX, int padY, BaseScreen owner, Font font, int a, int b, String label) { }
}
