package unnamed;

/**
 * Callbacks of the find-as-you-type bar of a list screen.
 */
public interface MenuListener {
    /** Focuses the row whose label is the typed text. */
    void selectItem(String label);

    /** The bar was hidden: the list grows by its height. */
    void onFindBarHidden();

    /** The bar was shown: the list shrinks by its height. */
    void onFindBarShown();
}
