package unnamed;

/**
 * Receives the text typed in the text editor, null when it was cancelled.
 */
public interface ItemListener {
    void onTextInput(String text);
}
