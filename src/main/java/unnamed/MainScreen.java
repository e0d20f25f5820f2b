package unnamed;

import java.util.Vector;

/**
 * The main menu: the groups, the media files and each settings mode a user opens directly, each
 * entry labelled with the title string of the screen it opens. Its right key asks to quit
 * (StateScreen 17).
 */
final class MainScreen extends BaseScreen {
    /** Settings modes listed, and the title string id of each. */
    private static final int[] MODES = { 1, 2, 3, 4, 5, 6, 8, 15, 17 };
    private static final short[] TITLES = { 581, 581, 577, 572, 576, 578, 573, 700, 0 };
    private MessageItem[] entries;

    public final void buildScreen() {
        entries = new MessageItem[MODES.length + 2];
        entries[0] = entry(192);
        entries[1] = entry(530);
        for (int i = 0; i < MODES.length; i++) {
            entries[i + 2] = entry(TITLES[i]);
        }
        setLeftSoftKey(null);
        setRightSoftKey(AppContext.getText((short) 22));
    }

    private MessageItem entry(int title) {
        MessageItem item = new MessageItem(0, 20, 4, 0, 2, 2, this, bodyFont, null, null, null, AppContext.getText((short) title));
        addItem(item);
        return item;
    }

    /** Opens the screen of the focused entry. */
    public final void onFire() {
        ScreenItem item = getFocusedItem();
        if (item == entries[0]) {
            controller.show(new RosterScreen(2));
        } else if (item == entries[1]) {
            controller.show(new MediaFilesScreen(51, (Vector) null, null));
        } else {
            for (int i = 2; i < entries.length; i++) {
                if (item == entries[i]) {
                    controller.show(new SettingsScreen(MODES[i - 2], 0));
                }
            }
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
