package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class UiComponent {
    public int x;
    public int y;
    public int width;
    public int height;
    public UiComponent parent;
    public boolean visible;
    public boolean laidOut;
    public boolean hasFocus;
    public Object style;
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public int getLayoutWidth() { return 0; }
    public int getLayoutHeight() { return 0; }
    public int[] getSize() { return null; }
    public int getVerticalAlign() { return 0; }
    public boolean intersects(int x, int y, int w, int h) { return false; }
    public boolean isFocusable() { return false; }
    public void keyPressed(int key) { }
    public void keyReleased(int key) { }
    public void layout() { }
    public void onShow() { }
    public void paint(Graphics g) { }
    public void setFocus(boolean focus) { }
    public void setHeight(int height) { }
    public void setSize(int width, int height) { }
    public void setLocation(int x, int y) { }
}
