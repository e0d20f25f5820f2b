package unnamed;

import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The application controller (one instance, getInstance()) and, as the first-commit files use the
 * same class for them, the media-file item, traffic stats, flags holder, page theme and handler of
 * non-HTML pages.
 */
public class AppContext implements DialogListener, ResponseHandler {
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
    private HttpResponse webResponse;
    /** The page being loaded was opened by Back: showing it steps the history back. */
    private boolean webBack;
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
    /** Display name of a media item: its label. */
    public String getDisplayName() { return label; }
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
            page.container.add(new PageImage(image, 0, null));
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
    /** No listener of its own for the network dialog (38): the controller closes it. */
    public static DialogListener getScreenArg() { return null; }
    /** The storage the settings are written to: the name of their record store. */
    public static Object getStorage() { return STORE; }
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
            writeRecord(STORE, data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes data as the one record of the named record store. */
    private static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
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
    /** Saves the roster state: the current group's name, then the names of the expanded groups. */
    public static void saveState() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(getCurrentGroup().name);
            for (int i = 0; i < getGroups().size(); i++) {
                ContactGroup group = (ContactGroup) getGroups().elementAt(i);
                if (group.expanded) {
                    out.writeUTF(group.name);
                }
            }
            byte[] data = bytes.toByteArray();
            writeRecord("roster", data);
        } catch (Exception e) {
            // The state is kept for this run only.
        }
    }
    /** Stores a flag in the record store named key. */
    public static void setSaveFlag(String key, boolean value) {
        try {
            writeRecord(key, new byte[] { (byte) (value ? 1 : 0) });
        } catch (Exception e) {
        }
    }
    /** True when the record store named storage can be opened (created if need be). */
    public static boolean isStorageAvailable(Object storage) {
        try {
            RecordStore.openRecordStore((String) storage, true).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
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
    /** Repaints the roster view. */
    public static void refreshRoster() { refresh(); }
    /** Groups may be edited once the roster has a current group. */
    public static boolean hasAllowedAll() { return getCurrentGroup() != null; }
    /** Where a new group is placed in the roster view: its top left. */
    public static UiComponent getScreenPosition() { return new UiComponent() { }; }
    /** The connection writes its text as bytes of the platform encoding, not through a UTF-8 writer. */
    public static boolean isUtf8Enabled() { return false; }
    /** Group messages are allowed. */
    public static boolean isGroupMessagingEnabled() { return true; }
    /** Repaints the screen after the traffic stats changed. */
    public static void updateStatus() { getInstance().refreshScreen(); }
    public static void addRosterListener(RosterListener listener) { ContactDirectory.listeners.addElement(listener); }
    /** The groups of the roster. */
    public static Vector getGroups() { return getContactDirectory().groups; }
    /** The group with this name, null if none. */
    public static ContactGroup findGroup(String name) {
        for (int i = 0; i < getGroups().size(); i++) {
            if (((RosterNode) getGroups().elementAt(i)).name.equals(name)) {
                return (ContactGroup) getGroups().elementAt(i);
            }
        }
        return null;
    }
    public static ContactGroup getCurrentGroup() { return getContactDirectory().current; }
    /** Makes the group the current one; a group no longer listed gives way to the first one listed. */
    public static void activateGroup(ContactGroup group) {
        Vector groups = getGroups();
        getContactDirectory().current = groups.contains(group) || groups.isEmpty() ? group : (ContactGroup) groups.elementAt(0);
    }
    /** All contacts (Contact) in roster order. */
    public static Vector getContactList(boolean flag) { return getContactDirectory().contacts; }
    /** Sends the contacts' new group lists (null: none) to the server as one roster set. */
    public static void saveContacts(String[] jids, String[] protocols, String[][] groups) {
        StringBuffer query = new StringBuffer("<query xmlns='jabber:iq:roster'>");
        for (int i = 0; i < jids.length; i++) {
            query.append("<item jid='").append(xml(jids[i])).append("' protocol='").append(xml(protocols[i])).append("'>");
            for (int j = 0; groups[i] != null && j < groups[i].length; j++) {
                query.append("<group>").append(xml(groups[i][j])).append("</group>");
            }
            query.append("</item>");
        }
        Session.getInstance().sendIq("set", query.append("</query>").toString());
    }
    /** The open group chat of the group name, null if none. */
    public static ContactGroup findChatRoom(String name) { return (ContactGroup) ContactDirectory.find(name); }
    /** Asks the server to create the chat room id owned by username; the answer goes to the connection's listener. */
    public static void createChatRoom(String id, String username, boolean flag, Object extra) {
        Session.getInstance().sendIq("set", "<query xmlns='rooms' room='" + xml(id) + "'><create owner='" + xml(username) + "'/></query>");
    }
    /** Asks the server to invite each jid to the room. */
    public static void inviteToChatRoom(String roomId, String[] jids) {
        StringBuffer query = new StringBuffer("<query xmlns='rooms' room='").append(xml(roomId)).append("'>");
        for (int i = 0; i < jids.length; i++) {
            query.append("<invite jid='").append(xml(jids[i])).append("'/>");
        }
        Session.getInstance().sendIq("set", query.append("</query>").toString());
    }
    /** Records a history entry: kind (2 sent), peer and text. */
    public static void addHistoryEntry(int kind, TagElement to, String text) {
        getContactDirectory().history.addElement(new Object[] { new Integer(kind), to, text });
    }
    /** Sends a chat message to the jid. */
    public static void sendChatMessage(String fullJid, String text) {
        Session.getInstance().send("<message to='" + xml(fullJid) + "' type='chat'><body>" + xml(text) + "</body></message>");
    }
    /** Sends the message to every jid. */
    public static void sendToAll(String[] jids, String text) {
        for (int i = 0; i < jids.length; i++) {
            sendChatMessage(jids[i], text);
        }
    }
    /** Records a message sent to the contact in the history under the kind. */
    public static void logOutgoing(RosterItem contact, String text, int kind, boolean flag) {
        addHistoryEntry(kind, new TagElement(0, contact.getJid(), contact.getDisplayName(), null, flag), text);
    }
    /** The text with the XML specials escaped. */
    private static String xml(String text) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '\'' ? "&apos;" : String.valueOf(c));
        }
        return out.toString();
    }
    /** Namespace of the media-file requests (the stand-in's FilesHandler documents them). */
    private static final String FILES = "urn:media-files";
    /** Plays the media at locator key with a MIDP Player; nothing when the device makes none for its type. */
    public static void playMedia(int kind, String key, boolean flag) {
        try {
            javax.microedition.media.Player player = javax.microedition.media.Manager.createPlayer(key);
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            // no player for this type or locator: the detail view opens all the same
        }
    }
    /** Sends a media-file request (set) to the server; the answer goes to the connection's listener. */
    private static void sendFiles(String request) {
        Session.getInstance().sendIq("set", "<query xmlns='" + FILES + "'>" + request + "</query>");
    }
    public static void deleteItem(String id) { sendFiles("<delete id='" + id + "'/>"); }
    public static void markRead(String id) { sendFiles("<read id='" + id + "'/>"); }
    public static void forwardTo(Contact[] contacts, String id) {
        StringBuffer to = new StringBuffer();
        for (int i = 0; i < contacts.length; i++) {
            to.append("<to>").append(xml(contacts[i].jid)).append("</to>");
        }
        sendFiles("<forward id='" + id + "'>" + to + "</forward>");
    }
    /** Answer to mark-read: the file is ready to be saved (getDialogText: its key). */
    public static boolean isSaveCommand(MenuEvent event) { return answer(event, "saved") != null; }
    public static String getDialogText(MenuEvent event) { return answer(event, "saved").getText(); }
    /** Answer to delete: the file is rejected, gone from the server. */
    public static boolean isRejectCommand(MenuEvent event) { return answer(event, "rejected") != null; }
    /** Answer to forward: the file went to the contacts. */
    public static boolean isContactCommand(MenuEvent event) { return answer(event, "forwarded") != null; }
    /** Error 403: the request is not allowed (a file forwarded outside this server). */
    public static boolean isGrantCommand(MenuEvent event) { return getErrorCode((PendingMessage) event) == 403; }
    /** The element of that name inside a result's payload (the iq's first child), null if none. */
    private static MenuEvent answer(MenuEvent event, String name) {
        Vector payload = event.getChildren();
        return payload.isEmpty() ? null : ((MenuEvent) payload.elementAt(0)).getChild(name);
    }
    /** The answer holds <input>TEXT</input>. */
    public static boolean isTextInput(MenuEvent event) { return answer(event, "input") != null; }
    public static String getInputText(MenuEvent event) { return answer(event, "input").getText(); }
    /** The answer holds <confirm/>. */
    public static boolean isConfirm(MenuEvent event) { return answer(event, "confirm") != null; }
    /** The answer holds <retry/>. */
    public static boolean isRetry(MenuEvent event) { return answer(event, "retry") != null; }
    /** The answer holds <skip/>. */
    public static boolean isSkip(MenuEvent event) { return answer(event, "skip") != null; }
    /** The answer is an iq of type error. */
    public static boolean isErrorEvent(MenuEvent event) { return "error".equals(event.getAttribute("type")); }
    /** The code attribute of the answer's <error>. */
    public static int getErrorCode(PendingMessage event) { return Integer.parseInt(event.getChild("error").getAttribute("code")); }
    /** The <text> of the answer's <error>, null if none. */
    public static String getErrorText(MenuEvent event) { return event.getChild("error").getChildText("text"); }
    /** The <error> carries a delay attribute: seconds before the next try. */
    public static boolean hasRetryDelay(MenuEvent event) { return event.getChild("error").getAttribute("delay") != null; }
    public static int getRetryDelay(MenuEvent event) { return Integer.parseInt(event.getChild("error").getAttribute("delay")); }
    /** The max attribute of the <error>: how many tries the server allows. */
    public static short getMaxRetries(MenuEvent event) { return Short.parseShort(event.getChild("error").getAttribute("max")); }
    public static boolean isAccountSet() { return getSettings().hasAccount; }
    private static final String SIGNUP = "<query xmlns='jabber:iq:signup'>";
    /** The sign-up request not sent yet (the payload of its iq), null if none. */
    private static String request;
    private static long retryAt;
    private static boolean notifyOn;
    private static int notifyLevel;
    private static final Vector tags = new Vector();
    public static void setRequestUrl(String url) { request = url; }
    /** The request that verifies the account with the code the user typed. */
    public static String buildUrl(String code) { return SIGNUP + "<code>" + code + "</code></query>"; }
    /** The request that asks the server to send a new code. */
    public static String getDefaultUrl() { return SIGNUP + "<request/></query>"; }
    /** Sends the pending request; its answer goes to the connection's listener. */
    public static synchronized void flush() {
        if (request != null) {
            Session.getInstance().sendIq("set", request);
            request = null;
        }
    }
    /** Starts a new sign-up: sends the pending code request. */
    public static void prepareSession() { flush(); }
    /** Asks the server to switch notification on or off. */
    public static void setNotifyEnabled(boolean enabled) {
        setRequestUrl(SIGNUP + "<notify>" + (enabled ? "on" : "off") + "</notify></query>");
        flush();
    }
    /** Notification of incoming messages on this device on or off. */
    public static void setNotifyOn(boolean on) { notifyOn = on; }
    public static void setNotifyLevel(int level) { notifyLevel = level; }
    /** Adds a presence tag and sends the presence with the tags. */
    public static void addTag(String tag) {
        if (!tags.contains(tag)) {
            tags.addElement(tag);
        }
        sendPresence();
    }
    /** Removes a presence tag and sends the presence with the tags left. */
    public static void removeTag(String tag) {
        tags.removeElement(tag);
        sendPresence();
    }
    /** Presence with the tags as the ext of a caps element, as the server shows contacts' tags. */
    private static void sendPresence() {
        StringBuffer ext = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            ext.append(i == 0 ? "" : " ").append(tags.elementAt(i));
        }
        Session.getInstance().send("<presence><c xmlns='http://jabber.org/protocol/caps' ext='" + ext + "'/></presence>");
    }
    /** The server asked to wait seconds before the next code is tried. */
    public static void setRetry(int seconds) { retryAt = System.currentTimeMillis() + seconds * 1000L; }
    public static void resetPending() { retryAt = 0; }
    /** Drops the request not sent yet. */
    public static void clearTemp() { request = null; }
    /** Seconds left of that wait (shown on the wait form, mode 13). */
    public static int getPendingCount() { return (int) Math.max(0, (retryAt - System.currentTimeMillis()) / 1000); }
    /** Closes the chat connection and signs in again. */
    public static void reconnect() { getConnection().disconnect(true); }
    public static void addReceived(int bytes) { getTrafficMonitor().downloadBytes += bytes; }
    /** Compressed byte counters of the chat connection, null while uncompressed. */
    public static int[] getCompressionStats() { return Session.getInstance().controller.getConnectionStats(); }
    public static void resetCompressionStats() { Session.getInstance().controller.resetConnectionState(); }
    /** Switches the chat connection to zlib streams after the server's compressed element. */
    public static void enableInflater() { Session.getInstance().controller.resetStreams(); }
    public static InputStream getInflaterStream() { return Session.getInstance().controller.getInputStream(); }
    /** Opens StateScreen(state, contact, subtitle, listener); no listener: this closes it. */
    public void showDialog(int state, RosterItem contact, String subtitle, DialogListener listener) {
        show(new StateScreen(state, contact, subtitle, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, contact, message, subtitle, listener). */
    public void showPrompt(int state, RosterItem contact, String message, String subtitle, DialogListener listener) {
        show(new StateScreen(state, contact, message, subtitle, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, message, options, listener). */
    public void showChoices(int state, String message, String[] options, DialogListener listener) {
        show(new StateScreen(state, message, options, listener == null ? this : listener));
    }
    /** Opens StateScreen(state, listener). */
    public void showScreen(int state, DialogListener listener) {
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
    /** Shows a transient message over the canvas, in place of a dialog that was waiting. */
    public void showMessage(String text, boolean error, boolean flag) {
        dismissDialog();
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
    /** Switches the group screen shown to the mode for the group (1: the member picker). */
    public void navigate(int mode, ContactGroup group) {
        if (getCurrentScreen() instanceof RosterScreen) {
            RosterScreen screen = (RosterScreen) getCurrentScreen();
            screen.setMode(mode);
            screen.setGroup(group);
            screen.rebuildView();
        } else {
            openScreen(mode, group);
        }
    }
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
        canvas.setScreen(screen);
        screens.addElement(screen);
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
        ImageUtil.currentNetwork = getSettings().primaryNetwork;
        Display.getDisplay(midlet).setCurrent(canvas);
        instance.signIn();
    }
    /** The main menu, with nothing below it. */
    public void showMain() { show(new MainScreen()); }
    /** Leaves the application. */
    public void exit() { Nimbuzz.quit(); }
    /** Shows the current screen again: a dialog over it is closed. */
    public void refreshScreen() {
        dismissDialog();
        refresh();
    }
    /** Repaints the current screen. */
    public void updateUi() { refresh(); }
    private int bufferSize;
    /** Buffer size in bytes chosen with the size slider. */
    public void setBufferSize(int bytes) { bufferSize = bytes; }
    /**
     * Asks the server for the files of type label; the answer's list (state 20) takes the place of
     * listener, the type picker that asked.
     */
    public void setListener(final DialogListener listener) {
        getConnection().setListener(new ScreenListener() {
            public void onServerResult(MenuEvent event, int code) {
                if (code == 3) {
                    Vector files = event.getChild("query").getChildren();
                    for (int i = 0; i < files.size(); i++) {
                        files.setElementAt(mediaItem((MenuEvent) files.elementAt(i)), i);
                    }
                    screens.removeElement(listener);
                    show(new MediaFilesScreen(20, files, null));
                }
            }
        });
        Session.getInstance().sendIq("get", "<query xmlns='" + FILES + "' type='" + label + "'/>");
    }
    /** The media item of a file element of the list answer. */
    private static AppContext mediaItem(MenuEvent file) {
        AppContext item = new AppContext();
        item.id = file.getAttribute("id");
        item.label = file.getAttribute("label");
        item.size = Long.parseLong(file.getAttribute("size"));
        item.sender = file.getAttribute("sender");
        item.mediaType = file.getAttribute("type");
        item.duration = Integer.parseInt(file.getAttribute("duration"));
        item.date = file.getAttribute("date");
        item.key = file.getAttribute("key");
        return item;
    }
    /** Opens the chat of the contact again. */
    public void openContact(int index, TagElement contact) { openChat(contact); }
    /** Makes the contact or group chat room the open chat; a room is kept under its group's name. */
    public void openChat(Object target) {
        if (target instanceof ContactGroup) {
            ContactDirectory.rooms.put(((ContactGroup) target).name, target);
        }
        getContactDirectory().chat = target;
    }
    /** URL of the page shown (without its fragment), null before the first page. */
    public String getCurrentUrl() { return webHistory.isEmpty() ? null : (String) webHistory.lastElement(); }
    /** Closes the connection of the running request, so its reads end as interrupted. */
    public void cancelRequest() {
        HttpResponse response = webResponse;
        webResponse = null;
        if (webInner != null) {
            webInner.cancelRequest();
        } else if (response != null) {
            try {
                response.cancel();
            } catch (IOException e) {
            }
        }
    }
    /** True when there is a page before the current one; pendingUrl holds it (what Back opens). */
    public boolean hasHistory(String url) { return webHistory.size() > 1; }
    /**
     * Opens a request (params are request headers) and waits for the answer status; null when it
     * was cancelled meanwhile, a failure is thrown with its message. For a page (isPage true) the
     * history role notes whether flag 1 was set (Back); addHistory uses it once the page shows.
     */
    public HttpResponse openConnection(String url, String method, Hashtable params, byte[] body, boolean isPage) {
        if (webInner == null) {
            HttpResponse response = null;
            try {
                javax.microedition.io.HttpConnection connection = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
                webResponse = response = new HttpResponse(connection);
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
                if ((response != null) && (webResponse != response)) {
                    return null;
                }
                throw new RuntimeException(e.getMessage());
            }
            return response;
        }
        boolean back = hasFlag(1);
        flags = 0;
        HttpResponse response = webInner.openConnection(url, method, params, body, isPage);
        if (isPage && (response != null)) {
            webBack = back;
        }
        return response;
    }
    /** Records the page shown: a step back when Back opened it, else the page is added. */
    public void addHistory(String url) {
        if (webBack) {
            webHistory.removeElementAt(webHistory.size() - 1);
        } else {
            webHistory.addElement((url.indexOf('#') < 0) ? url : url.substring(0, url.indexOf('#')));
        }
        webBack = false;
        pendingUrl = hasHistory(url) ? (String) webHistory.elementAt(webHistory.size() - 2) : null;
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
                    getSettings().userId = getSettings().username;
                    getSettings().hasAccount = true;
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
