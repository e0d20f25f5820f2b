/*
 * Combines several roles, each set up by its own constructor and mostly reached through a lazily
 * built static instance: a page loader, an XML scanner, a layered screen that paints and routes
 * keys, an avatar store fed by chunked transfers, an XMPP connection with a writer thread, and
 * analytics helpers. A page load runs fetch, then loadResponse, which parses the buffered body
 * with a new scanner whose listener is the loader, so openTag, appendText and popToTag build the
 * page on tagStack. tagStack is also the connection's message queue and layoutTable's row list,
 * which reads lastChar as a column count and charCount as a width percent.
 */
package unnamed;

import com.flurry.javame.FlurryAgent;
import com.nimbuzz.Nimbuzz;
import com.nimbuzz.controller.datatypes.RosterItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class BrowserController
     implements ItemListener, Runnable, ErrorListener, DialogListener, ResponseHandler, CommandListener, ScreenListener,
                XmlTagListener, HttpListener {

    /**
     * Character read just before currentChar while scanning; -1 at the start of a scan and once
     * end of input has been read. layoutTable reads the same field as the table's column count.
     */
    public int lastChar;
    /**
     * Characters read since the last traffic report; reportReceived adds it to the monitor and
     * resets it to 0 once it reaches 512. layoutTable reads it as a width percent of blockLayout,
     * where 0 and 100 leave the width as it is.
     */
    public int charCount;
    /**
     * Character in hand during scanning, -1 at end of input. Outside scanning getViewportWidth
     * returns it as a width when it is positive, so constructors preset it to -1.
     */
    public int currentChar;
    /**
     * Holds open TagHandlers while a page is built, PendingMessages waiting for the writer thread
     * on the connection instance (used under its own monitor), and row TagElements in layoutTable.
     */
    public Vector tagStack;
    /**
     * When true, every stored avatar and the shared no-avatar image are passed through avatarMask
     * first.
     */
    private static boolean maskAvatars = true;
    /**
     * Keeps the writer loop in run going; connect sets it and closeConnection clears it.
     */
    private boolean running;
    /**
     * parseXml runs only while this is true, so clearing it stops a scan at the next character. On
     * the bare instance it is true when the canvas has no key repeat events, and handleAction sets
     * it when the selected group is the current group.
     */
    private boolean active;
    /**
     * Counters from AppContext.getCompressionStats, refetched after every scan step; non-null
     * means inflated input is being counted, and index 1 is the received count that reportReceived
     * reports.
     */
    private int[] compressionStats;
    /**
     * Object handleAction acts on, a RosterItem or a ContactGroup. It is also the monitor fetch
     * and cancel call notifyAll on, so setTarget changes which monitor later notifications use.
     */
    private Object target;
    /**
     * Writer thread running run; assigned under this object's lock in connect and cleared under it
     * when the thread exits.
     */
    private Thread thread;
    /**
     * Source the scanner reads from; parseXml swaps it for an inflating reader after the
     * compression confirmation tag.
     */
    private InputStreamReader reader;
    /**
     * After '<!' the scanner tries cdataStart, then commentStart. cdataEnd and commentEnd are the
     * characters that must follow the first ']' or '-' to close a CDATA section or a comment.
     */
    private static final char[] cdataStart = new char[]{'[', 'C', 'D', 'A', 'T', 'A', '['};
    private static final char[] cdataEnd = new char[]{']', '>'};
    private static final char[] commentStart = new char[]{'-', '-'};
    private static final char[] commentEnd = new char[]{'-', '>'};
    public static final byte initialDepth = 6;
    private static byte layerLimit = initialDepth + 1;
    /**
     * Highest layer number. With maxDepth 7 the components array of the bare instance has 11 slots
     * for layers -3 through 7, where slot = layer + 3.
     */
    private static byte maxDepth = layerLimit;
    /**
     * Guards pendingResponse, which the loading thread sets and cancel reads from another thread.
     */
    private Object stateLock;
    /**
     * Listener given to each new page box; the page loader sets it to itself.
     */
    HttpListener pageListener;
    ErrorListener errorListener;
    /**
     * Mode 2, set by the page loader constructor, makes loadResponse call notifyLoaded for a
     * complete page.
     */
    byte loadMode;
    /**
     * Response currently being parsed, or null; a new load or cancel marks it aborted.
     */
    private PageResponse pendingResponse;
    /**
     * Receives openTag, appendText, popToTag and onIdle from parseXml; loadResponse sets it to the
     * loader.
     */
    private XmlTagListener parserListener;
    /**
     * Transfers in progress keyed by transfer id; each AvatarEntry collects the bytes for one jid.
     */
    private LruCache pendingAvatars;
    /**
     * Finished avatars keyed by jid, each holding the hash and the masked image.
     */
    private LruCache avatarImages;
    private AvatarDownloader downloader;
    /**
     * One parameter map, created on first use and reused for the online-buddies event.
     */
    private static Hashtable flurryParams;
    private static boolean flurryEnabled = true;
    /**
     * Shared theme and settings source; loadResponse reads the XHTML colors and font from it, and
     * the bare constructor installs a new one when none is set.
     */
    private static AppContext context;
    private XmppConnection connection;
    private Dispatcher dispatcher;
    /**
     * Number appended to generated group chat room ids; createGroupChat increments it after each
     * room, and the (boolean, boolean) constructor resets it to 0.
     */
    public static short groupCounter;
    /**
     * Receives the total table height at the end of layoutTable when set.
     */
    public static TagHandler currentTag;
    /**
     * Page being built; handlers get it in open, addText and close, and it is cleared when the
     * outermost html tag closes on an empty stack.
     */
    private PageResponse currentResponse;
    /**
     * Images collected by the last loaded page, looked up by name in getImageByName.
     */
    private Hashtable images;
    /**
     * Tag name to category: 0 inline, 1 block, 2 list. Names missing here are ignored by openTag
     * and popToTag.
     */
    private Hashtable tagTypes;
    /**
     * Content type to ResponseHandler for the supported types other than text/html; fetch falls
     * back to loadResponse for types not found here.
     */
    private Hashtable tagHandlers;
    /**
     * Screen layers of the bare instance, painted from slot 0 upwards so higher slots draw on top.
     */
    private UiComponent[] components;
    /**
     * Set by markDirty; paint draws the layers only when it is set and clears it before drawing.
     */
    private static boolean dirty;
    /**
     * Style the first handler opened on an empty stack inherits; built per page from the theme in
     * loadResponse.
     */
    private TagHandler defaultTag;
    AppContext app;
    /**
     * Flag set of the connection instance: bit 1 is set and cleared by setKeyRepeat, bit 4 marks
     * compression as active.
     */
    private AppContext stateFlags;
    private Session session;
    private Image avatarMask;
    public static Image noAvatarImage;
    private RosterItem rosterItem;
    /**
     * Decides what onTextInput does with typed text: 1 sends to one contact, 2 sends to a group, 3
     * opens a chat and files the text in the outbox.
     */
    private short chatMode;
    /**
     * Room made by createGroupChat; onServerResult opens it and invites the members once the
     * server confirms.
     */
    private static ContactGroup newGroup;
    /**
     * Action handleAction runs on target: 1 opens a chat, 2 starts composing a message.
     */
    public static int pendingAction;
    private static ContactGroup currentGroup;
    public static BrowserController instance;
    private static BrowserController connectionInstance;
    private static BrowserController avatarInstance;
    private static BrowserController bareInstance;
    /**
     * Contact that chatMode 1 and 3 in onTextInput send to or open.
     */
    private static RosterItem lastRosterItem;
    /**
     * Block whose container and width layoutTable lays a table into.
     */
    public static BlockTag blockLayout;
    /**
     * Component with key focus, or null; setFocused takes focus from the old one when it changes.
     */
    private UiComponent focused;
    /**
     * Group chosen by handleAction when target is not a RosterItem; cleared only by
     * clearSelection.
     */
    private ContactGroup selectedGroup;

    /**
     * Plain instance behind getInstance; only tagStack is set up.
     */
    private BrowserController() {
        tagStack = new Vector();
        tagStack = new Vector();
    }

    /**
     * Builds a page loader through the private AppContext constructor, which fills the tag and
     * content type tables; the flag is not read.
     */
    public BrowserController(boolean pageLoader) {
        this(new AppContext(new AppContext(false, false), false));
    }

    /**
     * Scanner instance: loadResponse makes one per page with the loader as listener, so scanning
     * state such as currentChar stays off the loader.
     */
    public BrowserController(XmlTagListener listener) {
        currentChar = -1;
        lastChar = -1;
        this.parserListener = listener;
    }

    /**
     * Avatar instance: keeps up to 10 transfers in progress and 25 finished images. The shared
     * no-avatar image is masked once here when maskAvatars is set.
     */
    private BrowserController(AppContext ctx, boolean avatars) {
        pendingAvatars = new LruCache(10);
        avatarImages = new LruCache(25);
        // The downloader gets this instance back so it can feed the transfer methods below.
        downloader = new AvatarDownloader(this);
        noAvatarImage = ImageUtil.loadImage("no_avatar");
        // The mask is sized to the no-avatar image, and updateAvatar applies the same mask to
        // every received avatar.
        avatarMask = ImageUtil.createMask(noAvatarImage.getWidth(), noAvatarImage.getHeight(), 15,
                                                 15);
        if (maskAvatars) {
            noAvatarImage = ImageUtil.applyMask(noAvatarImage, avatarMask);
        }
    }

    /**
     * Layered-screen instance behind getBareInstance; none of the three flags is read. It installs
     * a fresh static context first when none is set.
     */
    private BrowserController(boolean layers, boolean unused, boolean unused2) {
        components = new UiComponent[maxDepth + 3 + 1];
        if (context == null) {
            BrowserController.setContext(new AppContext(false, false, false));
        }
        // True on canvases without key repeat events; dispatchKey and dispatchKeyReleased then
        // call markTime with each key.
        active = !AppContext.getInstance().getCanvas().hasRepeatEvents();
    }

    /**
     * Takes the AppContext singleton as app and restarts group room numbering at zero.
     */
    public BrowserController(boolean actions, boolean unused) {
        currentChar = -1;
        app = AppContext.getInstance();
        groupCounter = 0;
    }

    /**
     * Page loader: it is its own page and error listener, uses loadMode 2, and fills tagTypes with
     * the tags it can build and tagHandlers with one shared handler for non-HTML content types.
     */
    private BrowserController(AppContext app) {
        pageListener = this;
        errorListener = this;
        loadMode = 2;
        stateLock = new Object();
        target = new Object();
        tagTypes = new Hashtable();
        tagHandlers = new Hashtable();
        tagStack = new Vector();
        pendingResponse = null;
        currentChar = -1;
        images = null;
        this.app = app;
        // Category 0 tags become InlineTag, 1 BlockTag and 2 ListTag in openTag; a tag not listed
        // here, such as "pre", is dropped with its text going to the enclosing handler.
        registerTag("a", 0);
        registerTag("b", 0);
        registerTag("br", 0);
        registerTag("em", 0);
        registerTag("i", 0);
        registerTag("img", 0);
        registerTag("span", 0);
        registerTag("strong", 0);
        registerTag("big", 0);
        registerTag("small", 0);
        registerTag("tt", 0);
        registerTag("u", 0);
        registerTag("input", 0);
        registerTag("button", 0);
        registerTag("textarea", 0);
        registerTag("center", 0);
        registerTag("label", 0);
        registerTag("option", 0);
        registerTag("select", 0);
        registerTag("p", 1);
        registerTag("html", 1);
        registerTag("body", 1);
        registerTag("table", 1);
        registerTag("tr", 1);
        registerTag("td", 1);
        registerTag("div", 1);
        registerTag("title", 1);
        registerTag("meta", 1);
        registerTag("style", 1);
        registerTag("script", 1);
        registerTag("h1", 1);
        registerTag("h2", 1);
        registerTag("h3", 1);
        registerTag("h4", 1);
        registerTag("h5", 1);
        registerTag("h6", 1);
        registerTag("hr", 1);
        registerTag("form", 1);
        registerTag("ul", 2);
        registerTag("li", 2);
        registerTag("ol", 2);
        registerTag("dl", 2);
        registerTag("dt", 2);
        registerTag("dd", 2);
        AppContext imageHandler = new AppContext(false, false, false, false, false, false, false,
                                                      false, false);
        // Every supported type not starting with "text/html" maps to the same imageHandler, so
        // fetch gives those responses to it instead of loadResponse.
        Enumeration types = HttpResponse.getSupportedTypes().elements();
        while (types.hasMoreElements()) {
            String type = (String) types.nextElement();
            if (!type.startsWith("text/html")) {
                tagHandlers.put(type, imageHandler);
            }
        }
    }

    /**
     * Connection instance behind forSession: it owns the Dispatcher and the flag set; running
     * starts true and connect sets it again before each writer thread.
     */
    private BrowserController(Session sess) {
        running = true;
        this.session = sess;
        dispatcher = new Dispatcher(this);
        stateFlags = new AppContext();
    }

    /**
     * Rounds a value up to the next of 16, 32, 40, 42, 44, 48, 52, 56, 64, 65, 72 or 256; values
     * above 256 come back unchanged. For example 0 gives 16, 50 gives 52 and 300 stays 300.
     */
    public static int roundToBucket(int value) {
        if (value > 16) {
            if (value > 32) {
                if (value > 40) {
                    if (value > 42) {
                        if (value > 44) {
                            if (value > 48) {
                                if (value > 52) {
                                    if (value > 56) {
                                        if (value > 64) {
                                            if (value > 65) {
                                                if (value > 72) {
                                                    if (value > 256) {
                                                        return value;
                                                    }
                                                    return 256;
                                                } 
                                                return 72;
                                            }
                                            return 65;
                                        }
                                        return 64;
                                    }
                                    return 56;
                                }
                                return 52;
                            }
                            return 48;
                        }
                        return 44;
                    }
                    return 42;
                }
                return 40;
            }
            return 32;
        }
        return 16;
    }

    /**
     * Created on the first call and kept; hasInstance tells whether that call has happened yet.
     */
    public static BrowserController getInstance() {
        if (instance == null) {
            instance = new BrowserController();
        }
        return instance;
    }

    /**
     * clearBareInstance drops it, so the next call builds new, empty layers.
     */
    public static BrowserController getBareInstance() {
        if (bareInstance == null) {
            bareInstance = new BrowserController(false, false, false);
        }
        return bareInstance;
    }

    /**
     * ctx is only used on the first call; later calls return the existing avatar instance whatever
     * is passed.
     */
    public static BrowserController forContext(AppContext ctx) {
        if (avatarInstance == null) {
            avatarInstance = new BrowserController(ctx, false);
        }
        return avatarInstance;
    }

    /**
     * sess is only used on the first call; later calls return the existing connection instance.
     */
    public static BrowserController forSession(Session sess) {
        if (connectionInstance == null) {
            connectionInstance = new BrowserController(sess);
        }
        return connectionInstance;
    }

    public static boolean hasInstance() {
        if (instance != null) {
            return true;
        }
        return false;
    }

    /**
     * True when jid contains '@' followed by the server domain anywhere, for example "bob@" plus
     * the domain plus "/phone". A null jid throws NullPointerException.
     */
    public static boolean isOwnJid(String jid) {
        if (jid.indexOf("@" + AppContext.getServerDomain()) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Replaces every occurrence of entity with one character: "a&lt;b" becomes "a<b". Each pass
     * searches from the start, so a replacement that forms the entity again is replaced too, and
     * "&amp;amp;" becomes "&".
     */
    private static String replaceEntity(String text, String entity, char replacement) {
        // The text resumes after the first occurrence of the entity's last character at or after
        // index, which for a full match is the entity's own final character.
        for (int index = text.indexOf(entity); index != -1; index = text.indexOf(entity)) {
            text = text.substring(0, index) + replacement
                + text.substring(text.indexOf(entity.substring(entity.length() - 1),
                                                       index) + 1);
        }
        return text;
    }

    public static AppContext getContext() {
        return context;
    }

    public static void setContext(AppContext ctx) {
        BrowserController.context = ctx;
    }

    public static void markDirty(boolean unused) {
        dirty = true;
    }

    static Object getTarget(BrowserController browser) {
        return browser.target;
    }

    static XmppConnection getConnection(BrowserController browser) {
        return browser.connection;
    }

    /**
     * Only LinkCommand is acted on, by requesting its URL with GET; any other command is ignored.
     */
    public void handleCommand(Command command, UiComponent component) {
        if (command instanceof LinkCommand) {
            sendRequest(((LinkCommand) command).getUrl(), "GET", null, null);
        }
    }

    /**
     * Returns at once; each call starts its own FetchThread to carry out the request.
     */
    public void sendRequest(String url, String method, Hashtable headers, byte[] body) {
        new FetchThread(this, url, method, headers, body).start();
    }

    /**
     * Stops the current load from another thread. It reports an InterruptedIOException to
     * errorListener first, which the loader's own onRequestError turns into no alert, only
     * enabling Back. It then cancels the request, marks the page being parsed as aborted, and
     * wakes threads waiting on target.
     */
    public void cancel() {
        if (errorListener != null) {
            errorListener.onRequestError(app.getCurrentUrl(), "GET", null,
                                   new InterruptedIOException("Canceled by user"));
        }
        try {
            // Errors from cancelling are swallowed so the aborted flag and the wake-up below still
            // happen.
            app.cancelRequest();
        } catch (Exception e) {
        }
        synchronized (stateLock) {
            if (pendingResponse != null) {
                pendingResponse.setAborted(true);
            }
        }
        synchronized (target) {
            target.notifyAll();
        }
    }

    // Switches the connection streams to compressed ones and restarts the stream.
    public void resetStreams() {
        if (this.connection != null) {
            session.onCompressionStarted();
            // Flag 4 marks compression as active; isCompressed reads it, and connect and
            // closeConnection clear all flags when they find it set.
            stateFlags.setFlag(4);
            XmppConnection conn = this.connection;
            try {
                // The inflating input and deflating output wrap the current streams, so the socket
                // stays and only what passes over it changes.
                ZInputStream input = new ZInputStream(conn.input);
                ZOutputStream output = new ZOutputStream(conn.output, JZlib.Z_DEFAULT_COMPRESSION);
                // Partial flush writes out all data given to the deflater so far on every flush,
                // so each message reaches the server without waiting for more output.
                output.setFlushMode(JZlib.Z_PARTIAL_FLUSH);
                conn.output = output;
                conn.input = input;
                // The UTF-8 writer has to sit on the compressed output to be compressed, so it is
                // rebuilt here when UTF-8 is enabled.
                if (AppContext.isUtf8Enabled()) {
                    conn.writer = new OutputStreamWriter(conn.output, "UTF-8");
                }
            } catch (Exception e) {
            }
            // reopenStream opens a new stream on the compressed transport. A failure is reported
            // as a connection error.
            reopenStream();
        }
    }

    /**
     * Stops the transfers, hands the downloader an empty request and drops it; requestAvatar
     * builds a new downloader on next use.
     */
    public void stopDownloader() {
        if (downloader != null) {
            downloader.stopDownloads();
            downloader.request("");
            downloader = null;
        }
    }

    /**
     * start is called on every request, on a new or on an existing downloader, before the jid is
     * passed on.
     */
    public void requestAvatar(String jid) {
        if (downloader == null) {
            downloader = new AvatarDownloader(this);
        }
        downloader.start();
        downloader.request(jid);
    }

    /**
     * Slot 3 is layer 0, the page layer that addComponent and onPageLoaded fill.
     */
    public UiComponent getRoot() {
        return components[3];
    }

    /**
     * Replaces whatever is on layer 0, clearing focus, and calls onShow on the new component.
     */
    public void addComponent(UiComponent component) {
        insertComponent(component, 0);
    }

    /**
     * Moves the scroll offset to the anchor named after '#': for "page.html#top" the anchor "top"
     * is looked up in the box's first child. No '#' or no such anchor leaves the scroll offset as
     * it is. scrollBy gets the difference between anchor position and current scroll.
     */
    private static void scrollToFragment(ScrollableBox box, String url) {
        int hashIndex = url.indexOf("#");
        if (hashIndex != -1) {
            String fragment = url.substring(hashIndex + 1);
            PageContainer container = (PageContainer) box.getChild(0);
            UiComponent anchor = PageContainer.findAnchor(fragment, container);
            if (anchor != null) {
                int[] position = PageContainer.getPosition(anchor, container);
                box.scrollBy(position[0] - box.getScrollX(), position[1] - box.getScrollY());
            }
        }
    }

    /**
     * Creates a chat room for a contact group: shows a wait prompt, builds a room id from the
     * account username and groupCounter, asks AppContext to create the room and increments the
     * counter. Example: user "ann" with counter 2 gives "_groupchat_ann_2_". onServerResult later
     * opens newGroup and invites the members.
     */
    public void createGroupChat(ContactGroup group) {
        currentGroup = group;
        // This controller becomes the connection listener so the reply to the room creation comes
        // back here.
        AppContext.getConnection().setListener(this);
        app.showPrompt(79, null, null, AppContext.getText((short) 273), this);
        newGroup = new ContactGroup(group.name);
        StringBuffer buffer = new StringBuffer(50);
        buffer.append("_groupchat_");
        buffer.append(AppContext.getAccount().username);
        buffer.append("_");
        buffer.append(groupCounter);
        buffer.append("_");
        newGroup.setId(buffer.toString());
        AppContext.createChatRoom(newGroup.id, AppContext.getAccount().username, true, null);
        groupCounter++;
    }

    /**
     * chatMode 2 makes onTextInput send the typed text to every member of currentGroup.
     */
    public void composeGroupMessage(ContactGroup group) {
        chatMode = 2;
        currentGroup = group;
        app.showTextEditor(null, this, AppContext.getText((short) 424, group.name), null, 250, TextField.ANY, true, null,
                        null, AppContext.isGroupMessagingEnabled());
    }

    /**
     * Runs pendingAction on target. A RosterItem target fills rosterItem; anything else is cast to
     * ContactGroup, and active is set when it is the current group, which makes both actions show
     * an error instead. rosterItem from an earlier call is not cleared here and is checked before
     * the group, so clearSelection should run between selections.
     */
    public void handleAction() {
        if (target instanceof RosterItem) {
            rosterItem = (RosterItem) target;
            // The contact's last message is cleared before acting on it.
            rosterItem.setLastMessage(null);
        } else {
            selectedGroup = (ContactGroup) target;
            active = selectedGroup.name.equals(AppContext.getCurrentGroup().name);
        }
        switch (pendingAction) {
            case 1:
                if (rosterItem != null) {
                    app.openChat(target);
                    return;
                }
                if (selectedGroup != null) {
                    ContactGroup chat = null;
                    boolean hasChat = false;
                    // hasChat is true only when a directory exists and find returns a group with
                    // the selected name; without a directory a new room is created.
                    ContactDirectory directory = AppContext.getContactDirectory();
                    if (directory != null) {
                        chat = (ContactGroup) ContactDirectory
                            .find(selectedGroup.name);
                        if (chat == null) {
                            hasChat = false;
                        } else {
                            hasChat = true;
                        }
                    }
                    // active here means the selected group is the current group, which is not
                    // opened as a chat.
                    if (active) {
                        app.showError(8, currentChar);
                        return;
                    }
                    if (!hasChat) {
                        // The analytics event is logged before the room is created.
                        if (flurryEnabled) {
                            FlurryAgent.a("onChatGroupCreated");
                        }
                        createGroupChat(selectedGroup);
                        return;
                    }
                    app.openChat(chat);
                    return;
                }
                break;
            case 2:
                if (rosterItem != null) {
                    RosterItem contact = rosterItem;
                    // chatMode 1 and lastRosterItem route the editor's text in onTextInput to this
                    // one contact.
                    chatMode = 1;
                    lastRosterItem = contact;
                    app.showTextEditor(null, this, AppContext.getText((short) 426, contact.getDisplayName()), null,
                                    250, TextField.ANY, true, null, null, false);
                    return;
                }
                if (selectedGroup != null) {
                    // The current group cannot be messaged from here; this shows an error instead
                    // of opening the editor.
                    if (active) {
                        app.showError(7, currentChar);
                        return;
                    }
                    composeGroupMessage(selectedGroup);
                    return;
                }
                break;
        }
    }

    public void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Case 3 runs on confirmation: it collects the jids of currentGroup's contacts kept by
     * StringUtil.filterContacts, opens newGroup, closes the dialog and invites them. Case 4 shows
     * the server's error text, or a default text when the event has none; other actions are
     * ignored.
     */
    public void onServerResult(MenuEvent event, int action) {
        switch (action) {
            case 3:
                if (AppContext.isConfirm(event)) {
                    // currentGroup and newGroup were set by createGroupChat, so this reply belongs
                    // to the last room created.
                    Vector members = StringUtil.filterContacts(currentGroup.getContacts(), true, null, true);
                    int size = members.size();
                    String[] names = new String[size];
                    for (int i = 0; i < size; i++) {
                        names[i] = ((Contact) members.elementAt(i)).jid;
                    }
                    app.openChat(newGroup);
                    app.dismissDialog();
                    AppContext.inviteToChatRoom(newGroup.id, names);
                }
                return;
            case 4:
                String text = AppContext.getErrorText(event);
                if (text == null) {
                    text = AppContext.getText((short) 226);
                }
                app.showMessage(text, true, false);
        }
    }

    /**
     * Puts a loaded page on screen. A response without container that was not aborted leaves the
     * current page in place and only scrolls it to the URL's fragment. An aborted response only
     * enables Back. Otherwise the container goes into a new ScrollableBox on layer 0 of the bare
     * instance, the URL goes into history and Back follows app.hasHistory.
     */
    public void onPageLoaded(String url, String method, Hashtable headers, PageResponse response) {
        BrowserController browser = getBareInstance();
        PageContainer container = response.getContainer();
        String title = response.getTitle();
        if ((container == null) || (response.isAborted())) {
            if ((container == null) && (!response.isAborted())) {
                UiComponent top = browser.getRoot();
                if (top instanceof ScrollableBox) {
                    scrollToFragment((ScrollableBox) top, url);
                }
                AppContext.getInstance().getBrowserScreen().setLoaded(true);
                return;
            } 
            AppContext.getInstance().getBrowserScreen().setBackEnabled(true);
            return;
        }
        ScrollableBox box = new ScrollableBox(container, 257, true);
        if (title != null) {
            int align = box.theme.getInt("label.align");
            int valign = box.theme.getInt("label.valign");
            Font font = box.theme.getFont("label.font");
            int offsetX = font.stringWidth(title) >> 1;
            int offsetY = font.getHeight();
            switch (align) {
                case 1:
                    offsetX = getBareInstance().getScreenWidth() >> 1;
                    break;
                case 2:
                    offsetX = getBareInstance().getScreenWidth() >> 1;
                    break;
                default:
            }
            switch (valign) {
                case 16:
                    offsetY = getBareInstance().getScreenHeight() >> 1;
                    break;
                case 32:
                    offsetY = getBareInstance().getScreenHeight() >> 1;
                    break;
                default:
            }
        }
        browser.getRoot();
        box.setListener(pageListener);
        // addComponent replaces the previous page on layer 0 and clears focus, so the old page's
        // focused component no longer gets keys.
        browser.addComponent(box);
        // Scrolling runs after the box is placed so a fragment in the URL lands on its anchor in
        // the new page.
        scrollToFragment(box, url);
        app.addHistory(url);
        AppContext.getInstance().getBrowserScreen().setBackEnabled(app.hasHistory(url));
        AppContext.getInstance().getBrowserScreen().setLoaded(true);
    }

    /**
     * Draws only when dirty is set, clearing it first; otherwise it asks AppContext to refresh the
     * screen. Each visible layer is laid out if needed, then drawn in slot order from layer -3 up,
     * so higher layers cover lower ones. Each component is clipped to its bounds and translated to
     * its origin.
     */
    public void paint(Graphics graphics) {
        if (dirty) {
            dirty = false;
            int screenWidth = getScreenWidth();
            int screenHeight = getScreenHeight();
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int translateX = graphics.getTranslateX();
            int translateY = graphics.getTranslateY();
            try {
                // The clip area is filled white before any layer is drawn.
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
                for (int i = 0; i < components.length; i++) {
                    UiComponent component = components[i];
                    if ((component != null) && (component.visible)) {
                        if (!component.laidOut) {
                            component.layout();
                        }
                        // Components outside the clip area are skipped but still laid out above.
                        if (component.intersects(clipX, clipY, clipWidth, clipHeight)) {
                            graphics.clipRect(component.x, component.y, component.width,
                                                    component.height);
                            graphics.translate(component.x, component.y);
                            component.paint(graphics);
                            // Translation and clip go back to the caller's values after each
                            // component, so one component's offsets never carry into the next.
                            graphics.translate(-graphics.getTranslateX() + translateX,
                                                     -graphics.getTranslateY() + translateY);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                        graphics.translate(-graphics.getTranslateX() + translateX,
                                                 -graphics.getTranslateY() + translateY);
                        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    }
                }
            } catch (OutOfMemoryError e) {
                Runtime.getRuntime().gc();
            } catch (Throwable e) {
            }
        } else {
            AppContext.getInstance().refreshScreen();
        }
    }

    public void onPacket(PendingMessage message) {
    }

    public void onIdle() {
    }

    /**
     * Resets what handleAction acts on so a stale contact or group is not reused for the next
     * target.
     */
    public void clearSelection() {
        selectedGroup = null;
        rosterItem = null;
    }

    /**
     * Removes the component from whichever layer holds it. It returns true
     * when found and false otherwise. Slot index minus 3 gives the layer.
     */
    public boolean removeFromLayers(UiComponent component) {
        if (component != null) {
            // Scans from the top slot down; the first slot holding the component is emptied and
            // the search stops there.
            int index = components.length - 1;
            while (index >= 0) {
                if (components[index] != component) {
                    index--;
                    continue;
                }
                // Slot index minus 3 gives the layer that removeComponent expects.
                if (removeComponent(index - 3) != null) {
                    return true;
                }
                break;
            }
            return false;
        }
        throw new NullPointerException("Cannot remove null component.");
    }

    /**
     * Empties every layer from top to bottom; each removal refreshes the screen and drops focus
     * when it was inside. Always returns true.
     */
    public boolean removeAllComponents() {
        for (int index = components.length - 1; index >= 0; index--) {
            removeComponent(index - 3);
        }
        return true;
    }

    /**
     * Marks every layer for layout again; paint lays each out before drawing it.
     */
    public void invalidateAll(int screenWidth, int screenHeight) {
        for (int index = components.length - 1; index >= 0; index--) {
            UiComponent component = components[index];
            if (component != null) {
                component.laidOut = false;
            }
        }
    }

    /**
     * Searches from the second-highest slot downwards and returns the first PageContainer or
     * focusable component, so the top slot (layer maxDepth) is never chosen; null when none
     * qualifies.
     */
    private UiComponent findActiveComponent() {
        for (int index = components.length - 2; index >= 0; index--) {
            if ((components[index] != null)
                        && ((components[index] instanceof PageContainer) || (components[index].isFocusable()))) {
                return components[index];
            }
        }
        return null;
    }

    /**
     * Goes back the same way whatever chatMode is.
     */
    public void onLeftAction(int state) {
        if ((chatMode == 1) || (chatMode == 2)) {
            app.goBack();
        } else {
            app.goBack();
        }
    }

    public void onRightAction(int state) {
        app.dismissDialog();
    }

    /**
     * Adds a message to the writer's queue and wakes run, which otherwise waits up to 100 ms
     * before looking again.
     */
    void enqueueMessage(PendingMessage message) {
        synchronized (tagStack) {
            tagStack.addElement(message);
            tagStack.notify();
        }
    }

    void notifyWriter() {
        dispatcher.notifySent();
    }

    void flushWriter() {
        dispatcher.flush();
    }

    private void markTime(boolean released, int keyCode) {
        if (released) {
            System.currentTimeMillis();
        }
    }

    /**
     * Registering a name again replaces its category.
     */
    private void registerTag(String name, int type) {
        tagTypes.put(name, new Integer(type));
    }

    /**
     * A positive currentChar is used as the width; zero or -1 (the constructor default) falls back
     * to the screen width of the bare instance.
     */
    public int getViewportWidth() {
        if (currentChar <= 0) {
            return getBareInstance().getScreenWidth();
        }
        return currentChar;
    }

    boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return active;
    }

    static Session getSession(BrowserController browser) {
        return browser.session;
    }

    public AppContext getApp() {
        return app;
    }

    public UiComponent getFocusedComponent() {
        return focused;
    }

    public int getScreenHeight() {
        AppContext.getInstance();
        return AppContext.getCanvas().getHeight();
    }

    public int getScreenWidth() {
        AppContext.getInstance();
        return AppContext.getCanvas().getWidth();
    }

    public static int getGameAction(int keyCode) {
        AppContext.getInstance();
        return AppContext.getCanvas().getGameAction(keyCode);
    }

    /**
     * Throws NoSuchElementException on an empty stack, unlike currentHandler, which returns null.
     */
    public final TagElement currentElement() {
        return (TagElement) tagStack.lastElement();
    }

    /**
     * Returns null on an empty stack instead of throwing.
     */
    private TagHandler popTag() {
        int index = tagStack.size();
        if (index > 0) {
            TagHandler handler = (TagHandler) tagStack.lastElement();
            tagStack.removeElementAt(index - 1);
            return handler;
        }
        return null;
    }

    public TagHandler currentHandler() {
        if (tagStack.size() > 0) {
            return (TagHandler) tagStack.lastElement();
        }
        return null;
    }

    /**
     * After resetStreams this is the inflating stream, not the raw socket stream; null when there
     * is no connection.
     */
    public InputStream getInputStream() {
        if (connection != null) {
            return connection.input;
        }
        return null;
    }

    public int[] getConnectionStats() {
        if (connection != null) {
            return connection.getStats();
        }
        return null;
    }

    /**
     * Finishes transfer id: builds the image from the collected bytes, dropping them on success,
     * stores it under the owner's jid through updateAvatar, then removes every pending transfer
     * for the same jid so duplicate requests for one contact end together. Returns that jid, or an
     * empty string for a null or unknown id.
     */
    public String finishAvatarTransfer(String id) {
        Vector ownerIds;
        Enumeration ids;
        if ((id != null) && (pendingAvatars.containsKey(id))) {
            AvatarEntry entry = (AvatarEntry) pendingAvatars.get(id);
            if (entry.data != null) {
                try {
                    // A byte array that is not a valid image leaves entry.image as it was; the
                    // transfer still finishes.
                    byte data[] = entry.data.toByteArray();
                    entry.image = Image.createImage(data, 0, data.length);
                    entry.data = null;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    AppContext.handleOutOfMemory("AvatarDownload.createAvatarFromDataReceived");
                }
            }
            String ownerJid = entry.jid;
            updateAvatar(ownerJid, entry.hash, entry.image);
            // Keys are collected first and removed afterwards so the cache is not changed while
            // its keys are enumerated.
            ownerIds = new Vector(1);
            ids = pendingAvatars.keys();
            while (ids.hasMoreElements()) {
                Object key = ids.nextElement();
                if (((AvatarEntry) pendingAvatars.get(key)).jid
                            .compareTo(ownerJid) == 0) {
                    ownerIds.addElement(key);
                }
            }
            for (int i = 0; i < ownerIds.size(); i++) {
                pendingAvatars.remove(ownerIds.elementAt(i));
            }
            return ownerJid;
        }
        return "";
    }

    /**
     * Writer loop of the connection instance: takes messages in arrival order from tagStack and
     * sends them, waiting up to 100 ms when the queue is empty. It also stops once connect has
     * started a newer thread, because each pass checks that this thread is still the current one.
     */
    public void run() {
        PendingMessage message = null;
        try {
            Thread current = Thread.currentThread();
            while ((running) && (current.equals(thread))) {
                synchronized (tagStack) {
                    if (tagStack.size() > 0) {
                        message = (PendingMessage) tagStack.elementAt(0);
                        tagStack.removeElementAt(0);
                    } else {
                        // wait releases the queue's monitor so enqueueMessage can add a message
                        // and notify.
                        tagStack.wait(100);
                    }
                    if (message != null) {
                        // The send happens while the queue's monitor is held, so enqueueMessage
                        // blocks until it finishes.
                        connection.send(message);
                        message = null;
                        dispatcher.notifySent();
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            AppContext.handleOutOfMemory("TCPConnectionHandler.1");
        } catch (Throwable e) {
            // When a send fails the message goes back to the session for a later try, then the
            // connection is dropped; a failure while idle only disconnects.
            if (message != null) {
                session.requeue(message);
            }
            session.getConnectionManager().disconnect(false);
        } finally {
            // Cleared on every exit path so the controller never points at a dead writer thread.
            // Checked and cleared under the lock connect() starts a newer thread with.
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    thread = null;
                }
            }
        }
    }

    /**
     * Bit 1 of stateFlags; clearing masks with ~1 so bit 4, the compression flag, stays as it is.
     */
    public void setKeyRepeat(boolean enabled) {
        if (!enabled) {
            stateFlags.flags &= ~1;
            return;
        }
        stateFlags.setFlag(1);
    }

    public boolean isFlag1Set() {
        return stateFlags.hasFlag(1);
    }

    /**
     * True from resetStreams until connect or closeConnection clears the flags.
     */
    public boolean isCompressed() {
        return stateFlags.hasFlag(4);
    }

    public void resetConnectionState() {
        if (connection != null) {
            connection.reset();
        }
    }

    /**
     * Any Throwable, not only IOException, ends up in onConnectionError.
     */
    void reopenStream() {
        try {
            if (connection != null) {
                connection.openStream();
            }
        } catch (Throwable e) {
            session.getConnectionManager().onConnectionError();
        }
    }

    /**
     * Closes any previous connection, clears the flags when compression was on, opens a new
     * connection and starts a writer thread with a fresh queue. A SecurityException reaches the
     * caller as a new SecurityException; any other failure goes to onConnectionError.
     */
    void connect(String hostname, int port) {
        try {
            if (connection != null) {
                closeConnection();
            }
            if (stateFlags.hasFlag(4)) {
                stateFlags.flags = 0;
            }
            connection = new XmppConnection(hostname, 5222, session);
            // A new queue, so the new writer never sees messages left from the old connection.
            tagStack = new Vector();
            running = true;
            // The thread is assigned under the same lock run's finally block uses, so an exiting
            // older thread cannot clear the new one.
            synchronized (this) {
                thread = new Thread(this);
                thread.start();
            }
        } catch (Throwable e) {
            if (!(e instanceof SecurityException)) {
                session.getConnectionManager().onConnectionError();
                return;
            }
            throw new SecurityException();
        }
    }

    /**
     * Stops the dispatcher, empties the queue and wakes the writer, clears running, then sends the
     * closing stream tag and tears the connection down. Each close has its own try so one failing
     * stream does not keep the others open, and the fields are nulled last. With no connection it
     * only stops the dispatcher and clears the queue.
     */
    void closeConnection() {
        dispatcher.stop();
        if (stateFlags.hasFlag(4)) {
            stateFlags.flags = 0;
        }
        // Clearing the queue before running turns false means a waiting writer wakes to an empty
        // queue and ends.
        if (tagStack != null) {
            synchronized (tagStack) {
                tagStack.removeAllElements();
                tagStack.notify();
            }
        }
        running = false;
        if (this.connection != null) {
            XmppConnection conn = this.connection;
            try {
                // The closing stream tag is sent on a best-effort basis; an IOException still
                // leads to the teardown in finally.
                conn.write("</stream:stream>");
            } catch (IOException e) {
            } finally {
                if (conn.timer != null) {
                    conn.timer.cancel();
                }
                if (conn.parser != null) {
                    // The parser's active flag is cleared before the streams under it are closed.
                    conn.parser.active = false;
                }
                conn.closed = true;
                try {
                    if (conn.writer != null) {
                        conn.writer.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (conn.output != null) {
                        conn.output.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (conn.input != null) {
                        conn.input.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (conn.socket != null) {
                        TagElement socket = conn.socket;
                        if (socket.handle != null) {
                            ((Connection) socket.handle).close();
                        }
                    }
                } catch (Exception e) {
                }
                conn.parser = null;
                conn.writer = null;
                conn.output = null;
                conn.input = null;
                conn.socket = null;
            }
            this.connection = null;
        }
    }

    /**
     * Images of the last loaded page; null before any page or for an unknown name.
     */
    public Image getImageByName(String name) {
        if (images != null) {
            return (Image) images.get(name);
        }
        return null;
    }

    public void clearActiveFlag() {
        active = false;
    }

    public void setActive(boolean flag) {
        active = flag;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * The old component loses focus only if it still has it; the new one is not given focus here.
     */
    public void setFocused(UiComponent component) {
        if (component != focused) {
            if ((focused != null) && (focused.hasFocus)) {
                focused.setFocus(false);
            }
            focused = component;
        }
    }

    /**
     * A focused component that is not a PageContainer gets the key first and keeps it when it
     * still has focus afterwards. Otherwise the key goes to the nearest ScrollableBox above it.
     * With no focused component, or no such box, the component from findActiveComponent gets it.
     */
    public void dispatchKey(int keyCode) {
        if (active) {
            markTime(false, keyCode);
        }
        UiComponent component = focused;
        if ((component != null) && (component.hasFocus)) {
            if (!(component instanceof PageContainer)) {
                component.keyPressed(keyCode);
                if (component.hasFocus) {
                    return;
                }
            }
            UiComponent parent;
            for (parent = component.parent; (parent != null)
                        && (!(parent instanceof ScrollableBox)); parent = parent.parent) {
            }
            if (parent != null) {
                ((ScrollableBox) parent).keyPressed(keyCode);
                return;
            }
        }
        UiComponent found = findActiveComponent();
        if (found != null) {
            found.keyPressed(keyCode);
        }
    }

    /**
     * Both the focused component and the active layer get the release, so one component receives
     * it twice when it is both.
     */
    public void dispatchKeyReleased(int keyCode) {
        if (active) {
            markTime(true, keyCode);
        }
        if (focused != null) {
            focused.keyReleased(keyCode);
        }
        UiComponent found = findActiveComponent();
        if (found != null) {
            found.keyReleased(keyCode);
        }
    }

    /**
     * Text goes to the innermost open handler; empty text, or text with no handler open, is
     * dropped.
     */
    public void appendText(String text) {
        TagHandler handler = currentHandler();
        if ((handler != null) && (text.length() > 0)) {
            handler.addText(handler, text, currentResponse);
        }
    }

    /**
     * Handles a closing tag. Open handlers above the match are popped without close(); only the
     * matching one is closed. For example, "</p>" with an unclosed "<b>" inside drops the b and
     * closes the p. A closing tag whose name was never registered, or that no open handler has,
     * is ignored.
     */
    public void popToTag(String tag) {
        while (true) {
            // Lower-casing keeps matching case-insensitive, since openTag opens handlers under
            // lower-case names too.
            tag = tag.toLowerCase();
            TagHandler handler = currentHandler();
            if ((handler != null) && (tag.equals(handler.getName()))) {
                handler.close(currentResponse);
                popTag();
                // Closing the outermost html ends the page: the per-page state is released and a
                // GC is requested.
                if ((tagStack.size() == 0) && (handler.getName().equals("html"))) {
                    currentResponse = null;
                    defaultTag = null;
                    System.gc();
                }
                return;
            }
            // Stops without popping when the stack is empty, the tag is unknown, or the current
            // handler's enclosing(tag) returns null.
            if ((handler == null) || (handler.enclosing(tag) == null) || (tagTypes.get(tag) == null)) {
                break;
            }
            popTag();
        }
    }

    public void parse(InputStreamReader input) {
        // Strict mode: a DOCTYPE or other "<!" declaration ends the scan through onIdle.
        parseXml(input, false);
    }

    /**
     * Reports received volume to the traffic monitor and resets the counter it used. With
     * compression active that is the compressed byte count in compressionStats[1]; otherwise it is
     * charCount.
     */
    private void reportReceived() {
        if (compressionStats != null) {
            AppContext.getTrafficMonitor();
            AppContext.addReceived(compressionStats[1]);
            AppContext.resetCompressionStats();
            compressionStats = null;
        } else {
            AppContext.getTrafficMonitor();
            AppContext.addReceived(charCount);
            charCount = 0;
        }
    }

    /**
     * Creates the handler for a known tag's category, opens it and pushes it. Unknown tags push
     * nothing, so their closing tags are ignored by popToTag too. Only a handler opened on an
     * empty stack inherits defaultTag.
     */
    public void openTag(String name, Hashtable attributes) {
        String tagName = name.toLowerCase();
        Integer category = (Integer) tagTypes.get(tagName);
        if (category != null) {
            TagHandler handler = null;
            switch (category.byteValue()) {
                case 0:
                    handler = new InlineTag();
                    break;
                case 1:
                    handler = new BlockTag();
                    break;
                case 2:
                    handler = new ListTag();
                    break;
            }
            if (tagStack.size() == 0) {
                handler.inherit(defaultTag);
            }
            handler.open(tagName, this, currentResponse, attributes);
            tagStack.addElement(handler);
        }
    }

    /**
     * Hand-written XML/XHTML scanner that reports text and tags to parserListener. With
     * allowDeclarations false, any "<!" that is neither CDATA nor a comment throws ParseAbort and
     * ends in onIdle. With allowDeclarations true it is skipped up to the next '>' as a
     * declaration. Characters are compared as ints, so 60 is '<', 33 '!', 45 '-', 62 '>', 93 ']'
     * and 34 '"'.
     */
    public void parseXml(InputStreamReader input, boolean allowDeclarations) {
        reader = input;
        active = true;
        // Scanner states kept as ints: inTag after '<', inCdata inside CDATA, inComment inside a
        // comment, inDeclaration inside a skipped "<!...>".
        int inCdata = 0;
        int inDeclaration = 0;
        int inTag = 0;
        lastChar = -1;
        int inComment = 0;
        try {
            // charCount starts at 1 to count the first read below.
            charCount = 1;
            currentChar = reader.read();
            while ((active) && (currentChar != -1)) {
                int advance = 1;
                // A '<' opens a tag only outside CDATA and comments; inside those it is text or is
                // skipped.
                if ((currentChar == 60) && (inTag == 0) && (inCdata == 0) && (inComment == 0)) {
                    inTag = 1;
                    inDeclaration = 0;
                } else if ((currentChar == 33) && (lastChar == 60)) {
                    inTag = 0;
                    // The CDATA test reads ahead, so when it fails one character past "<!" is
                    // already in currentChar. That is why the comment test is called in lookbehind
                    // mode (true): it compares the character already in hand first, then
                    // reads the next.
                    if (!matchSequence(cdataStart, false)) {
                        if (!matchSequence(commentStart, true)) {
                            if (!allowDeclarations) {
                                throw new ParseAbort();
                            }
                            inDeclaration = 1;
                        } else {
                            inComment = 1;
                        }
                    } else {
                        inCdata = 1;
                    }
                } else if ((inComment != 0) && (currentChar == 45)
                            && (matchSequence(commentEnd, false))) {
                    inComment = 0;
                } else if ((currentChar == 62) && (inDeclaration != 0)) {
                    // A declaration ends at the first '>', with nothing inside it reported.
                    inDeclaration = 0;
                } else if (inDeclaration == 0) {
                    if (inTag == 0) {
                        if (inComment == 0) {
                            // Outside tags, comments and declarations, text is collected up to the
                            // next '<' outside CDATA or end of input.
                            StringBuffer textBuffer = new StringBuffer();
                            while ((active) && (currentChar != -1)) {
                                int consume = 1;
                                if (currentChar == 60) {
                                    if (inCdata == 0) {
                                        break;
                                    }
                                }
                                // A ']' may begin the CDATA end: the next characters are compared
                                // with cdataEnd and a full match ends CDATA, while outside CDATA a
                                // full match throws ParseAbort. On a mismatch the ']' and any
                                // matched part stay as text and the mismatching character is not
                                // consumed, so it is examined next.
                                if (currentChar == 93) {
                                    StringBuffer pending = new StringBuffer();
                                    pending.append((char) currentChar);
                                    int matched = 1;
                                    int matchIndex = 0;
                                    do {
                                        lastChar = currentChar;
                                        currentChar = reader.read();
                                        charCount++;
                                        if (currentChar == cdataEnd[matchIndex]) {
                                            pending.append((char) currentChar);
                                        } else {
                                            matched = 0;
                                        }
                                        matchIndex++;
                                    } while ((active) && (lastChar != -1) && (matched != 0)
                                                && (matchIndex < cdataEnd.length));
                                    if (matched != 0) {
                                        if (inCdata == 0) {
                                            throw new ParseAbort();
                                        }
                                        inCdata = 0;
                                    } else {
                                        consume = 0;
                                        textBuffer.append(pending.toString());
                                    }
                                } else {
                                    textBuffer.append((char) currentChar);
                                }
                                if (consume != 0) {
                                    lastChar = currentChar;
                                    currentChar = reader.read();
                                    charCount++;
                                }
                            }
                            // Text that is only whitespace is reported too (the space between two
                            // links); the listener drops what is only indentation between tags.
                            if (textBuffer.length() > 0) {
                                XmlTagListener listener = parserListener;
                                // Named entities are replaced one after another, with "&amp;"
                                // before "&lt;" and "&gt;". For example "&amp;lt;" becomes "&lt;"
                                // and then '<'. Only these seven entities are known; others stay
                                // as written.
                                String text = replaceEntity(
                                        replaceEntity(
                                            replaceEntity(
                                                replaceEntity(
                                                    replaceEntity(
                                                        replaceEntity(
                                                            replaceEntity(textBuffer.toString(),
                                                                "&quot;", '"'),
                                                            "&apos;", '\''),
                                                        "&amp;", '&'),
                                                    "&lt;", '<'),
                                                "&lsaquo;", '<'),
                                            "&gt;", '>'),
                                        "&rsaquo;", '>');
                                // Decode numeric character references
                                int entityStart = text.indexOf("&#");
                                // Only decimal references are decoded: "&#65;" becomes 'A'. A hex
                                // form such as "&#x41;" fails parseInt, so it is left as is and
                                // the search moves past it.
                                int entityEnd = text.indexOf(";", entityStart);
                                if (entityStart != -1 && entityEnd != -1 && text.length() > 2) {
                                    while (entityStart != -1 && entityEnd != -1 && entityStart < entityEnd) {
                                        String code = text.substring(entityStart + 2, entityEnd);
                                        try {
                                            char decoded = (char) Integer.parseInt(code);
                                            text = replaceEntity(text,
                                                    "&#" + code + ";", decoded);
                                            entityStart = text.indexOf("&#", entityStart + 1);
                                            if (entityStart != -1) {
                                                entityEnd = text.indexOf(";", entityStart);
                                            }
                                        } catch (Exception e) {
                                            if (entityStart + 1 < text.length()) {
                                                entityStart = text.indexOf("&#", entityStart + 1);
                                                entityEnd = text.indexOf(";", entityStart);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                listener.appendText(text);
                            }
                            inCdata = 0;
                            // advance is 0 because the text loop already stopped on the next
                            // unprocessed character, a '<' or end of input.
                            advance = 0;
                        }
                    } else {
                        // Tag text runs up to a '>' outside double quotes, so a '>' in a
                        // double-quoted value does not end it; single quotes are not tracked here.
                        // The '<' is already consumed, so for <a href="x"> the buffer holds a
                        // href="x".
                        StringBuffer tagBuffer = new StringBuffer();
                        boolean inQuotes = false;
                        while ((active) && ((currentChar != 62) || inQuotes)
                                    && (currentChar != -1)) {
                            if (34 == currentChar) {
                                if (inQuotes) {
                                    inQuotes = false;
                                } else {
                                    inQuotes = true;
                                }
                            }
                            tagBuffer.append((char) currentChar);
                            currentChar = reader.read();
                        }
                        // Counted in bulk because the tag loop reads without incrementing
                        // charCount.
                        charCount += tagBuffer.length();
                        String tagText = tagBuffer.toString();
                        // Once the server confirms compression, the rest of the input is read
                        // through the inflater.
                        if (tagText.equals("compressed xmlns=\"http://jabber.org/protocol/compress\"/")) {
                            AppContext.enableInflater();
                            reader = new InputStreamReader(
                                            AppContext.getInflaterStream());
                        }
                        // Processing instructions such as <?xml ...?> are skipped.
                        if (!tagText.startsWith("?")) {
                            Hashtable attributes = null;
                            boolean selfClosing = false;
                            int nameStart = 0;
                            int nameEnd = tagText.length();
                            boolean opening = true;
                            // "/name" is a closing tag; "name/" is self-closing, and the trailing
                            // slash is cut from the name when no space precedes it.
                            if (tagText.startsWith("/")) {
                                opening = false;
                                nameStart++;
                            } else {
                                if (tagText.endsWith("/")) {
                                    selfClosing = true;
                                    nameEnd--;
                                }
                            }
                            // The name ends at the first space. For img src="a.png"/ the name is
                            // "img" and the attribute text is src="a.png"/.
                            int spaceIndex = tagText.indexOf(" ");
                            if (spaceIndex != -1) {
                                nameEnd = spaceIndex;
                            }
                            String tag = tagText.substring(nameStart, nameEnd);
                            // An attribute table is made only when something follows the name, so
                            // tags without attributes pass null.
                            if (nameEnd + 1 < tagText.length()) {
                                String attrStr = tagText.substring(nameEnd + 1, tagText.length());
                                attributes = new Hashtable();
                                int attrNameStart = 0;
                                int quote = -1;
                                int attrNameEnd = -1;
                                boolean inValue = false;
                                int valueStart = -1;
                                // A name starts at the first non-space outside a value, '=' ends
                                // it, a quote opens a value and the same quote closes it, storing
                                // the unescaped value. Example: src="a.png" alt='x' gives src to
                                // a.png and alt to x; a quote of the other kind inside a value is
                                // kept.
                                for (int attrIndex = 0; attrIndex < attrStr.length();
                                            attrIndex++) {
                                    char ch = attrStr.charAt(attrIndex);
                                    switch (ch) {
                                        case ' ':
                                            break;
                                        case '"':
                                        case '\'':
                                            if ((quote == ch) && inValue) {
                                                quote = -1;
                                                attributes.put(attrStr.substring(attrNameStart, attrNameEnd),
                                                        StringUtil.unescape(attrStr.substring(valueStart,
                                                                attrIndex)));
                                                attrNameStart = -1;
                                                inValue = false;
                                            } else if (quote == -1) {
                                                quote = ch;
                                                inValue = true;
                                                valueStart = attrIndex + 1;
                                            }
                                            break;
                                        case '=':
                                            if (!inValue) {
                                                attrNameEnd = attrIndex;
                                            }
                                            break;
                                        default:
                                            if (!inValue && (attrNameStart == -1)) {
                                                attrNameStart = attrIndex;
                                            }
                                            break;
                                    }
                                }
                            }
                            // Self-closing tags are opened and closed at once, so their handler
                            // never stays on the stack.
                            if (selfClosing) {
                                parserListener.openTag(tag, attributes);
                                parserListener.popToTag(tag);
                            } else {
                                if (opening) {
                                    parserListener.openTag(tag, attributes);
                                } else {
                                    parserListener.popToTag(tag);
                                }
                            }
                        }
                        inTag = 0;
                    }
                }
                if (advance != 0) {
                    lastChar = currentChar;
                    currentChar = reader.read();
                    charCount++;
                }
                // Traffic is reported in batches of 512: counts from the compression stats when
                // they exist, characters read otherwise.
                compressionStats = AppContext.getCompressionStats();
                if (compressionStats != null) {
                    if (compressionStats[1] >= 512) {
                        reportReceived();
                    }
                } else {
                    if (charCount >= 512) {
                        reportReceived();
                    }
                }
            }
            // The remainder below 512 is reported at end of input or when active was cleared.
            reportReceived();
        } catch (OutOfMemoryError e) {
            AppContext.handleOutOfMemory("XMLParser.parse()");
        } catch (ParseAbort abort) {
            // ParseAbort ends the scan quietly: the listener gets onIdle and what was built so far
            // stays.
            parserListener.onIdle();
        } catch (Exception e) {
            // Other exceptions, such as an IOException from the reader, are rethrown unchecked,
            // and the final traffic report is skipped.
            throw rethrow(e);
        }
    }

    /**
     * Matches sequence against the input. With lookbehind false each step reads a character first
     * and then compares it. With lookbehind true it compares the character already held and only
     * then reads.
     * Either way characters consumed by a failed match are not pushed back. lastChar == -1 ends
     * the loop early and counts as a match.
     */
    private boolean matchSequence(char[] sequence, boolean lookbehind) throws IOException {
        for (int i = 0; (i < sequence.length) && (active) && (lastChar != -1); i++) {
            lastChar = currentChar;
            if (!lookbehind) {
                currentChar = reader.read();
            }
            charCount++;
            if ((!lookbehind) ? (currentChar == sequence[i]) : lastChar == sequence[i]) {
                if (lookbehind) {
                    currentChar = reader.read();
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Out of memory only triggers a GC, an InterruptedIOException such as one from cancel shows
     * nothing, and other errors show an alert with the error message; Back is enabled in all three
     * cases.
     */
    public void onRequestError(String url, String method, Hashtable params, Throwable error) {
        if (!(error instanceof OutOfMemoryError)) {
            if (!(error instanceof InterruptedIOException)) {
                Alerts.show(AppContext.getText((short) 783),
                                   AppContext.getText((short) 784) + "\n" + error.getMessage());
            }
        } else {
            System.gc();
        }
        AppContext.getInstance().getBrowserScreen().setBackEnabled(true);
    }

    /**
     * Marks the screen as loading and wakes waiters on target, then loads url. The content type
     * picks a handler from tagHandlers, falling back to loadResponse for HTML and types not
     * listed; null comes back when no connection could be opened.
     */
    public PageResponse fetch(String url, String method, Hashtable params,
                                   byte[] body) {
        AppContext.getInstance().getBrowserScreen().setLoaded(false);
        synchronized (target) {
            target.notifyAll();
        }
        if ((url.startsWith("ttp://")) || (url.startsWith("ttps://"))) {
            url = "h" + url;
        }
        int hashIndex = url.indexOf("#");
        String currentUrl = app.getCurrentUrl();
        if ((hashIndex >= 0) && (currentUrl != null) && (currentUrl.endsWith(url
                    .substring(0, hashIndex)))) {
            return new PageResponse(currentUrl);
        }
        try {
            HttpResponse response = app.openConnection(url, method, params, body, true);
            if (response == null) {
                return null;
            }
            try {
                String contentType = response.getContentType();
                ResponseHandler handler = (ResponseHandler) tagHandlers
                            .get(contentType);
                PageResponse result;
                if (handler != null) {
                    result = handler.loadResponse(response);
                } else {
                    result = loadResponse(response);
                }
                return result;
            } finally {
                // Persistent responses are left open; others are closed even when loading throws.
                if (!response.isPersistent()) {
                    try {
                        response.close();
                    } catch (IOException ioexception) {
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory reaches the caller as an unchecked Exception with a readable
            // message.
            throw rethrow(new Exception("Not enough memory to load page."));
        }
    }

    /**
     * Reads the whole body into memory, then parses it in lenient mode with a new scanner whose
     * listener is this loader, so openTag, appendText and popToTag fill pageResponse. Any response
     * still being parsed is marked aborted first, so only one is pending at a time. An empty
     * response comes back aborted.
     */
    public PageResponse loadResponse(HttpResponse response) {
        PageResponse pageResponse = new PageResponse(
                        response.getUrl());
        synchronized (stateLock) {
            if (pendingResponse != null) {
                pendingResponse.setAborted(true);
            }
            pendingResponse = pageResponse;
        }
        // Handlers left open by an earlier page are dropped so they do not enclose the new one.
        tagStack.removeAllElements();
        if (!response.isEmpty()) {
            InputStreamReader reader = null;
            try {
                String charSet = response.getCharset();
                int contentLength = -1;
                String lengthHeader = response.getHeader("Content-Length");
                if (lengthHeader != null) {
                    try {
                        contentLength = Integer.parseInt(lengthHeader
                                        .trim());
                    } catch (NumberFormatException nfe) {
                        contentLength = -1;
                    }
                }
                InputStream input = response.getInputStream();
                byte[] buffer = new byte[2048];
                ByteArrayOutputStream body;
                // Without a usable Content-Length the buffer starts at 2048 bytes and grows; with
                // one it is sized to fit.
                if (contentLength <= 0) {
                    body = new ByteArrayOutputStream(buffer.length);
                } else {
                    body = new ByteArrayOutputStream(contentLength);
                }
                int length = 0;
                while (true) {
                    int count = input.read(buffer);
                    // Reading stops at end of stream or once at least Content-Length bytes have
                    // been stored.
                    if (count < 0 || (contentLength != -1) && (length >= contentLength)) {
                        break;
                    }
                    length += count;
                    body.write(buffer, 0, count);
                }
                // Decoding uses the response charset; parsing works from the in-memory copy, so
                // the response can be closed before parsing starts.
                reader = new InputStreamReader(
                                new ByteArrayInputStream(body.toByteArray()), charSet);
                body.close();
                try {
                    response.close();
                } catch (Throwable t) {
                }
                currentResponse = pageResponse;
                AppContext ctx = context;
                // defaultTag carries the theme's XHTML colors and font; openTag gives it to the
                // first handler opened on an empty stack.
                defaultTag = new InlineTag();
                defaultTag.setForeground(ctx.getInt("xhtml.fg.color"));
                defaultTag.setBackground(ctx.getInt("xhtml.bg.color"));
                defaultTag.setFont(ctx.getFont("xhtml.font"));
                BrowserController parser = new BrowserController(this);
                try {
                    parser.parseXml(reader, true);
                } catch (Exception e) {
                    // An interrupted read marks the page aborted; other exceptions from the
                    // scanner are swallowed and the partial page is kept.
                    if (e instanceof InterruptedIOException) {
                        pageResponse.setAborted(true);
                    }
                }
            } catch (IOException e) {
                throw rethrow(e);
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Throwable e) {
                }
                // Cleared even on failure so a later cancel does not mark a finished page.
                synchronized (stateLock) {
                    pendingResponse = null;
                }
            }
            images = pageResponse.getImages();
            // notifyLoaded runs only in loadMode 2 for a page that was not aborted and has both a
            // document and a container.
            if ((loadMode == 2) && (!pageResponse.isAborted())
                        && (pageResponse.getDocument() != null)
                        && (pageResponse.getContainer() != null)) {
                pageResponse.notifyLoaded(this);
            }
        } else {
            pageResponse.setAborted(true);
        }
        return pageResponse;
    }

    /**
     * Downloads an image and returns it, or null on a non-200 status, out of memory, or other
     * errors. An InterruptedIOException, as from a cancel, is rethrown so the caller stops too.
     */
    public Image loadImage(String src) {
        HttpResponse response = null;
        try {
            Image image = null;
            response = app.openConnection(src, "GET", null, null, false);
            if ((response == null) || (response.getStatus() != HttpConnection.HTTP_OK)) {
                return null;
            }
            String lengthHeader = response.getHeader("Content-Length");
            if (lengthHeader != null) {
                int contentLength = Integer.parseInt(lengthHeader.trim());
                // The image is refused unless free memory is at least twice Content-Length: 300000
                // bytes needs 600000 free. A zero or negative length is refused as well.
                if (contentLength <= 0
                            || contentLength << 1 > Runtime.getRuntime().freeMemory()) {
                    throw new Exception("Not enought memory to load image.");
                }
                byte[] data = new byte[contentLength];
                InputStream input = response.getInputStream();
                int totalLength = 0;
                int length = 0;
                // Reads until the buffer is full or the stream ends; a short stream yields only
                // the bytes received.
                while ((length != -1) && (totalLength < contentLength)) {
                    length = input.read(data, totalLength, contentLength - totalLength);
                    if (length > 0) {
                        totalLength += length;
                    }
                }
                // No image is made from an image/gif body read this way, so null comes back for
                // it.
                if (response.getContentType().compareTo("image/gif") != 0) {
                    if (totalLength > 0) {
                        image = Image.createImage(data, 0, totalLength);
                    }
                }
            } else {
                // Without Content-Length the image is decoded straight from the stream.
                image = Image.createImage(response.getInputStream());
            }
            return image;
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } catch (Throwable e) {
            if (e instanceof InterruptedIOException) {
                throw rethrow(e);
            }
            return null;
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces both avatar caches with empty ones, dropping pending transfers and stored images.
     */
    public void initCaches() {
        pendingAvatars = new LruCache(10);
        avatarImages = new LruCache(25);
    }

    /**
     * Starts tracking transfer id for jid with the announced hash; a repeated id keeps its first
     * entry and a null argument is ignored.
     */
    public void registerAvatar(String id, String jid, String hash) {
        if ((id != null) && (jid != null) && (hash != null)) {
            if (!pendingAvatars.containsKey(id)) {
                AvatarEntry entry = new AvatarEntry(id, jid);
                entry.hash = hash;
                pendingAvatars.add(id, entry);
            }
        }
    }

    /**
     * Decodes a text chunk with DataUtil.decode into the transfer's byte buffer and counts it;
     * isAvatarComplete compares that count with chunkCount. Chunks for unknown ids are dropped.
     */
    public void appendAvatarData(String id, String data) {
        if ((id != null) && (data != null)
                    && (pendingAvatars.containsKey(id))) {
            AvatarEntry entry = (AvatarEntry) pendingAvatars.get(id);
            if (entry.data == null) {
                entry.data = new ByteArrayOutputStream();
            }
            if (entry.data != null) {
                try {
                    DataUtil.decode(data, entry.data);
                    entry.chunksReceived++;
                } catch (OutOfMemoryError e) {
                    AppContext.handleOutOfMemory("AvatarDownload.addData");
                }
            }
        }
    }

    /**
     * chunkCount becomes totalSize divided by chunkSize, rounded up, or 1 when the size is unknown
     * or fits one chunk. Example: 10000 bytes in chunks of 4096 gives 2 with a remainder, so 3.
     * setAvatarSize must run first for the size to count.
     */
    public void setAvatarChunkSize(String id, int chunkSize) {
        if ((id != null) && (chunkSize > 0) && (pendingAvatars.containsKey(id))) {
            AvatarEntry entry = (AvatarEntry) pendingAvatars.get(id);
            entry.chunkSize = chunkSize;
            entry.chunkCount = 1;
            if ((entry.chunkSize > 0) && (entry.totalSize > 0)
                        && (entry.totalSize > entry.chunkSize)) {
                entry.chunkCount = entry.totalSize / entry.chunkSize;
                if ((entry.totalSize % entry.chunkSize) > 0) {
                    entry.chunkCount++;
                }
            }
        }
    }

    /**
     * Ignored for zero or negative sizes; it does not recompute chunkCount.
     */
    public void setAvatarSize(String id, int size) {
        if ((size > 0) && (pendingAvatars.containsKey(id))) {
            ((AvatarEntry) pendingAvatars.get(id)).totalSize = size;
        }
    }

    public boolean isAvatarComplete(String id) {
        if ((id != null) && (pendingAvatars.containsKey(id))) {
            AvatarEntry entry = (AvatarEntry) pendingAvatars.get(id);
            // At least one chunk is required, so a transfer with no data yet is never complete.
            if ((entry.chunksReceived > 0) && (entry.chunksReceived == entry.chunkCount)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looked up by jid in the finished cache; null when no avatar is stored for it.
     */
    public String getAvatarHash(String jid) {
        AvatarEntry avatar = (AvatarEntry) avatarImages.get(jid);
        if (avatar == null) {
            return null;
        }
        return avatar.hash;
    }

    public Image getAvatarImage(String jid) {
        AvatarEntry avatar = (AvatarEntry) avatarImages.get(jid);
        if (avatar != null) {
            return avatar.image;
        }
        return null;
    }

    /**
     * A stored avatar with the same hash is left alone. Otherwise the image is masked when
     * maskAvatars is set, then stored under the jid.
     */
    public void updateAvatar(String jid, String hash, Image image) {
        AvatarEntry avatar = (AvatarEntry) avatarImages.get(jid);
        if (avatar != null) {
            if (avatar.hash.compareTo(hash) != 0) {
                if (maskAvatars) {
                    image = ImageUtil.applyMask(image, avatarMask);
                }
                avatar.hash = hash;
                avatar.image = image;
                avatarImages.put(jid, avatar);
            }
        } else {
            // New entries get an empty id because this cache is keyed by jid, not by transfer.
            avatar = new AvatarEntry("", jid);
            avatar.hash = hash;
            if (maskAvatars) {
                image = ImageUtil.applyMask(image, avatarMask);
            }
            avatar.image = image;
            avatarImages.add(jid, avatar);
        }
    }

    // Lays out the rows and cells collected in the tag stack as a table.
    public final void layoutTable() {
        PageContainer table = blockLayout.getContainer();
        // Each tagStack entry is a row TagElement; lastChar is the column count and charCount a
        // width percent of blockLayout.
        int rowCount = tagStack.size();
        int columns = this.lastChar;
        int totalHeight = 0;
        int rowY = 0;
        try {
            // A percent other than 0 or 100 first resizes blockLayout: with width 200, 150 calls
            // widen(300) and 50 calls narrow(100).
            if (charCount != 0 && charCount != 100) {
                if (charCount > 100) {
                    blockLayout.widen(blockLayout.getWidth() * charCount / 100);
                } else {
                    blockLayout.narrow(blockLayout.getWidth() * charCount / 100);
                }
            }
            int rowIndex = 0;
            while (rowIndex < rowCount) {
                int cellX = 0;
                int cellIndex = 0;
                TagElement row = (TagElement) tagStack.elementAt(rowIndex);
                PageContainer rowContainer = row.block.getContainer();
                table.add(rowContainer);
                rowContainer.setLocation(0, rowY);
                // Cells share the block width equally unless the row uses percent widths
                // (widthUnit 100), where each cell takes its own percent. Example: width 240 and 3
                // columns give 80 per cell.
                int cellWidth = blockLayout.getWidth() / columns;
                int rowHeight = 0;
                while (cellIndex < row.cells.size()) {
                    int lineY = 0;
                    int lineX = 0;
                    TagElement cell = row.getCell(cellIndex);
                    boolean percentWidth = row.widthUnit == 100;
                    if (percentWidth) {
                        cellWidth = (int) (blockLayout.getWidth() * (cell.getWidthPercent() / 100.0F));
                    }
                    int lineTop = 0;
                    PageContainer cellContainer = cell.getCellBlock().getContainer();
                    rowContainer.add(cellContainer);
                    int itemCount = cell.getItemCount();
                    cellContainer.setLocation(cellX, 0);
                    int lineHeight = 0;
                    // Items flow left to right and wrap to a new line when the next would reach
                    // the cell width; a PositionedItem places itself and is offset back by lineX.
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        Object item = cell.getItem(itemIndex);
                        int offset = 0;
                        UiComponent component = null;
                        if (item instanceof PositionedItem) {
                            ((PositionedItem) item).place(cellWidth, lineX, lineY, lineTop);
                            offset = -lineX;
                        }
                        if (item instanceof UiComponent) {
                            component = (UiComponent) item;
                        }
                        component.layout();
                        if (!(item instanceof PositionedItem) && lineX + component.getLayoutWidth() >= cellWidth) {
                            lineX = 0;
                            lineY = lineHeight;
                        }
                        component.x = lineX + offset;
                        component.y = lineY;
                        // lineTop follows the top of the current line, or its bottom after a
                        // FullWidthItem, and is passed to later PositionedItems.
                        if (lineY + component.getLayoutHeight() > lineHeight) {
                            lineHeight = lineY + component.getLayoutHeight();
                            if (!(component instanceof FullWidthItem)) {
                                lineTop = lineY;
                            } else {
                                lineTop = lineHeight;
                            }
                        }
                        // rowHeight tracks the tallest cell of the row so far.
                        rowHeight = Math.max(rowHeight, Math.max(lineHeight, lineY));
                        cellContainer.add(component);
                        component.style = cell.getCellBlock().getStyle();
                        lineX += component.getLayoutWidth();
                        if (lineX >= cellWidth) {
                            lineX = 0;
                            lineY = lineHeight;
                        }
                        cellContainer.setHeight(Math.max(lineHeight, lineY));
                    }
                    cellIndex++;
                    cellContainer.setSize(cellWidth, rowHeight);
                    cell.getCellBlock().setWidth(cellWidth);
                    cellX += cellWidth;
                    cell.getCellBlock().finishLayout();
                }
                // Second pass: every cell is stretched to the row height, and its items move down
                // by the spare height for alignment 16 or by half of it for 32.
                for (int index = 0; index < row.cells.size(); index++) {
                    TagElement cell = row.getCell(index);
                    UiComponent cellComponent = cell.getCellBlock().getContainer();
                    int extra = rowHeight - cellComponent.getHeight();
                    cellComponent.setHeight(rowHeight);
                    cellComponent.setSize(cellComponent.getSize()[0], rowHeight);
                    int itemCount = cell.getItemCount();
                    int verticalAlign = cellComponent.getVerticalAlign();
                    for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                        Object item = cell.getItem(itemIndex);
                        UiComponent component = null;
                        if (item instanceof UiComponent) {
                            component = (UiComponent) item;
                        }
                        switch (verticalAlign) {
                            case 16:
                                component.y += extra;
                                break;
                            case 32:
                                component.y += extra / 2;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Rows stack downwards, each starting at the sum of the heights above it.
                rowContainer.setHeight(rowHeight);
                rowIndex++;
                rowContainer.setSize(blockLayout.getWidth(), rowHeight);
                rowContainer.layout();
                totalHeight += rowHeight;
                rowY += rowHeight;
            }
            table.setHeight(totalHeight);
            table.setSize(blockLayout.getWidth(), totalHeight);
            table.layout();
            // The table's total height is passed on so the enclosing content can size itself.
            if (currentTag != null) {
                currentTag.setContentHeight(totalHeight);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Places popup next to anchor, using screen coordinates built by adding offsets up the parent
     * chain. It tries above first, then below, then right, then left. If none fits, it
     * shifts the popup back onto the screen and clamps at 0.
     */
    public void positionComponent(UiComponent popup, UiComponent anchor, int layer) {
        // Adds offsets up the parent chain, so the result is in the coordinates of the layer the
        // popup goes into.
        int x = 0;
        int y = 0;
        for (UiComponent node = anchor; node != null; node = node.parent) {
            x += node.x;
            y += node.y;
        }
        int anchorWidth = anchor.getWidth();
        int anchorHeight = anchor.getHeight();
        if (!popup.laidOut) {
            popup.layout();
        }
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        int width = popup.getWidth();
        int height = popup.getHeight();
        // Example: an anchor at y 100 on a 320-high screen with a popup 60 high fits above, so y
        // becomes 40; x is then pulled left only when the popup would pass the right edge.
        if (y - height <= 0) {
            if (y + anchorHeight + height >= screenHeight) {
                if (x + anchorWidth + width >= screenWidth) {
                    if (x - width < 0) {
                        if (x + width > screenWidth) {
                            x += screenWidth - (x + width);
                        }
                        if (y + height > screenHeight) {
                            y += screenHeight - (y + height);
                        }
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                    } else {
                        // Placed left of the anchor; y goes to 0 when the popup would pass the
                        // bottom edge.
                        x -= width;
                        if (height < screenHeight) {
                            if (y + height >= screenHeight) {
                                y = 0;
                            }
                        } else {
                            y = 0;
                        }
                    }
                } else {
                    x += anchorWidth;
                    if (height < screenHeight) {
                        if (y + height >= screenHeight) {
                            y = 0;
                        }
                    } else {
                        y = 0;
                    }
                }
            } else {
                y += anchorHeight;
                if (width < screenWidth) {
                    if (x + width >= screenWidth) {
                        if (x + anchorWidth - width <= 0) {
                            x += screenWidth - (x + width);
                        } else {
                            x = x + anchorWidth - width;
                        }
                    }
                } else {
                    x = 0;
                }
            }
        } else {
            y -= height;
            if (width < screenWidth) {
                if (x + width >= screenWidth) {
                    if (x + anchorWidth - width <= 0) {
                        x += screenWidth - (x + width);
                    } else {
                        x = x + anchorWidth - width;
                    }
                }
            } else {
                x = 0;
            }
        }
        popup.x = x;
        popup.y = y;
        // The popup takes over layer, replacing whatever that layer held.
        insertComponent(popup, layer);
    }

    /**
     * Puts component on layer: it is taken out of any PageContainer parent, laid out if needed,
     * replaces what the layer held, focus is cleared and onShow is called. Layers run from -3 to
     * maxDepth, with slot = layer + 3.
     */
    private void insertComponent(UiComponent component, int layer) {
        int index;
        if ((layer < -3) || (layer > maxDepth)) {
            throw new IllegalArgumentException("zindex must be between [-3," + maxDepth + "].");
        }
        if (component.parent != null) {
            if (component.parent instanceof PageContainer) {
                ((PageContainer) component.parent).remove(component);
            }
            component.parent = null;
        }
        if (!component.laidOut) {
            component.layout();
        }
        // An occupied slot goes through removeComponent so focus inside the old component is
        // dropped and the screen refreshed.
        if (components[(index = layer + 3)] != null) {
            removeComponent(layer);
        }
        components[index] = component;
        setFocused(null);
        component.onShow();
    }

    /**
     * Empties a layer and returns what it held, or null. When the focused component's topmost
     * ancestor is the removed one, focus is cleared first so keys never go to a component off
     * screen.
     */
    private UiComponent removeComponent(int layer) {
        if ((layer < -3) || (layer > maxDepth)) {
            throw new IllegalArgumentException("zindex must be between [-3," + maxDepth + "].");
        }
        UiComponent component = components[layer + 3];
        if (component != null) {
            if (focused != null) {
                UiComponent parent;
                for (parent = focused; parent.parent != null; parent = parent.parent) {
                }
                if (parent == component) {
                    setFocused(null);
                }
            }
            components[layer + 3] = null;
            AppContext.getInstance().refreshScreen();
            return component;
        }
        return null;
    }

    /**
     * Every analytics helper below does nothing once disableFlurry has run.
     */
    public static void stopFlurrySession(boolean unused) {
        if (flurryEnabled) {
            FlurryAgent.a(false);
        }
    }

    public static void logFlurryEvent(String key) {
        if (flurryEnabled) {
            FlurryAgent.b(key);
        }
    }

    public static void startFlurry(Nimbuzz midlet) {
        if (flurryEnabled) {
            FlurryAgent.a(midlet, "YOUR_FLURRY_API_KEY");
        }
    }

    /**
     * The parameter map is created once and reused, so each event carries the latest count under
     * the same key.
     */
    public static void reportOnlineBuddies(int numBuddies) {
        if (flurryEnabled) {
            if (flurryParams == null) {
                flurryParams = new Hashtable();
            }
            flurryParams.put("presenceOnlineBuddies", new Integer(numBuddies));
            if ((flurryEnabled) && (flurryParams != null)) {
                FlurryAgent.a("onPresenceOnlineBuddies", flurryParams);
            }
        }
    }

    public static void disableFlurry() {
        flurryEnabled = false;
    }

    /**
     * The next getBareInstance call builds a new layered instance with empty layers.
     */
    public static void clearBareInstance() {
        bareInstance = null;
    }

    public static void logProfileOpened() {
        if (flurryEnabled) {
            FlurryAgent.a("onProfileOpened");
        }
    }

    public static void logChatRoomOpened() {
        if (flurryEnabled) {
            FlurryAgent.a("onChatRoomNewOpened");
        }
    }

    public static void logChatMessageSent() {
        if (flurryEnabled) {
            FlurryAgent.a("onChatMessageSent");
        }
    }

    public static void logChatSessionStarted() {
        if (flurryEnabled) {
            FlurryAgent.a("onChatNewSession");
        }
    }

    public static void logSignOut() {
        if (flurryEnabled) {
            FlurryAgent.a("onExitThroughSignOut");
        }
    }

    public static void logContactsSent() {
        if (flurryEnabled) {
            FlurryAgent.a("onContactsSent");
        }
    }

    public static void logInboxMessage() {
        if (flurryEnabled) {
            FlurryAgent.a("onMessageReceivedInbox");
        }
    }

    public static void logMessageSent() {
        if (flurryEnabled) {
            FlurryAgent.a("onMessageSent");
        }
    }

    public static void logPresenceMessageUpdate() {
        if (flurryEnabled) {
            FlurryAgent.a("onPresencePersonalMessageUpdate");
        }
    }

    public static void logPresenceStateUpdate() {
        if (flurryEnabled) {
            FlurryAgent.a("onPresenceUpdateState");
        }
    }

    public static void logFileReceived() {
        if (flurryEnabled) {
            FlurryAgent.a("onMessageFileReceived");
        }
    }

    public static void logExitOption() {
        if (flurryEnabled) {
            FlurryAgent.a("onExitThroughExitOption");
        }
    }

    public static void logContactsReceived() {
        if (flurryEnabled) {
            FlurryAgent.a("onContactsReceived");
        }
    }

    public static void logVoiceReceived() {
        if (flurryEnabled) {
            FlurryAgent.a("onMessageVoiceReceived");
        }
    }

    public static void refreshUi() {
        AppContext.getInstance().refreshScreen();
    }

    public static void flushFlurry() {
        if (flurryEnabled) {
            FlurryAgent.b();
        }
    }

    public static void endFlurrySession() {
        if (flurryEnabled) {
            FlurryAgent.a();
        }
    }

    /**
     * Handles text from the editor by chatMode: 1 sends it to lastRosterItem, 2 to every member of
     * currentGroup, 3 opens a chat with lastRosterItem and adds the text to the outbox. Modes 1
     * and 2 record a history entry and show a confirmation. Null or empty text sends nothing, and
     * the UI is updated in every case.
     */
    public void onTextInput(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (chatMode == 1) {
                RosterItem recipient = lastRosterItem;
                chatMode = 1;
                logMessageSent();
                TagElement from = new TagElement(0, recipient.getJid(), recipient.getDisplayName(),
                                                null, true);
                AppContext.addHistoryEntry(2, from, message);
                AppContext.sendChatMessage(recipient.getFullJid(), message);
                // The confirmation text depends on the recipient's status and whether it has the
                // "notifiable-on" capability.
                app.showDialog(3, null, 
                                (recipient.getStatus() != 5)
                                                || (!recipient.hasCapability("notifiable-on"))
                                                ? AppContext.getText((short) 425)
                                                : AppContext.getText((short) 731), this);
            } else if (chatMode == 2) {
                String jid = "group";
                ContactGroup group = currentGroup;
                chatMode = 2;
                logMessageSent();
                Vector members = group.getContacts();
                String title = null;
                // A group with a chat room of the same name is recorded under a title that
                // includes the group name.
                if (AppContext.findChatRoom(group.name) != null) {
                    title = AppContext.getText((short) 260) + " " + group.name;
                } else {
                    // A group with one member is recorded in history under that member's name and
                    // jid. Other groups get a generic title.
                    if (members.size() == 1) {
                        Contact contact = (Contact) members
                                        .elementAt(0);
                        title = contact.getDisplayName();
                        jid = contact.jid;
                    } else {
                        title = AppContext.getText((short) 200);
                    }
                }
                TagElement from = new TagElement(0, jid, title, null, true);
                AppContext.addHistoryEntry(2, from, message);
                String[] memberJids = new String[members.size()];
                for (int i = 0; i < memberJids.length; i++) {
                    Contact contact = (Contact) members.elementAt(i);
                    // A contact without a roster item is addressed by its jid plus any resource
                    // found in it; others by the roster item's full jid.
                    if (contact.rosterItem == null) {
                        String resource = RosterItem.getResource(contact.jid);
                        memberJids[i] = contact.jid + ((resource == null) ? "" : "/" + resource);
                    } else {
                        memberJids[i] = contact.rosterItem.getFullJid();
                    }
                }
                AppContext.sendToAll(memberJids, message);
                app.showDialog(3, null, AppContext.getText((short) 425), this);
            } else if (chatMode == 3) {
                RosterItem recipient = lastRosterItem;
                app.openChat(recipient);
                app.getContactDirectory().addMessage(message, app.getContactDirectory().getOutbox());
                AppContext.logOutgoing(recipient, message, 11, true);
            }
        }
        app.updateUi();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception, checked or not, reaches the
        // caller unchanged; callers write "throw rethrow(e)" so the compiler knows the statement
        // ends there.
        throw (T) thrown;
    }
}
