/*
 * Checks the avatar handling of the BrowserController that forContext returns. It covers a full
 * request through the server TestHost starts, the chunk counting that decides when a transfer is
 * complete, replacement by hash, and LruCache eviction order. Every test shares the one controller
 * built in startApp, so the jids and transfer ids differ between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Avatars fetched from the server stand-in in chunks, masked and kept per jid. */
public class AvatarTest {
    private static BrowserController avatars;

    @BeforeClass
    public static void startApp() throws Exception {
        TestHost.start();
        avatars = BrowserController.forContext(TestHost.controller());
    }

    /**
     * Counts the log lines that report an avatar sent for this jid. The scan holds the log list's
     * own lock while it streams.
     */
    private static long served(String jid) {
        synchronized (TestHost.server.log()) {
            return TestHost.server.log().stream().filter(l -> l.startsWith("avatar of " + jid + " sent")).count();
        }
    }

    @Test
    public void requestedAvatarIsMaskedAndCachedAndSameHashIsLeftAlone() throws Exception {
        String bob = "bob@" + AppContext.getServerDomain();
        String alice = "alice@" + AppContext.getServerDomain();
        avatars.requestAvatar(bob);
        TestHost.waitFor(() -> avatars.getAvatarImage(bob) != null);
        StringBuilder sha1 = new StringBuilder();
        // The stored hash must equal the lowercase hex SHA-1 of the avatar file, written as two
        // digits per byte.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get("stubs/data/avatars/bob.png")))) {
            sha1.append(String.format("%02x", b));
        }
        assertEquals(sha1.toString(), avatars.getAvatarHash(bob));
        Image first = avatars.getAvatarImage(bob);
        int[] rgb = new int[16 * 16];
        first.getRGB(rgb, 0, 16, 0, 0, 16, 16);
        // The corner pixel has alpha 0 while the centre, row 8 and column 8 of the 16x16 image, is
        // opaque, which is how the mask shows.
        assertEquals(0, rgb[0] >>> 24);
        assertEquals(0xFF2850C8, rgb[8 * 16 + 8]);
        // Bob's second answer comes before Alice's on the one connection.
        avatars.requestAvatar(bob);
        avatars.requestAvatar(alice);
        TestHost.waitFor(() -> avatars.getAvatarImage(alice) != null);
        // Bob's avatar is served twice, yet the image object stays the same, since the second
        // answer carries the same hash.
        assertEquals(2, served(bob));
        assertSame(first, avatars.getAvatarImage(bob));
    }

    @Test
    public void completeWhenChunkCountIsReached() {
        avatars.registerAvatar("t1", "x@y", "h");
        // 10000 bytes in 4096-byte chunks need three chunks (10000/4096 rounded up), so only the
        // third append completes it.
        avatars.setAvatarSize("t1", 10000);
        avatars.setAvatarChunkSize("t1", 4096);
        assertFalse(avatars.isAvatarComplete("t1"));
        avatars.appendAvatarData("t1", "AAAA");
        avatars.appendAvatarData("t1", "AAAA");
        assertFalse(avatars.isAvatarComplete("t1"));
        avatars.appendAvatarData("t1", "AAAA");
        assertTrue(avatars.isAvatarComplete("t1"));
        // Without a known total size one chunk completes it.
        avatars.registerAvatar("t2", "x@y", "h");
        avatars.setAvatarChunkSize("t2", 4096);
        avatars.appendAvatarData("t2", "AAAA");
        assertTrue(avatars.isAvatarComplete("t2"));
    }

    @Test
    public void otherHashReplacesTheStoredAvatar() {
        avatars.updateAvatar("z@y", "h1", Image.createImage(16, 16));
        Image first = avatars.getAvatarImage("z@y");
        avatars.updateAvatar("z@y", "h2", Image.createImage(16, 16));
        assertEquals("h2", avatars.getAvatarHash("z@y"));
        assertTrue(first != avatars.getAvatarImage("z@y"));
    }

    @Test
    public void fullCacheDropsTheLeastRecentlyUsed() {
        // With capacity 2, reading "a" leaves "b" as the least recently used entry, so adding "c"
        // evicts "b".
        LruCache cache = new LruCache(2);
        cache.add("a", "1");
        cache.add("b", "2");
        cache.get("a");
        cache.add("c", "3");
        assertFalse(cache.containsKey("b"));
        assertTrue(cache.containsKey("a") && cache.containsKey("c"));
    }
}
