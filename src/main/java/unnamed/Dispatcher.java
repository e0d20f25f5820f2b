package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/** Keep-alive companion of the writer thread: after a minute with nothing sent it queues a space. */
public final class Dispatcher {
    private static final long IDLE = 60000;
    private final BrowserController controller;
    private long lastSent;
    private Timer timer;

    public Dispatcher(BrowserController controller) {
        this.controller = controller;
    }

    /** A message was written: the idle time starts again (and the keep-alive timer, if stopped). */
    public synchronized void notifySent() {
        lastSent = System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    flush();
                }
            }, IDLE, IDLE);
        }
    }

    /** Queues a whitespace keep-alive when nothing was sent for a minute. */
    public void flush() {
        if (System.currentTimeMillis() - lastSent >= IDLE) {
            controller.enqueueMessage(new PendingMessage(" "));
        }
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
