/*
 * Starts a stub chat server (stubserver.ChatServer) on a free local port with a temporary copy of
 * stubs/data, then drives the Session from Session.getInstance() through sign-in, sending, closing
 * and a broken output stream. Results are checked in two places: the server's log lines and the
 * AppContext state. The first test works on the program TestHost runs and its own server
 * (TestHost.server), not on the static server started here. The server, its port and its log are
 * shared by every test, so tests count or filter log lines rather than expect a fresh log. Polling
 * through await stands in for the background threads that deliver presence, roster data and
 * outgoing messages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.ChatServer;

/** The chat connection (sign-in included) against the server stand-in. */
public class ConnectionTest {
    private static ChatServer server;
    private static int port;
    private final Session session = Session.getInstance();

    @BeforeClass
    public static void startServer() throws IOException {
        // The server gets a fresh temporary directory holding a copy of each file in stubs/data,
        // so stubs/data itself is never handed to it.
        File dir = Files.createTempDirectory("chatdata").toFile();
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        // Binding port 0 makes the OS pick a free port; the socket is closed again before its
        // number goes to ChatServer.start.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = ChatServer.start(port, dir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 5000 ms. A condition that is already true returns at once.
        // After the deadline the next false result fails with "timed out", and exceptions from the
        // condition propagate to the test.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static List<String> logged(String part) {
        List<String> lines = new ArrayList<>();
        // Iterates while holding the log object's monitor, so a writer locking the same object
        // can't change it mid-loop; the result is a new list of matching lines in log order.
        synchronized (server.log()) {
            for (String line : server.log()) {
                if (line.contains(part)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private static ContactGroup group(String name) {
        // Linear search with an exact, case-sensitive name match; returns null when no group has
        // that name.
        for (Object g : AppContext.getGroups()) {
            if (((ContactGroup) g).name.equals(name)) {
                return (ContactGroup) g;
            }
        }
        return null;
    }

    private static Object field(String name) throws Exception {
        // Reads a private StateScreen field from the screen TestHost shows; Field.get throws
        // IllegalArgumentException if that screen is not a StateScreen.
        java.lang.reflect.Field f = StateScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(TestHost.screen());
    }

    private XmppConnection connection() {
        // The connection held by session.controller; the tests below expect null after a failed
        // sign-in and after closeConnection.
        return BrowserController.getConnection(session.controller);
    }

    @Test
    public void programSignsInAtStartAndShowsTheMainMenu() throws Exception {
        TestHost.start();
        assertTrue(TestHost.screen() instanceof MainScreen);
        // TestHost.start already signed alice in, as the presence line in TestHost's server log
        // shows.
        assertTrue(TestHost.server.log().contains("alice> <presence/>"));
        // The wrong password reaches the program through a system property. It is cleared in the
        // finally block, even if a wait times out, so later sign-ins use the right one.
        System.setProperty("account.password", "wrong");
        try {
            TestHost.controller().signIn();
            // Sign-in runs asynchronously, so the test waits for a StateScreen whose private state
            // field is 3 before reading its subtitle.
            TestHost.waitFor(() -> TestHost.screen() instanceof StateScreen && field("state").equals(3));
            assertEquals("Wrong user name or password", field("subtitle"));
        } finally {
            System.clearProperty("account.password");
        }
    }

    @Test
    public void signInLoadsTheRosterWithGroupsAndPresence() throws Exception {
        assertTrue(session.signIn("127.0.0.1", port, "alice", "secret"));
        ContactGroup friends = group("Friends");
        // Friends has 3 contacts. The online count only reaches 2 once presence stanzas arrive
        // after sign-in, hence the await rather than a direct assert.
        assertEquals(3, friends.getCount());
        await(() -> friends.getOnlineCount() == 2);
        ContactGroup icq = group("icq");
        assertTrue(icq.isService());
        Contact frank = (Contact) group("Family").getContacts().elementAt(0);
        // Frank's rosterItem is filled in later than the group list, so it is awaited before
        // status 5, the capability and the full JID are checked.
        await(() -> frank.rosterItem != null);
        assertEquals(5, frank.rosterItem.getStatus());
        assertTrue(frank.rosterItem.hasCapability("notifiable-on"));
        assertEquals("frank@gtalk/gtalk", frank.rosterItem.getFullJid());
    }

    @Test
    public void wrongPasswordFailsWithTheServersText() {
        assertFalse(session.signIn("127.0.0.1", port, "alice", "wrong"));
        assertEquals("Wrong user name or password", session.error);
        // A failed sign-in leaves session.error holding the server's text and no connection on the
        // controller.
        assertNull(connection());
    }

    @Test
    public void queuedMessagesGoOutInOrderOverTheCompressedStream() throws Exception {
        assertTrue(session.signIn("127.0.0.1", port, "alice", "secret"));
        assertNotNull(AppContext.getCompressionStats());
        long sent = AppContext.getTrafficMonitor().uploadBytes;
        for (int i = 1; i <= 3; i++) {
            // Three sends in a row; the assertions below need the server to log them as order 1,
            // 2, 3, in that sequence.
            session.send("<message to='bob@127.0.0.1' type='chat'><body>order " + i + "</body></message>");
        }
        await(() -> logged("order ").size() == 3);
        List<String> lines = logged("order ");
        for (int i = 1; i <= 3; i++) {
            assertTrue(lines.get(i - 1), lines.get(i - 1).contains("order " + i));
        }
        // Upload bytes grow by the sent stanzas; the log must also already hold at least one
        // compression line.
        assertTrue(AppContext.getTrafficMonitor().uploadBytes > sent);
        int before = logged("compress").size();
        assertTrue(before > 0);
        // One-element arrays let the listener lambda, which can only capture effectively final
        // locals, hand back the event and code.
        final MenuEvent[] answer = new MenuEvent[1];
        final int[] code = new int[1];
        AppContext.getConnection().setListener((event, c) -> {
            answer[0] = event;
            code[0] = c;
        });
        String id = session.sendIq("get", "<query xmlns='jabber:iq:roster'/>");
        await(() -> answer[0] != null);
        // A roster result arrives with code 3, the same id sendIq returned, and 8 query children.
        assertEquals(3, code[0]);
        assertEquals(id, answer[0].getAttribute("id"));
        assertEquals(8, answer[0].getChild("query").getChildren().size());
        session.sendIq("get", "<query xmlns='jabber:iq:unknown'/>");
        // An unknown namespace gets code 4 and an error child with code 501.
        await(() -> code[0] == 4);
        assertEquals("501", answer[0].getChild("error").getAttribute("code"));
        // Removing the listener keeps later tests' traffic out of these arrays; if an assertion
        // above fails, this line is not reached.
        AppContext.getConnection().setListener(null);
    }

    @Test
    public void closeNullsEveryStreamField() throws Exception {
        assertTrue(session.signIn("127.0.0.1", port, "alice", "secret"));
        XmppConnection conn = connection();
        // Closing marks the connection closed and nulls input, output, writer, parser and socket,
        // and the controller then holds no connection.
        session.controller.closeConnection();
        assertTrue(conn.closed);
        assertNull(conn.input);
        assertNull(conn.output);
        assertNull(conn.writer);
        assertNull(conn.parser);
        assertNull(conn.socket);
        assertNull(connection());
    }

    @Test
    public void droppedSocketRequeuesTheMessageAndCloses() throws Exception {
        // Presence lines from earlier sign-ins are counted first, so the wait below only passes
        // once this sign-in's presence is logged.
        int presences = logged("<presence/>").size();
        assertTrue(session.signIn("127.0.0.1", port, "alice", "secret"));
        await(() -> logged("<presence/>").size() > presences);
        XmppConnection conn = connection();
        // An output stream that throws on every write, swapped into the live connection so the
        // next send fails.
        OutputStream dropped = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("dropped");
            }
        };
        conn.output = dropped;
        conn.writer = new OutputStreamWriter(dropped);
        session.send("<message to='bob@127.0.0.1'><body>requeued</body></message>");
        // The failed write ends with the controller dropping the connection and the message never
        // reaching the server log.
        await(() -> connection() == null);
        assertTrue(conn.closed);
        assertTrue(logged("requeued").isEmpty());
        assertTrue(session.signIn("127.0.0.1", port, "alice", "secret"));
        // After a new sign-in the same message is delivered exactly once.
        await(() -> logged("requeued").size() == 1);
    }
}
