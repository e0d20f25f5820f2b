package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * One XMPP connection over a TCP socket. Its reader thread parses the stream with a parser
 * instance of BrowserController and hands each complete stanza to the session.
 */
public final class XmppConnection implements XmlTagListener, Runnable {
    public InputStream input;
    public OutputStream output;
    public Writer writer;
    public BrowserController parser;
    public Timer timer;
    public TagElement socket;
    public boolean closed;
    /** Compressed bytes [0] sent and [1] received since the last reset; null while uncompressed. */
    int[] compression;
    private final Session session;
    private final String host;
    private final Vector open = new Vector();

    /**
     * Connects to host at the session's port (the "server.port" setting, 5222 by default; the
     * caller always passes 5222) and starts the reader thread.
     */
    public XmppConnection(String host, int port, Session session) throws IOException {
        this.host = host;
        this.session = session;
        StreamConnection connection = (StreamConnection) Connector.open("socket://" + host + ":" + session.port);
        socket = new TagElement(0, null, null, null, false);
        socket.handle = connection;
        input = new CountingInput(connection.openInputStream(), this);
        output = new CountingOutput(connection.openOutputStream(), this);
        writer = new OutputStreamWriter(output, "UTF-8");
        parser = new BrowserController(this);
        new Thread(this).start();
    }

    /** Writes raw XML and flushes it. */
    public synchronized void write(String xml) throws IOException {
        if (AppContext.isUtf8Enabled()) {
            writer.write(xml);
            writer.flush();
        } else {
            output.write(xml.getBytes());
            output.flush();
        }
    }

    /** Writes a queued message; a failure is thrown unchecked to the writer thread. */
    public void send(PendingMessage message) {
        try {
            write(message.xml);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Opens a new XML stream to the server (at the start and again after compression). */
    public void openStream() {
        try {
            write("<?xml version='1.0'?><stream:stream to='" + host
                  + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** Resets the compressed traffic counters. */
    public void reset() {
        if (compression != null) {
            compression[0] = 0;
            compression[1] = 0;
        }
    }

    /** The compressed traffic counters, null while the stream is not compressed. */
    public int[] getStats() {
        return compression;
    }

    /** Reader thread: parses until the stream ends, then tells the session. */
    public void run() {
        try {
            parser.parse(new InputStreamReader(input, "UTF-8"));
        } catch (Throwable e) {
        }
        session.onReaderEnded(this);
    }

    public void openTag(String name, Hashtable attributes) {
        if (name.equals("stream:stream")) {
            open.removeAllElements();
            return;
        }
        MenuEvent element = open.isEmpty() ? new PendingMessage(name, attributes) : new MenuEvent(name, attributes);
        if (!open.isEmpty()) {
            ((MenuEvent) open.lastElement()).children.addElement(element);
        }
        open.addElement(element);
    }

    public void popToTag(String name) {
        if (!open.isEmpty()) {
            MenuEvent element = (MenuEvent) open.lastElement();
            open.removeElementAt(open.size() - 1);
            if (open.isEmpty()) {
                session.onStanza((PendingMessage) element);
            }
        }
    }

    /** Text of the open element; whitespace alone between elements is not kept. */
    public void appendText(String text) {
        if (!open.isEmpty() && (text.trim().length() > 0)) {
            MenuEvent element = (MenuEvent) open.lastElement();
            element.text = element.text == null ? text : element.text + text;
        }
    }

    /** A "<!" declaration ended the parse; run() reports the end. */
    public void onIdle() {
    }

    /** Counts bytes: sent ones go to the traffic stats, and both ways to the compressed counters. */
    void count(int index, int bytes) {
        int[] stats = compression;
        if (stats != null) {
            stats[index] += bytes;
        }
        if (index == 0) {
            AppContext.getTrafficMonitor().uploadBytes += bytes;
        }
    }

    /** Socket input that counts the bytes received. */
    private static final class CountingInput extends InputStream {
        private final InputStream in;
        private final XmppConnection connection;

        CountingInput(InputStream in, XmppConnection connection) {
            this.in = in;
            this.connection = connection;
        }

        public int read() throws IOException {
            int b = in.read();
            connection.count(1, b < 0 ? 0 : 1);
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            connection.count(1, n < 0 ? 0 : n);
            return n;
        }

        public void close() throws IOException {
            in.close();
        }
    }

    /** Socket output that counts the bytes sent. */
    private static final class CountingOutput extends OutputStream {
        private final OutputStream out;
        private final XmppConnection connection;

        CountingOutput(OutputStream out, XmppConnection connection) {
            this.out = out;
            this.connection = connection;
        }

        public void write(int b) throws IOException {
            out.write(b);
            connection.count(0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            connection.count(0, len);
        }

        public void flush() throws IOException {
            out.flush();
        }

        public void close() throws IOException {
            out.close();
        }
    }
}
