package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class DialogForm extends ScreenItem {
    public DialogForm(BaseScreen owner, int w, int h, Font font, SliderItem item, boolean flag, String text1, String text2) { }
    public DialogForm(short kind, int a, int b, BaseScreen owner, int w, int h, Font font, String[] options, String message) { }
    public DialogForm(boolean flag, int a, int b, BaseScreen owner, int w, int h, Font font, String subtitle, Object extra1, boolean f2, boolean f3, Object extra2, boolean showCancel, String message) { }
    public DialogForm(boolean flag, int a, int b, BaseScreen owner, int w, int h, Font font, String[] options, Object extra1, Object extra2, boolean f2, String message) { }
    public void close(boolean now) { }
    public SliderItem getItem() { return null; }
    public int getScrollPos() { return 0; }
    public int getScrollSpan() { return 0; }
    public void setItems(String[] lines) { }
    public void setMessage(String message) { }
}
