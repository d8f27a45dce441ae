/*
 * Checks the rules the jobs rely on, one group per test, each after startGame: score ranking and
 * storage, digit display, text wrapping and scroll ranges, the tile collision probe, fighter stun
 * and rewards, enemy moves, menu wrapping, the chaser and the map change. Most tests build the
 * game's objects directly and write private or static fields through set to reach an exact
 * starting state. The rest play through the host and poll with waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, each group through the game's own classes inside the running host. */
public class RulesTest extends GameHarness {

    @Before
    public void startAtMainMenu() throws Exception {
        startGame();
    }

    /**
     * Joins the name fields in row order, so a table reads as one string such as "ABGCD".
     */
    static String names(HighScore[] rows) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rows.length; i++) b.append(rows[i].name);
        return b.toString();
    }

    @Test
    public void highScoresRankByScoreThenRoundAndDropTheLastRow() throws Exception {
        // Rows rank by score, then round, both descending; insertSorted returns the new row's
        // index or -1, and the last row falls off.
        HighScore[] rows = { score("A", 500, 3), score("B", 300, 2), score("C", 300, 1), score("D", 100, 1), score("E", 0, 1) };
        // F ties E on both keys and a tie goes below the existing row, so F has no place and -1
        // comes back.
        assertEquals(-1, SavableRecord.insertSorted(rows, score("F", 0, 1)));
        // G equals B on score and round but beats C on round, so it lands at index 2 and E drops
        // off.
        assertEquals(2, SavableRecord.insertSorted(rows, score("G", 300, 2)));
        assertEquals("ABGCD", names(rows));
        assertEquals(0, SavableRecord.insertSorted(rows, score("H", 900, 1)));
        assertEquals("HABGC", names(rows));
        // Column 0 is cut to four characters, and there is no column 3.
        assertEquals("ABCD", score("ABCDEF", 1, 1).getColumn(0));
        assertEquals(null, rows[0].getColumn(3));
    }

    @Test
    public void anEmptyNameIsSavedAsOneSpace() throws Exception {
        enterName("");
        assertEquals(" ", cell(6));
        assertEquals(" ", HighScore.entries[0].name);
        press(FIRE);
    }

    @Test(timeout = 60000)
    public void recordsSaveLoadAndAnUnsavedBlockKeepsTheRows() throws Exception {
        HighScore[] saved = { score("V", 5, 1), score("W", 4, 2), score("X", 3, 3), score("Y", 2, 4), score("Z", 1, 5) };
        SavableRecord.saveAll(0, saved);
        RecordStore store = RecordStore.openRecordStore("jms", false);
        // Block 0 is stored as record 2 of "jms", and GameStorage.dataRecord must hold the same
        // bytes.
        assertTrue(Arrays.equals(GameStorage.dataRecord, store.getRecord(2)));
        store.closeRecordStore();
        HighScore[] loaded = { score("", 0, 0), score("", 0, 0), score("", 0, 0), score("", 0, 0), score("", 0, 0) };
        SavableRecord.loadAll(0, loaded);
        assertEquals("VWXYZ", names(loaded));
        assertEquals(3, loaded[2].score);
        assertEquals(5, loaded[4].time);
        // Without the table shown, the rows are loaded and saved once and the call returns.
        HighScore.showHighScores(0, 0, false);
        assertEquals("VWXYZ", names(HighScore.entries));
        // A block that begins with a false boolean counts as unsaved, so loadAll leaves the rows
        // as they were.
        DataOutputStream out = GameStorage.openWriter(0);
        out.writeBoolean(false);
        out.close();
        SavableRecord.loadAll(0, loaded);
        assertEquals("VWXYZ", names(loaded));
        resetTable();
    }

    @Test
    public void digitsFillFromTheRightAndKeepTheLowDigits() throws Exception {
        DigitView view = new DigitView(GameScreen.sprites[0], 5, 0, 0);
        // Five digits fill from the right: 42 leaves the fill value -1 in the three higher places,
        // and 1234567 keeps only its low five digits.
        view.setNumber(42, 0, 5, -1);
        assertEquals("[-1, -1, -1, 4, 2]", Arrays.toString(view.digits));
        view.setNumber(0, 0, 5, 0);
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(view.digits));
        view.setNumber(1234567, 0, 5, -1);
        assertEquals("[3, 4, 5, 6, 7]", Arrays.toString(view.digits));
    }

    @Test
    public void textWrapsToTheBoxAndKind6ScrollRangesFollowTheMode() throws Exception {
        Container box = new Container();
        int cjk = GameApp.font.stringWidth("一");
        // The width is three CJK glyphs, 2 pixels of padding on each side and 1 spare, so five
        // glyphs wrap as 3 and 2.
        box.width = 3 * cjk + 4 + 1;
        box.paddingX = 2;
        assertEquals(Arrays.asList(new String[] { "一二三", "四五" }), Arrays.asList(box.wrapLines(new String[] { "一二三四五" })));
        // Each "\n" starts a new line, an empty line stays, and an empty string yields one empty
        // line.
        assertEquals(Arrays.asList(new String[] { "a", "", "b", "" }), Arrays.asList(box.wrapLines(new String[] { "a\n\nb", "" })));
        int line = GameApp.font.getHeight();
        box.kind = 6;
        box.height = 2 * line + 10;
        box.paddingY = 5;
        box.scrollStep = -2;
        // The box height 2 * line + 10, less paddingY 5 on both sides, leaves 2 * line inside, so
        // one line fits and the range is 0.
        box.lines = new String[] { "1" };
        box.layoutText();
        assertEquals(0, box.scrollMax);
        box.lines = new String[] { "1", "2", "3", "4" };
        box.layoutText();
        // Four lines give 4 * line + 3 plus the inner 2 * line, and layout starts the position at
        // height / 2; with a 12-pixel line that is 75 and 17.
        assertEquals(4 * line + 3 + 2 * line, box.scrollMax);
        assertEquals(box.height / 2, box.scrollPos);
        // Scrolling to the end wraps the position to 0, and a negative target flips the step from
        // -2 to 2.
        box.scrollTo(box.scrollMax);
        assertEquals(0, box.scrollPos);
        box.scrollTo(-4);
        assertEquals(2, box.scrollStep);
        // Flag 16384 drops the inner height from the range, and scrollTo(scrollMax) then leaves
        // the position at 7 instead of wrapping.
        box.flags = 16384;
        box.layoutText();
        assertEquals(4 * line + 3, box.scrollMax);
        box.scrollTo(7);
        box.scrollTo(box.scrollMax);
        assertEquals(7, box.scrollPos);
    }

    @Test
    public void theCollisionProbeReadsTheTileKinds() throws Exception {
        // One row of 20 tiles, each 8 pixels wide and 256 high, makes a 160-pixel strip; ids
        // outside 0 to 3 stay at 255.
        TileMap map = new TileMap();
        map.tileWidth = 8;
        map.tileHeight = 256;
        map.columns = 20;
        map.rows = 1;
        map.tileIds = new byte[20];
        Arrays.fill(map.tileIds, (byte) 255);
        map.tileIds[5] = 0;
        map.tileIds[7] = 1;
        map.tileIds[9] = 2;
        map.tileIds[11] = 3;
        int[] kinds = { 0x11, 0x21, 0x41, 0x00 };
        map.tiles = new IntHolder[4];
        for (int i = 0; i < 4; i++) {
            map.tiles[i] = new IntHolder();
            map.tiles[i].value = kinds[i];
        }
        set(PlayScreen.class, "viewMap", map);
        set(PlayScreen.class, "tx", new Integer(8));
        set(PlayScreen.class, "ty", new Integer(256));
        set(PlayScreen.class, "mapTop", new Integer(0));
        Fighter f = new Fighter(GameScreen.sprites[0], 1);
        // Walking left probes x + 3 with an inset of 4: columns 5 (solid), 6 (empty), 7 (right half),
        // 9 (left half) and 11 (air kind).
        int[] xs = { 37, 45, 57, 53, 69, 73, 85 };
        boolean[] solid = { true, false, true, false, true, false, false };
        for (int i = 0; i < xs.length; i++) {
            f.setPosition(xs[i], 100);
            assertEquals("x " + xs[i], solid[i], PlayScreen.hit(f, true, 4));
        }
        // Positions -3 and 139 near the strip's ends also count as a hit, as does 19 when walking
        // right.
        f.setPosition(19, 100);
        assertTrue(PlayScreen.hit(f, false, 4));
        f.setPosition(-3, 100);
        assertTrue(PlayScreen.hit(f, true, 4));
        f.setPosition(139, 100);
        assertTrue(PlayScreen.hit(f, false, 4));
    }

    @Test
    public void fightersAreStunnedDefeatedAndDropARewardOnce() throws Exception {
        Fighter.demo = false;
        Fighter player = new Fighter(GameScreen.sprites[0], 0);
        player.startStage(GameScreen.sprites[0], 0, 0);
        player.facingLeft = false;
        set(player, "entering", Boolean.FALSE);
        Fighter enemy = new Fighter(GameScreen.sprites[1], 1);
        enemy.startStage(GameScreen.sprites[1], 1, 0);
        enemy.setPosition(player.x + 30, player.y);
        // Each swing runs up to nine resolveHit ticks until the attack ends; the enemy shows
        // frames 35, 36 and 37 for the three hits.
        for (int hit = 0; hit < 3; hit++) {
            assertTrue(player.startAttack(enemy));
            for (int t = 0; t < 9 && player.attacking; t++) player.resolveHit(enemy, true);
            assertEquals(35 + hit, enemy.frame);
        }
        // After the third hit the enemy is stunned and dying and has taken the player's sprite
        // sheet.
        assertTrue(((Boolean) get(enemy, "stunned")).booleanValue());
        assertTrue(enemy.dying);
        assertSame(GameScreen.sprites[0], enemy.spriteSet);
        // An unhit stun wears off: every 15 ticks one count goes, and below zero the own sheet returns.
        Fighter dazed = new Fighter(GameScreen.sprites[1], 2);
        dazed.startStage(GameScreen.sprites[1], 1, 0);
        dazed.setPosition(player.x + 30, player.y);
        player.startAttack(dazed);
        for (int t = 0; t < 9 && player.attacking; t++) player.resolveHit(dazed, true);
        for (int t = 0; t < 15; t++) dazed.tickStun();
        assertFalse(((Boolean) get(dazed, "stunned")).booleanValue());
        assertSame(GameScreen.sprites[1], dazed.spriteSet);
        // A rolling enemy defeats the one it meets; that one spins, then turns into a pickup.
        enemy.carried = true;
        dazed.setPosition(enemy.x, enemy.y);
        enemy.grabTarget(dazed);
        for (int t = 0; t < 9; t++) dazed.tickFrame();
        assertFalse(dazed.alive);
        assertTrue(dazed.visible);
        // Frames 43 to 45 pick the drop: 0 is worth 100 and powers the player, 1 is worth 100 and
        // doubles speedScale, 2 is worth 200.
        int drop = dazed.currentFrame() - 43;
        assertTrue(drop >= 0 && drop < 3);
        dazed.setPosition(player.x, player.y);
        assertEquals(new int[] { 100, 100, 200 }[drop], player.collectReward(dazed));
        assertFalse(dazed.visible);
        // A second collect finds the pickup gone and returns 0.
        assertEquals(0, player.collectReward(dazed));
        assertEquals(drop == 0, ((Boolean) get(player, "powered")).booleanValue());
        assertEquals(drop == 1 ? 2 : 1, intField(player, "speedScale"));
        // After turning round, the next swing's weapon starts on the new side.
        Fighter behind = new Fighter(GameScreen.sprites[1], 3);
        behind.startStage(GameScreen.sprites[1], 1, 0);
        player.facingLeft = true;
        behind.setPosition(player.x - 30, player.y);
        assertTrue(player.startAttack(behind));
        assertTrue(((SpriteCursor) get(player, "weapon")).x < player.x);
    }

    @Test
    public void enemiesInRandomModeTakeTheWeightedMoves() throws Exception {
        Fighter player = new Fighter(GameScreen.sprites[0], 0);
        Fighter enemy = new Fighter(GameScreen.sprites[1], 1);
        enemy.startStage(GameScreen.sprites[1], 1, 0);
        set(enemy, "homing", Boolean.FALSE);
        set(enemy, "tick", new Integer(0));
        // With homing off and tick at 0, fourteen calls each return one of moves 1, 2, 5 or 8.
        for (int t = 0; t < 14; t++) {
            int move = enemy.chooseMove(player);
            assertTrue("move " + move, move == 1 || move == 2 || move == 5 || move == 8);
        }
    }

    @Test
    public void theMenuWrapsAndItsSoftKeysFollowItsLabels() throws Exception {
        MenuScreen m = menu(0);
        while (m.selectedIndex != 0) press(UP);
        // From item 0, UP wraps to 5 and DOWN back to 0; the right soft key does nothing on the
        // main menu.
        press(UP);
        assertEquals(5, m.selectedIndex);
        press(DOWN);
        assertEquals(0, m.selectedIndex);
        press(RIGHT_SOFT);
        Thread.sleep(400);
        assertTrue(atMainMenu());
        while (m.selectedIndex != 4) press(DOWN);
        // The left soft key on item 4 opens menu 4, and the right soft key leaves it with action
        // 3, unlike FIRE.
        press(LEFT_SOFT);
        waitForScreen(menu(4));
        press(RIGHT_SOFT);
        waitForScreen(m);
        assertEquals(3, menu(4).action);
        choose(2);
        waitForScreen(menu(2));
        press(RIGHT_SOFT);
        waitForScreen(m);
        assertEquals(-1, menu(2).selectedIndex);
    }

    @Test
    public void theChaserComesAfter300FramesAndCatchingThePlayerCostsALife() throws Exception {
        play();
        final Fighter[] f = fighters();
        // Fighters 1 to 6 are held out, so only the chaser in slot 7 can reach the player.
        for (int i = 1; i < 7; i++) f[i].setActive(false);
        set(game(), "timer", new Integer(299));
        // With timer at 299 the chaser appears at 300 frames as a kind-5 fighter, with sound 2
        // playing.
        waitFor("the chaser", new Check() { boolean ok() { return f[7].visible; } }, 3000);
        assertEquals(5, f[7].kind);
        waitFor("the chase music", new Check() { boolean ok() { return MidiPlayer.current == GameScreen.sounds[2]; } }, 3000);
        // Its catch leaves 4 lives, the lives digit shows 4, and the chaser is hidden again.
        waitFor("a life lost", new Check() { boolean ok() throws Exception { return intField(game(), "lives") == 4; } }, 30000);
        waitFor("four lives shown", new Check() { boolean ok() throws Exception {
            return ((SpriteCursor) get(game(), "livesDigit")).frame == 4; } }, 3000);
        assertFalse(f[7].visible);
        quit();
    }

    @Test
    public void everyFifthRoundLoadsTheNextMap() throws Exception {
        play();
        // Rounds 0 to 4 use map menuImages[0]; moving from index 4 to 5 loads menuImages[1] and
        // leaves demo mode off.
        assertSame(GameScreen.menuImages[0], get(game(), "viewMap"));
        set(game(), "round", new Integer(4));
        skipToNextRound();
        assertSame(GameScreen.menuImages[1], get(game(), "viewMap"));
        assertFalse(Fighter.demo);
        quit();
    }
}
