package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.HttpConnection;

/** An HTTP response read from a MIDP HttpConnection. */
public class HttpResponse {
    private final HttpConnection connection;
    private InputStream input;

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

    /** The content type without its parameters. */
    public String getContentType() {
        String type = connection.getType();
        return (type.indexOf(';') < 0) ? type : type.substring(0, type.indexOf(';')).trim();
    }

    /** The charset parameter of the content type, UTF-8 when none. */
    public String getCharset() {
        String type = connection.getType();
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

    public InputStream getInputStream() throws IOException {
        if (input == null) {
            input = connection.openInputStream();
        }
        return input;
    }

    public void close() throws IOException {
        if (input != null) {
            input.close();
        }
        connection.close();
    }
}
