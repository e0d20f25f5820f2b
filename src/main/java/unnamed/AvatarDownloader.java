package unnamed;

import java.util.Vector;

/**
 * Requests avatars one after another for the controller, on its own thread. The answers
 * (namespace jabber:iq:avatar, one iq result per chunk, see the server stand-in's AvatarHandler)
 * come from the session to receive(), which feeds them to the controller.
 */
public final class AvatarDownloader implements Runnable {
    /** The controller that gets the answers: that of the last downloader made. */
    private static BrowserController controller;
    private final Vector queue = new Vector();
    private Thread thread;
    private boolean stopped;

    public AvatarDownloader(BrowserController controller) {
        AvatarDownloader.controller = controller;
    }

    /** Starts the thread unless it runs. */
    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /** Queues a jid; "" only wakes the thread (to see a stop). */
    public synchronized void request(String jid) {
        queue.addElement(jid);
        notify();
    }

    /** Drops the queued jids and ends the thread. */
    public synchronized void stopDownloads() {
        stopped = true;
        queue.removeAllElements();
        notify();
    }

    /** Sends the queued requests until stopped. */
    public void run() {
        while (true) {
            String jid;
            synchronized (this) {
                while (queue.isEmpty() && !stopped) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (stopped) {
                    return;
                }
                jid = (String) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            if (jid.length() > 0) {
                Session.getInstance().sendIq("get", "<query xmlns='jabber:iq:avatar' jid='" + jid + "'/>");
            }
        }
    }

    /** One answer chunk of transfer id: the chunk is stored, and a complete avatar becomes the jid's image. */
    static void receive(String id, MenuEvent query) {
        controller.registerAvatar(id, query.getAttribute("jid"), query.getAttribute("hash"));
        controller.setAvatarSize(id, Integer.parseInt(query.getAttribute("size")));
        controller.setAvatarChunkSize(id, Integer.parseInt(query.getAttribute("chunk")));
        controller.appendAvatarData(id, query.getText());
        if (controller.isAvatarComplete(id)) {
            controller.finishAvatarTransfer(id);
        }
    }
}
