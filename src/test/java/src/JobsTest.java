/*
 * End-to-end tests that boot the game jar through Phone and drive each job by key presses, screen
 * taps or the emulator's pause, then read the canvas and GameState fields and the saved record
 * back by reflection. Each test builds its own Phone, waits on numbered menu states and canvas
 * states between steps, and the @After hook destroys the MIDlet so that the next test starts a
 * fresh one with an empty in-memory record store. Timing matters throughout: states are polled
 * rather than assumed, and speeds are measured over real sleeps.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job, each through keys, taps and the phone's pause on the game that the emulator runs. */
public class JobsTest {
    /**
     * Set by each test; stop() only acts when a test got as far as starting the emulator.
     */
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * Canvas state 1 is what startRun waits for during a run; the tests expect 0 once a run has
     * ended.
     */
    private int canvasState() throws Exception {
        return (Integer) phone.at("state");
    }

    private Object run(String field) throws Exception {
        return phone.at("gameScreen." + field);
    }

    /**
     * Follows GameState.musicPlayer to its player field; -1 stands for no wrapper or no player
     * yet, which can never equal a Player state constant.
     */
    private int playerState() throws Exception {
        Object music = phone.get("GameState", "musicPlayer");
        Player player = music == null ? null : (Player) Phone.get(music.getClass(), music, "player");
        return player == null ? -1 : player.getState();
    }

