/*
 * Opens settings entries from the main menu of the program TestHost runs and changes them with
 * keys. Results are checked in the live Settings, in Settings reloaded as a restart would load
 * them, in the server log and in the signup.txt that the server reads and writes. A method runs
 * before each test to return to the main menu, so the DOWN counts in open are counted from the
 * top. The sign-up tests write signup.txt first to set alice's state, then reach the code form
 * either through the menu or by showing SettingsScreen(12, 0) directly.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.microedition.lcdui.Canvas;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Settings modes and notification sign-up, on the running program against the stand-in. */
public class SettingsTest {
    @BeforeClass
    public static void start() throws Exception {
        TestHost.start();
    }

    @Before
    public void mainMenu() throws Exception {
        TestHost.controller().showMain();
    }

    private static void game(int action) {
        TestHost.key(TestHost.canvas().getKeyCode(action));
    }

    private static void keys(int action, int times) {
        for (int i = 0; i < times; i++) {
            game(action);
        }
    }

    /** Opens main menu entry index (2.. the settings modes 1, 2, 3, 4, 5, 6, 8, 15, 17). */
    private static SettingsScreen open(int entry) {
        // Presses DOWN entry times from the top of the main menu, then FIRE.
        keys(Canvas.DOWN, entry);
        game(Canvas.FIRE);
        return (SettingsScreen) TestHost.screen();
    }

    private static Object get(Object o, String name) throws Exception {
        // Given a Class, reads that class's static field; otherwise a field declared by the
        // object's runtime class itself, not an inherited one.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    private static int mode() throws Exception {
        // Returns -1 when another screen is shown, so waits on a mode just keep polling.
        return TestHost.screen() instanceof SettingsScreen ? (Integer) get(TestHost.screen(), "mode") : -1;
    }

    private static int state() throws Exception {
        return TestHost.screen() instanceof StateScreen ? StateScreen.getState((StateScreen) TestHost.screen()) : -1;
    }

    private static int count(String part) {
        int n = 0;
        synchronized (TestHost.server.log()) {
            for (String line : TestHost.server.log()) {
                n += line.contains(part) ? 1 : 0;
            }
        }
        return n;
    }

    /** The settings read back from the record store, as a restart reads them. */
    private static Settings stored() throws Exception {
        // Nulling the static field forces the next getSettings to build Settings anew, which also
        // drops any unsaved change held only in memory.
        Field f = AppContext.class.getDeclaredField("settings");
        f.setAccessible(true);
        f.set(null, null);
        return AppContext.getSettings();
    }

    private static void waitSignedInAgain(int signIns) throws Exception {
        // Passes once more presence lines are logged than before, that is after a new sign-in.
        TestHost.waitFor(() -> count("alice> <presence/>") > signIns);
    }

    /** The stand-in's sign-up data: one row for alice, or none. */
    private static void signupData(String row) throws Exception {
        // A null row leaves the file empty, meaning no code has been issued.
        Files.write(new File(TestHost.data, "signup.txt").toPath(), (row == null ? "" : row + "\n").getBytes());
    }

