package unnamed;

/**
 * Handed to a context menu with its commands; nothing is called through it.
 */
public interface ActionListener {
}
