package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Vector;
import javax.microedition.io.HttpConnection;

/** An HTTP response read from a MIDP HttpConnection. */
public class HttpResponse {
    private final HttpConnection connection;
    private InputStream input;
    private volatile boolean cancelled;

    HttpResponse(HttpConnection connection) {
        this.connection = connection;
    }

    /** The content types a page can have: HTML, and the image types the image handler shows. */
    public static Vector getSupportedTypes() {
        Vector types = new Vector();
        types.addElement("text/html");
        types.addElement("image/png");
        types.addElement("image/jpeg");
        return types;
    }

    /** The Content-Type header, empty when the response has none. */
    private String type() {
        String type = connection.getType();
        return (type == null) ? "" : type;
    }

    /** The content type without its parameters; empty when none, which no handler takes. */
    public String getContentType() {
        String type = type();
        return (type.indexOf(';') < 0) ? type : type.substring(0, type.indexOf(';')).trim();
    }

    /** The charset parameter of the content type, UTF-8 when none. */
    public String getCharset() {
        String type = type();
        int index = type.indexOf("charset=");
        return (index < 0) ? "UTF-8" : type.substring(index + 8).trim();
    }

    public String getHeader(String name) {
        try {
            return connection.getHeaderField(name);
        } catch (IOException e) {
            return null;
        }
    }

    public int getStatus() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            return 0;
        }
    }

    public String getUrl() {
        return connection.getURL();
    }

    public boolean isEmpty() {
        return connection.getLength() == 0;
    }

    public boolean isPersistent() {
        return false;
    }

    /** The body; once the request is cancelled its reads end with an InterruptedIOException. */
    public InputStream getInputStream() throws IOException {
        if (input == null) {
            final InputStream in = connection.openInputStream();
            input = new InputStream() {
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    try {
                        int count = in.read(b, off, len);
                        if (!cancelled) {
                            return count;
                        }
                    } catch (IOException e) {
                        if (!cancelled) {
                            throw e;
                        }
                    }
                    throw new InterruptedIOException("Canceled by user");
                }

                public void close() throws IOException {
                    in.close();
                }
            };
        }
        return input;
    }

    /** Closes the connection of a request the user cancelled, as MIDP reads then fail. */
    void cancel() throws IOException {
        cancelled = true;
        connection.close();
    }

    public void close() throws IOException {
        if (input != null) {
            input.close();
        }
        connection.close();
    }
}
