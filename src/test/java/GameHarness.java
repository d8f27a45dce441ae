import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs Joymaster in MicroEmulator's headless host inside this JVM, as Headless.main does, with the
 * MIDlet on the system class loader and the record store in files under the user.home that the
 * build sets (the memory store closes a store opened twice on its first close, which the game's
 * first save does), and drives it through what the host calls: key events, command actions,
 * pauseApp and startApp.
 */
public abstract class GameHarness {
    static Common host;
    static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
            RIGHT = Canvas.RIGHT, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the host once per JVM, then the MIDlet if it is not running, and waits for the main menu. */
    static void startGame() throws Exception {
        if (host == null) {
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            host = (Common) f.get(new Headless());
            host.initParams(new ArrayList(Arrays.asList(new String[] {
                    "--appclassloader", "system", "Joymaster" })), new DeviceEntry("Default device",
                    null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            try {
                host.getRecordStoreManager().deleteRecordStore("jms");
            } catch (Exception e) {
            }
        }
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Joymaster) || GameApp.state == GameApp.STATE_FINISHED) {
            // A new program starts with the state a new class loader gives it; the launcher hid the
            // ended game's canvas after its end, which left the shared static at hidden.
            GameApp.state = GameApp.STATE_FINISHED;
            host.initMIDlet(true);
        }
        if (stuck) throw new AssertionError("an earlier test left the game away from the main menu");
        stuck = true;
        waitFor("the main menu", new Check() { boolean ok() { return atMainMenu(); } }, 60000);
        stuck = false;
    }

    static boolean stuck;

    /** After a failure inside a game, quits it so that the next test starts at the menu. */
    @After
    public void leaveAGameLeftOpen() throws Exception {
        if (GameApp.current instanceof PlayScreen && state() != 3 && state() != 9) quit();
    }

    static MenuScreen menu(int id) {
        return (MenuScreen) ScreenFactory.screenCache.get(ScreenFactory.screenNames[id]);
    }

    static boolean atMainMenu() {
        return GameApp.current == menu(0) && GameApp.current != null;
    }

    abstract static class Check {
        abstract boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                Map traces = Thread.getAllStackTraces();
                for (Iterator i = traces.keySet().iterator(); i.hasNext();) {
                    Thread t = (Thread) i.next();
                    System.err.println(t + Arrays.asList((Object[]) traces.get(t)).toString().replace(", ", "\n  "));
                }
                System.err.println("current " + GameApp.current + " state " + GameApp.state + " midlet " + MIDletBridge.getCurrentMIDlet());
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void waitForScreen(final Object screen) throws Exception {
        waitFor("screen " + screen, new Check() { boolean ok() { return GameApp.current == screen; } }, 20000);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static MIDletAccess midlet() {
        return MIDletBridge.getMIDletAccess();
    }

    /** A key's code: a game action (UP, FIRE, ...) is turned into the device's key for it. */
    static int code(int key) {
        return key > 0 && key <= Canvas.GAME_D ? GameApp.canvas.getKeyCode(key) : key;
    }

    /** Holds a key down for the given time, as a person does, then lets it go. */
    static void press(int key, long millis) throws Exception {
        display().keyPressed(code(key));
        Thread.sleep(millis);
        display().keyReleased(code(key));
        Thread.sleep(100);
    }

    static void press(int key) throws Exception {
        press(key, 250);
    }

    /** A press shorter than a play frame (200 ms), which the play screen takes once. */
    static void tap(int key) throws Exception {
        press(key, 100);
    }

    /** Answers the current form with its command whose label is the given one, as the host does. */
    static void command(String label) throws Exception {
        Displayable d = display().getCurrent();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits for a form to be shown and returns it. */
    static Form form() throws Exception {
        waitFor("a form", new Check() { boolean ok() { return display().getCurrent() instanceof Form; } }, 60000);
        Thread.sleep(500); // a person reads it first; the game starts listening once it is shown
        return (Form) display().getCurrent();
    }

    static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target instanceof Class ? null : target, value);
    }

    static int intField(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    /** Moves the main menu's cursor to an item and picks it with fire. */
    static void choose(int item) throws Exception {
        MenuScreen m = menu(0);
        while (m.selectedIndex != item) press(m.selectedIndex < item ? DOWN : UP);
        press(FIRE);
    }

    /** Starts a game from the main menu and waits until the player can move. */
    static PlayScreen play() throws Exception {
        choose(0);
        waitFor("play", new Check() { boolean ok() throws Exception {
            return GameApp.current instanceof PlayScreen && state() == 7
                    && !((Boolean) get(fighters()[0], "entering")).booleanValue(); } }, 20000);
        return (PlayScreen) GameApp.current;
    }

    static PlayScreen game() {
        return (PlayScreen) GameApp.current;
    }

    static int state() throws Exception {
        return intField(game(), "state");
    }

    static Fighter[] fighters() throws Exception {
        return (Fighter[]) get(game(), "fighters");
    }

    static void waitForState(final int state) throws Exception {
        waitFor("play state " + state, new Check() { boolean ok() throws Exception { return state() == state; } }, 30000);
    }

    /** Opens the pause menu; a press made while the player dies is not read, so it is made again. */
    static void pause() throws Exception {
        for (int i = 0; i < 50 && state() != 2; i++) {
            press(LEFT_SOFT);
            Thread.sleep(200);
        }
        waitForState(2);
    }

    /** Ends a game from the pause menu with "give up" (the cursor's second place). */
    static void giveUp() throws Exception {
        pause();
        press(DOWN);
        press(FIRE);
        waitForState(3);
        press(FIRE);
    }

    /** Skips to the next round with the `7` key and waits until it is set up and playing. */
    static void skipToNextRound() throws Exception {
        final int next = intField(game(), "round") + 1;
        tap('7');
        waitFor("round " + next, new Check() { boolean ok() throws Exception {
            return intField(game(), "round") == next && state() == 7; } }, 20000);
    }

    /**
     * Plays a game that ranks (round 2 against the default rows), gives up, types a name into the
     * entry form, confirms it and waits for the table. Returns the form.
     */
    static Form enterName(String name) throws Exception {
        resetTable();
        play();
        skipToNextRound();
        giveUp();
        Form entry = form();
        ((TextField) entry.get(4)).setString(name);
        command("確定");
        waitForScreen(menu(1));
        return entry;
    }

    /** Leaves a game from the pause menu with "quit" (up from the first place wraps to it). */
    static void quit() throws Exception {
        pause();
        press(UP);
        press(FIRE);
        waitForScreen(menu(0));
    }

    /** Puts the five default rows back in the table and the record store. */
    static void resetTable() throws Exception {
        for (int i = 0; i < HighScore.entries.length; i++) {
            HighScore.entries[i].name = "Joy";
            HighScore.entries[i].score = 0;
            HighScore.entries[i].time = 1;
        }
        SavableRecord.saveAll(0, HighScore.entries);
    }

    static HighScore score(String name, int score, int time) throws Exception {
        java.lang.reflect.Constructor c = HighScore.class.getDeclaredConstructor(new Class[] { String.class, int.class, int.class });
        c.setAccessible(true);
        return (HighScore) c.newInstance(new Object[] { name, new Integer(score), new Integer(time) });
    }

    static MIDlet current() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static String cell(int item) {
        return menu(1).getItem(item).lines[0];
    }
}
