package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Container of a page, a block element, a table row or a cell. Layout flows the children left to
 * right in lines; blocks and full-width items take whole lines. A fixed container (table parts)
 * keeps the positions layoutTable gave its children.
 */
public class PageContainer extends UiComponent {
    Vector children = new Vector();
    boolean fixed;
    int background = -1;

    /** The component inside the container whose anchor has the name, null if none. */
    public static UiComponent findAnchor(String name, PageContainer container) {
        for (int i = 0; i < container.children.size(); i++) {
            UiComponent child = (UiComponent) container.children.elementAt(i);
            if (name.equals(child.anchor)) {
                return child;
            }
            if (child instanceof PageContainer) {
                UiComponent found = findAnchor(name, (PageContainer) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** {x, y} of the component relative to the container. */
    public static int[] getPosition(UiComponent component, PageContainer container) {
        int[] position = new int[2];
        for (UiComponent node = component; (node != null) && (node != container); node = node.parent) {
            position[0] += node.x;
            position[1] += node.y;
        }
        return position;
    }

    public void add(UiComponent child) {
        children.addElement(child);
        child.parent = this;
    }

    public void remove(UiComponent child) {
        children.removeElement(child);
        child.parent = null;
    }

    public void layout() {
        int lineX = 0;
        int lineY = 0;
        int lineHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            UiComponent child = (UiComponent) children.elementAt(i);
            child.layout();
            if (fixed) {
                continue;
            }
            boolean full = (child instanceof PageContainer) || (child instanceof FullWidthItem);
            if ((lineX > 0) && (full || (lineX + child.getLayoutWidth() > width))) {
                lineY += lineHeight;
                lineX = 0;
                lineHeight = 0;
            }
            child.setLocation(lineX, lineY);
            lineX += child.getLayoutWidth();
            lineHeight = Math.max(lineHeight, child.getLayoutHeight());
            if (full) {
                lineY += lineHeight;
                lineX = 0;
                lineHeight = 0;
            }
        }
        if (!fixed) {
            height = lineY + lineHeight;
        }
        laidOut = true;
    }

    public void paint(Graphics g) {
        if (background >= 0) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < children.size(); i++) {
            UiComponent child = (UiComponent) children.elementAt(i);
            if (child.visible && child.intersects(clipX, clipY, clipWidth, clipHeight)) {
                g.translate(child.x, child.y);
                child.paint(g);
                g.translate(-child.x, -child.y);
            }
        }
    }
}
