package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the messenger's own chat server, which cannot be had: a small XMPP server over
 * plain TCP on 127.0.0.1 (one thread per client) that works from the data files in its folder.
 * Run: java stubserver.ChatServer [port, default 5222] [data folder, default stubs/data]
 *
 * Data files (UTF-8):
 *   accounts.properties  user=password,credits
 *   roster-USER.txt      the account's contacts, one a line: jid|name|protocol|group,group
 *                        (a jid without '@' is an account here and gets "@" + domain); roster set
 *                        saves it back
 *   presence.properties  who is online: jid/resource=show [tag ...] (show: available, chat, away, xa, dnd)
 *   files.txt            media files: id|label|size|sender|type|duration|date|key|recipient
 * The domain is the "to" of the client's stream header.
 *
 * Wire format (client request -> answer):
 *   <stream:stream to='D' ...>  -> stream header, <stream:features> offering
 *       <compression xmlns='http://jabber.org/features/compress'><method>zlib</method></compression>
 *       (until compressed) and <auth xmlns='http://jabber.org/features/iq-auth'/>
 *   <compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>
 *       -> <compressed xmlns="http://jabber.org/protocol/compress"/>, then zlib both ways (sync
 *       flush) and the client opens a new stream
 *   sign-in (iq:auth): <iq type='set' id='I'><query xmlns='jabber:iq:auth'><username>U</username>
 *       <password>P</password><resource>R</resource></query></iq> -> result with the account's
 *       <query xmlns='jabber:iq:auth'><credits>N</credits></query>, or error 401
 *   roster get: <iq type='get'><query xmlns='jabber:iq:roster'/></iq> -> result with
 *       <item jid='J' name='N' protocol='P'><group>G</group>...</item> per contact
 *   roster set: <iq type='set'><query xmlns='jabber:iq:roster'><item jid='J' protocol='P'>
 *       <group>G</group>...</item>...</query></iq> -> each item's groups replaced and saved; result
 *   <presence/> -> <presence from='J/R'>[<show>S</show>][<c xmlns='http://jabber.org/protocol/caps'
 *       ext='tags'/>]</presence> for each online contact
 *   <message to='J'>...</message> -> delivered with from='U@D/R' when J is connected; logged always
 *   an iq of another namespace -> the handler registered for it (see the constructor), else 501
 * Every stanza received is logged as a line "user> xml" (stdout and log()).
 */
public final class ChatServer {
    /** Answers one iq request; registered by the namespace of the iq's child element. */
    public interface Handler {
        void handle(Client client, Stanza iq) throws IOException;
    }

