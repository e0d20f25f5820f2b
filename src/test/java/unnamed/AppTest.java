/*
 * Drives the running program through TestHost from start to exit and checks the analytics events
 * that FlurryAgent records. It then calls three static helpers of BrowserController directly. The
 * exit runs before analytics are disabled, so the start and end events are already recorded when
 * the event count is taken.
 */
package unnamed;

import static org.junit.Assert.*;

import com.flurry.javame.FlurryAgent;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Start and exit, analytics and utilities, on the program as a user starts it. */
public class AppTest {
    @Test
    public void startsShowsMainMenuQuitsAndAnalyticsStopWhenDisabled() throws Exception {
        TestHost.start();
        assertTrue(TestHost.screen() instanceof MainScreen);
        assertTrue(FlurryAgent.events.contains("start:YOUR_FLURRY_API_KEY"));
        // Key -7 on the main menu opens a StateScreen in state 17, and key -6 returns to the menu.
        // A second -7 on that StateScreen exits, which shows as MIDletBridge no longer holding the
        // host's midlet.
        TestHost.key(-7);
        TestHost.waitFor(() -> TestHost.screen() instanceof StateScreen);
        assertEquals(17, StateScreen.getState((StateScreen) TestHost.screen()));
        TestHost.key(-6);
        TestHost.waitFor(() -> TestHost.screen() instanceof MainScreen);
        TestHost.key(-7);
        TestHost.waitFor(() -> TestHost.screen() instanceof StateScreen);
        TestHost.key(-7);
        TestHost.waitFor(() -> MIDletBridge.getCurrentMIDlet() != TestHost.midlet());
        assertTrue(FlurryAgent.events.contains("onExitThroughExitOption"));
        assertEquals("end", FlurryAgent.events.lastElement());

        BrowserController.disableFlurry();
        // With analytics disabled, none of the three logging calls below may add an event, so the
        // count must not change.
        int before = FlurryAgent.events.size();
        BrowserController.logMessageSent();
        BrowserController.reportOnlineBuddies(3);
        BrowserController.endFlurrySession();
        assertEquals(before, FlurryAgent.events.size());
    }

    @Test
    public void roundsToTheDocumentedBuckets() {
        // Each pair is an input and its bucket. Up to 16, negatives included, gives 16. Others
        // round up to the next listed size, so 17 gives 32 and 66 gives 72, while 65 and 257 come
        // back as they are.
        int[][] cases = { { -5, 16 }, { 16, 16 }, { 17, 32 }, { 33, 40 }, { 41, 42 }, { 43, 44 }, { 45, 48 },
                { 49, 52 }, { 53, 56 }, { 57, 64 }, { 65, 65 }, { 66, 72 }, { 73, 256 }, { 257, 257 } };
        for (int[] c : cases) {
            assertEquals("value " + c[0], c[1], BrowserController.roundToBucket(c[0]));
        }
    }

    @Test
    public void ownJidsEndWithTheServerDomain() {
        // The two jids differ only in their domain, so the result turns on the domain alone.
        assertTrue(BrowserController.isOwnJid("bob@" + AppContext.getServerDomain()));
        assertFalse(BrowserController.isOwnJid("bob@elsewhere.example"));
    }
}
