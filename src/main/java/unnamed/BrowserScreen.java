package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The in-app browser screen: paints the layers of BrowserController.getBareInstance() over the
 * body and hands them the keys. Left cancels a load in progress; right goes back to the previous
 * page, or leaves the browser when there is none.
 */
public final class BrowserScreen extends BaseScreen {
    private boolean loaded = true;
    private boolean backEnabled;

    public BrowserScreen() {
        BrowserController.getBareInstance();
    }

    public void buildScreen() {
        setLeftSoftKey(loaded ? null : AppContext.getText((short) 41));
        setRightSoftKey(AppContext.getText((short) 6));
    }

    /** Page finished, or loading (cancel offered). */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        buildScreen();
    }

    /** After a page, a cancel or a failure: Back as given, and the soft keys of a loaded page. */
    public void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
        setLoaded(true);
    }

    public void performLeftAction() {
        controller.getPageLoader().cancel();
    }

    /** Back: the page before (flag 1 tells the history to step back), else leaves the browser. */
    public void performRightAction() {
        AppContext history = controller.getPageLoader().getApp();
        if (backEnabled && (history.pendingUrl != null)) {
            history.setFlag(1);
            controller.getPageLoader().sendRequest(history.pendingUrl, "GET", null, null);
        } else {
            controller.goBack();
        }
    }

    public void onCommand(BackgroundTask command) {
    }

    /** Keys other than the soft keys go to the layers. */
    public boolean handleKeyPress(int keyCode, int gameAction) {
        if ((keyCode == LEFT_KEY) || (keyCode == RIGHT_KEY)) {
            return false;
        }
        BrowserController.getBareInstance().dispatchKey(keyCode);
        AppContext.refresh();
        return true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight - bottomMargin);
        BrowserController.markDirty(true);
        BrowserController.getBareInstance().paint(g);
    }
}
