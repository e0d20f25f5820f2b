package unnamed;

/**
 * Marks the media files screen as a screen that selects items; nothing is called through it.
 */
public interface SelectListener {
}
