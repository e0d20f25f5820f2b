/*
 * Opens the media files screen from the main menu, picks a file type and works on the resulting
 * list. It checks what is shown, the alerts raised and the rows of files.txt in TestHost.data that
 * the server changes. Each file action goes the same way: FIRE on a row opens its detail, DOWN
 * moves to a command, FIRE runs it, and the left key confirms. The last test fills a list on one
 * thread while painting it on another.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.BeforeClass;
import org.junit.Test;

/** The media files screen, opened from the main menu, against the account's files at the stand-in. */
public class MediaFilesTest {
    @BeforeClass
    public static void start() throws Exception {
        TestHost.start();
    }

    private static void game(int action, int times) {
        for (int i = 0; i < times; i++) {
            // Presses the key for a game action the given number of times.
            TestHost.key(TestHost.canvas().getKeyCode(action));
        }
    }

    /** Main menu -> files -> the picker's row (1 voice, 2 audio, 4 image); the list screen that answers. */
    private static BaseScreen open(int row) throws Exception {
        // One DOWN then FIRE opens the second main-menu entry, the type picker. The wait asks for
        // a MediaFilesScreen other than the picker, because the picker is on screen first.
        TestHost.controller().showMain();
        game(Canvas.DOWN, 1);
        game(Canvas.FIRE, 1);
        BaseScreen picker = TestHost.screen();
        game(Canvas.DOWN, row);
        game(Canvas.FIRE, 1);
        TestHost.waitFor(() -> TestHost.screen() instanceof MediaFilesScreen && TestHost.screen() != picker);
        return TestHost.screen();
    }

    private static MemberList list(BaseScreen screen) {
        // Only valid while the list has focus; a file's detail replaces it as the focused item.
        return (MemberList) screen.getFocusedItem();
    }

    private static String files() throws Exception {
        // Reads the whole of files.txt as UTF-8 on each call, so each assertion sees the file as
        // it is now.
        return new String(Files.readAllBytes(new File(TestHost.data, "files.txt").toPath()), "UTF-8");
    }

    private static void awaitAlert(String text) throws Exception {
        // Passes only when the current displayable is an Alert whose text equals the given text
        // exactly.
        TestHost.waitFor(() -> Display.getDisplay(TestHost.midlet()).getCurrent() instanceof Alert
            && text.equals(((Alert) Display.getDisplay(TestHost.midlet()).getCurrent()).getString()));
    }

    @Test
    public void listShowsTheAccountsFilesOfTheTypeAndKeepsFocusOnTheOpenedOne() throws Exception {
        BaseScreen screen = open(4);
        // Two image files with their senders; DOWN and FIRE then open the second one's detail as a
        // MessageItem.
        assertArrayEquals(new String[] {"[243] Beach", "[243] Sunset"}, list(screen).getItems());
        assertArrayEquals(new String[] {"[228]: bob", "[228]: carol"}, list(screen).subtitles);
        game(Canvas.DOWN, 1);
        game(Canvas.FIRE, 1);
        assertTrue(screen.getFocusedItem() instanceof MessageItem);
        TestHost.key(-7);
        // The right key leaves the detail, and focus stays on row 1, the file that was opened.
        assertEquals(1, list(screen).focusIndex);
        // A voice file's label adds its length and date on a second line.
        assertEquals("[243] Hello\n12 s - 2011-06-04", list(open(1)).getItems()[0]);
    }

    @Test
    public void deleteFromTheDetailRemovesTheFileOnTheServerAndFromTheList() throws Exception {
        BaseScreen screen = open(2);
        game(Canvas.FIRE, 1);
        game(Canvas.DOWN, 2);
        // FIRE opens the first audio file, and two DOWN presses then FIRE pick a command; the left
        // key confirms, and [276] follows.
        game(Canvas.FIRE, 1);
        TestHost.key(-6);
        awaitAlert("[276]");
        assertFalse(files().contains("f2|Song"));
        assertArrayEquals(new String[] {"[243] Tune"}, list(screen).getItems());
        // Only Song is removed, from both files.txt and the list; Tune stays.
        assertTrue(files().contains("f7|Tune"));
    }

    @Test
    public void playMarksTheFileReadAndOffersItsKey() throws Exception {
        open(4);
        // The first FIRE opens the detail and the second runs its first command, ending in state
        // 53.
        game(Canvas.FIRE, 2);
        TestHost.waitFor(() -> TestHost.screen() instanceof StateScreen && StateScreen.getState((StateScreen) TestHost.screen()) == 53);
        assertEquals("beach.png", TestHost.controller().sender);
        // The server marks the row for beach.png as read by alice.
        assertTrue(files().contains("beach.png|alice|read"));
    }

    @Test
    public void forwardNeedsATickedContactAndSendsTheFileToIt() throws Exception {
        open(4);
        game(Canvas.FIRE, 1);
        game(Canvas.DOWN, 1);
        game(Canvas.FIRE, 1);
        // Sending with nothing ticked gives [202] and adds no forwarded row.
        TestHost.key(-6);
        awaitAlert("[202]");
        assertFalse(files().contains("Beach|48213|alice"));
        // FIRE ticks the first contact, bob. The retry gives [280], and a new row for Beach to bob
        // appears, matched anywhere in the file.
        game(Canvas.FIRE, 1);
        TestHost.key(-6);
        awaitAlert("[280]");
        assertTrue(files().matches("(?s).*\\|Beach\\|48213\\|alice\\|image\\|0\\|[-0-9]+\\|beach.png\\|bob\n.*"));
    }

    @Test
    public void forwardToAnotherNetworkIsRefused() throws Exception {
        open(4);
        game(Canvas.FIRE, 1);
        game(Canvas.DOWN, 1);
        game(Canvas.FIRE, 1);
        // Two DOWN presses tick the third contact instead; sending to it gives [647] and leaves
        // files.txt byte for byte the same.
        game(Canvas.DOWN, 2);
        game(Canvas.FIRE, 1);
        String before = files();
        TestHost.key(-6);
        awaitAlert("[647]");
        assertEquals(before, files());
    }

    @Test
    public void aListFilledOnAnotherThreadIsNeverPaintedHalfMade() throws Exception {
        BaseScreen screen = open(4);
        // A separate MemberList, not the screen's own, swapped 100 times between 200 long rows and
        // one row.
        MemberList rows = new MemberList(240, 200, 4, screen, 1, screen.bodyFont);
        String[] labels = new String[200];
        java.util.Arrays.fill(labels, "a row long enough to be wrapped into lines");
        Thread filler = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                rows.setItems(i % 2 == 0 ? labels : new String[] {"one"});
            }
        });
        filler.start();
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        // The test thread paints and asks for the scroll span for as long as the filler runs;
        // there are no assertions, so the test fails only if one of these calls throws.
        while (filler.isAlive()) {
            rows.paint(g, 0, true);
            rows.getScrollSpan();
        }
    }
}
