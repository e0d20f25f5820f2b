package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class AvatarEntry {
    public String jid;
    public String hash;
    public Image image;
    public ByteArrayOutputStream data;
    public int chunksReceived;
    public int chunkSize;
    public int chunkCount;
    public int totalSize;
    public AvatarEntry(String id, String jid) { }
}
