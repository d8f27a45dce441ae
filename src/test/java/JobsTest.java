import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test a job of shared/jobs.md, each played from Joymaster through the host's own calls. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest extends GameHarness {

    @Before
    public void startAtMainMenu() throws Exception {
        startGame();
    }

    @Test
    public void job01StartLoadsEverythingAndShowsTheMenu() throws Exception {
        // Opening with createIfNecessary false throws if the "jms" store is absent, so this also
        // checks that startup created it.
        RecordStore store = RecordStore.openRecordStore("jms", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
        // Five sounds, string 3, 61 and 20 frames in sprite sheets 0 and 4, and an 880-pixel-high
        // menu image 2 pin down what startup loaded.
        assertEquals(5, GameScreen.sounds.length);
        assertEquals("遊戲結束", GameScreen.strings[3]);
        assertEquals(61, GameScreen.sprites[0].frameCount());
        assertEquals(20, GameScreen.sprites[4].frameCount());
        assertEquals(880, GameScreen.menuImages[2].height);
        for (int i = 0; i < 6; i++) assertTrue(menu(i) != null);
        assertSame(menu(0), GameApp.current);
    }

    @Test
    public void job02MainMenuSnowsAndMovesTheCursor() throws Exception {
        MenuScreen m = menu(0);
        assertTrue(m.list.getChild(9) instanceof SnowEffect);
        int before = m.selectedIndex;
        // DOWN moves the cursor by exactly one unless it sits on item 5, where it wraps to 0.
        press(DOWN);
        assertEquals(before + 1, m.selectedIndex);
        choose(1);
        waitForScreen(menu(1));
        press(FIRE);
        waitForScreen(m);
    }

    @Test
    public void job03PlayWalksJumpsHitsAndClearsTheStage() throws Exception {
        resetTable();
        play();
        final Fighter[] f = fighters();
        final Fighter player = f[0];
        // While the player still blinks after its entry (no catch lands), three enemies are struck
        // down and the fourth is held out of play, so that no enemy runs into the player.
        for (int i = 2; i < 5; i++) set(f[i], "dead", Boolean.TRUE);
        f[1].setActive(false);
        final int x = player.x;
        press(LEFT, 500);
        assertTrue("walked left", player.x < x);
        final int left = player.x;
        press(RIGHT, 500);
        assertTrue("walked right", player.x > left);
        tap(UP);
        // y 136 is the standing height here: a jump is any smaller y, and landing needs 136 again
        // with no attack running.
        waitFor("a jump", new Check() { boolean ok() { return player.y < 136; } }, 2000);
        waitFor("landing", new Check() { boolean ok() { return player.y == 136 && !player.attacking; } }, 5000);
        // An enemy kept ahead of the player (facing right means facing smaller x) is hit without a key.
        f[1].setActive(true);
        // The enemy is put back 30 pixels off the player on each poll until its private stunned
        // flag is set.
        waitFor("a stunned enemy", new Check() { boolean ok() throws Exception {
            boolean stunned = ((Boolean) get(f[1], "stunned")).booleanValue();
            if (!stunned) f[1].setPosition(player.facingLeft ? player.x - 30 : player.x + 30, player.y);
            return stunned; } }, 5000);
        set(f[1], "dead", Boolean.TRUE);
        waitFor("round 2", new Check() { boolean ok() throws Exception { return intField(game(), "round") == 1; } }, 20000);
        // 1400 points show in the six-digit box as 0,0,1,4,0,0, most significant digit first.
        assertEquals(1400, intField(game(), "score"));
        assertEquals("[0, 0, 1, 4, 0, 0]", Arrays.toString(((DigitView) get(game(), "scorebox")).digits));
        giveUp();
        nameAndTable();
    }

    /** Confirms the name form of a ranking game, then leaves the table it leads to. */
    static void nameAndTable() throws Exception {
        // Shared by job03 and job04: the 確定 command on the name form opens table menu 1, and FIRE
        // leaves it.
        form();
        command("確定");
        waitForScreen(menu(1));
        press(FIRE);
    }

    @Test
    public void job04TheBossRoundIsTheTrialAndEndsTheGame() throws Exception {
        resetTable();
        play();
        set(game(), "round", new Integer(3));
        // With round set to 3, skipToNextRound moves on to index 4, which is expected to run in
        // demo mode with a kind-4 fighter in slot 8.
        skipToNextRound();
        final Fighter[] f = fighters();
        assertTrue(Fighter.demo);
        assertEquals(4, f[8].kind);
        assertFalse(f[3].alive);
        waitFor("a projectile", new Check() { boolean ok() throws Exception {
            for (int i = 1; i < 8; i++) if (f[i].visible && ((Boolean) get(f[i], "thrown")).booleanValue()) return true;
            return false; } }, 20000);
        set(game(), "demoTicks", new Integer(145));
        // Jumping demoTicks to 145 is expected to bring the trial message form up without playing
        // the round out.
        Form message = form();
        assertTrue(((StringItem) message.get(0)).getText().indexOf("試玩已經結束") >= 0);
        command("確定");
        waitForState(3);
        press(FIRE);
        nameAndTable();
    }

    @Test
    public void job05PauseMenuResumesTogglesSkipsAndQuits() throws Exception {
        resetTable();
        play();
        // A fresh pause starts on option 0: DOWN gives 1, UP returns to 0, and FIRE there resumes
        // play in state 7.
        pause();
        press(DOWN);
        assertEquals(1, intField(game(), "opt"));
        press(UP);
        press(FIRE);
        waitForState(7);
        final boolean muted = MidiPlayer.isMuted();
        tap('*');
        waitFor("the sound toggled", new Check() { boolean ok() { return MidiPlayer.isMuted() != muted; } }, 2000);
        // The second tap restores the sound setting the test started with.
        tap('*');
        waitFor("the sound back", new Check() { boolean ok() { return MidiPlayer.isMuted() == muted; } }, 2000);
        skipToNextRound();
        // UP from a fresh pause gives option 2, so the three options wrap, and FIRE on 2 quits to
        // the main menu.
        pause();
        press(UP);
        assertEquals(2, intField(game(), "opt"));
        press(FIRE);
        waitForScreen(menu(0));
        // Quitting still records the game in row 0: score 0, time 1.
        assertEquals(0, HighScore.entries[0].score);
        assertEquals(1, HighScore.entries[0].time);
    }

    @Test
    public void job06GameOverAsksForANameAndSavesIt() throws Exception {
        // Cells 6 to 8 are the first row's name, score and time; the six-letter name keeps only
        // its first four letters.
        Form entry = enterName("ABCDEF");
        assertEquals("0", ((StringItem) entry.get(2)).getText());
        assertEquals("ABCD", cell(6));
        assertEquals("2", cell(8));
        assertEquals(menu(1).getItem(6).focusedTextColor, menu(1).getItem(6).textColor);
        // Loading block 0 into blank rows shows that the name reached the record store, not only
        // memory.
        HighScore[] stored = { score("", 0, 0), score("", 0, 0), score("", 0, 0), score("", 0, 0), score("", 0, 0) };
        SavableRecord.loadAll(0, stored);
        assertEquals("ABCD", stored[0].name);
        press(FIRE);
    }

    @Test
    public void job07TableShowsTheRowsAndSurvivesARestart() throws Exception {
        resetTable();
        // Q and 9999 are saved, then changed in memory only; after exit and restart the table must
        // show the saved pair.
        HighScore.entries[0].name = "Q";
        HighScore.entries[0].score = 9999;
        SavableRecord.saveAll(0, HighScore.entries);
        HighScore.entries[0].name = "Joy";
        HighScore.entries[0].score = 0;
        choose(5);
        form();
        command("確定");
        waitFor("the end", new Check() { boolean ok() { return !(current() instanceof Joymaster); } }, 10000);
        startGame();
        choose(1);
        waitForScreen(menu(1));
        assertEquals("排行榜", menu(1).getItem(0).lines[0]);
        assertEquals(Arrays.asList(new String[] { "Q", "9999", "1", "Joy", "0", "1" }),
                Arrays.asList(new String[] { cell(6), cell(7), cell(8), cell(9), cell(10), cell(11) }));
        press(RIGHT_SOFT);
        waitForScreen(menu(0));
    }

    @Test
    public void job08HelpScrollsAndTheKeysSteerIt() throws Exception {
        choose(2);
        waitForScreen(menu(2));
        // Item 1 of help is a kind-6 box that scrolls with no key held; UP turns its step negative
        // and DOWN positive.
        final Container box = menu(2).getItem(1);
        assertEquals(6, box.kind);
        final int pos = box.scrollPos;
        waitFor("scrolling", new Check() { boolean ok() { return box.scrollPos != pos; } }, 3000);
        press(UP);
        assertTrue(box.scrollStep < 0);
        press(DOWN);
        assertTrue(box.scrollStep > 0);
        press(RIGHT_SOFT);
        waitForScreen(menu(0));
    }

    @Test
    public void job09SoundItemMutesAndShowsItsState() throws Exception {
        boolean muted = MidiPlayer.isMuted();
        choose(3);
        waitFor("the toggle", new Check() { boolean ok() { return atMainMenu(); } }, 5000);
        Thread.sleep(300);
        assertEquals(!muted, MidiPlayer.isMuted());
        // Frame 5 marks muted and 6 unmuted: starting unmuted, the first toggle mutes and shows 5.
        assertEquals(muted ? 6 : 5, menu(0).list.initialFocus.frame);
        choose(3);
        Thread.sleep(300);
        assertEquals(muted, MidiPlayer.isMuted());
        assertEquals(muted ? 5 : 6, menu(0).list.initialFocus.frame);
    }

    @Test
    public void job10AboutShowsUntilFire() throws Exception {
        choose(4);
        waitForScreen(menu(4));
        assertEquals("版本 1.0.0", menu(4).getItem(1).lines[1]);
        press(FIRE);
        waitForScreen(menu(0));
        // FIRE leaves action 1 on menu 4; the right soft key leaves 3, as RulesTest checks.
        assertEquals(1, menu(4).action);
    }

    @Test
    public void job11ExitShowsThePanelTheMessageAndEnds() throws Exception {
        choose(5);
        // The exit panel is the overlay first; once the message form shows, the overlay is
        // cleared.
        waitFor("the exit panel", new Check() { boolean ok() { return GameApp.overlay == menu(5); } }, 3000);
        Form message = form();
        assertTrue(((StringItem) message.get(0)).getText().indexOf("下載正式版") >= 0);
        assertSame(null, GameApp.overlay);
        command("確定");
        waitFor("the end", new Check() { boolean ok() { return !(current() instanceof Joymaster); } }, 10000);
        assertSame(GameApp.root, GameApp.current);
    }

    @Test
    public void job12HostPauseAndResumeHoldTheGame() throws Exception {
        // Calling pauseApp directly hides the app and stops the music; startApp runs it again with
        // sound 0.
        midlet().pauseApp();
        assertEquals(GameApp.STATE_HIDDEN, GameApp.state);
        waitFor("the music to stop", new Check() { boolean ok() { return MidiPlayer.current == null; } }, 3000);
        midlet().startApp();
        assertEquals(GameApp.STATE_RUNNING, GameApp.state);
        waitFor("the music again", new Check() { boolean ok() { return MidiPlayer.current == GameScreen.sounds[0]; } }, 3000);
        play();
        // Showing another Form during play hides the canvas; showing the canvas again returns to
        // the pause menu, state 2.
        Form call = new Form("call");
        display().setCurrent(call);
        waitFor("the canvas hidden", new Check() { boolean ok() { return GameApp.state == GameApp.STATE_HIDDEN; } }, 3000);
        display().setCurrent(GameApp.canvas);
        waitFor("the pause menu", new Check() { boolean ok() throws Exception {
            return GameApp.state == GameApp.STATE_RUNNING && state() == 2; } }, 3000);
        press(FIRE);
        waitForState(7);
        quit();
    }
}
