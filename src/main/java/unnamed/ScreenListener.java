package unnamed;

/**
 * Receives the server's answer to a request: code 3 a result, code 4 an error.
 */
public interface ScreenListener {
    void onServerResult(MenuEvent event, int code);
}
