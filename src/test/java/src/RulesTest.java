/*
 * Checks the rules that the job tests build on, by setting GameState and run fields directly and
 * calling game methods by reflection through Phone: the key bit mask, the save layout and its
 * load, achievements and their rewards, power-ups spent one per hit, text wrapping, and the
 * language fallback. Most tests stop at the first menu state, before any choice is made; the
 * others start a run through Phone's helpers, and @After destroys the MIDlet each time.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The rules that the jobs rest on, in the game that the emulator runs. */
public class RulesTest {
    private Phone phone;

    @After
    public void stop() {
        if (phone != null) {
            phone.stop();
        }
    }

    private Phone languageChoice() {
        phone = Phone.start();
        phone.waitMenu(0);
        return phone;
    }

    private void expectKeys(final int mask) {
        // Polls GameCanvas.keyState, since the display handles key events apart from this thread.
        Phone.waitFor("key mask " + mask, () -> (Integer) phone.get("GameCanvas", "keyState") == mask);
    }

    @Test
    public void keysBecomeBitsSoftKeysReplaceTheMaskAndReleasesClearTheirBit() {
        languageChoice();
        // '4' and LEFT both set bit 16, '6' sets 8, and with both down they add up to 24.
        phone.press('4');
        expectKeys(16);
        phone.press('6');
        expectKeys(24);
        phone.release('4');
        expectKeys(8);
        phone.press(Phone.LEFT);
        expectKeys(24);
        phone.release(Phone.LEFT);
        phone.release('6');
        expectKeys(0);
        phone.press('*');
        phone.press('0');
        // With '*' and '0' both held, the mask reads 256.
        expectKeys(256);
        phone.press(Phone.RIGHT_SOFT);
        // A soft key replaces the whole mask with 128.
        expectKeys(128);
        phone.release(Phone.RIGHT_SOFT);
        phone.press('9');
        // After the soft key's release, 128 is still in the mask, and '9' adds bit 131072 to it.
        expectKeys(128 | 131072);
    }

    @Test
    public void theSaveRoundTripsAndOnlyAllFourOfARowCompleteIt() throws Exception {
        languageChoice();
        boolean[][] rows = (boolean[][]) phone.get("GameState", "achievements");
        boolean[] powerUps = (boolean[]) phone.get("GameState", "pendingPowerUps");
        // Row 0 gets its first four entries and row 1 only three, to test how loading completes a
        // row.
        Arrays.fill(rows[0], 0, 4, true);
        Arrays.fill(rows[1], 0, 3, true);
        powerUps[1] = true;
        Object[][] values = { { "soundOn", false }, { "bestDistance", 1234 }, { "gems", 77 },
                { "enemiesPassed", 5 }, { "hits", 6 }, { "gemsCollected", 7 }, { "languageIndex", (byte) 1 } };
        for (Object[] v : values) {
            phone.set("GameState", (String) v[0], v[1]);
        }
        phone.call("GameState", "saveData");

        phone.set("GameState", "soundOn", true);
        for (int i = 1; i < 6; i++) {
            // Indices 1 to 5 of values are the int fields; the sound flag and the byte language
            // index are reset on their own.
            phone.set("GameState", (String) values[i][0], 0);
        }
        phone.set("GameState", "languageIndex", (byte) 0);
        for (boolean[] row : rows) {
            Arrays.fill(row, false);
        }
        powerUps[1] = false;
        phone.call("GameState", "loadSaveData");

        for (Object[] v : values) {
            assertEquals(v[1], phone.get("GameState", (String) v[0]));
        }
        assertTrue(powerUps[1]);
        // Loading marks entry 4 of row 0, whose first four entries are all set, but not row 1 with
        // three; so one completed row.
        assertTrue(rows[0][4]);
        assertFalse(rows[1][4]);
        assertTrue(rows[1][2]);
        assertEquals(1, phone.get("GameState", "completedRows"));
    }

    @Test
    public void anAchievementGivesItsNoticeAndRewardAndCompletesOnlyItsRow() throws Exception {
        phone = Phone.atMainMenu();
        phone.startRun();
        boolean[][] rows = (boolean[][]) phone.get("GameState", "achievements");
        Arrays.fill(rows[0], 0, 3, true);
        // With row 0's first three done, 101 collected gems must earn entry 3 during the run.
        phone.set("GameState", "gemsCollected", 101);
        Phone.waitFor("the achievement", () -> rows[0][3]);
        Phone.sleep(200);
        // The reward puts 50 gems in the run's goldCount, notice 34 is shown, and 35 is queued as
        // a card notification.
        assertEquals(50, phone.at("gameScreen.goldCount"));
        assertEquals(34, phone.at("gameScreen.curNotification"));
        assertEquals(Arrays.asList(35), phone.at("gameScreen.cardNotifications"));
        assertTrue(rows[0][4]);
        assertFalse(rows[1][4]);
        assertEquals(1, phone.get("GameState", "completedRows"));
    }

