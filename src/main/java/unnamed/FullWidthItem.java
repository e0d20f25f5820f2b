package unnamed;

/** A component that takes a whole line: what follows it starts on the next line (a line break). */
public abstract class FullWidthItem extends UiComponent {
}
