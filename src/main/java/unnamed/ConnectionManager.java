package unnamed;

/** The session's connection: who hears the server's answers, and what happens when it drops. */
public final class ConnectionManager {
    private final Session session;
    ScreenListener listener;

    ConnectionManager(Session session) {
        this.session = session;
    }

    /** The listener of server results (code 3 result, 4 error); null detaches. */
    public void setListener(ScreenListener listener) {
        this.listener = listener;
    }

    /** 1: the connection is a TCP socket (2 would be HTTP). */
    public int getTransportType() {
        return 1;
    }

    /** Closes the connection; with reconnect true signs in again on a new thread. */
    public void disconnect(boolean reconnect) {
        session.controller.closeConnection();
        if (reconnect) {
            new Thread(session).start();
        }
    }

    /** The connection failed or dropped: a waiting sign-in fails, and the connection is closed. */
    public void onConnectionError() {
        session.finish(2, null);
        disconnect(false);
    }
}
