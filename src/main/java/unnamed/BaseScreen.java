package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen, painted by the canvas (ImageUtil) which hands it the keys: a title, an
 * info line, the body items with focus and a scroll bar, the soft-key labels at the bottom, the
 * commands menu of the left soft key and the find-as-you-type bar (task).
 */
public abstract class BaseScreen {
    /** Soft-key codes as the emulator sends them, and the clear key. */
    static final int LEFT_KEY = -6, RIGHT_KEY = -7, CLEAR_KEY = -8;
    protected AppContext controller;
    protected BackgroundTask task;
    protected Object caption;
    protected Font titleFont;
    protected Font bodyFont;
    protected static int screenWidth;
    protected static int screenHeight;
    protected int viewHeight;
    protected int top;
    protected int bottomMargin;
    protected int thumbSize;
    protected boolean waiting;
    protected boolean ready;
    protected boolean selectable;
    protected boolean scrollable;
    protected int cursor;
    protected int action;
    protected int focusIndex;
    private static boolean busy;
    private final Vector items = new Vector();
    private ScreenItem body;
    private String[] title = new String[0];
    private String[] info = new String[0];
    private String leftKey;
    private String rightKey;
    private BackgroundTask[] commands;
    /** The open popup menu, null when none. */
    BackgroundTask[] menu;
    private String menuTitle;
    private int menuFocus;
    /** Body offset: 0 or negative. */
    private int scrollY;
    private boolean built;
    private boolean suspended;

    public BaseScreen() {
        controller = AppContext.getInstance();
        titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        screenWidth = AppContext.getCanvas().getWidth();
        screenHeight = AppContext.getCanvas().getHeight();
        bottomMargin = bodyFont.getHeight() + 4;
        scrollable = true;
        focusIndex = -1;
        layout();
    }

    /** Places the body below the title and info lines. */
    private void layout() {
        top = title.length * titleFont.getHeight() + info.length * bodyFont.getHeight() + 4;
        viewHeight = screenHeight - top - bottomMargin;
    }

    protected void setTitle(String title) {
        this.title = StringUtil.wrapLines(title, titleFont, screenWidth, screenWidth, true);
        layout();
    }

    protected void setInfoText(String text) {
        info = StringUtil.wrapLines(text, bodyFont, screenWidth, screenWidth, true);
        layout();
    }

    protected void addItem(ScreenItem item) {
        items.addElement(item);
    }

    protected void setBody(ScreenItem item) {
        items.removeAllElements();
        body = item;
        addItem(item);
    }

    protected ScreenItem getFocusedItem() {
        return focusIndex < 0 || focusIndex >= items.size() ? null : item(focusIndex);
    }

    private ScreenItem item(int i) {
        return (ScreenItem) items.elementAt(i);
    }

    protected void setLeftSoftKey(String label) {
        leftKey = label;
        AppContext.refresh();
    }

    protected void setRightSoftKey(String label) {
        rightKey = label;
        AppContext.refresh();
    }

    /**
     * The commands the left soft key opens, labelled as RosterScreen labels them (38) unless the
     * screen sets its own label after; a context menu made by BackgroundTask.wrap opens at once.
     */
    protected void setCommands(BackgroundTask[] commands) {
        if (commands != null && commands.length == 1 && commands[0].children != null) {
            openMenu(commands[0].children, commands[0].label);
        } else {
            this.commands = commands;
            setLeftSoftKey(AppContext.getText((short) 38));
        }
    }

    protected void showCommands(BackgroundTask[] commands, BackgroundTask parent, Object extra) {
        openMenu(commands, parent.label);
    }

    protected void showSubMenu(BackgroundTask[] commands, BackgroundTask parent) {
        openMenu(commands, parent.label);
    }

    private void openMenu(BackgroundTask[] commands, String title) {
        menu = commands;
        menuTitle = title;
        menuFocus = -1;
        moveMenu(1);
        AppContext.refresh();
    }

    /** Focus to the next enabled command in the direction. */
    private void moveMenu(int dir) {
        for (int i = menuFocus + dir; i >= 0 && i < menu.length; i += dir) {
            if (menu[i].enabled) {
                menuFocus = i;
                return;
            }
        }
    }

