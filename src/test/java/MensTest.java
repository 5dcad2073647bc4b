/*
 * Starts the Mens MIDlet once inside MicroEmulator's headless device, with an in-memory record
 * store, and keeps its display access and main list in shared static fields. Before each test the
 * list is made current again, and the test then presses commands and reads back screens. Screens
 * change on the emulator's own thread, so every check polls the current displayable by title
 * instead of reading it right away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless phone and drives it through its soft keys.
 * The MIDlet never clears haveAccessDate, so the tests run in name order and the Error test
 * comes before any date is chosen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MensTest {

    /**
     * Set once in startMidlet and used by every helper to read the current screen and to send
     * commands.
     */
    private static DisplayAccess display;
    private static List list;

    @BeforeClass
    public static void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Mens"});
        // Polls up to 100 times at 50 ms, so about 5 seconds, until the emulator has registered
        // the started MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletAccess() == null; i++) {
            Thread.sleep(50);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Kept so that showList can restore this exact screen and backFromFormShowsList can check
        // identity with assertSame.
        list = (List) waitFor("Menstruation Calculator");
    }

    @Before
    public void showList() throws Exception {
        // A previous test may leave an Alert or the Form current, so each test starts again from
        // the list.
        display.getDisplay().setCurrent(list);
        waitFor("Menstruation Calculator");
    }

    /** Waits for setCurrent to land on the emulator's thread and answers the titled screen. */
    private static Displayable waitFor(String title) throws Exception {
        // Gives up after about 5 seconds, and the failure message names the screen that was
        // current instead.
        for (int i = 0; i < 100; i++) {
            Displayable current = display.getCurrent();
            if (current != null && title.equals(current.getTitle())) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen " + title + ", current: " + display.getCurrent());
    }

    /** Presses the current screen's soft key of that label. */
    private static void press(String label) {
        Displayable current = display.getCurrent();
        // Commands are read from the screen's UI peer, and the first one whose label matches is
        // sent to the MIDlet's listener as a key press would be.
        for (Enumeration e = display.getCurrentUI().getCommandsUI().elements(); e.hasMoreElements();) {
            Command command = ((CommandUI) e.nextElement()).getCommand();
            if (label.equals(command.getLabel())) {
                display.commandAction(command, current);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current.getTitle());
    }

    private static Form openCalendar() throws Exception {
        // The list's only item is Calendar, so an implicit-list select opens the form.
        display.commandAction(List.SELECT_COMMAND, list);
        return (Form) waitFor("Calendar");
    }

    @Test
    public void aboutFromListShowsAbout() throws Exception {
        press("About");
        Alert about = (Alert) waitFor("About");
        assertTrue(about.getString().startsWith("This program calculates when you will get your next"));
    }

    @Test
    public void backFromFormShowsList() throws Exception {
        openCalendar();
        press("Back");
        assertSame(list, waitFor("Menstruation Calculator"));
    }

    @Test
    public void calculateBeforeDateShowsError() throws Exception {
        openCalendar();
        // With no date chosen yet, Calculate answers with the Error alert.
        press("Calculate");
        Alert error = (Alert) waitFor("Error");
        assertEquals("Please enter a date before pressing Calculate", error.getString());
    }

    @Test
    public void calculateWithDateShowsResult() throws Exception {
        // Each result is 28 days after the chosen day and the fertile date is 14 days after it.
        // For example, 10 Mar 2026 gives 7 Apr and 24 Mar, and 1 Feb 2024 gives 29 Feb because
        // 2024 is a leap year.
        String[][] cases = {
            // chosen day, month, year; next period; next fertile date
            {"10", "3", "2026", "7 Apr 2026", "24 Mar 2026"},
            {"20", "1", "2026", "17 Feb 2026", "3 Feb 2026"},
            {"10", "12", "2026", "7 Jan 2027", "24 Dec 2026"},
            {"20", "12", "2026", "17 Jan 2027", "3 Jan 2027"},
            {"1", "2", "2024", "29 Feb 2024", "15 Feb 2024"},
            {"1", "2", "2026", "1 Mar 2026", "15 Feb 2026"},
        };
        for (String[] c : cases) {
            // The Result alert replaces the form, so each case reopens the calendar from the list.
            showList();
            Form form = openCalendar();
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            // Calendar months are zero-based, so "3" becomes 2 for March, and the time is set to
            // noon.
            chosen.set(Integer.parseInt(c[2]), Integer.parseInt(c[1]) - 1, Integer.parseInt(c[0]), 12, 0);
            DateField date = (DateField) form.get(0);
            date.setDate(chosen.getTime());
            // A programmatic setDate does not raise itemStateChanged in MIDP, so the change is
            // announced by hand for the MIDlet to record the date.
            date.notifyStateChanged();
            press("Calculate");
            String result = ((Alert) waitFor("Result")).getString();
            // The d.m.y label names the failing case.
            assertEquals(c[0] + "." + c[1] + "." + c[2],
                    "Your next menstrual period would be on \n" + c[3]
                    + "\nYour next fertility time would be on \n" + c[4], result);
        }
    }

    @Test
    public void calendarFromListShowsForm() throws Exception {
        Form form = openCalendar();
        assertEquals(1, form.size());
        assertTrue(form.get(0) instanceof DateField);
    }

    @Test
    public void startShowsList() throws Exception {
        // About is a command rather than an item, so the list holds only Calendar.
        assertEquals(1, list.size());
        assertEquals("Calendar", list.getString(0));
    }
}