    final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Client> online = new ConcurrentHashMap<>();
    /** The data folder. */
    public final File dir;
    private final ServerSocket socket;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private ChatServer(int port, File dir) throws IOException {
        this.dir = dir;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        handlers.put("jabber:iq:auth", this::auth);
        handlers.put("jabber:iq:roster", this::roster);
        handlers.put("rooms", new RoomsHandler(this));
        handlers.put(SignupHandler.NS, new SignupHandler(this));
        handlers.put("jabber:iq:avatar", new AvatarHandler(this));
        handlers.put(FilesHandler.NS, new FilesHandler(this));
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 5222, new File(args.length > 1 ? args[1] : "stubs/data"));
    }

    /** Starts the server on the port with the data folder; it accepts clients on its own thread. */
    public static ChatServer start(int port, File dataDir) throws IOException {
        ChatServer server = new ChatServer(port, dataDir);
        new Thread(server::accept, "chat-server").start();
        server.log("listening on 127.0.0.1:" + port + ", data " + dataDir);
        return server;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
        for (Client c : online.values()) {
            c.close();
        }
    }

    /** The log lines so far. */
    public List<String> log() {
        return log;
    }

    /** Prints a log line and keeps it. */
    public void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    private void accept() {
        try {
            while (true) {
                Socket s = socket.accept();
                Thread t = new Thread(new Client(this, s), "chat-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            log("stopped");
        }
    }

    /** The connected client of an account, null if none. */
    public Client client(String user) {
        return user == null ? null : online.get(user);
    }

    /** The jid of a data-file id: an account name gets "@" + domain. */
    public String jid(String id, String domain) {
        return id.indexOf('@') < 0 ? id + "@" + domain : id;
    }

    /** The data-file id of a jid: the bare jid, without "@" + domain for an account here. */
    public String id(String jid, String domain) {
        String bare = jid.indexOf('/') < 0 ? jid : jid.substring(0, jid.indexOf('/'));
        return bare.endsWith("@" + domain) ? bare.substring(0, bare.length() - domain.length() - 1) : bare;
    }

    /** Loads a properties file of the data folder (empty when missing). */
    public synchronized Properties properties(String name) throws IOException {
        Properties p = new Properties();
        File f = new File(dir, name);
        if (f.exists()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    /** Reads a '|'-separated data file into rows (empty when missing). */
    public synchronized List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(dir, name);
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.split("\\|", -1));
                }
            }
        }
        return rows;
    }

    /** Writes rows back to a '|'-separated data file. */
    public synchronized void saveRows(String name, List<String[]> rows) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String[] r : rows) {
            lines.add(String.join("|", r));
        }
        Files.write(new File(dir, name).toPath(), lines, StandardCharsets.UTF_8);
    }

    /** The last row of that id (first field), null if none. */
    static String[] row(List<String[]> rows, String id) {
        String[] row = null;
        for (String[] r : rows) {
            row = r[0].equals(id) ? r : row;
        }
        return row;
    }

    private void auth(Client c, Stanza iq) throws IOException {
        Stanza q = iq.child("query");
        String user = q.childText("username");
        String account = user == null ? null : properties("accounts.properties").getProperty(user);
        if (account == null || !account.split(",")[0].equals(q.childText("password"))) {
            c.error(iq, 401, "not-authorized", "Wrong user name or password");
            return;
        }
        c.user = user;
        c.resource = q.childText("resource") == null ? "mobile" : q.childText("resource");
        online.put(user, c);
        c.result(iq, "<query xmlns='jabber:iq:auth'><credits>" + account.split(",")[1] + "</credits></query>");
    }

    private void roster(Client c, Stanza iq) throws IOException {
        String file = "roster-" + c.user + ".txt";
        List<String[]> rows = rows(file);
        if ("get".equals(iq.attr("type"))) {
            StringBuilder b = new StringBuilder("<query xmlns='jabber:iq:roster'>");
            for (String[] r : rows) {
                b.append("<item jid='").append(Stanza.escape(jid(r[0], c.domain))).append("' name='").append(Stanza.escape(r[1]))
                    .append("' protocol='").append(Stanza.escape(r[2])).append("'>");
                for (String g : r[3].split(",")) {
                    b.append(g.isEmpty() ? "" : "<group>" + Stanza.escape(g) + "</group>");
                }
                b.append("</item>");
            }
            c.result(iq, b.append("</query>").toString());
            return;
        }
        for (Stanza item : iq.child("query").children) {
            String id = id(item.attr("jid"), c.domain);
            String[] row = row(rows, id);
            if (row == null) {
                row = new String[] {id, item.attr("name") == null ? id : item.attr("name"), "", ""};
                rows.add(row);
            }
            row[2] = item.attr("protocol") == null ? row[2] : item.attr("protocol");
            List<String> groups = new ArrayList<>();
            for (Stanza g : item.children) {
                if (g.name.equals("group")) {
                    groups.add(g.text.toString());
                }
            }
            row[3] = String.join(",", groups);
        }
        saveRows(file, rows);
        c.result(iq, null);
    }

    /** Initial presence: sends the presence of every online contact of the user. */
    void presence(Client c, Stanza p) throws IOException {
        if (p.attr("type") != null || p.attr("to") != null) {
            return;
        }
        Properties present = properties("presence.properties");
        for (String[] r : rows("roster-" + c.user + ".txt")) {
            for (String key : present.stringPropertyNames()) {
                if (id(key, c.domain).equals(r[0])) {
                    String[] state = present.getProperty(key).trim().split("\\s+", 2);
                    c.send("<presence from='" + Stanza.escape(jid(r[0], c.domain) + key.substring(key.indexOf('/'))) + "'>"
                        + (state[0].equals("available") ? "" : "<show>" + state[0] + "</show>")
                        + (state.length < 2 ? "" : "<c xmlns='http://jabber.org/protocol/caps' ext='" + Stanza.escape(state[1]) + "'/>")
                        + "</presence>");
                }
            }
            Client contact = client(r[0]);
            if (contact != null) {
                c.send("<presence from='" + Stanza.escape(contact.jid()) + "'/>");
            }
        }
    }

    /** Delivers a message to its recipient when connected. */
    void message(Client c, Stanza m) throws IOException {
        Client to = m.attr("to") == null ? null : client(id(m.attr("to"), c.domain));
        if (to == null) {
            log("message to " + m.attr("to") + " kept in the log: recipient not connected");
            return;
        }
        m.attrs.put("from", c.jid());
        to.send(m.toString());
        log("message delivered to " + to.jid());
    }
}
