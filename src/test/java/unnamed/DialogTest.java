/*
 * Drives AppContext.showDialog and showChoices on the canvas of the program TestHost runs,
 * pressing keys and checking which listener callback each dialog state produces. The listener
 * appends "left N;" or "right N;" to heard, so each test compares one string that records both the
 * order and the states of the callbacks. The app.timeout property is set before TestHost.start,
 * and the waiting-dialog test relies on it to time out quickly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

/** The dialogs (StateScreen states) on the running program's canvas: keys, lists, timeouts. */
public class DialogTest {
    private static AppContext app;
    /**
     * JUnit builds a new instance per test, so heard starts empty in each test.
     */
    private final StringBuffer heard = new StringBuffer();
    private final DialogListener listener = new DialogListener() {
        public void onLeftAction(int state) {
            heard.append("left ").append(state).append(';');
        }

        public void onRightAction(int state) {
            heard.append("right ").append(state).append(';');
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("app.timeout", "300");
        TestHost.start();
        app = TestHost.controller();
    }

    private static void game(int action) {
        // Turns a Canvas game action into the canvas's own key code before pressing it.
        TestHost.key(TestHost.canvas().getKeyCode(action));
    }

    private static StateScreen top() {
        return (StateScreen) TestHost.canvas().getScreen();
    }

    @Test
    public void noticeLeftKeyReachesListener() {
        app.showDialog(3, null, "m", listener);
        // Key -6 leads to onLeftAction, as the expected "left 3;" shows.
        TestHost.key(-6);
        assertEquals("left 3;", heard.toString());
    }

    @Test
    public void confirmHasBothKeys() {
        app.showDialog(7, null, "m", listener);
        TestHost.key(-6);
        app.showDialog(7, null, "m", listener);
        // The dialog is shown twice because the first key press closes it; -6 then -7 give one
        // left and one right callback for state 7.
        TestHost.key(-7);
        assertEquals("left 7;right 7;", heard.toString());
    }

    @Test
    public void choiceListMovesFocusAndAnswersOnTheRightKey() {
        app.showChoices(86, "m", new String[] { "a", "b", "c" }, listener);
        DialogForm form = StateScreen.getDialog(top());
        game(Canvas.DOWN);
        game(Canvas.DOWN);
        game(Canvas.DOWN);
        // Three DOWN presses over three choices leave focus at 2, the last row, so focus stops at
        // the end instead of wrapping.
        assertEquals(2, form.focus);
        // On the choice list the right key (-7) produces onLeftAction, as the expected "left 86;"
        // shows.
        TestHost.key(-7);
        assertEquals("left 86;", heard.toString());
    }

    @Test
    public void waitingDialogTimesOutTo303() throws Exception {
        app.showDialog(1, null, "m", listener);
        DialogForm form = StateScreen.getDialog(top());
        // The waiting dialog first shows "[552]"; after the shortened timeout it changes to
        // "[303]" and its item's height drops to 0.
        assertEquals("[552]", form.message);
        TestHost.waitFor(() -> "[303]".equals(form.message));
        assertEquals(0, form.getItem().getHeight());
        TestHost.key(-7);
        assertEquals("right 1;", heard.toString());
    }

    @Test
    public void state79TurnsIntoNotice541() throws Exception {
        app.showDialog(79, null, "m", listener);
        StateScreen screen = top();
        TestHost.key(-6);
        // The left key does not close this dialog: the same screen switches to state 3, which then
        // answers the next left key as state 3.
        TestHost.waitFor(() -> StateScreen.getState(screen) == 3);
        assertEquals("[541]", StateScreen.getDialog(screen).message);
        TestHost.key(-6);
        assertEquals("left 3;", heard.toString());
    }

    @Test
    public void state76SavesItsCheckbox() {
        // The flag is cleared first, so the final assertion shows that FIRE on the dialog set it
        // and the left key saved it.
        AppContext.getSettings().stateCode = false;
        app.showDialog(76, null, "m", listener);
        game(Canvas.FIRE);
        TestHost.key(-6);
        assertTrue(AppContext.getSettings().stateCode);
        assertEquals("left 76;", heard.toString());
    }
}
