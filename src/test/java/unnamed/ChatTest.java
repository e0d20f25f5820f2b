/*
 * Drives the groups screen with key presses. The log of the server that TestHost starts then shows
 * what the program sent for group chats and for messages to a group or a single contact. Every
 * test starts from the main menu. The tests share one running program and server, so rooms,
 * counters and log lines left by one test are still there for the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Group chat and messages to a group or a contact, from the groups screen to the server stand-in. */
public class ChatTest {
    private static AppContext app;

    @BeforeClass
    public static void start() throws Exception {
        TestHost.start();
        app = TestHost.controller();
        // the contacts' presence follows the sign-in: the online members enable the group actions
        TestHost.waitFor(() -> AppContext.findGroup("Family").getOnlineCount() == 1
                && AppContext.findGroup("Friends").getOnlineCount() == 2);
    }

    @Before
    public void mainMenu() {
        app.showMain();
    }

    /**
     * Maps a game action to the canvas's key code before pressing it.
     */
    private static void game(int action) {
        TestHost.key(TestHost.canvas().getKeyCode(action));
    }

    /** Main menu -> groups -> fire on the group at row `row` -> task 4 -> task 7 (or 8 with `message`). */
    private static void groupAction(int row, boolean message) {
        game(Canvas.FIRE);
        for (int i = 0; i < row; i++) {
            game(Canvas.DOWN);
        }
        game(Canvas.FIRE);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        if (message) {
            game(Canvas.DOWN);
        }
        game(Canvas.FIRE);
    }

    /** Types the text into the text editor and presses its OK command, as the device does. */
    private static void type(String text) throws Exception {
        Display display = Display.getDisplay(TestHost.midlet());
        TestHost.waitFor(() -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
        box.setString(text);
        // Displayable keeps its command list private, so getCommands is called by reflection. Its
        // first command is taken as OK and delivered through commandAction on the emulator's
        // display access.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Command ok = (Command) ((Vector) commands.invoke(box)).elementAt(0);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(ok, box);
    }

    /**
     * The log is scanned while holding the log list's own lock.
     */
    private static boolean logged(String part) {
        synchronized (TestHost.server.log()) {
            return TestHost.server.log().stream().anyMatch(line -> line.contains(part));
        }
    }

    private static boolean sent(String to, String body) {
        return logged("<message to='" + to + "' type='chat'><body>" + body + "</body>");
    }

    /** The text the notice on top was opened with (its subtitle, over the fixed text of state 3). */
    private static String notice() throws Exception {
        Field message = StateScreen.class.getDeclaredField("subtitle");
        message.setAccessible(true);
        return (String) message.get(TestHost.screen());
    }

    @Test
    public void groupChatIsCreatedOnTheServerMembersInvitedAndOpened() throws Exception {
        // The room name comes from groupCounter, so it is read before groupAction creates the
        // room. Frank is invited and grace is not, and the new ContactGroup becomes the
        // directory's chat and is found under Family.
        String room = "_groupchat_alice_" + BrowserController.groupCounter + "_";
        groupAction(1, false);
        TestHost.waitFor(() -> logged("invitation to " + room + " for frank@gtalk"));
        assertTrue(logged("room " + room + " created by alice"));
        assertFalse(logged("for grace"));
        ContactGroup chat = (ContactGroup) AppContext.getContactDirectory().chat;
        assertEquals(room, chat.id);
        assertSame(chat, AppContext.findChatRoom("Family"));
        TestHost.waitFor(() -> TestHost.screen() instanceof RosterScreen);
    }

    @Test
    public void existingRoomOpensWithoutANewOne() {
        // A room already stored under Work in ContactDirectory.rooms is reused. With pendingAction
        // 1 on Work, chat is set to that room without a StateScreen appearing.
        ContactGroup room = new ContactGroup("Work");
        ContactDirectory.rooms.put("Work", room);
        app.getBrowser().setTarget(AppContext.findGroup("Work"));
        app.getBrowser().clearSelection();
        BrowserController.pendingAction = 1;
        app.getBrowser().handleAction();
        assertSame(room, AppContext.getContactDirectory().chat);
        assertFalse(TestHost.screen() instanceof StateScreen);
    }

    @Test
    public void currentGroupGivesError8() throws Exception {
        game(Canvas.FIRE);
        // The groups screen gets key -6 before a group is picked, and the notice shown must begin
        // with [8].
        TestHost.key(-6);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        game(Canvas.FIRE);
        assertTrue(notice().startsWith("[8]"));
    }

    @Test
    public void serverErrorShowsItsText() throws Exception {
        // Setting groupCounter to 40 before both calls gives the second request the same room name
        // as the first. The server refuses it, and its text, "Room exists", appears in an Alert.
        BrowserController.groupCounter = 40;
        app.getBrowser().createGroupChat(AppContext.findGroup("Work"));
        TestHost.waitFor(() -> !(TestHost.screen() instanceof StateScreen));
        BrowserController.groupCounter = 40;
        app.getBrowser().createGroupChat(AppContext.findGroup("Work"));
        Display display = Display.getDisplay(TestHost.midlet());
        TestHost.waitFor(() -> display.getCurrent() instanceof Alert);
        assertEquals("Room exists", ((Alert) display.getCurrent()).getString());
    }

    @Test
    public void groupMessageGoesToEveryMemberAndHistory() throws Exception {
        groupAction(1, true);
        // Each member gets the text XML-escaped in its body, frank at his /gtalk resource. History
        // keeps the raw text at index 2 of its last entry, and the notice is [425].
        type("hi <all>");
        TestHost.waitFor(() -> sent("frank@gtalk/gtalk", "hi &lt;all&gt;") && sent("grace@" + AppContext.getServerDomain(), "hi &lt;all&gt;"));
        assertEquals("[425]", notice());
        Object[] entry = (Object[]) AppContext.getContactDirectory().history.lastElement();
        assertEquals("hi <all>", entry[2]);
    }

    @Test
    public void contactMessageGoesToTheContactWith731WhenNotifiable() throws Exception {
        // Frank is Family's first contact. pendingAction 2 on his roster item opens the editor for
        // a single message, and the notice afterwards is [731].
        Contact frank = (Contact) AppContext.findGroup("Family").getContacts().elementAt(0);
        app.getBrowser().setTarget(frank.rosterItem);
        app.getBrowser().clearSelection();
        BrowserController.pendingAction = 2;
        app.getBrowser().handleAction();
        type("yo");
        TestHost.waitFor(() -> sent("frank@gtalk/gtalk", "yo"));
        assertEquals("[731]", notice());
    }

    @Test
    public void emptyTextSendsNothing() throws Exception {
        // An empty text must leave the server log the same length after half a second.
        int before = TestHost.server.log().size();
        groupAction(1, true);
        type("");
        Thread.sleep(500);
        assertEquals(before, TestHost.server.log().size());
    }
}
