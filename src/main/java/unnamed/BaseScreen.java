package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class BaseScreen {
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
    protected int contentHeight;
    protected boolean waiting;
    protected boolean ready;
    protected boolean selectable;
    protected boolean scrollable;
    protected int cursor;
    protected int action;
    protected int focusIndex;
    protected void setTitle(String title) { }
    protected void setInfoText(String text) { }
    protected void addItem(ScreenItem item) { }
    protected void setBody(ScreenItem item) { }
    protected ScreenItem getFocusedItem() { return null; }
    protected void setLeftSoftKey(String label) { }
    protected void setRightSoftKey(String label) { }
    protected void setCommands(BackgroundTask[] commands) { }
    protected void showCommands(BackgroundTask[] commands, BackgroundTask parent, Object extra) { }
    protected void showSubMenu(BackgroundTask[] commands, BackgroundTask parent) { }
    protected void rebuildView() { }
    protected void suspendView() { }
    protected void resumeView() { }
    public static void setBusy(boolean busy) { }
    protected int getSelectedIndex() { return 0; }
    protected int getItemCount() { return 0; }
    protected int getScrollPosition() { return 0; }
    protected int getScrollRange() { return 0; }
    protected void paintScrollArea(Graphics2 graphics, int color) { }
    public int getThumbSize() { return 0; }
    public int getThumbPosition() { return 0; }
    public abstract void buildScreen();
    public abstract void performLeftAction();
    public abstract void performRightAction();
    public abstract void onCommand(BackgroundTask command);
    public void onFire() { }
    public abstract boolean handleKeyPress(int keyCode, int gameAction);
}
