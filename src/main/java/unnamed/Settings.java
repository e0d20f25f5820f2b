package unnamed;

/** The settings and account state, kept in the record store "settings" (AppContext.saveSettings). */
public final class Settings {
    public int accountType;
    public String userId;
    public String username;
    public int notifyState;
    public boolean notifyPending;
    public boolean hasAccount;
    public boolean verified;
    public boolean notifyEnabled = true;
    public int credits;
    public String customValue;
    public boolean customSet;
    public int tcpPages;
    public int tcpSize;
    public int httpPages;
    public int httpSize;
    /** 1 TCP, 2 HTTP, 4 automatic. */
    public int transportMode = 4;
    public int primaryNetwork = 1;
    public int secondaryNetwork = 2;
    public boolean stateCode;
}
