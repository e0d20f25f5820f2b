package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public abstract class TagHandler {
    public void open(String name, BrowserController parser, PageResponse response, Hashtable attributes) { }
    public void close(PageResponse response) { }
    public void addText(TagHandler target, String text, PageResponse response) { }
    public String getName() { return null; }
    public void inherit(TagHandler parent) { }
    public void setContentHeight(int height) { }
    public void setForeground(int color) { }
    public void setBackground(int color) { }
    public void setFont(Font font) { }
}