    /** Clears the body and builds the screen again. */
    protected void rebuildView() {
        if (task != null) {
            task.hide();
        }
        items.removeAllElements();
        body = null;
        commands = null;
        menu = null;
        leftKey = null;
        rightKey = null;
        title = new String[0];
        info = new String[0];
        scrollY = 0;
        focusIndex = -1;
        layout();
        buildScreen();
        built = true;
        focusFirst();
        AppContext.refresh();
    }

    /** Builds the screen the first time it is shown. */
    void show() {
        if (!built) {
            rebuildView();
        }
    }

    /** Stops painting and clears the body, which the screen then fills again. */
    protected void suspendView() {
        suspended = true;
        items.removeAllElements();
    }

    protected void resumeView() {
        suspended = false;
        if (getFocusedItem() == null || !getFocusedItem().isFocusable()) {
            focusIndex = -1;
            focusFirst();
        }
        AppContext.refresh();
    }

    private void focusFirst() {
        if (focusIndex == -1) {
            moveFocus(1, false);
        }
    }

    public static void setBusy(boolean busy) {
        BaseScreen.busy = busy;
    }

    protected int getSelectedIndex() {
        return focusIndex;
    }

    protected int getItemCount() {
        return items.size();
    }

    /** Scroll position of the body: 0 or its negative offset. */
    protected int getScrollPosition() {
        return body instanceof MemberList ? ((MemberList) body).getScrollPos() : scrollY;
    }

    /** Height of the body content. */
    protected int getScrollRange() {
        if (body instanceof MemberList) {
            return ((MemberList) body).getScrollSpan();
        }
        return itemTop(items.size());
    }

    private int itemTop(int index) {
        int y = 0;
        for (int i = 0; i < index; i++) {
            y += item(i).getHeight();
        }
        return y;
    }

    /** Draws the scroll track at x, from the body top to the soft keys. */
    protected void paintScrollArea(Graphics graphics, int x) {
        graphics.drawLine(x, top, x, screenHeight - bottomMargin);
    }

    public int getThumbSize() {
        int range = getScrollRange();
        return range <= viewHeight ? 0 : Math.max(1, viewHeight * viewHeight / range);
    }

    public int getThumbPosition() {
        return top - getScrollPosition() * viewHeight / getScrollRange();
    }

    public abstract void buildScreen();

    public abstract void performLeftAction();

    public abstract void performRightAction();

    public abstract void onCommand(BackgroundTask command);

    public void onFire() {
    }

    public abstract boolean handleKeyPress(int keyCode, int gameAction);

    /**
     * Focus to the next focusable item in the direction (the focused item moves inside itself
     * first); with none, a scrollable body scrolls. Down is 1, up -1.
     */
    private void moveFocus(int dir, boolean scroll) {
        ScreenItem f = getFocusedItem();
        if (f != null && f.move(dir)) {
            return;
        }
        for (int i = focusIndex + dir; i >= 0 && i < items.size(); i += dir) {
            if (item(i).isFocusable()) {
                focusIndex = i;
                cursor = i;
                int y = itemTop(i);
                if (scrollable) {
                    scrollY = Math.max(Math.min(scrollY, viewHeight - y - item(i).getHeight()), -y);
                }
                return;
            }
        }
        if (scroll && scrollable) {
            scrollY = Math.max(Math.min(0, viewHeight - getScrollRange()), Math.min(0, scrollY - dir * bodyFont.getHeight()));
        }
    }

    /**
     * A key: an open menu takes it; else handleKeyPress first (true consumes it), then the soft
     * keys, typing into a focused text field or the find bar, and the fire and arrow keys.
     */
    public void keyPressed(int keyCode) {
        if (busy) {
            return;
        }
        int game = keyCode == LEFT_KEY || keyCode == RIGHT_KEY ? 0 : AppContext.getCanvas().getGameAction(keyCode);
        ScreenItem f = getFocusedItem();
        if (menu != null) {
            menuKey(keyCode, game);
        } else if (handleKeyPress(keyCode, game)) {
            return;
        } else if (keyCode == LEFT_KEY) {
            if (leftKey != null && commands != null) {
                openMenu(commands, null);
            } else if (leftKey != null) {
                performLeftAction();
            }
        } else if (keyCode == RIGHT_KEY) {
            if (rightKey != null) {
                performRightAction();
            }
        } else if ((keyCode > 0 || keyCode == CLEAR_KEY) && f != null && f.type(keyCode)) {
            // typed into the focused field
        } else if (keyCode > 0 && task != null && task.active) {
            task.type((char) keyCode);
        } else if (keyCode == CLEAR_KEY && task != null && task.shown) {
            task.erase();
        } else if (game == Canvas.FIRE) {
            if (f != null) {
                f.fire();
            }
            onFire();
        } else if (game == Canvas.UP || game == Canvas.DOWN) {
            moveFocus(game == Canvas.UP ? -1 : 1, true);
        } else if ((game == Canvas.LEFT || game == Canvas.RIGHT) && f != null) {
            f.side(game == Canvas.LEFT ? -1 : 1);
        }
        AppContext.refresh();
    }

