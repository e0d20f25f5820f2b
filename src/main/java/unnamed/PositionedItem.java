package unnamed;

/** A component that places itself in a table cell (aligned) instead of following the line. */
public abstract class PositionedItem extends UiComponent {
    /** Places itself given the cell width and the line's x, y and top. */
    public abstract void place(int cellWidth, int lineX, int lineY, int lineTop);
}
