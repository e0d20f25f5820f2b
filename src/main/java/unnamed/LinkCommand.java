package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class LinkCommand extends Command {
    public LinkCommand(String label, String url) { super(label, Command.SCREEN, 1); }
    public String getUrl() { return null; }
}
