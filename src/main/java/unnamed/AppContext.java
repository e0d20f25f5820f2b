package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class AppContext implements ScreenListener2, ResponseHandler {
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
    public void onLeftAction(int state) { }
    public void onRightAction(int state) { }
    public PageResponse loadResponse(HttpResponse response) { return null; }
    public static AppContext getInstance() { return null; }
    public static AppContext getTrafficMonitor() { return null; }
    public static ImageUtil getCanvas() { return null; }
    public static ConnectionManager getConnection() { return null; }
    public static Settings getSettings() { return null; }
    public static Settings getAccount() { return null; }
    public static ContactDirectory getContactDirectory() { return null; }
    public static ContactDirectory getRoster() { return null; }
    public static ScreenListener2 getScreenArg() { return null; }
    public static Object getStorage() { return null; }
    public BrowserController getBrowser() { return null; }
    public BrowserScreen getBrowserScreen() { return null; }
    public static String getText(short id) { return null; }
    public static String getText(short id, String arg) { return null; }
    public static String getText(short id, String[] args) { return null; }
    public static String formatText(String text, String placeholder, String value) { return null; }
    public static String getServerDomain() { return null; }
    public static boolean saveSettings(Settings settings) { return false; }
    public static void saveSession() { }
    public static void saveState() { }
    public static void setSaveFlag(String key, boolean value) { }
    public static boolean isStorageAvailable(Object storage) { return false; }
    public static long getTimeout() { return 0; }
    public static void reset() { }
    public static void handleOutOfMemory(String where) { }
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
    public void showDialog(int state, RosterItem contact, String message, ScreenListener2 listener) { }
    public void showPrompt(int state, RosterItem contact, String message, String subtitle, ScreenListener2 listener) { }
    public void showChoices(int state, String message, String[] options, ScreenListener2 listener) { }
    public void showScreen(int state, ScreenListener2 listener) { }
    public void openScreen(int id, Object arg) { }
    public void dismissDialog() { }
    public void showMessage(String text, boolean error, boolean flag) { }
    public void showError(int id) { }
    public void showError(int id, int value) { }
    public void showInputError() { }
    public void showTextEditor(Object extra1, ItemListener listener, String title, String text, int maxLength, int constraints, boolean flag1, Object extra2, Object extra3, boolean flag2) { }
    public void goTo(short id) { }
    public void navigate(int mode) { }
    public void navigate(int mode, ContactGroup group) { }
    public void goBack() { }
    public void showMain() { }
    public void exit() { }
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
}