    @Test
    public void powerUpsTakeHitsInTurnUntilTheFlyerFalls() throws Exception {
        phone = Phone.atMainMenu();
        Arrays.fill((boolean[]) phone.get("GameState", "pendingPowerUps"), true);
        phone.startRun();
        Object run = phone.at("gameScreen");
        // activateClick is what the test calls to stand for a hit.
        Method hit = run.getClass().getDeclaredMethod("activateClick");
        hit.setAccessible(true);
        boolean[] on = (boolean[]) phone.at("gameScreen.unlocked");

        // Hits spend power-ups 0, 2 and 3 in that order (0 also starts a shake); the fourth finds
        // none left, freezing the flyer with isFlying still set.
        hit.invoke(run);
        assertFalse(on[0]);
        assertTrue((Boolean) phone.at("gameScreen.shaking"));
        hit.invoke(run);
        assertFalse(on[2]);
        assertFalse((Boolean) phone.at("gameScreen.hasSwipe"));
        hit.invoke(run);
        assertFalse(on[3]);
        assertFalse((Boolean) phone.at("gameScreen.frozen"));
        hit.invoke(run);
        assertTrue((Boolean) phone.at("gameScreen.frozen"));
        assertTrue((Boolean) phone.at("gameScreen.isFlying"));
    }

    private List<String> wrap(String text, int width) throws Exception {
        phone.call("GameState", "drawWrappedText", text, 0, 0, width, 600, 0, 0);
        int count = (Integer) phone.get("GameState", "lineCount");
        return Arrays.asList((String[]) phone.get("GameState", "wrapLines")).subList(0, count);
    }

    @Test
    public void wrappedTextBreaksAtSpacesAndLineBreaksAndTellsWhenScrolledPast() throws Exception {
        languageChoice();
        synchronized (phone.canvas) {
            // With the canvas monitor held, the static graphics is pointed at an off-screen
            // 360×640 image whose font does the width measuring.
            phone.set("GameCanvas", "graphics", Image.createImage(360, 640).getGraphics());
            assertEquals(Arrays.asList("AAAA BBBB", "CCCC"), wrap("AAAA BBBB CCCC", 110));
            assertEquals(Arrays.asList("aaaa", "bbbb", "cccc"), wrap("aaaa bbbb cccc", 100));
            assertEquals(Arrays.asList("ab", "cd"), wrap("ab\ncd", 300));
            // A word wider than the line is cut where it stops fitting: 9 A's fit in 110 px and
            // the other 5 go to the next line.
            assertEquals(Arrays.asList("AAAAAAAAA", "AAAAA"), wrap("AAAAAAAAAAAAAA", 110));
            assertEquals(Arrays.asList("AB", "CCCCCCCCC", "CCC"), wrap("AB CCCCCCCCCCCC", 110));
            int height = 2 * (Integer) phone.get("GameState", "lineHeight");
            // With the sixth argument equal to two lines' height it returns false, and one pixel
            // more returns true.
            assertFalse((Boolean) phone.call("GameState", "drawWrappedText", "ab\ncd", 0, 0, 300, 600, height, 0));
            assertTrue((Boolean) phone.call("GameState", "drawWrappedText", "ab\ncd", 0, 0, 300, 600, height + 1, 0));
        }
    }

    @Test
    public void aLanguageOutOfRangeLoadsTheFirst() throws Exception {
        languageChoice();
        String first = phone.text(6);
        // Index 2 is past the last language, so English loads and languageIndex goes back to 0; -1
        // does the same.
        phone.call("GameState", "loadLanguage", (byte) 1);
        phone.call("GameState", "loadLanguage", (byte) 2);
        assertEquals(first, phone.text(6));
        assertEquals((byte) 0, phone.get("GameState", "languageIndex"));
        phone.call("GameState", "loadLanguage", (byte) 1);
        phone.call("GameState", "loadLanguage", (byte) -1);
        assertEquals(first, phone.text(6));
    }
}
