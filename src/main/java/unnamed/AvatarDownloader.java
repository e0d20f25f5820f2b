package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class AvatarDownloader {
    public AvatarDownloader(BrowserController controller) { }
    public void start() { }
    public void request(String jid) { }
    public void stopDownloads() { }
}
