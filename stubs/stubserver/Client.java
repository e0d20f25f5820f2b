package stubserver;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.Deque;

/** One client connection of the chat server stand-in: reads its stream on its own thread. */
public final class Client implements Runnable {
    private final ChatServer server;
    private final Socket socket;
    private InputStream in;
    private OutputStream out;
    private boolean compressed;
    private final byte[] buffer = new byte[8192];
    private int position;
    private int length;
    /** Signed-in account name (null before sign-in), its resource and the server domain. */
    public String user;
    public String resource;
    public String domain = "localhost";

    Client(ChatServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /** Full jid of the signed-in user. */
    public String jid() {
        return server.jid(user, domain) + "/" + resource;
    }

    /** Writes raw XML to the client. */
    public synchronized void send(String xml) throws IOException {
        out.write(xml.getBytes("UTF-8"));
        out.flush();
    }

    /** Answers an iq with a result carrying the payload (null for none). */
    public void result(Stanza iq, String payload) throws IOException {
        send("<iq type='result' id='" + Stanza.escape(iq.attr("id")) + "'>" + (payload == null ? "" : payload) + "</iq>");
    }

    /** Answers an iq with an error: code, condition element and optional text. */
    public void error(Stanza iq, int code, String condition, String text) throws IOException {
        error(iq, "code='" + code + "'", condition, text);
    }

    /** Answers an iq with an error whose element carries the attributes (the code and any others). */
    public void error(Stanza iq, String attributes, String condition, String text) throws IOException {
        String ns = " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'";
        send("<iq type='error' id='" + Stanza.escape(iq.attr("id")) + "'><error " + attributes + "><" + condition + ns + "/>"
            + (text == null ? "" : "<text" + ns + ">" + Stanza.escape(text) + "</text>") + "</error></iq>");
    }

    public void run() {
        try {
            read();
        } catch (IOException e) {
            server.log((user == null ? "-" : user) + " dropped: " + e.getMessage());
        } finally {
            close();
        }
    }

    void close() {
        if (user != null) {
            server.online.remove(user, this);
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** Reads tags and text; each complete top-level element is dispatched. */
    private void read() throws IOException {
        Deque<Stanza> open = new ArrayDeque<>();
        for (int b = nextByte(); b >= 0; b = nextByte()) {
            if (b != '<') {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                for (; b >= 0 && b != '<'; b = nextByte()) {
                    text.write(b);
                }
                position -= b < 0 ? 0 : 1;
                if (!open.isEmpty()) {
                    open.peek().text.append(Stanza.unescape(text.toString("UTF-8")));
                }
                continue;
            }
            String tag = readTag();
            if (tag.startsWith("?") || tag.startsWith("!")) {
                continue;
            }
            if (tag.startsWith("/")) {
                if (open.isEmpty()) {
                    return;
                }
                Stanza done = open.pop();
                if (open.isEmpty()) {
                    dispatch(done);
                }
                continue;
            }
            boolean empty = tag.endsWith("/");
            Stanza s = Stanza.parseTag(empty ? tag.substring(0, tag.length() - 1) : tag);
            if (s.name.equals("stream:stream")) {
                openStream(s);
            } else if (!open.isEmpty()) {
                open.peek().children.add(s);
                if (!empty) {
                    open.push(s);
                }
            } else if (empty) {
                dispatch(s);
            } else {
                open.push(s);
            }
        }
    }

    /** Next byte of the stream, read in blocks (the inflater stalls on single bytes). */
    private int nextByte() throws IOException {
        if (position == length) {
            length = in.read(buffer, 0, buffer.length);
            position = 0;
            if (length <= 0) {
                length = 0;
                return -1;
            }
        }
        return buffer[position++] & 0xff;
    }

    /** Reads a tag's inside up to the '>' outside quotes. */
    private String readTag() throws IOException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        int quote = 0;
        for (int b = nextByte(); b >= 0 && (b != '>' || quote != 0); b = nextByte()) {
            if (b == '\'' || b == '"') {
                quote = quote == 0 ? b : (quote == b ? 0 : quote);
            }
            tag.write(b);
        }
        return tag.toString("UTF-8").trim();
    }

    private void openStream(Stanza header) throws IOException {
        if (header.attr("to") != null) {
            domain = header.attr("to");
        }
        send("<?xml version='1.0'?><stream:stream from='" + Stanza.escape(domain) + "' id='" + Integer.toHexString(hashCode())
            + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><stream:features>"
            + (compressed ? "" : "<compression xmlns='http://jabber.org/features/compress'><method>zlib</method></compression>")
            + "<auth xmlns='http://jabber.org/features/iq-auth'/></stream:features>");
    }

    private void dispatch(Stanza s) throws IOException {
        server.log((user == null ? "-" : user) + "> " + s);
        if (s.name.equals("compress")) {
            send("<compressed xmlns=\"http://jabber.org/protocol/compress\"/>");
            ZOutputStream z = new ZOutputStream(out, JZlib.Z_DEFAULT_COMPRESSION);
            z.setFlushMode(JZlib.Z_SYNC_FLUSH);
            synchronized (this) {
                out = z;
            }
            in = new ZInputStream(in);
            compressed = true;
        } else if (s.name.equals("presence")) {
            server.presence(this, s);
        } else if (s.name.equals("message")) {
            server.message(this, s);
        } else if (s.name.equals("iq")) {
            ChatServer.Handler h = server.handlers.get(s.payloadNamespace());
            if (h == null) {
                error(s, 501, "feature-not-implemented", null);
            } else if (user == null && h != server.handlers.get("jabber:iq:auth")) {
                error(s, 401, "not-authorized", null);
            } else {
                h.handle(this, s);
            }
        }
    }
}
