package unnamed;

import com.nimbuzz.Nimbuzz;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Runs the program as a user starts it, in this JVM: the server stand-in on a free port of
 * 127.0.0.1 with a copy of its data, and the MIDlet in MicroEmulator's headless host with the
 * JAD's properties (the server's port overridden). Surefire gives every test class its own JVM.
 */
final class TestHost {
    static stubserver.ChatServer server;
    static File data;

    /** Starts the stand-in and the MIDlet once, and waits for the main menu. */
    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = Files.createTempDirectory("data").toFile();
        try (Stream<Path> files = Files.walk(new File("stubs/data").toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(new File("stubs/data").toPath().relativize(from));
                if (!Files.isDirectory(to)) {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = stubserver.ChatServer.start(port, data);
        System.setProperty("server.host", "127.0.0.1");
        System.setProperty("server.port", String.valueOf(port));
        System.setProperty("app.timeout", System.getProperty("app.timeout", "1500"));
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "com.nimbuzz.Nimbuzz", "--propertiesjad", "src/main/jad/messenger.jad" });
        waitFor(() -> screen() instanceof MainScreen);
    }

    static AppContext controller() {
        return AppContext.getInstance();
    }

    static ImageUtil canvas() {
        return AppContext.getCanvas();
    }

    static BaseScreen screen() {
        return AppContext.getInstance() == null ? null : AppContext.getInstance().getCurrentScreen();
    }

    static Nimbuzz midlet() {
        return Nimbuzz.getInstance();
    }

    /** Presses a key on the canvas, on the display's event thread as the device does. */
    static void key(int keyCode) {
        boolean[] done = { false };
        Display.getDisplay(midlet()).callSerially(() -> {
            canvas().keyPressed(keyCode);
            done[0] = true;
        });
        try {
            waitFor(() -> done[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to 15 s for the check to pass; fails the test otherwise. */
    static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
