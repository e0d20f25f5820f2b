/*
 * Drives the groups list (RosterScreen) of the program TestHost runs by pressing keys, and reads
 * its private items, labels, menu focus and member picker by reflection. Each step then checks the
 * labels shown and the rows written to roster-alice.txt in TestHost.data. Every step starts on the
 * roster the previous one left, so the steps must run in name order and none can run on its own.
 * Group names are typed into a TextBox, whose OK command is fired directly through Displayable's
 * non-public methods.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The groups screen (RosterScreen) on the signed-in account's roster, saved on the stand-in. The
 * tests run in name order (step1 to step6), each on the roster the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupsTest {
    @BeforeClass
    public static void start() throws Exception {
        TestHost.start();
        // Waits until presence has brought Friends to 2 online and icq to 1, so the online counts
        // in step1's labels are settled.
        TestHost.waitFor(() -> AppContext.findGroup("Friends").getOnlineCount() == 2 && AppContext.findGroup("icq").getOnlineCount() == 1);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // The class is passed in because getDeclaredField only finds fields declared by that exact
        // class, not inherited ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void game(int action) {
        TestHost.key(TestHost.canvas().getKeyCode(action));
    }

    /** Opens the groups list from the main menu. */
    private static RosterScreen groups() {
        // FIRE on the main menu's first entry opens the groups list.
        TestHost.controller().showMain();
        game(Canvas.FIRE);
        return (RosterScreen) TestHost.screen();
    }

    private static List<String> labels(BaseScreen s) throws Exception {
        List<String> labels = new ArrayList<>();
        // Each label is the item's lines array joined with spaces, giving strings such as "Friends
        // (2/3)".
        for (Object item : (Vector<?>) field(s, BaseScreen.class, "items")) {
            labels.add(String.join(" ", (String[]) field(item, MessageItem.class, "lines")));
        }
        return labels;
    }

    /** Moves the cursor down to the group and presses fire (its context menu). */
    private static void open(RosterScreen s, String name) throws Exception {
        // Up to 20 DOWN presses until the row under the cursor has that name; if none matches,
        // FIRE still opens whatever row the cursor stopped on.
        for (int i = 0; i < 20 && !((RosterNode) ((Vector<?>) field(s, RosterScreen.class, "items")).elementAt(s.cursor)).name.equals(name); i++) {
            game(Canvas.DOWN);
        }
        game(Canvas.FIRE);
    }

    /** Moves down the open menu to the command and chooses it. */
    private static void choose(BaseScreen s, int id) throws Exception {
        // Up to 9 DOWN presses until the focused menu entry has that id, then FIRE; menuFocus
        // indexes the screen's menu array.
        for (int i = 0; i < 9 && s.menu[(Integer) field(s, BaseScreen.class, "menuFocus")].id != id; i++) {
            game(Canvas.DOWN);
        }
        game(Canvas.FIRE);
    }

    private static Object call(Object o, String name) throws Exception {
        // Looks the method up on Displayable, so it works for a TextBox, whose command list and
        // listener are not public.
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    /** Types the text into the text editor shown and presses its OK command. */
    private static void type(String text) throws Exception {
        Display display = Display.getDisplay(TestHost.midlet());
        // Waits for the editor, then fires every OK command through the box's listener as a user
        // press would, and waits until the display moves on.
        TestHost.waitFor(() -> display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) display.getCurrent();
        box.setString(text);
        for (Object c : (Vector<?>) call(box, "getCommands")) {
            if (((Command) c).getCommandType() == Command.OK) {
                ((CommandListener) call(box, "getCommandListener")).commandAction((Command) c, box);
            }
        }
        TestHost.waitFor(() -> display.getCurrent() != box);
    }

    private static Object message() throws Exception {
        return field(TestHost.screen(), StateScreen.class, "subtitle");
    }

    private static void saved(String row) throws Exception {
        File file = new File(TestHost.data, "roster-alice.txt");
        // Retries until the file contains the exact row, since the save runs after the keys
        // return.
        TestHost.waitFor(() -> Files.readAllLines(file.toPath()).contains(row));
    }

    private static MemberList picker() throws Exception {
        return (MemberList) field(TestHost.screen(), RosterScreen.class, "memberList");
    }

    @Test
    public void step1ListSortsCountsDropsEmptyAndMakesCurrent() throws Exception {
        // An empty group is added before the list opens. It is gone from AppContext afterwards,
        // and the labels sort aim, Family, Friends, icq and Work regardless of case, each with
        // online/total counts.
        AppContext.getGroups().addElement(new ContactGroup("Empty"));
        RosterScreen s = groups();
        assertEquals("[aim (0/1), Family (1/2), Friends (2/3), icq (1/1), Work (0/3)]", labels(s).toString());
        assertNull(AppContext.findGroup("Empty"));
        // Row 1, Family, carries the same image ImageUtil.loadImage returns for "groupchat".
        assertSame(ImageUtil.loadImage("groupchat"), field(((Vector<?>) field(s, BaseScreen.class, "items")).elementAt(1), MessageItem.class, "icon"));
        // The left key opens the list's own menu (ids 2 at index 0 and 3 at index 2), and the
        // right key closes it again.
        TestHost.key(-6);
        assertEquals(2, s.menu[0].id);
        assertEquals(3, s.menu[2].id);
        TestHost.key(-7);
        open(s, "Work");
        assertEquals(1, s.menu[0].id);
        assertEquals(5, s.menu[3].id);
        // Command 1 on Work's context menu makes Work the current, expanded group and returns to
        // the main screen.
        choose(s, 1);
        assertEquals("Work", AppContext.getCurrentGroup().name);
        assertTrue(AppContext.getCurrentGroup().expanded);
        assertTrue(TestHost.screen() instanceof MainScreen);
    }

    @Test
    public void step2CreateSavesTickedContactsAndListsTheGroup() throws Exception {
        RosterScreen s = groups();
        TestHost.key(-6);
        choose(s, 2);
        // The name is typed with spaces around it and saved as "Team". FIRE ticks the first
        // contact, DOWN then FIRE ticks the second, and the left key saves.
        type(" Team ");
        game(Canvas.FIRE);
        game(Canvas.DOWN);
        game(Canvas.FIRE);
        TestHost.key(-6);
        saved("bob|Bob|nimbuzz|Friends,Work,Team");
        saved("carol|Carol|nimbuzz|Friends,Team");
        TestHost.key(-6);
        // Team shows 1 of its 2 contacts online.
        assertTrue(labels(TestHost.screen()).contains("Team (1/2)"));
    }

    @Test
    public void step3NameChecksAndNothingTicked() throws Exception {
        // Each case pairs a name with the message expected: blank gives [610], "ICQ" clashes with
        // the existing "icq" despite the case, and "Friends" already exists.
        String[][] cases = { { "  ", "[610]" }, { "ICQ", "[262]" }, { "Friends", "[261]" } };
        for (String[] c : cases) {
            RosterScreen s = groups();
            TestHost.key(-6);
            choose(s, 2);
            type(c[0]);
            assertEquals(c[1], message());
        }
        RosterScreen s = groups();
        TestHost.key(-6);
        choose(s, 2);
        type("Solo");
        // Saving with no contact ticked gives [202]; after closing the message and leaving, no
        // Solo group exists.
        TestHost.key(-6);
        assertEquals("[202]", message());
        TestHost.key(-6);
        TestHost.key(-7);
        assertNull(AppContext.findGroup("Solo"));
    }

    @Test
    public void step4EditTicksMembersFindsByTypingAndSavesOnlyChanges() throws Exception {
        open(groups(), "Friends");
        choose(TestHost.screen(), 5);
        choose(TestHost.screen(), 12);
        MemberList list = picker();
        // The picker opens with Friends' three current members ticked, in rows 0 to 2 of 8.
        assertArrayEquals(new boolean[] { true, true, true, false, false, false, false, false }, list.selection);
        for (char c : "Grace".toCharArray()) {
            TestHost.key(c);
        }
        // Typing the letters of "Grace" moves focus to row 5.
        assertEquals(5, list.focusIndex);
        game(Canvas.FIRE);
        for (int i = 0; i < 3; i++) {
            game(Canvas.UP);
        }
        // FIRE ticks Grace. Three UP presses from 5 land on row 2, and FIRE there unticks that
        // member (dave@icq, saved below with no groups).
        game(Canvas.FIRE);
        // The log size is noted so the search below only sees lines written by this save.
        int before = TestHost.server.log().size();
        TestHost.key(-6);
        saved("grace|Grace|nimbuzz|Family,Work,Friends");
        saved("dave@icq|Dave|icq|");
        String set = TestHost.server.log().subList(before, TestHost.server.log().size()).stream()
            .filter(l -> l.contains("jabber:iq:roster")).findFirst().get();
        // The roster update holds only the two contacts whose membership changed; bob and carol,
        // left ticked, are not sent.
        assertTrue(set.contains("grace@") && set.contains("dave@icq"));
        assertFalse(set.contains("bob@") || set.contains("carol@"));
    }

    @Test
    public void step5RenameSavesMembersGroupLists() throws Exception {
        open(groups(), "Family");
        choose(TestHost.screen(), 5);
        choose(TestHost.screen(), 13);
        type("Kin");
        // Renaming Family to Kin shows [613], and every member's saved group list then names Kin
        // instead.
        assertEquals("[613]", message());
        saved("frank@gtalk|Frank|gtalk|Kin");
        saved("grace|Grace|nimbuzz|Kin,Work,Friends");
        TestHost.key(-6);
        assertTrue(labels(TestHost.screen()).contains("Kin (1/2)"));
    }

    @Test
    public void step6DeleteSavesMembersWithoutTheGroup() throws Exception {
        // Work has been the current group since step1 and is deleted here.
        open(groups(), "Work");
        choose(TestHost.screen(), 5);
        choose(TestHost.screen(), 14);
        TestHost.key(-6);
        assertEquals("[612]", message());
        // After the delete, with [612] shown, the current group is one still in the group list.
        assertTrue(AppContext.getGroups().contains(AppContext.getCurrentGroup()));
        saved("erin@aim|Erin|aim|");
        saved("grace|Grace|nimbuzz|Kin,Friends");
        // Entry 5 of the contact list is Grace, whose groups lose Work and keep their order.
        assertArrayEquals(new String[] { "Kin", "Friends" }, ((Contact) AppContext.getContactList(false).elementAt(5)).groups);
        TestHost.key(-6);
        assertFalse(labels(TestHost.screen()).toString().contains("Work"));
    }
}