    @Test
    public void startShowsLanguageLogosSoundQuestionThenMainMenu() throws Exception {
        phone = Phone.start();
        List<Integer> seen = new ArrayList<Integer>();
        // Fire is pressed only in states 0 and 3, so states 1 and 2 must move on by themselves
        // within this 15-second budget.
        long end = System.currentTimeMillis() + 15000;
        while (phone.menu() != 4 && System.currentTimeMillis() < end) {
            int state = phone.menu();
            // Only a change of state is recorded, so each state is pressed through once, however
            // many polls see it.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
                seen.add(state);
                if (state == 0 || state == 3) {
                    phone.key(Phone.FIRE);
                }
            }
            Phone.sleep(20);
        }
        // The final state is appended after the loop; on a timeout it will not be 4 and the list
        // comparison fails.
        seen.add(phone.menu());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), seen);
    }

    @Test
    public void languageIsChosenSavedAndSwitchedBack() throws Exception {
        phone = Phone.start();
        phone.waitMenu(0);
        // Text 6 is read while still in English, before toMainMenu picks the second language.
        String english = phone.text(6);
        phone.toMainMenu(true, false);
        assertNotEquals(english, phone.text(6));
        assertEquals(1, ((Byte) phone.get("GameState", "languageIndex")).intValue());
        DataInputStream save = phone.saved();
        // The language index is the record's last byte, so everything before it is skipped.
        save.skipBytes(save.available() - 1);
        assertEquals(1, save.readByte());

        // Through menus 5 and 8 to item 0, which must bring back the English text and write 0 as
        // the last byte.
        phone.choose(12);
        phone.waitMenu(5);
        phone.choose(6);
        phone.waitMenu(8);
        phone.choose(0);
        phone.waitMenu(5);
        assertEquals(english, phone.text(6));
        save = phone.saved();
        save.skipBytes(save.available() - 1);
        assertEquals(0, save.readByte());
    }

    @Test
    public void soundOnPlaysThemeAndOptionsTurnItOff() throws Exception {
        phone = Phone.start();
        phone.toMainMenu(false, true);
        Phone.waitFor("the theme playing", () -> playerState() == Player.STARTED);

        phone.choose(12);
        phone.waitMenu(5);
        phone.choose(18);
        phone.waitMenu(9);
        phone.choose(19);
        // Menu 9 item 19 turns sound off; the player leaves STARTED and GameState.soundOn reads
        // false.
        Phone.waitFor("the theme to stop", () -> playerState() != Player.STARTED);
        assertFalse((Boolean) phone.get("GameState", "soundOn"));

        // Two right-soft presses back out to the main menu (state 4) before exiting through items
        // 7 and 24.
        phone.key(Phone.RIGHT_SOFT);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(4);
        phone.choose(7);
        phone.choose(24);
        Phone.waitFor("the exit", () -> (Boolean) phone.at("stopRequested"));
        // The first byte of the record is the sound flag, so the exit must have saved soundOn as
        // false.
        assertFalse(phone.saved().readBoolean());
    }

    private int scrollRate(long ms) throws Exception {
        int before = (Integer) phone.get("GameState", "animationTime");
        long start = System.currentTimeMillis();
        Phone.sleep(ms);
        int after = (Integer) phone.get("GameState", "animationTime");
        // Units of GameState.animationTime per millisecond, by integer division: 400 units over
        // 400 ms gives 1, while 350 gives 0.
        return (int) ((after - before) / (System.currentTimeMillis() - start));
    }

    @Test
    public void helpAndAboutScrollFasterOnRequestAndGoBack() throws Exception {
        phone = Phone.atMainMenu();
        phone.choose(53);
        phone.waitMenu(6);
        assertEquals(phone.text(25), phone.get("GameState", "lastTitle"));
        int slow = scrollRate(400);
        // The slow rate must be at least 1 per ms, or the later 3× comparison would pass
        // trivially.
        assertTrue(slow > 0);
        // Left soft speeds the help text; the second press undoes that before right soft returns
        // to the menu.
        phone.key(Phone.LEFT_SOFT);
        assertTrue(scrollRate(400) > 3 * slow);
        phone.key(Phone.LEFT_SOFT);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(4);

        phone.choose(9);
        phone.waitMenu(11);
        assertEquals(phone.text(27), phone.get("GameState", "lastTitle"));
        slow = scrollRate(400);
        // On the about screen, a held fire key does the speeding up, so the rate is measured
        // between press and release.
        phone.press(Phone.FIRE);
        assertTrue(scrollRate(400) > 3 * slow);
        phone.release(Phone.FIRE);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(4);
    }

    /** Whether the flyer is lower after ms than before (false: it rose). */
    private boolean movesDown(long ms) throws Exception {
        int y = (Integer) run("chefY");
        Phone.sleep(ms);
        int now = (Integer) run("chefY");
        // A flyer that did not move at all fails here rather than counting as rising.
        assertNotEquals(y, now);
        return now > y;
    }

    @Test
    public void aRunLoadsThenFiresLiftTheFlyerAndTheDistanceGrows() throws Exception {
        phone = Phone.atMainMenu();
        phone.startRun();
        assertEquals(phone.text(16), phone.get("GameState", "lastText"));
        Phone.sleep(2000);
        int distance = (Integer) run("gameScore");
        // Two seconds after the load text, the flyer falls with no key down; fire held for 300 ms
        // turns it upward, and 700 ms after release it is falling again.
        assertTrue("falls", movesDown(300));
        phone.press(Phone.FIRE);
        Phone.sleep(300);
        assertFalse("rises", movesDown(300));
        phone.release(Phone.FIRE);
        Phone.sleep(700);
        assertTrue("falls again", movesDown(300));
        assertTrue((Integer) run("gameScore") > distance);
        distance = (Integer) run("gameScore");
        // Holding the canvas monitor for 1.5 s is meant to delay the next frame; after that, the
        // distance must still grow by at least 120.
        synchronized (phone.canvas) {
            Phone.sleep(1500);
        }
        Phone.sleep(200);
        assertTrue("a frame over a second moves on", (Integer) run("gameScore") >= distance + 120);
    }

    /** Steers the flyer toward the nearest enemy on screen, or the missiles' line, until the cards show. */
    private void flyIntoAHit() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        boolean holding = false;
        while ((Integer) run("cardState") != 1) {
            assertTrue("no hit in time", System.currentTimeMillis() < end);
            // 320 px is the default height to aim for when no enemy qualifies.
            int target = 320;
            Object[] wave = (Object[]) run("targetWaveEvent");
            int tile = (Integer) run("tileWidth");
            for (int i = 0; wave != null && i < wave.length; i++) {
                Class<?> entry = wave[i].getClass();
                // Screen x of an entry is (spawnWaveX + startColumn) × tileWidth, e.g. (3 + 2) ×
                // 64 = 320.
                int x = ((Integer) run("spawnWaveX") + (Integer) Phone.get(entry, wave[i], "startColumn")) * tile;
                // Only entries that are not done, not of kind 4, and lie between one tile and 360
                // px (the emulated screen width) are aimed at.
                if (!(Boolean) Phone.get(entry, wave[i], "done") && (Integer) Phone.get(entry, wave[i], "kind") != 4
                        && x > tile && x < 360) {
                    // Middle of the entry's row, taking 64 px rows below a 64 px offset: row 2
                    // gives 64 + 128 + 32 = 224.
                    target = 64 + (Integer) Phone.get(entry, wave[i], "row") * 64 + 32;
                    break;
                }
            }
            // Fire lifts the flyer, so it is held while the flyer is below the target, which means
            // a larger y.
            boolean up = (Integer) run("chefY") > target;
            // Fire is pressed or released only when the wanted direction changes, so it is not
            // re-sent on every 40 ms poll.
            if (up != holding) {
                if (up) {
                    phone.press(Phone.FIRE);
                } else {
                    phone.release(Phone.FIRE);
                }
                holding = up;
            }
            Phone.sleep(40);
        }
        phone.release(Phone.FIRE);
    }

    @Test
    public void aHitBringsTheCardsAndTheChosenPrizeIsSavedBeforeTheAchievements() throws Exception {
        phone = Phone.atMainMenu();
        phone.startRun();
        int prize = 2;
        int gems = 0;
        // Card state 1 shows the cards and key '1' picks one; a prize of 2 sends the flyer into
        // another hit.
        while (prize == 2) {
            flyIntoAHit();
            gems = (Integer) run("goldCount");
            phone.key('1');
            Phone.waitFor("the prize", () -> (Integer) run("cardState") != 1);
            prize = (Integer) run("prizeCard");
        }
        phone.waitMenu(12);
        assertEquals(0, canvasState());
        // Gems each prize adds on top of the count before the pick: prize 3 adds 100, prize 4 adds
        // 50, and the others add none.
        int[] extra = { 0, 0, 0, 100, 50, 0, 0, 0 };
        assertEquals(gems + extra[prize], ((Integer) run("goldCount")).intValue());
        boolean[] powerUps = (boolean[]) phone.get("GameState", "pendingPowerUps");
        // Power-up slot each prize sets for the next run (prize 1 → 0, 6 → 1, 5 → 2, 7 → 3); -1
        // means none.
        int[] slot = { -1, 0, -1, -1, -1, 2, 1, 3 };
        if (slot[prize] >= 0) {
            assertTrue(powerUps[slot[prize]]);
        }
        DataInputStream save = phone.saved();
        // After the one-byte sound flag, the record holds this run's gameScore and then its
        // goldCount as ints.
        save.readBoolean();
        assertEquals(run("gameScore"), save.readInt());
        assertEquals(run("goldCount"), save.readInt());
    }

    @Test
    public void theInGameMenuResumesAndQuits() throws Exception {
        phone = Phone.atMainMenu();
        phone.startRun();
        Phone.sleep(200);
        // A tap in the right soft-key area opens the in-game menu, just as the right soft key does
        // a few steps later.
        phone.tap(340, 625);
        Phone.waitFor("the in-game menu", () -> (Boolean) run("gameMenu"));
        phone.key(Phone.FIRE);
        Phone.waitFor("the resume", () -> !(Boolean) run("gameMenu"));
        phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the in-game menu again", () -> (Boolean) run("gameMenu"));
        // The second item of the in-game menu quits to menu state 12 and ends the run (canvas
        // state 0).
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitMenu(12);
        assertEquals(0, canvasState());
    }

    @Test
    public void thePhonesPauseShowsThePausedTextAndAnyKeyResumes() throws Exception {
        phone = Phone.atMainMenu();
        MIDletBridge.getMIDletAccess().pauseApp();
        // The paused text (text 17) must become GameState.lastText after the phone's pauseApp.
        Phone.waitFor("the paused text", () -> phone.text(17).equals(phone.get("GameState", "lastText")));
        phone.key('1');
        Phone.waitFor("the resume", () -> !(Boolean) phone.at("paused"));
        // After the resume, a DOWN press must move the menu selection to 1, so keys are handled
        // again.
        phone.key(Phone.DOWN);
        Phone.waitFor("the menu's answer", () -> (Integer) phone.at("menuScreen.selectedItem") == 1);
    }

    @Test
    public void achievementsScrollWithUpAndDownAndGoBack() throws Exception {
        phone = Phone.atMainMenu();
        // Two completed rows are set before reaching menu 10, where items 54 and 56 are chosen.
        phone.set("GameState", "completedRows", 2);
        phone.choose(15);
        phone.waitMenu(10);
        phone.choose(54);
        phone.waitMenu(12);
        Phone.sleep(200);
        // Scroll position once the achievements screen has settled; UP must lower it and DOWN
        // raise it again.
        int top = (Integer) phone.at("menuScreen.scrollY");
        phone.press(Phone.UP);
        Phone.sleep(300);
        phone.release(Phone.UP);
        int scrolled = (Integer) phone.at("menuScreen.scrollY");
        assertTrue(scrolled < top);
        phone.press(Phone.DOWN);
        Phone.sleep(200);
        phone.release(Phone.DOWN);
        assertTrue((Integer) phone.at("menuScreen.scrollY") > scrolled);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(10);
    }

    @Test
    public void theBonusShopSellsAPowerUpForTheNextRunOnlyForEnoughGems() throws Exception {
        phone = Phone.atMainMenu();
        phone.set("GameState", "completedRows", 2);
        phone.set("GameState", "gems", 5000);
        phone.choose(15);
        phone.waitMenu(10);
        phone.choose(56);
        phone.waitMenu(13);
        // Fire on the first shop page must leave the shop on state 13.
        phone.key(Phone.FIRE);
        assertEquals(13, phone.menu());
        for (int i = 0; i < 3; i++) {
            phone.key(Phone.RIGHT);
        }
        Phone.waitFor("the last page", () -> (Integer) phone.at("menuScreen.selectedBonus") == 3);
        int[][] softKeys = (int[][]) phone.at("menuScreen.softKeyBounds");
        // The soft-key bounds are cleared so that non-null values 200 ms later show the page
        // redrew them.
        softKeys[0] = null;
        softKeys[1] = null;
        Phone.sleep(200);
        assertNotNull("the last page is drawn to its soft keys", softKeys[0]);
        assertNotNull(softKeys[1]);

        phone.key(Phone.FIRE);
        phone.waitMenu(15);
        phone.choose(24);
        phone.waitMenu(13);
        // Buying the page-3 bonus takes all 5000 gems and sets pending power-up 3.
        assertEquals(0, phone.get("GameState", "gems"));
        assertTrue(((boolean[]) phone.get("GameState", "pendingPowerUps"))[3]);
        DataInputStream save = phone.saved();
        // Skips the sound flag, five ints and power-ups 0 to 2, so the next byte is power-up 3.
        save.skipBytes(1 + 4 * 5 + 3);
        assertTrue(save.readBoolean());

        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(10);
        phone.choose(10);
        Phone.waitFor("the run", () -> canvasState() == 1);
        // A pending power-up turns into unlocked[3] and hasForce for the run that starts next.
        assertTrue(((boolean[]) run("unlocked"))[3]);
        assertTrue((Boolean) run("hasForce"));

        phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the in-game menu", () -> (Boolean) run("gameMenu"));
        Object screen = phone.at("gameScreen");
        // caughtBonus is a field of the run object, not of the canvas, so it is set directly on
        // it; the next run must reset it to -1.
        java.lang.reflect.Field held = screen.getClass().getDeclaredField("caughtBonus");
        held.setAccessible(true);
        held.setInt(screen, 1);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitMenu(12);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitMenu(10);
        phone.choose(10);
        Phone.waitFor("the next run", () -> canvasState() == 1);
        assertFalse(((boolean[]) run("unlocked"))[3]);
        // After a run has used it, the power-up is not carried into the following run.
        assertFalse("only for the next run", (Boolean) run("hasForce"));
        assertEquals(-1, run("caughtBonus"));
    }

    @Test
    public void resetProgressClearsTheSave() throws Exception {
        phone = Phone.atMainMenu();
        phone.set("GameState", "gems", 700);
        ((boolean[][]) phone.get("GameState", "achievements"))[0][1] = true;
        phone.choose(12);
        phone.waitMenu(5);
        phone.choose(55);
        phone.waitMenu(14);
        phone.choose(24);
        assertEquals(0, phone.get("GameState", "gems"));
        DataInputStream save = phone.saved();
        // Skips the sound flag and the first int; the second int is the gem count, which must now
        // be 0.
        save.skipBytes(1 + 4);
        assertEquals(0, save.readInt());
        // Skips three ints and four power-up bytes, which leaves the 15 achievement bytes,
        // including the [0][1] set above.
        save.skipBytes(4 * 3 + 4);
        for (int i = 0; i < 15; i++) {
            assertFalse(save.readBoolean());
        }
    }

    @Test
    public void exitAsksThenSavesAndEndsTheMidlet() throws Exception {
        phone = Phone.atMainMenu();
        phone.choose(7);
        phone.waitMenu(7);
        // Item 11 of the exit question returns to the main menu; item 24 confirms the exit.
        phone.choose(11);
        phone.waitMenu(4);
        phone.choose(7);
        phone.waitMenu(7);
        phone.choose(24);
        Phone.waitFor("the MIDlet's end",
                () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("src.MainMIDlet"));
        assertTrue((Boolean) phone.at("stopRequested"));
        assertNotNull(phone.saved());
    }

    @Test
    public void tapsActivateButtonsAndTheSoftKeyAreas() throws Exception {
        phone = Phone.atMainMenu();
        // Middle of the second menu item: itemStartY plus one itemSpacing plus half an itemHeight,
        // at x 180, the middle of the 360-px screen.
        int y = (Integer) phone.at("menuScreen.itemStartY") + (Integer) phone.at("menuScreen.itemSpacing")
                + (Integer) phone.at("menuScreen.itemHeight") / 2;
        phone.tap(180, y);
        phone.waitMenu(5);
        phone.tap(340, 625);
        phone.waitMenu(4);
        // A right soft-area tap leaves key bit 128 in keyState and a left one leaves 64.
        assertEquals(128, phone.get("GameCanvas", "keyState"));
        phone.tap(20, 625);
        phone.waitMenu(10);
        assertEquals(64, phone.get("GameCanvas", "keyState"));
    }
}
