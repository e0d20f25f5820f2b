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
    /** Browser connection role: opens the HTTP requests of the pages. */
    public AppContext(boolean a, boolean b) { }
    /** Browser history role: opens pages through the inner connection role and keeps their URLs. */
    public AppContext(AppContext inner, boolean a) {
        webInner = inner;
        webHistory = new Vector();
    }
    /** Page theme role (getInt, getFont). */
    public AppContext(boolean a, boolean b, boolean c) { }
    /** Handler of the non-HTML page types (images). */
    public AppContext(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h, boolean i) { }
    private AppContext webInner;
    private Vector webHistory;
    private javax.microedition.io.HttpConnection webConnection;
    private BrowserController webBrowser;
    private BrowserController actions;
    private BrowserScreen webScreen;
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
    public void setFlag(int flag) { flags |= flag; }
    public boolean hasFlag(int flag) { return (flags & flag) != 0; }
    /** Theme integer: page colours; titles left and top aligned (0). */
    public int getInt(String key) {
        return key.equals("xhtml.bg.color") ? 0xFFFFFF : key.equals("xhtml.link.color") ? 0x0000FF : 0;
    }
    /** Theme font: the small system font for page text, the medium bold one for titles. */
    public Font getFont(String key) {
        return key.equals("label.font") ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM)
                : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    /** Left key of a dialog that had no listener of its own: it closes the dialog. */
    public void onLeftAction(int state) {
        switch (state) {
        case 54:
            dismissDialog();
            show(getBrowserScreen());
            getPageLoader().sendRequest(pendingUrl, "GET", null, null);
            break;
        default:
            goBack();
        }
    }
    /** Right key of a dialog that had no listener of its own: it closes the dialog. */
    public void onRightAction(int state) { goBack(); }
    /** Shows an image response as a page holding the image alone. */
    public PageResponse loadResponse(HttpResponse response) {
        PageResponse page = new PageResponse(response.getUrl());
        try {
            Image image = Image.createImage(response.getInputStream());
            page.container = new PageContainer();
            page.container.add(new PageImage(image, 0));
            page.container.width = image.getWidth();
        } catch (IOException e) {
            page.setAborted(true);
        }
        return page;
    }
    /** The controller singleton, null before the MIDlet started. */
    public static AppContext getInstance() { return instance; }
    private static final AppContext traffic = new AppContext();
    /** The traffic stats: bytes received and sent since lastUpdate. */
    public static AppContext getTrafficMonitor() {
        if (traffic.lastUpdate == 0) {
            traffic.lastUpdate = System.currentTimeMillis();
        }
        return traffic;
    }
    /** The application canvas. */
    public static ImageUtil getCanvas() { return canvas; }
    /** The chat connection (answers to requests go to its listener). */
    public static ConnectionManager getConnection() { return Session.getInstance().getConnectionManager(); }
    /** The settings, read from the record store the first time. */
    public static Settings getSettings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }
    /** The signed-in account: the settings, whose username signIn sets. */
    public static Settings getAccount() { return getSettings(); }
    /** The roster and chats of the signed-in account, null before sign-in. */
    public static ContactDirectory getContactDirectory() { return Session.getInstance().directory; }
    public static ContactDirectory getRoster() { return getContactDirectory(); }
    public static ScreenListener2 getScreenArg() { return null; }
    public static Object getStorage() { return null; }
    /** The page loader of the browser screen. */
    public BrowserController getPageLoader() {
        if (webBrowser == null) {
            webBrowser = new BrowserController(true);
        }
        return webBrowser;
    }

    /** The browser controller that runs the group and contact actions, created once. */
    public BrowserController getBrowser() {
        if (actions == null) {
            actions = new BrowserController(false, false);
        }
        return actions;
    }
    public BrowserScreen getBrowserScreen() {
        if (webScreen == null) {
            webScreen = new BrowserScreen();
        }
        return webScreen;
    }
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
    /** The server domain: the host signed in to. */
    public static String getServerDomain() { return Session.getInstance().host; }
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
    /** Repaints the current screen. */
    public static void refresh() { canvas.repaint(); }
    public static void refreshRoster() { }
    public static boolean hasAllowedAll() { return false; }
    public static UiComponent getScreenPosition() { return null; }
    public static boolean isUtf8Enabled() { return false; }
    public static boolean isGroupMessagingEnabled() { return false; }
    /** Repaints the screen after the traffic stats changed. */
    public static void updateStatus() { getInstance().refreshScreen(); }
    public static void addRosterListener(RosterListener listener) { ContactDirectory.listeners.addElement(listener); }
    /** The groups of the roster. */
    public static Vector getGroups() { return getContactDirectory().groups; }
    public static ContactGroup findGroup(String name) { return null; }
    public static ContactGroup getCurrentGroup() { return getContactDirectory().current; }
    public static void activateGroup(ContactGroup group) { }
    /** All contacts (Contact) in roster order. */
    public static Vector getContactList(boolean flag) { return getContactDirectory().contacts; }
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
    /** Closes the chat connection and signs in again. */
    public static void reconnect() { getConnection().disconnect(true); }
    public static void addReceived(int bytes) { getTrafficMonitor().downloadBytes += bytes; }
    /** Compressed byte counters of the chat connection, null while uncompressed. */
    public static int[] getCompressionStats() { return Session.getInstance().controller.getConnectionStats(); }
    public static void resetCompressionStats() { Session.getInstance().controller.resetConnectionState(); }
    /** Switches the chat connection to zlib streams after the server's compressed element. */
    public static void enableInflater() { Session.getInstance().controller.resetStreams(); }
    public static InputStream getInflaterStream() { return Session.getInstance().controller.getInputStream(); }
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
    /**
     * Opens a text editor (title, text, maxLength, constraints) over the canvas: OK (42) hands
     * its text to listener.onTextInput, Cancel (8) hands null; both return to the canvas.
     */
    public void showTextEditor(Object extra1, final ItemListener listener, String title, String text, int maxLength, int constraints, boolean flag1, Object extra2, Object extra3, boolean flag2) {
        final javax.microedition.lcdui.TextBox box = new javax.microedition.lcdui.TextBox(title, text, maxLength, constraints);
        final Command ok = new Command(getText((short) 42), Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command(getText((short) 8), Command.CANCEL, 2));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                Display.getDisplay(Nimbuzz.getInstance()).setCurrent(canvas);
                listener.onTextInput(c == ok ? box.getString() : null);
            }
        });
        Display.getDisplay(Nimbuzz.getInstance()).setCurrent(box);
    }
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
    /** Repaints the current screen. */
    public void refreshScreen() { refresh(); }
    /** Repaints the current screen. */
    public void updateUi() { refresh(); }
    public void setBufferSize(int bytes) { }
    public void setListener(ScreenListener2 listener) { }
    public void openContact(int index, TagElement contact) { }
    public void openChat(Object target) { }
    /** URL of the page shown (without its fragment), null before the first page. */
    public String getCurrentUrl() { return webHistory.isEmpty() ? null : (String) webHistory.lastElement(); }
    /** Closes the connection of the running request, so its reads fail. */
    public void cancelRequest() {
        javax.microedition.io.HttpConnection connection = webConnection;
        webConnection = null;
        if (webInner != null) {
            webInner.cancelRequest();
        } else if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
            }
        }
    }
    /** True when there is a page before the current one; pendingUrl holds it (what Back opens). */
    public boolean hasHistory(String url) { return webHistory.size() > 1; }
    /**
     * Opens a request (params are request headers) and waits for the answer status; null when it
     * was cancelled meanwhile, a failure is thrown with its message. The history role records a
     * page (flag true): it steps back when flag 1 was set (Back), else adds it.
     */
    public HttpResponse openConnection(String url, String method, Hashtable params, byte[] body, boolean flag) {
        if (webInner == null) {
            javax.microedition.io.HttpConnection connection = null;
            try {
                connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
                webConnection = connection;
                connection.setRequestMethod(method);
                for (Enumeration keys = (params == null) ? null : params.keys(); (keys != null) && keys.hasMoreElements();) {
                    String name = (String) keys.nextElement();
                    connection.setRequestProperty(name, (String) params.get(name));
                }
                if (body != null) {
                    OutputStream out = connection.openOutputStream();
                    out.write(body);
                    out.close();
                }
                connection.getResponseCode();
            } catch (IOException e) {
                if ((connection != null) && (webConnection != connection)) {
                    return null;
                }
                throw new RuntimeException(e.getMessage());
            }
            return new HttpResponse(connection);
        }
        boolean back = hasFlag(1);
        flags = 0;
        HttpResponse response = webInner.openConnection(url, method, params, body, flag);
        if (flag && (response != null)) {
            if (back) {
                webHistory.removeElementAt(webHistory.size() - 1);
            } else {
                webHistory.addElement((url.indexOf('#') < 0) ? url : url.substring(0, url.indexOf('#')));
            }
            pendingUrl = hasHistory(url) ? (String) webHistory.elementAt(webHistory.size() - 2) : null;
        }
        return response;
    }
    /**
     * Signs in on its own thread with the account of the MIDlet properties Account-User,
     * Account-Password, Server-Host and Server-Port (system properties account.user,
     * account.password, server.host and server.port override them), showing state 8 meanwhile,
     * then the main menu, or the error dialog when the sign-in fails.
     */
    public void signIn() {
        showScreen(8, null);
        new Thread() {
            public void run() {
                Session session = Session.getInstance();
                String port = property("Server-Port", "server.port");
                getSettings().username = property("Account-User", "account.user");
                if (session.signIn(property("Server-Host", "server.host"), port == null ? 5222 : Integer.parseInt(port),
                                   getSettings().username, property("Account-Password", "account.password"))) {
                    showMain();
                } else {
                    showDialog(3, null, session.error != null ? session.error : getText((short) 226), null);
                }
            }
        }.start();
    }

    /** A system property, else the MIDlet property. */
    private static String property(String key, String override) {
        String value = System.getProperty(override);
        return value != null ? value : Nimbuzz.getInstance().getAppProperty(key);
    }
}
