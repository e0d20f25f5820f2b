package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class ImageUtil extends Canvas {
    public static int currentNetwork;
    public static Image loadImage(String name) { return null; }
    public static Image loadAvatar(String service) { return null; }
    public static String getProtocolLabel(String protocol) { return null; }
    public static Image createMask(int width, int height, int arcW, int arcH) { return null; }
    public static Image applyMask(Image image, Image mask) { return null; }
    public static Font createFont(int face, int style, int size) { return null; }
    public static Font getFont(int network) { return null; }
    public static Image getIconSet() { return null; }
    public static Image loadIcon(Image iconSet, int index) { return null; }
    public static int getPrimaryNetwork() { return 0; }
    public static int getSecondaryNetwork() { return 0; }
    public static void refresh() { }
    public static void clearCache() { }
    public static void unload() { }
    public static void dispose() { }
    public void reload() { }
}
