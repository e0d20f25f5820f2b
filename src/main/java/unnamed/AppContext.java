package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The application controller (one instance, getInstance()) and, as the first-commit files use the
 * same class for them, the media-file item, traffic stats, flags holder, page theme and handler of
 * non-HTML pages.
 */
public class AppContext implements ScreenListener2, ResponseHandler {
    private static final String STORE = "settings";
    private static AppContext instance;
    private static ImageUtil canvas;
    private static Settings settings;
    private final Vector screens = new Vector();
    public AppContext() { }
    public AppContext(boolean a, boolean b) { }
    public AppContext(AppContext inner, boolean a) { }
    public AppContext(boolean a, boolean b, boolean c) { }
    public AppContext(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h, boolean i) { }
    public String label;
    public String id;
    public long size;
    public String sender;
    public int duration;
    public String date;
    public String mediaType;
    public String key;
    public long lastUpdate;
    public long downloadBytes;
    public long uploadBytes;
    public int flags;
    public Object activeItem;
    public String pendingUrl;
    public String getDisplayName() { return null; }
    public void setFlag(int flag) { }
    public boolean hasFlag(int flag) { return false; }
    public int getInt(String key) { return 0; }
    public Font getFont(String key) { return null; }
    /** Left key of a dialog that had no listener of its own: it closes the dialog. */
    public void onLeftAction(int state) {
        switch (state) {
        default:
            goBack();
        }
    }
    /** Right key of a dialog that had no listener of its own: it closes the dialog. */
    public void onRightAction(int state) { goBack(); }
    public PageResponse loadResponse(HttpResponse response) { return null; }
    /** The controller singleton, null before the MIDlet started. */
    public static AppContext getInstance() { return instance; }
    public static AppContext getTrafficMonitor() { return null; }
    /** The application canvas. */
    public static ImageUtil getCanvas() { return canvas; }
    public static ConnectionManager getConnection() { return null; }
    /** The settings, read from the record store the first time. */
    public static Settings getSettings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }
    public static Settings getAccount() { return null; }
    public static ContactDirectory getContactDirectory() { return null; }
    public static ContactDirectory getRoster() { return null; }
    public static ScreenListener2 getScreenArg() { return null; }
    public static Object getStorage() { return null; }
    public BrowserController getBrowser() { return null; }
    public BrowserScreen getBrowserScreen() { return null; }
    /** Text of string id: the texts are not part of this program, so it is "[id]". */
    public static String getText(short id) { return "[" + id + "]"; }
    /** Text of string id with one argument. */
    public static String getText(short id, String arg) { return getText(id, new String[] { arg }); }
    /** Text of string id with its arguments appended after a space each. */
    public static String getText(short id, String[] args) {
        StringBuffer text = new StringBuffer(getText(id));
        for (int i = 0; i < args.length; i++) {
            text.append(' ').append(args[i]);
        }
        return text.toString();
    }
    /** Replaces the first placeholder in text with value; text without it is returned as is. */
    public static String formatText(String text, String placeholder, String value) {
        int at = text.indexOf(placeholder);
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + value + text.substring(at + placeholder.length());
    }
    public static String getServerDomain() { return null; }
    /** Writes the settings to the record store; false when the write failed. */
    public static boolean saveSettings(Settings settings) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(settings.accountType);
            out.writeUTF(settings.userId == null ? "" : settings.userId);
            out.writeUTF(settings.username == null ? "" : settings.username);
            out.writeInt(settings.notifyState);
            out.writeBoolean(settings.notifyPending);
            out.writeBoolean(settings.hasAccount);
            out.writeBoolean(settings.verified);
            out.writeBoolean(settings.notifyEnabled);
            out.writeInt(settings.credits);
            out.writeUTF(settings.customValue == null ? "" : settings.customValue);
            out.writeBoolean(settings.customSet);
            out.writeInt(settings.tcpPages);
            out.writeInt(settings.tcpSize);
            out.writeInt(settings.httpPages);
            out.writeInt(settings.httpSize);
            out.writeInt(settings.transportMode);
            out.writeInt(settings.primaryNetwork);
            out.writeInt(settings.secondaryNetwork);
            out.writeBoolean(settings.stateCode);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Reads the settings from the record store; defaults when nothing was saved. */
    private static Settings loadSettings() {
        Settings s = new Settings();
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                s.accountType = in.readInt();
                s.userId = in.readUTF();
                s.username = in.readUTF();
                s.notifyState = in.readInt();
                s.notifyPending = in.readBoolean();
                s.hasAccount = in.readBoolean();
                s.verified = in.readBoolean();
                s.notifyEnabled = in.readBoolean();
                s.credits = in.readInt();
                s.customValue = in.readUTF();
                s.customSet = in.readBoolean();
                s.tcpPages = in.readInt();
                s.tcpSize = in.readInt();
                s.httpPages = in.readInt();
                s.httpSize = in.readInt();
                s.transportMode = in.readInt();
                s.primaryNetwork = in.readInt();
                s.secondaryNetwork = in.readInt();
                s.stateCode = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A store that cannot be read leaves the defaults.
        }
        return s;
    }
    /** Saves the settings after one of their fields changed. */
    public static void saveSession() { saveSettings(getSettings()); }
    public static void saveState() { }
    public static void setSaveFlag(String key, boolean value) { }
    public static boolean isStorageAvailable(Object storage) { return false; }
    /** How long a waiting dialog waits, in ms (system property "app.timeout", default 30 s). */
    public static long getTimeout() { return Long.parseLong(System.getProperty("app.timeout", "30000")); }
    /** Forgets the request a timed-out dialog was waiting for: its answer goes nowhere. */
    public static void reset() {
        if (getConnection() != null) {
            getConnection().setListener(null);
        }
    }
    /** Frees what it can after an OutOfMemoryError at the named place. */
    public static void handleOutOfMemory(String where) {
        System.gc();
        System.out.println("Out of memory: " + where);
    }
    public static void refresh() { }
    public static void refreshRoster() { }
    public static boolean hasAllowedAll() { return false; }
    public static UiComponent getScreenPosition() { return null; }
    public static boolean isUtf8Enabled() { return false; }
    public static boolean isGroupMessagingEnabled() { return false; }
    public static void updateStatus() { }
    public static void addRosterListener(RosterListener listener) { }
    public static Vector getGroups() { return null; }
    public static ContactGroup findGroup(String name) { return null; }
    public static ContactGroup getCurrentGroup() { return null; }
    public static void activateGroup(ContactGroup group) { }
    public static Vector getContactList(boolean flag) { return null; }
    public static void saveContacts(String[] jids, String[] protocols, String[][] groups) { }
    public static ContactGroup findChatRoom(String name) { return null; }
    public static void createChatRoom(String id, String username, boolean flag, Object extra) { }
    public static void inviteToChatRoom(String roomId, String[] jids) { }
    public static void addHistoryEntry(int kind, TagElement to, String text) { }
    public static void sendChatMessage(String fullJid, String text) { }
    public static void sendToAll(String[] jids, String text) { }
    public static void logOutgoing(RosterItem contact, String text, int kind, boolean flag) { }
    public static void playMedia(int kind, String key, boolean flag) { }
    public static void deleteItem(String id) { }
    public static void markRead(String id) { }
    public static void forwardTo(Contact[] contacts, String id) { }
    public static boolean isSaveCommand(MenuEvent event) { return false; }
    public static String getDialogText(MenuEvent event) { return null; }
    public static boolean isRejectCommand(MenuEvent event) { return false; }
    public static boolean isContactCommand(MenuEvent event) { return false; }
    public static boolean isGrantCommand(MenuEvent event) { return false; }
    public static boolean isTextInput(MenuEvent event) { return false; }
    public static String getInputText(MenuEvent event) { return null; }
    public static boolean isConfirm(MenuEvent event) { return false; }
    public static boolean isRetry(MenuEvent event) { return false; }
    public static boolean isSkip(MenuEvent event) { return false; }
    public static boolean isErrorEvent(MenuEvent event) { return false; }
    public static int getErrorCode(PendingMessage event) { return 0; }
    public static String getErrorText(MenuEvent event) { return null; }
    public static boolean hasRetryDelay(MenuEvent event) { return false; }
    public static int getRetryDelay(MenuEvent event) { return 0; }
    public static short getMaxRetries(MenuEvent event) { return (short) 0; }
    public static boolean isAccountSet() { return false; }
    public static void setRequestUrl(String url) { }
    public static String buildUrl(String code) { return null; }
    public static String getDefaultUrl() { return null; }
    public static void flush() { }
    public static void prepareSession() { }
    public static void setNotifyEnabled(boolean enabled) { }
    public static void setNotifyOn(boolean on) { }
    public static void setNotifyLevel(int level) { }
    public static void addTag(String tag) { }
    public static void removeTag(String tag) { }
    public static void setRetry(int seconds) { }
    public static void resetPending() { }
    public static void clearTemp() { }
    public static int getPendingCount() { return 0; }
    public static void reconnect() { }
    public static void addReceived(int bytes) { }
    public static int[] getCompressionStats() { return null; }
    public static void resetCompressionStats() { }
    public static void enableInflater() { }
    public static InputStream getInflaterStream() { return null; }
    /** Opens StateScreen(state, contact, message, listener); no listener: this closes it. */
    public void showDialog(int state, RosterItem contact, String message, ScreenListener2 listener) {
        show(new StateScreen(state, contact, message, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, contact, message, subtitle, listener). */
    public void showPrompt(int state, RosterItem contact, String message, String subtitle, ScreenListener2 listener) {
        show(new StateScreen(state, contact, message, subtitle, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, message, options, listener). */
    public void showChoices(int state, String message, String[] options, ScreenListener2 listener) {
        show(new StateScreen(state, message, options, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, listener). */
    public void showScreen(int state, ScreenListener2 listener) {
        show(new StateScreen(state, listener == null ? this : listener));
    }
    /** Opens screen id (see screenFor). */
    public void openScreen(int id, Object arg) { show(screenFor(id, arg)); }
    /** Closes the dialog on top, if the top is one. */
    public void dismissDialog() {
        if (getCurrentScreen() instanceof StateScreen) {
            goBack();
        }
    }
    /** Shows a transient message over the canvas. */
    public void showMessage(String text, boolean error, boolean flag) {
        Display.getDisplay(Nimbuzz.getInstance()).setCurrent(
                new Alert(null, text, null, error ? AlertType.ERROR : AlertType.INFO), canvas);
    }
    /** Error notice with string id. */
    public void showError(int id) { showDialog(3, null, getText((short) id), null); }
    /** Error notice with string id and a value. */
    public void showError(int id, int value) { showDialog(3, null, getText((short) id, String.valueOf(value)), null); }
    /** Notice that the input is missing. */
    public void showInputError() { showDialog(3, null, null, null); }
    public void showTextEditor(Object extra1, ItemListener listener, String title, String text, int maxLength, int constraints, boolean flag1, Object extra2, Object extra3, boolean flag2) { }
    /** Goes to screen id from a menu (see screenFor). */
    public void goTo(short id) { openScreen(id, null); }
    /** Opens screen id (see screenFor). */
    public void navigate(int mode) { openScreen(mode, null); }
    /** Opens screen id for the group (1: the member picker). */
    public void navigate(int mode, ContactGroup group) { openScreen(mode, group); }
    /** Back to the previous screen; the main menu when there is none. */
    public void goBack() {
        if (!screens.isEmpty()) {
            close((BaseScreen) screens.lastElement());
            screens.removeElementAt(screens.size() - 1);
        }
        if (screens.isEmpty()) {
            showMain();
        } else {
            canvas.setScreen((BaseScreen) screens.lastElement());
        }
    }

    /**
     * The screen of an id: 7 and the ids with no screen of their own (2, 32, 34, 35, 36) the main
     * menu, 1 with a group its member picker, 8 and 9 their StateScreen, the other settings modes
     * their SettingsScreen.
     */
    private BaseScreen screenFor(int id, Object arg) {
        if (id == 1 && arg instanceof ContactGroup) {
            return new RosterScreen(1, (ContactGroup) arg);
        }
        switch (id) {
        case 8:
        case 9:
            return new StateScreen(id, this);
        case 1: case 2: case 3: case 4: case 5: case 6: case 10: case 11:
        case 12: case 13: case 14: case 15: case 16: case 17:
            if (id != 2 || arg != null) {
                return new SettingsScreen(id, 0);
            }
        }
        return new MainScreen();
    }

    /** Shows the screen on top of the others; a dialog on top gives way to it. */
    public void show(BaseScreen screen) {
        if (screen instanceof MainScreen) {
            while (!screens.isEmpty()) {
                close((BaseScreen) screens.lastElement());
                screens.removeElementAt(screens.size() - 1);
            }
        }
        if (!screens.isEmpty() && screens.lastElement() instanceof StateScreen) {
            close((BaseScreen) screens.lastElement());
            screens.removeElementAt(screens.size() - 1);
        }
        screens.addElement(screen);
        canvas.setScreen(screen);
    }

    /** Stops the timer of a dialog that leaves the screen. */
    private static void close(BaseScreen screen) {
        if (screen instanceof StateScreen) {
            ((StateScreen) screen).close();
        }
    }

    /** The screen shown. */
    public BaseScreen getCurrentScreen() { return screens.isEmpty() ? null : (BaseScreen) screens.lastElement(); }

    /** Creates the controller and its canvas for the MIDlet, shows the canvas and signs in. */
    public static void start(MIDlet midlet) {
        instance = new AppContext();
        canvas = new ImageUtil();
        Display.getDisplay(midlet).setCurrent(canvas);
        instance.signIn();
    }
    /** The main menu, with nothing below it. */
    public void showMain() { show(new MainScreen()); }
    /** Leaves the application. */
    public void exit() { Nimbuzz.quit(); }
    public void refreshScreen() { }
    public void updateUi() { }
    public void setBufferSize(int bytes) { }
    public void setListener(ScreenListener2 listener) { }
    public void openContact(int index, TagElement contact) { }
    public void openChat(Object target) { }
    public String getCurrentUrl() { return null; }
    public void cancelRequest() { }
    public boolean hasHistory(String url) { return false; }
    public HttpResponse openConnection(String url, String method, Hashtable params, byte[] body, boolean flag) { return null; }
    /** Signs in with the account of the MIDlet properties (written by net). */
    public void signIn() { showMain(); }
}
