package unnamed;

import java.io.ByteArrayOutputStream;
import javax.microedition.lcdui.Image;

/** One avatar transfer (by transfer id) or stored avatar (by jid). */
public final class AvatarEntry {
    public String jid;
    public String hash;
    public Image image;
    /** Bytes received so far; null after decoding. */
    public ByteArrayOutputStream data;
    public int chunksReceived;
    public int chunkSize;
    /** Expected chunks: ceil(totalSize / chunkSize). */
    public int chunkCount;
    /** Total size in bytes, 0 = unknown. */
    public int totalSize;

    /** The transfer id ("" for a stored avatar) only keys the entry in its cache. */
    public AvatarEntry(String id, String jid) {
        this.jid = jid;
    }
}
