package unnamed;

import java.util.Vector;

/**
 * One class for three roles: (a) a message peer entry (jid, display name); (b) a table row (its
 * block and cells) or cell (its block, width and items) for BrowserController.layoutTable;
 * (c) the holder of a native connection (handle).
 */
public class TagElement {
    public Object handle;
    public BlockTag block;
    public Vector cells;
    public int widthUnit;
    String jid;
    String name;
    Vector items;
    int widthPercent;

    public TagElement(int kind, String jid, String name, Object extra, boolean flag) {
        this.jid = jid;
        this.name = name;
    }

    /** A table row (row true) or cell of the block. */
    TagElement(BlockTag block, boolean row) {
        this.block = block;
        if (row) {
            cells = new Vector();
        } else {
            items = new Vector();
        }
    }

    public TagElement getCell(int index) {
        return (TagElement) cells.elementAt(index);
    }

    public int getWidthPercent() {
        return widthPercent;
    }

    public BlockTag getCellBlock() {
        return block;
    }

    public int getItemCount() {
        return items.size();
    }

    public Object getItem(int index) {
        return items.elementAt(index);
    }
}
