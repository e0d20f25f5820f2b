package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The application canvas: paints the current screen and hands it the keys. Also holds the image,
 * font and network helpers; images load from the PNG resources "/name.png" and are cached.
 */
public final class ImageUtil extends Canvas {
    public static int currentNetwork;
    private static final Hashtable cache = new Hashtable();
    private BaseScreen screen;

    public ImageUtil() {
        setFullScreenMode(true);
    }

    /** Shows the screen, building it the first time. */
    public void setScreen(BaseScreen s) {
        screen = s;
        s.show();
        repaint();
    }

    public BaseScreen getScreen() {
        return screen;
    }

    protected void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        if (screen != null) {
            screen.keyPressed(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /** Keys act when pressed; a release does nothing. */
    protected void keyReleased(int keyCode) {
    }

    /** The PNG resource "/name.png", null when there is none. */
    public static Image loadImage(String name) {
        Image image = (Image) cache.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                cache.put(name, image);
            } catch (IOException e) {
                return null;
            }
        }
        return image;
    }

    /** The avatar of a service group, named as the service. */
    public static Image loadAvatar(String service) {
        return loadImage(service);
    }

    /** Label of a service id: the id itself, as no service names ship with the program. */
    public static String getProtocolLabel(String protocol) {
        return protocol;
    }

    /** A white rounded rectangle on black, the size of the image it will mask. */
    public static Image createMask(int width, int height, int arcW, int arcH) {
        Image mask = Image.createImage(width, height);
        Graphics g = mask.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.fillRoundRect(0, 0, width, height, arcW, arcH);
        return mask;
    }

    /** The image made transparent where the mask is dark (outside the mask it stays). */
    public static Image applyMask(Image image, Image mask) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        int mw = Math.min(w, mask.getWidth());
        int[] m = new int[mw];
        for (int y = 0; y < Math.min(h, mask.getHeight()); y++) {
            mask.getRGB(m, 0, mw, 0, y, mw, 1);
            for (int x = 0; x < mw; x++) {
                if ((m[x] & 0xFF) < 128) {
                    rgb[y * w + x] = 0;
                }
            }
        }
        return Image.createRGBImage(rgb, w, h, true);
    }

    public static Font createFont(int face, int style, int size) {
        return Font.getFont(face, style, size);
    }

    /** Font of network option 1..3: bold for the network in use. */
    public static Font getFont(int network) {
        return Font.getFont(Font.FACE_SYSTEM, network == currentNetwork ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** The icon strip: square icons side by side. */
    public static Image getIconSet() {
        return loadImage("icons");
    }

    /** Icon number index of the strip. */
    public static Image loadIcon(Image iconSet, int index) {
        int s = iconSet.getHeight();
        return Image.createImage(iconSet, index * s, 0, s, s, Sprite.TRANS_NONE);
    }

    public static int getPrimaryNetwork() {
        return AppContext.getSettings().primaryNetwork;
    }

    public static int getSecondaryNetwork() {
        return AppContext.getSettings().secondaryNetwork;
    }

    /** Applies the changed buffer settings: keeps them and repaints. */
    public static void refresh() {
        AppContext.saveSession();
        AppContext.refresh();
    }

    /** Drops the cached images. */
    public static void clearCache() {
        cache.clear();
    }

    /** Drops the icon strip. */
    public static void unload() {
        cache.remove("icons");
    }

    /** Frees the memory of what was dropped. */
    public static void dispose() {
        System.gc();
    }

    /** Paints the screen again. */
    public void reload() {
        repaint();
    }
}
