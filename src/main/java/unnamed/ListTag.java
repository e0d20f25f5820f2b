package unnamed;

import java.util.Hashtable;

/** List element handler (ul, ol, li, dl, dt, dd): a block; li starts with a bullet or number, dd is indented. */
public class ListTag extends BlockTag {
    private int count;

    public void open(String name, BrowserController parser, PageResponse response, Hashtable attributes) {
        super.open(name, parser, response, attributes);
        if (name.equals("li") || name.equals("dd")) {
            String mark = name.equals("dd") ? "    " : "\u2022 ";
            if ((parent instanceof ListTag) && parent.getName().equals("ol")) {
                mark = ++((ListTag) parent).count + ". ";
            }
            add(new PageText(mark, font, foreground, null));
        }
    }
}
