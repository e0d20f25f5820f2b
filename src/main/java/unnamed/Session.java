package unnamed;

import java.util.Vector;

/**
 * The signed-in session of the chat connection; one per program (getInstance()). It owns the
 * connection instance of BrowserController (connect, writer thread, compression) and answers the
 * stream itself: compression, sign-in (iq:auth), roster, presence.
 *
 * Sending a request: Session.getInstance().sendIq("get" or "set", "<query xmlns='NS'>...</query>")
 * queues <iq type=.. id=..>payload</iq> and returns the id; send(xml) queues any other stanza.
 * The answer goes to the listener set with AppContext.getConnection().setListener(l):
 * l.onServerResult(stanza, 3) for type result, (stanza, 4) for type error. The stanza is a
 * PendingMessage (a MenuEvent): getAttribute("id"/"type"), getChild("query"), getChildText(..),
 * getChildren(), getText(); an error carries <error code=..> with an optional <text>.
 */
public final class Session implements Runnable {
    private static Session instance;
    final BrowserController controller;
    private final ConnectionManager manager;
    private final Vector requeued = new Vector();
    String host;
    int port = 5222;
    private String user;
    private String password;
    ContactDirectory directory;
    /** Error text of the last failed sign-in, null when the server gave none. */
    String error;
    private int state;
    private int counter;

    private Session() {
        manager = new ConnectionManager(this);
        controller = BrowserController.forSession(this);
    }

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public ConnectionManager getConnectionManager() {
        return manager;
    }

    /** Signs in to host:port; blocks until signed in (true) or failed (false, see error). */
    public boolean signIn(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        return signIn();
    }

    /** Signs in again with the last account (a reconnect). */
    public void run() {
        signIn();
    }

    private synchronized boolean signIn() {
        state = 0;
        error = null;
        controller.connect(host, port);
        controller.reopenStream();
        long end = System.currentTimeMillis() + 20000;
        try {
            while (state == 0 && System.currentTimeMillis() < end) {
                wait(500);
            }
        } catch (InterruptedException e) {
        }
        if (state != 1) {
            controller.closeConnection();
        }
        return state == 1;
    }

    /** Ends a waiting sign-in: 1 signed in, 2 failed with the server's text (or null). */
    synchronized void finish(int result, String text) {
        if (state == 0) {
            state = result;
            error = text;
            notifyAll();
        }
    }

    /** A reader thread ended: unless its connection was closed or replaced, that is a failure. */
    synchronized void onReaderEnded(XmppConnection connection) {
        if (!connection.closed && BrowserController.getConnection(controller) == connection) {
            manager.onConnectionError();
        }
    }

    /** Queues a stanza (raw XML) for the writer thread. */
    public void send(String xml) {
        controller.enqueueMessage(new PendingMessage(xml));
    }

    /** Queues an iq request with the payload and returns its id. */
    public synchronized String sendIq(String type, String payloadXml) {
        String id = "q" + ++counter;
        send("<iq type='" + type + "' id='" + id + "'>" + payloadXml + "</iq>");
        return id;
    }

    /** A message the writer thread could not send: it goes out again after the next sign-in. */
    public void requeue(PendingMessage message) {
        requeued.addElement(message);
    }

    /** The stream is compressed from now on: its counters start. */
    public void onCompressionStarted() {
        BrowserController.getConnection(controller).compression = new int[2];
    }

    /** Handles a stanza from the reader thread. */
    void onStanza(PendingMessage stanza) {
        String id = stanza.getAttribute("id");
        String type = stanza.getAttribute("type");
        MenuEvent query = stanza.getChild("query");
        if (stanza.name.equals("stream:features")) {
            if (stanza.getChild("compression") != null) {
                send("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>");
            } else {
                send("<iq type='set' id='auth'><query xmlns='jabber:iq:auth'><username>" + user + "</username><password>"
                     + password + "</password><resource>mobile</resource></query></iq>");
            }
        } else if (stanza.name.equals("presence")) {
            directory.onPresence(stanza);
        } else if ("auth".equals(id)) {
            if ("result".equals(type)) {
                AppContext.getSettings().credits = Integer.parseInt(query.getChildText("credits"));
                send("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                MenuEvent failure = stanza.getChild("error");
                finish(2, failure == null ? null : failure.getChildText("text"));
            }
        } else if ("roster".equals(id)) {
            directory = new ContactDirectory(query);
            send("<presence/>");
            while (!requeued.isEmpty()) {
                controller.enqueueMessage((PendingMessage) requeued.elementAt(0));
                requeued.removeElementAt(0);
            }
            finish(1, null);
        } else if (query != null && "jabber:iq:avatar".equals(query.getAttribute("xmlns"))) {
            AvatarDownloader.receive(id, query);
        } else if (manager.listener != null && ("result".equals(type) || "error".equals(type))) {
            manager.listener.onServerResult(stanza, "result".equals(type) ? 3 : 4);
        }
    }
}
