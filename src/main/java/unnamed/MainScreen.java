package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu: the groups, the media files and each settings mode a user opens directly, each
 * entry labelled with the title string of the screen it opens. Its right key asks to quit
 * (StateScreen 17).
 */
final class MainScreen extends BaseScreen {
    /** Settings modes listed, and the title string id of each. */
    private static final int[] MODES = { 1, 2, 3, 4, 5, 6, 8, 15, 17 };
    private static final short[] TITLES = { 581, 581, 577, 572, 576, 578, 573, 700, 0 };

    public final void buildScreen() {
        entry(192);
        entry(530);
        for (int i = 0; i < MODES.length; i++) {
            entry(TITLES[i]);
        }
        setLeftSoftKey(null);
        setRightSoftKey(AppContext.getText((short) 22));
    }

    private void entry(int title) {
        addItem(new MessageItem(0, Graphics.TOP | Graphics.LEFT, 4, 0, 2, 2, this, bodyFont, null, null, null, AppContext.getText((short) title)));
    }

    /** Opens the screen of the focused entry (the items are the entries, in order). */
    public final void onFire() {
        int i = getSelectedIndex();
        if (i == 0) {
            controller.show(new RosterScreen(2));
        } else if (i == 1) {
            controller.show(new MediaFilesScreen(51, null, null));
        } else if (i >= 2) {
            controller.show(new SettingsScreen(MODES[i - 2], 0));
        }
    }

    public final void performLeftAction() {
    }

    public final void performRightAction() {
        controller.showScreen(17, null);
    }

    public final void onCommand(BackgroundTask command) {
    }

    public final boolean handleKeyPress(int keyCode, int gameAction) {
        return false;
    }
}
