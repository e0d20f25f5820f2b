package unnamed;

import java.io.*;
import java.util.*;
import javax.microedition.lcdui.*;
import com.nimbuzz.controller.datatypes.RosterItem;

public class TagElement {
    public Object handle;
    public BlockTag block;
    public Vector cells;
    public int widthUnit;
    public TagElement(int kind, String jid, String name, Object extra, boolean flag) { }
    public TagElement getCell(int index) { return null; }
    public int getWidthPercent() { return 0; }
    public BlockTag getCellBlock() { return null; }
    public int getItemCount() { return 0; }
    public Object getItem(int index) { return null; }
}