    /** Keys of the open menu: up/down move, fire or left chooses, right closes. */
    private void menuKey(int keyCode, int game) {
        if (keyCode == RIGHT_KEY) {
            menu = null;
        } else if (keyCode == LEFT_KEY || game == Canvas.FIRE) {
            BackgroundTask chosen = menuFocus < 0 ? null : menu[menuFocus];
            menu = null;
            if (chosen != null) {
                onCommand(chosen);
            }
        } else if (game == Canvas.UP || game == Canvas.DOWN) {
            moveMenu(game == Canvas.UP ? -1 : 1);
        }
    }

    /** Paints the whole screen. */
    public void paint(Graphics g) {
        if (suspended) {
            return;
        }
        int fh = bodyFont.getHeight();
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.setFont(titleFont);
        for (int i = 0; i < title.length; i++) {
            g.drawString(title[i], 2, 2 + i * titleFont.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setFont(bodyFont);
        for (int i = 0; i < info.length; i++) {
            g.drawString(info[i], 2, 2 + title.length * titleFont.getHeight() + i * fh, Graphics.TOP | Graphics.LEFT);
        }
        g.clipRect(0, top, screenWidth, viewHeight);
        int y = top + scrollY;
        for (int i = 0; i < items.size(); i++) {
            item(i).paint(g, y, i == focusIndex);
            y += item(i).getHeight();
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        thumbSize = getThumbSize();
        if (thumbSize > 0) {
            g.setColor(0x808080);
            paintScrollArea(g, screenWidth - 2);
            g.fillRect(screenWidth - 3, getThumbPosition(), 3, thumbSize);
        }
        int bottom = screenHeight - bottomMargin;
        BackgroundTask t = task;
        if (t != null && t.shown) {
            int h = t.getItemHeight();
            g.setColor(0);
            g.drawRect(0, bottom - h, screenWidth - 1, h - 1);
            g.drawString(t.text.toString(), 2, bottom - h + 2, Graphics.TOP | Graphics.LEFT);
        }
        BackgroundTask[] m = menu;
        if (m != null) {
            paintMenu(g, bottom, m);
        }
        g.setColor(0xDDDDDD);
        g.fillRect(0, bottom, screenWidth, bottomMargin);
        g.setColor(0);
        if (leftKey != null) {
            g.drawString(leftKey, 2, bottom + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (rightKey != null) {
            g.drawString(rightKey, screenWidth - 2, bottom + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /** The open menu, a box of rows above the soft keys; read once, as a key may close it meanwhile. */
    private void paintMenu(Graphics g, int bottom, BackgroundTask[] menu) {
        String menuTitle = this.menuTitle;
        int row = bodyFont.getHeight() + 2;
        int h = (menu.length + (menuTitle == null ? 0 : 1)) * row + 2;
        int y = bottom - h;
        g.setColor(0xFFFFFF);
        g.fillRect(4, y, screenWidth - 8, h);
        g.setColor(0);
        g.drawRect(4, y, screenWidth - 9, h - 1);
        if (menuTitle != null) {
            g.drawString(menuTitle, 8, y + 1, Graphics.TOP | Graphics.LEFT);
            y += row;
        }
        for (int i = 0; i < menu.length; i++, y += row) {
            BackgroundTask c = menu[i];
            if (c.label == null) {
                g.setColor(0x808080);
                g.drawLine(8, y + row / 2, screenWidth - 12, y + row / 2);
                continue;
            }
            if (i == menuFocus) {
                g.setColor(ScreenItem.FOCUS);
                g.fillRect(5, y + 1, screenWidth - 10, row);
            }
            g.setColor(c.enabled ? 0 : 0x909090);
            g.drawString(c.label, 8, y + 2, Graphics.TOP | Graphics.LEFT);
            if (c.subMenu) {
                g.drawString(">", screenWidth - 10, y + 2, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
