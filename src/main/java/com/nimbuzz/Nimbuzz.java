package com.nimbuzz;

import javax.microedition.midlet.MIDlet;
import unnamed.AppContext;
import unnamed.BrowserController;
import unnamed.ImageUtil;

/**
 * The MIDlet: starts the controller (which signs in and shows the main menu) and ends the
 * application.
 */
public class Nimbuzz extends MIDlet {
    private static Nimbuzz instance;

    /** The running MIDlet. */
    public static Nimbuzz getInstance() {
        return instance;
    }

    /**
     * Whether this copy is the full version. Nothing in this program grants it, so it is not.
     */
    public static boolean isFullVersion() {
        return false;
    }

    /** Frees cached resources before the application ends. */
    public static void freeResources() {
        ImageUtil.clearCache();
        ImageUtil.unload();
    }

    /** Ends the application. */
    public static void quit() {
        BrowserController.logExitOption();
        BrowserController.endFlurrySession();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    /** Starts the application again: a new controller signs in anew. */
    public static void restart() {
        instance.destroyApp(true);
        AppContext.start(instance);
    }

    protected void startApp() {
        if (instance != this) {
            instance = this;
            BrowserController.startFlurry(this);
            AppContext.start(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (AppContext.getConnection() != null) {
            AppContext.getConnection().disconnect(false);
        }
    }
}
