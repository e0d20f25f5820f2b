package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A menu command (or separator, with no label) of a screen's commands menu, and also the
 * find-as-you-type bar of a list screen: typed keys collect in it and its listener focuses the
 * matching row.
 */
public final class BackgroundTask {
    public int id;
    String label;
    boolean enabled;
    /** The command opens a sub-menu. */
    boolean subMenu;
    /** Commands of a context menu made by wrap. */
    BackgroundTask[] children;
    private Font font;
    private MenuListener listener;
    boolean active;
    boolean shown;
    final StringBuffer text = new StringBuffer();

    public BackgroundTask(int id, String label, Object icon, boolean enabled, boolean subMenu) {
        this.id = id;
        this.label = label;
        this.enabled = enabled;
        this.subMenu = subMenu;
    }

    /** A separator line between commands. */
    public BackgroundTask(boolean flag) {
    }

    /** The find-as-you-type bar; caption is kept by the screen. */
    public BackgroundTask(int id, Font font, Object caption, MenuListener listener) {
        this.id = id;
        this.font = font;
        this.listener = listener;
    }

    /** A context menu titled title holding the commands; setCommands opens it at once. */
    public static BackgroundTask[] wrap(BackgroundTask[] commands, BaseScreen owner, ActionListener listener, String title) {
        BackgroundTask menu = new BackgroundTask(0, title, null, true, true);
        menu.children = commands;
        return new BackgroundTask[] { menu };
    }

    /** Switches the bar on or off; switching off hides it. */
    public void setActive(boolean active) {
        if (!active) {
            hide();
        }
        this.active = active;
    }

    /** Height of the bar in pixels. */
    public int getItemHeight() {
        return font.getHeight() + 4;
    }

    /** Adds a typed character: shows the bar first, then focuses the matching row. */
    void type(char c) {
        if (!shown) {
            shown = true;
            listener.onFindBarShown();
        }
        text.append(c);
        listener.selectItem(text.toString());
    }

    /** Removes the last character; with none left the bar hides. */
    void erase() {
        text.setLength(text.length() - 1);
        if (text.length() == 0) {
            hide();
        } else {
            listener.selectItem(text.toString());
        }
    }

    /** Hides the bar and clears its text. */
    void hide() {
        if (shown) {
            shown = false;
            text.setLength(0);
            listener.onFindBarHidden();
        }
    }
}
