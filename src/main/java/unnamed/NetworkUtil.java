package unnamed;

/** Network-level switches. */
public final class NetworkUtil {
    /** True when the connection is to be made again with new network settings. */
    static boolean reconnect;

    public static void setReconnect(boolean reconnect) {
        NetworkUtil.reconnect = reconnect;
    }
}