    /** The code form (mode 12), as the user reaches it after asking for a code. */
    private static void codeForm(String row) throws Exception {
        signupData(row);
        // Verified is reset and the code form is shown directly, skipping the steps that request a
        // code.
        AppContext.getSettings().verified = false;
        TestHost.controller().show(new SettingsScreen(12, 0));
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            TestHost.key(c);
        }
    }

    @Test
    public void slidersStorePagesTimesTenAndSizeTimes200AndReconnect() throws Exception {
        int signIns = count("alice> <presence/>");
        open(2);
        // Three RIGHT presses give 30 pages (3 × 10) and five on the next slider give 1000 (5 ×
        // 200); the controller's buffer size is then 800.
        keys(Canvas.RIGHT, 3);
        game(Canvas.DOWN);
        keys(Canvas.RIGHT, 5);
        TestHost.key(-6);
        assertEquals(30, AppContext.getSettings().tcpPages);
        assertEquals(1000, AppContext.getSettings().tcpSize);
        assertEquals(800, get(TestHost.controller(), "bufferSize"));
        assertTrue(TestHost.screen() instanceof MainScreen);
        // Saving also reconnects, seen as a fresh sign-in in the log.
        waitSignedInAgain(signIns);
    }

    @Test
    public void statsCountTrafficAndResetAfterConfirm() throws Exception {
        AppContext stats = AppContext.getTrafficMonitor();
        // Traffic from earlier sign-ins must be nonzero for the reset to show.
        assertTrue(stats.uploadBytes > 0 && stats.downloadBytes > 0);
        open(4);
        TestHost.key(-6);
        // The first left key asks for confirmation in state 7, and the second performs the reset
        // and returns to mode 3.
        assertEquals(7, state());
        long before = System.currentTimeMillis();
        TestHost.key(-6);
        assertEquals(3, mode());
        assertEquals(0, stats.uploadBytes);
        assertEquals(0, stats.downloadBytes);
        // The reset also stamps lastUpdate with the current time, at or after the time noted
        // before the key.
        assertTrue(stats.lastUpdate >= before);
    }

    @Test
    public void transportAndNetworkChoicesAreSavedAndNetworkReconnects() throws Exception {
        open(6);
        // Two DOWN presses and FIRE pick the third transport option, and the setting reloads as 2.
        keys(Canvas.DOWN, 2);
        game(Canvas.FIRE);
        TestHost.key(-6);
        assertTrue(TestHost.screen() instanceof MainScreen);
        assertEquals(2, stored().transportMode);

        int signIns = count("alice> <presence/>");
        open(7);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        // On entry 7 the two choices made give 2 and 3 for the primary and secondary networks;
        // ImageUtil.currentNetwork follows at once, and saving reconnects.
        keys(Canvas.DOWN, 4);
        game(Canvas.FIRE);
        TestHost.key(-6);
        assertEquals(2, ImageUtil.currentNetwork);
        TestHost.waitFor(() -> TestHost.screen() instanceof MainScreen);
        Settings s = stored();
        assertEquals(2, s.primaryNetwork);
        assertEquals(3, s.secondaryNetwork);
        waitSignedInAgain(signIns);
    }

    @Test
    public void notificationSwitchIsSavedAndApplied() throws Exception {
        open(8);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        TestHost.key(-6);
        assertTrue(TestHost.screen() instanceof MainScreen);
        // The switch is off both in the reloaded settings and in AppContext's static notifyOn.
        assertFalse(stored().notifyEnabled);
        assertEquals(false, get(AppContext.class, "notifyOn"));
    }

    @Test
    public void signUpWithTheRightCodeVerifiesTheAccountAndTagsItNotifiable() throws Exception {
        signupData(null);
        Settings s = AppContext.getSettings();
        // nothing in the program sets the account fields yet: they stand for a signed-in account
        s.userId = "alice";
        s.hasAccount = true;
        s.verified = false;
        // The left key walks mode 10 to 11, and then asynchronously to 12 once a code has been
        // requested.
        open(10);
        TestHost.key(-6);
        assertEquals(10, mode());
        TestHost.key(-6);
        assertEquals(11, mode());
        TestHost.key(-6);
        TestHost.waitFor(() -> mode() == 12);
        String line = null;
        // The last matching log line wins, so a code logged by an earlier test is not used.
        for (String l : TestHost.server.log()) {
            line = l.startsWith("signup code for alice: ") ? l : line;
        }
        // The last four characters of that log line are typed as the code.
        type(line.substring(line.length() - 4));
        TestHost.key(-6);
        TestHost.waitFor(() -> state() == 87);
        // A right code gives state 87, a verified account, notify state 1, a notifiable-on tag at
        // the server and a signup row starting "alice|1|".
        assertTrue(s.verified);
        assertEquals(1, s.notifyState);
        TestHost.waitFor(() -> count("ext='notifiable-on'") > 0);
        assertTrue(new String(Files.readAllBytes(new File(TestHost.data, "signup.txt").toPath())).startsWith("alice|1|"));
        TestHost.key(-7);
        assertTrue(TestHost.screen() instanceof MainScreen);
    }

    @Test
    public void notifySwitchOffIsConfirmedAndSwapsTheTags() throws Exception {
        // The row and notifyState start as switched on; FIRE and the confirming left key switch it
        // off.
        signupData("alice|1|1||0|0");
        AppContext.getSettings().notifyState = 1;
        open(9);
        game(Canvas.FIRE);
        TestHost.key(-6);
        TestHost.waitFor(() -> TestHost.screen() instanceof MainScreen && count("ext='notifiable-off'") > 0);
        // The notifiable-off tag is logged, and the saved notify state reads back as 0.
        assertEquals(0, stored().notifyState);
    }

    /** A wrong code after the wrong tries made so far: the waiting screen (mode 13) while tries remain. */
    private static void wrongCode(int tries) throws Exception {
        // A code of 1234 issued now, so it has not expired, with the given number of earlier wrong
        // tries.
        codeForm("alice|0|0|1234|" + System.currentTimeMillis() + "|" + tries);
        type("9999");
        TestHost.key(-6);
        TestHost.waitFor(() -> mode() == 13);
    }

    @Test
    public void wrongCodeWaitsWhileTriesRemainThenReachesTheLimit() throws Exception {
        wrongCode(1);
        // With tries left the program reports more than 20 pending items while waiting.
        assertTrue(AppContext.getPendingCount() > 20);
        type("9998");
        TestHost.key(-7);
        // A second wrong code at one earlier try reaches mode 16, and the retry limit reads as 3.
        TestHost.waitFor(() -> mode() == 16);
        assertEquals((short) 3, get(SettingsScreen.class, "maxRetries"));
    }

    @Test
    public void waitingForACodeTheLeftKeyOpensTheCommandsAndANewCodeIsSent() throws Exception {
        wrongCode(0);
        int codes = count("signup code for alice");
        TestHost.key(-6);
        // While waiting, the left key opens a three-command menu; its second command returns to
        // the code form and a new code is logged.
        assertEquals(3, TestHost.screen().menu.length);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        assertEquals(12, mode());
        TestHost.waitFor(() -> count("signup code for alice") > codes);
    }

    @Test
    public void codeWithNoneIssuedIsRefusedWithoutDelay() throws Exception {
        codeForm(null);
        type("1234");
        TestHost.key(-6);
        // With no code issued, the answer is state 3 with [647] at once, without the waiting mode.
        TestHost.waitFor(() -> state() == 3);
        assertEquals("[647]", get(TestHost.screen(), "subtitle"));
    }

    @Test
    public void expiredCodeOffersChoices() throws Exception {
        // A code issued at time 0 counts as expired, giving state 83, whose right key returns to
        // the main screen.
        codeForm("alice|0|0|1234|0|0");
        type("1234");
        TestHost.key(-6);
        TestHost.waitFor(() -> state() == 83);
        TestHost.key(-7);
        assertTrue(TestHost.screen() instanceof MainScreen);
    }

    @Test
    public void emptyCodeIsAnInputError() throws Exception {
        int requests = count("jabber:iq:signup");
        codeForm("alice|0|0|1234|0|0");
        TestHost.key(-6);
        // Pressing left with nothing typed gives state 3 with an empty subtitle, and no sign-up
        // request reaches the server.
        assertEquals(3, state());
        assertEquals("", get(TestHost.screen(), "subtitle"));
        assertEquals(requests, count("jabber:iq:signup"));
    }
}
