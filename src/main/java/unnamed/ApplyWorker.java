package unnamed;

/** Applies the network choice of SettingsScreen mode 6 after the screen switch: saves it, then back to the menu. */
public final class ApplyWorker extends Thread {
    private final SettingsScreen screen;

    public ApplyWorker(SettingsScreen screen) {
        this.screen = screen;
    }

    public void run() {
        AppContext.saveSession();
        SettingsScreen.getController(screen).goTo((short) 7);
    }
}
