/*
 * Holds the game's shared static state and services: progress and settings kept in a record store,
 * screen metrics, a bitmap font renderer with word wrapping, localized string tables, a seeded
 * random generator, queued music playback and an animation clock. initialize must run first. It
 * reads the canvas size and loads the save, which may set soundOn and languageIndex. It then reads
 * the font metrics that every text routine indexes, loads the string table for the saved language
 * and seeds the generator. Text and screen routines draw through the static GameCanvas.graphics.
 * Sound requests are queued by playSound and carried out later by updateSound.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameState {

    // saved data
    public static int gems;
    /**
     * These counters, bestDistance, soundOn, the power-up flags and the achievement grid are the
     * fields saveData writes and loadSaveData reads back, in one fixed order.
     */
    public static int enemiesPassed = 0;
    public static int hits = 0;
    public static int gemsCollected = 0;
    public static int bestDistance = 0;
    public static boolean soundOn = true;
    /**
     * Four flags, each stored as one boolean in the save record, so their count is part of the
     * record layout.
     */
    public static boolean[] pendingPowerUps = new boolean[] { false, false, false, false };
    /**
     * Three rows of five flags. On load, loadSaveData sets the fifth flag of a row when the row's
     * first four are all true.
     */
    public static boolean[][] achievements = new boolean[][] {
            new boolean[] { false, false, false, false, false },
            new boolean[] { false, false, false, false, false },
            new boolean[] { false, false, false, false, false } };
    /**
     * 0 means no row was found complete on load.
     */
    public static int completedRows = 0;

    /**
     * Three values, matching the three achievement rows.
     */
    public static int[] achievementRewards = new int[] { 50, 150, 200 };

    /**
     * Same 3×5 shape as achievements; the fifth goal of each row is 0, matching the flag that
     * loadSaveData derives from the other four.
     */
    public static int[][] achievementGoals = new int[][] {
            new int[] { 1000, 50, 5, 100, 0 },
            new int[] { 3000, 200, 10, 500, 0 },
            new int[] { 10000, 400, 20, 1000, 0 }
    };

    public static int level;
    private static boolean started = false;

    // screen data
    private static GameCanvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int lineWidth;
    public static int rowHeight;
    public static int textCenterX;
    public static int textCenterY;

    public static boolean soundReady = false;
    public static boolean firstRun = true;

    public static int languageCount;
    /**
     * -1 until a save is loaded; loadLanguage treats any out-of-range value as language 0.
     */
    static byte languageIndex = -1;
    private static int stringCount;
    private static String[] strings;
    /**
     * State of the linear congruential generator in randomRange, seeded from the clock in
     * initialize.
     */
    private static long randomSeed;

    private static int lineHeight;
    /**
     * Order matters: the save is read before loadLanguage so the stored language is used, and the
     * font metrics before initFont, which reads glyphHeight.
     */
    public static final void initialize(GameCanvas g) {
        canvas = g;
        screenHeight = canvas.getHeight();
        screenWidth = canvas.getWidth();
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;

        // check record store
        System.out.println("<======< Recordset: Initialize .............");
        loadSaveData();

        // load fonts
        for (int bank = 0; bank < 1; bank++) {

            // The arrays are created once and sized for a single bank; the loop runs only for bank
            // 0.
            if (glyphCount == null) {
                glyphCount = new int[1];
                glyphX = new short[1][];
                glyphY = new short[1][];
                glyphAdvance = new byte[1][];
                glyphHeight = new byte[1][];
                fontImages = new Image[1][];
            }

            fontImages[bank] = new Image[imageCounts[bank]];
            for (int i = 0; i < imageCounts[bank]; i++) {
                // The image path is built from the bank number, so bank 0 reads /FON0.png;
                // loadImage returns null if it cannot be read.
                fontImages[bank][i] = loadImage(
                        new StringBuffer()
                                .append("/FON")
                                .append(bank)
                                .append(".png")
                                .toString());
            }

            DataInputStream input = new DataInputStream(new StringBuffer().getClass()
                    .getResourceAsStream(
                            new StringBuffer()
                                    .append("/FON")
                                    .append(bank)
                                    .append(".fnt")
                                    .toString()));
            try {
                // Layout: one unsigned byte giving the glyph count, then five bytes per glyph:
                // character code, then x, y, advance and height, each stored halved and doubled
                // here by a shift.
                glyphCount[bank] = input.readUnsignedByte();
                // Tables are indexed directly by character code; entries not in the file stay 0,
                // so such characters have zero width and height.
                glyphX[bank] = new short[255];
                glyphY[bank] = new short[255];
                glyphAdvance[bank] = new byte[255];
                glyphHeight[bank] = new byte[255];

                for (int i = 0; i < glyphCount[bank]; i++) {
                    int character = input.readUnsignedByte();
                    // Example: a stored byte of 7 becomes an x offset of 14 in the font image.
                    glyphX[bank][character] = (short) (input.readUnsignedByte() << 1);
                    glyphY[bank][character] = (short) (input.readUnsignedByte() << 1);
                    glyphAdvance[bank][character] = (byte) (input.readUnsignedByte() << 1);
                    glyphHeight[bank][character] = (byte) (input.readUnsignedByte() << 1);
                }

                // The height of capital A sets the base text height.
                fontHeight = glyphHeight[bank]['A'];

            } catch (Exception e) {
            }
            // Read errors above are swallowed, so a truncated or missing file keeps whatever
            // glyphs were read before the failure; the stream is still closed.
            try {
                input.close();
            } catch (Exception e) {
            }
        }

        initFont(fontIndex);
        loadLanguage(languageIndex);

        // Seeding from the clock gives a different sequence each run; the throwaway call advances
        // the state once.
        randomSeed = System.currentTimeMillis();
        randomRange(0, 1);

        lineHeight = fontHeight;
    }

    /**
     * Returns a value in [min, max) when max > min. When max equals min it returns min without
     * advancing the seed. Example: randomRange(0, 4) returns value % 4, one of 0 to 3.
     */
    public static final int randomRange(int min, int max) {
        if (max - min == 0) {
            return min;
        }
        // One LCG step; the product overflows and wraps in long arithmetic.
        randomSeed = 1664525L * randomSeed + 1013904223L;
        // Shifting left by 16 and dividing by 2147483647 is close to a right shift by 15. The
        // modulo below therefore uses the state's higher bits, not the low ones that cycle quickly
        // in an LCG. Negative results are mirrored so the remainder is never negative.
        long value = (randomSeed << 16) / 2147483647L;
        if (value < 0L) {
            value = -value;
        }

        return (int) (min + value % (max - min));
    }

    // language functions
    public static void loadLanguage(byte num) {
        // Two languages are available; any index outside 0 to 1 falls back to 0.
        languageCount = 2;
        String file = "";

        try {
            if (num < 0 || num >= languageCount) {
                num = 0;
            }

            // The resource name comes from the 1-based language number, e.g. num 0 gives
            // /l201.dat.
            file = new StringBuffer().append("/l20").append(num + 1).append(".dat").toString();

            InputStream fs = null;
            DataInputStream ds = null;

            // Cleared first so that a failed read leaves strings null. strings.length then throws
            // below, which skips the languageIndex update.
            strings = null;

            try {
                fs = new StringBuffer().getClass().getResourceAsStream(file);
                if (fs == null) {
                    throw new IOException();
                }

                ds = new DataInputStream(fs);
                // Format: a big-endian short count, then that many strings in the modified UTF-8
                // form that DataOutputStream.writeUTF produces.
                short n = ds.readShort();
                strings = new String[n];

                for (int i = 0; i < n; i++) {
                    strings[i] = ds.readUTF();
                }
            } catch (IOException e) {
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                for (int i = 0; i < 2; i++) {
                    try {
                        switch (i) {
                            case 0:
                                if (fs != null) {
                                    fs.close();
                                    fs = null;
                                }
                                break;
                            case 1:
                                if (ds != null) {
                                    ds.close();
                                    ds = null;
                                }
                        }
                    } catch (IOException e) {
                    }
                }
            }

            stringCount = strings.length;

            for (int i = 0; i < stringCount; i++) {
                // Normalizes each entry: the acute accent becomes an apostrophe, and both
                // two-character escape sequences become real newlines, which drawWrappedText
                // treats as hard breaks.
                strings[i] = replaceAll(strings[i], "´", "'");
                strings[i] = replaceAll(strings[i], "\\n", "\n");
                strings[i] = replaceAll(strings[i], "\\£", "\n");
            }

            // Reached only when the table loaded, so a failed load keeps the previous index.
            languageIndex = num;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replaces every non-overlapping occurrence from left to right and returns source itself when
     * pattern is absent. Example: replacing "\\n" in "a\\nb" builds "a" plus a newline, then
     * appends the tail "b".
     */
    private static String replaceAll(String source, String pattern, String replacement) {
        if (source.indexOf(pattern, 0) < 0) {
            return source;
        } else {
            int aIndex = 0;
            int lastIndex = 0;
            String result;

            for (result = new String(); (aIndex = source.indexOf(pattern, lastIndex)) >= 0; lastIndex = aIndex + pattern.length()) {
                result = result
                        .concat(source.substring(lastIndex, aIndex))
                        .concat(replacement);
            }

            return result
                    .concat(source.substring(lastIndex));
        }
    }

    /**
     * Indices at or past the loaded count return null, which drawText renders as NULL.
     */
    public static final String getString(int str) {
        return str < stringCount ? strings[str] : null;
    }

    // drawing functions
    private static int[] imageCounts = new int[] { 1, 1, 1, 1 };
    /**
     * Starts at 15; initFont replaces it with the height of A minus one.
     */
    public static int fontHeight = 15;
    public static int offsetY = 0;
    private static int fontIndex = 0;
    /**
     * Holds the wrapped lines of the last text passed to drawWrappedText, at most 150 of them;
     * lastText and boxWidth decide whether this cache is rebuilt.
     */
    private static String[] wrapLines = new String[150];
    private static StringBuffer lineBuffer = new StringBuffer();
    private static StringBuffer wordBuffer = new StringBuffer();
    private static int lineCount;
    private static int wrapOffset;
    private static String lastText;
    private static int boxHeight;
    private static int boxWidth;
    private static int cachedLine = -1;
    private static int cachedCount = -1;
    private static boolean wrapDirty = false;
    private static int fontBankIndex = 0;
    private static int pendingBank = 0;
    private static int[] glyphCount;
    private static short[][] glyphX;
    private static short[][] glyphY;
    private static byte[][] glyphAdvance;
    private static byte[][] glyphHeight;
    private static Image[][] fontImages;
    public static String lastTitle;

    /**
     * Line spacing is set one pixel below the height of A, and wrapped lines are stepped by that
     * value.
     */
    public static void initFont(int index) {
        // only the first font bank is used
        fontBankIndex = 0;
        fontHeight = glyphHeight[fontBankIndex]['A'];
        fontHeight -= 1;
        lineHeight = fontHeight;

    }

    /**
     * Sums glyph advances with no kerning; characters missing from the font add 0. Example: with
     * advances of 10 for A and 8 for B, "AB" measures 18. drawText calls this on text it has
     * already uppercased.
     */
    public static final int measureText(String text) {
        byte[] widths = glyphAdvance[fontBankIndex];
        int totalWidth = 0;
        int index = text.length();

        while (index-- > 0) {
            totalWidth += widths[text.charAt(index)];
        }

        return totalWidth;
    }

    /**
     * The clip is reset to the whole screen before filling, so an earlier text clip does not limit
     * the clear.
     */
    public static final void clearScreen(int color) {
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Wraps text to width and draws the lines visible in a box of the given height, scrolled down
     * by offset pixels. Returns true once offset has scrolled past the last line. The wrap is
     * cached by string identity and width, so passing the same String object each frame skips
     * rewrapping.
     */
    public static final boolean drawWrappedText(String text, int x, int y, int width, int height, int offset, int anchor) {
        if (text == null) {
            return false;
        }

        int wrapWidth = width;
        String textToWrap = text;
        boolean cutOff = false;

        // This is an identity comparison, so an equal but distinct String instance still rebuilds
        // the cache.
        if (lastText != textToWrap || wrapWidth != boxWidth) {
            for (int i = 0; i < wrapLines.length; i++) {
                wrapLines[i] = null;
            }

            lineBuffer.delete(0, lineBuffer.length());
            wordBuffer.delete(0, wordBuffer.length());
            lineCount = 0;
            wrapOffset = 0;
            lastText = null;
            cachedLine = -1;
            cachedCount = -1;

            int i = 0;
            int lineWidth = 0;

            while (i < textToWrap.length()) {
                char currentChar = textToWrap.charAt(i);

                // Width builds up per character; a newline, or a character that would overflow the
                // width, ends the current line.
                lineWidth += glyphAdvance[fontBankIndex][currentChar];

                if (lineWidth <= wrapWidth && currentChar != '\n') {
                    i++;
                    wordBuffer.append(currentChar);
                    continue;
                }

                // move the unfinished word back off this line, or break a word wider than the line at its edge
                if (currentChar != ' ' && currentChar != '\n') {
                    // With no space yet, the line holds a single word, so it breaks at the
                    // overflowing character. The character is stepped back over here and re-read
                    // as the start of the next line. Otherwise the loop walks back to the last
                    // space. Example: "ab cd" overflowing at 'd' drops "c" and the space, keeps
                    // "ab", and restarts at 'c'.
                    if (wordBuffer.toString().indexOf(' ') < 0) {
                        i--;
                    } else {
                        for (; textToWrap.charAt(i) != ' ' && i > 0; i--) {
                            wordBuffer.deleteCharAt(wordBuffer.length() - 1);
                        }
                    }
                }

                // When the break falls on a space or newline, this step consumes that character as
                // the break itself.
                i++;
                lineWidth = 0;
                wrapLines[lineCount] = wordBuffer.toString();
                lineCount++;
                wordBuffer.delete(0, wordBuffer.length());
            }

            // The text after the last break becomes the final line; it is empty when the text ends
            // in a newline.
            wrapLines[lineCount] = wordBuffer.toString();
            lineCount++;
            wordBuffer.delete(0, wordBuffer.length());
            lastText = textToWrap;
        }

        boxHeight = height;
        boxWidth = width;

        int linesPerScreen = boxHeight / lineHeight;
        int startLine = offset >= 0 ? offset / lineHeight : 0;
        int endLine = startLine + linesPerScreen + (offset != 0 ? 2 : 0);

        if (endLine > lineCount) {
            endLine = lineCount;
        }

        // Anchor bits, as used here and in drawText: 1 centers horizontally, 2 right-aligns, 4
        // keeps an existing clip, 8 bottom-aligns, 16 centers vertically.
        if (anchor > 0) {
            if ((anchor & 1) != 0) {
                // x moves to the box's center or right edge, and drawText then aligns each line on
                // that point.
                x += width >> 1;
            } else if ((anchor & 2) != 0) {
                x += width;
            }

            if ((anchor & 16) != 0) {
                int shownLines = endLine - startLine;
                if (shownLines != linesPerScreen) {
                    // Centers a short block vertically. Example: with boxHeight 100, 7 lines per
                    // screen and 3 shown, y moves down by (100 - 300/7) >> 1 = 29.
                    y += (boxHeight - ((boxHeight * shownLines) / linesPerScreen)) >> 1;
                }

                // Clears bit 16 so that drawText does not also shift each line up by half a glyph
                // height.
                anchor &= -17;
            }

            if ((anchor & 4) != 0) {
                // Clips to the box's vertical band; drawText with bit 4 intersects each glyph with
                // this clip and then restores it.
                GameCanvas.graphics.setClip(0, y, screenWidth, boxHeight);
            }
        }

        for (int i = startLine; i < endLine; i++) {
            // Each line sits at a fixed multiple of lineHeight below y, shifted up by offset
            // pixels.
            drawText(wrapLines[i], x, y + i * lineHeight - offset, anchor);
        }

        wrapDirty = false;
        // True when the total wrapped height is less than offset, meaning every line has scrolled
        // out.
        cutOff = lineHeight * lineCount < offset;

        return cutOff;
    }

    /**
     * Draws one line of uppercased bitmap glyphs and returns the x after the run. That is the
     * right edge when drawing forward, or the left edge of the first glyph when right-aligned.
     * Null text draws as NULL; empty text draws nothing and returns -1.
     */
    public static final int drawText(String text, int x, int y, int anchor) {
        if (text == null) {
            text = "NULL";
        }

        text = text.toUpperCase();
        int index = 0;
        if (text.length() == 0) {
            return -1;
        }

        // All glyphs come from one image per bank. Each glyph is cut out by clipping to its cell
        // and drawing the whole image shifted by the glyph's position.
        Image image = fontImages[fontBankIndex][0];
        boolean forward = true;
        boolean useSetClip = true;
        char c = text.charAt(index);
        int length = text.length();

        if (anchor > 0) {
            // Bit 4 keeps the caller's clip: each glyph intersects it and then restores it,
            // instead of replacing it.
            if ((anchor & 4) != 0) {
                useSetClip = false;
            }

            if ((anchor & 1) != 0) {
                x -= measureText(text) >> 1;
            } else if ((anchor & 2) != 0) {
                // Right alignment draws from the last character backward, stepping x left by each
                // advance before drawing that glyph.
                forward = false;
                index = length - 1;
                c = text.charAt(index);
                x -= glyphAdvance[fontBankIndex][c];
            }

            // With bit 8, y is the bottom of the line; with bit 16, it is the middle.
            if ((anchor & 8) != 0) {
                y -= fontHeight;
            } else if ((anchor & 16) != 0) {
                y -= fontHeight >> 1;
            }
        }

        while (true) {
            c = text.charAt(index);
            int advance = glyphAdvance[fontBankIndex][c];

            if (useSetClip) {
                // setClip replaces any earlier clip, and it is left set to the last glyph's cell
                // afterwards.
                GameCanvas.graphics.setClip(x, y, advance, glyphHeight[fontBankIndex][c]);
                GameCanvas.graphics.drawImage(image, x - glyphX[fontBankIndex][c], y - glyphY[fontBankIndex][c], 0);
            } else {
                int clipX = GameCanvas.graphics.getClipX();
                int clipY = GameCanvas.graphics.getClipY();
                int clipW = GameCanvas.graphics.getClipWidth();
                int clipH = GameCanvas.graphics.getClipHeight();

                GameCanvas.graphics.clipRect(x, y, advance, glyphHeight[fontBankIndex][c]);
                GameCanvas.graphics.drawImage(image, x - glyphX[fontBankIndex][c], y - glyphY[fontBankIndex][c], 0);
                GameCanvas.graphics.setClip(clipX, clipY, clipW, clipH);
            }

            if (forward) {
                x += advance;

                if (++index >= length) {
                    break;
                }
            } else {
                if (--index < 0) {
                    break;
                }
                c = text.charAt(index);
                x -= glyphAdvance[fontBankIndex][c];
            }
        }

        return x;
    }

    public static final Image getImage(String path) {
        return loadImage(path);
    }

    /**
     * Returns null when the image cannot be read, after printing the stack trace.
     */
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Time the current sound started; -1 lets the first sound pass the delay check.
     */
    private static long soundStartTime = -1L;

    /**
     * Sound id queued by playSound and taken by updateSound; -1 when nothing is queued.
     */
    private static int pendingSound = -1;
    private static int playingSound = -1;
    private static boolean pendingLoop = false;
    /**
     * Only queues the request; nothing plays until updateSound runs, and a newer request before
     * then replaces the queued one. Requests made while sound is off are dropped.
     */
    public static void playSound(int soundId, boolean loop) {
        if (!soundOn) {
            return;
        }

        pendingSound = soundId;
        pendingLoop = loop;
    }

    private static boolean musicLooping = false;

    public static void stopSound() {
        // Resetting playingSound lifts the 5 second hold that id 0 places on later sounds.
        playingSound = -1;

        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /**
     * Plays the queued sound when allowed. After any sound other than id 0, the next one may start
     * at once; after id 0, the next waits until 5000 ms after that sound started. The queue is
     * cleared only when a player actually started.
     */
    public static void updateSound() {
        if (pendingSound < 0) {
            return;
        }

        int sound = pendingSound;
        boolean loop = pendingLoop;
        int delay = 5000;
        boolean ready = false;

        // solo permitir sonidos por el numero de milisegundos de la variable delay
        if (playingSound != 0 || (System.currentTimeMillis() - soundStartTime) >= delay) {
            if (soundOn) {
                playingSound = -1;

                final int SOUND_LOGO = 0;
                final int SOUND_INGJEU = 1;
                final int SOUND_ING1 = 2;
                final int SOUND_ING2 = 3;
                final int SOUND_MENU = 4;
                final int SOUND_ING4 = 5;
                final int SOUND_WINL = 6;
                final int SOUND_TRNS = 7;
                final int SOUND_LOSE = 8;

                String midiFile = null;

                // Ids 0 to 8 each select a MIDI resource name; any other id falls to the default
                // name, and the bounds check below keeps it from playing.
                switch (sound) {
                    case SOUND_LOGO:
                        midiFile = "LOGO";
                        break;
                    case SOUND_INGJEU:
                        midiFile = "theme";
                        break;
                    case SOUND_ING1:
                        midiFile = "ING1";
                        break;
                    case SOUND_ING2:
                        midiFile = "ING2";
                        break;
                    case SOUND_ING4:
                        midiFile = "ING4";
                        break;
                    case SOUND_MENU:
                        midiFile = "MENU";
                        break;
                    case SOUND_WINL:
                        midiFile = "WINL";
                        break;
                    case SOUND_TRNS:
                        midiFile = "TRNS";
                        break;
                    case SOUND_LOSE:
                        midiFile = "LOSE";
                        break;
                    default:
                        midiFile = "UNKNOWN SOUND";
                        break;
                }

                // A single player is reused: it is created on first use, and otherwise its
                // previous track is closed before the new one loads.
                if (musicPlayer == null) {
                    musicPlayer = new MusicPlayer();
                } else {
                    musicPlayer.release();
                }
                musicPlayer.load(midiFile);
            }

            // The start time is stamped whenever the delay check passes, even if nothing ends up
            // playing.
            soundStartTime = System.currentTimeMillis();

            if (sound >= 0 && sound < 9 && soundOn && musicPlayer != null) {
                musicPlayer.play(loop);
                playingSound = sound;
                ready = true;
            }
        }

        if (ready) {
            pendingSound = -1;
        }
    }

    /**
     * Stops and frees the player so that the next updateSound creates a fresh one; always returns
     * 0.
     */
    public static int releaseSound() {
        int result = 0;

        if (musicPlayer == null) {
            return result;
        }

        if (musicPlayer != null) {
            musicPlayer.stop();
        }
        musicPlayer.release();
        musicPlayer = null;

        return result;
    }

    private static MusicPlayer musicPlayer;

    // functions saved data

    private static void loadSaveData() {
        // Record layout, shared with saveData: sound flag; five ints (bestDistance, gems,
        // enemiesPassed, hits, gemsCollected); four power-up flags; fifteen achievement flags row
        // by row; then the language byte. A missing record leaves every default.
        byte[] data = readRecord(0);
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            // A short or damaged record stops reading at the failing field. Fields read before it
            // keep their loaded values, and the rest keep their defaults.
            try {

                soundOn = dataInputStream.readBoolean();

                bestDistance = dataInputStream.readInt();
                gems = dataInputStream.readInt();
                enemiesPassed = dataInputStream.readInt();
                hits = dataInputStream.readInt();
                gemsCollected = dataInputStream.readInt();

                for (int i = 0; i < pendingPowerUps.length; i++) {
                    pendingPowerUps[i] = dataInputStream.readBoolean();
                }

                for (int i = 0; i < achievements.length; i++) {
                    for (int j = 0; j < achievements[i].length; j++) {
                        achievements[i][j] = dataInputStream.readBoolean();
                    }
                }

                int counter = 0; // to count a row of achievements that are true
                // mark the last achievement of a row once all four of the others are set
                for (int i = 0; i < achievements.length; i++) {

                    for (int j = 0; j < achievements[i].length - 1; j++) {
                        if (achievements[i][j] == true)
                            counter++;
                        if (counter == 4) {
                            achievements[i][achievements[i].length - 1] = true;
                            // Later rows overwrite this, so it ends as one more than the index of
                            // the highest completed row.
                            completedRows = i + 1;
                        }

                    }
                    counter = 0; // reset the counter for each row
                }

                // Read last; initialize later passes it to loadLanguage.
                languageIndex = dataInputStream.readByte();

            } catch (Exception e) {

            }

        }
    }

    /**
     * Reads record id 1 from the gamerec store, creating the store if absent. Returns null when
     * the store is empty or any step fails.
     */
    private static byte[] readRecord(int saveSlot) {
        RecordStore recordStore = null;
        byte[] data = null;
        String storeName = "gamerec";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1 in a new store, so the first record added by writeRecord gets
            // id 1.
            if (recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
            }
        } catch (Exception ex) {
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return data;
    }

    /**
     * Overwrites record 1 when the store already holds a record; otherwise adds one if space
     * allows. Returns whether the data was stored, and swallows all failures.
     */
    private static boolean writeRecord(int saveSlot, byte[] data) {
        RecordStore recordStore = null;
        boolean writeSuccess = false;
        String storeName = "gamerec";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);

            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, data, 0, data.length);
                writeSuccess = true;
            }

            if (!writeSuccess && recordStore.getSizeAvailable() >= data.length) {
                recordStore.addRecord(data, 0, data.length);
                writeSuccess = true;
            }
        } catch (Exception ex) {
        }

        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception ex) {
            }
        }

        return writeSuccess;
    }

    /**
     * Clears gems, best distance, power-ups, achievements and completedRows, then saves at once.
     * enemiesPassed, hits, gemsCollected, the sound flag and the language keep their values.
     */
    public static final void resetSave() {

        gems = 0;
        bestDistance = 0;

        for (int i = 0; i < pendingPowerUps.length; i++)
            pendingPowerUps[i] = false;

        for (int i = 0; i < achievements.length; i++) {
            for (int j = 0; j < achievements[i].length; j++) {
                achievements[i][j] = false;
            }
        }

        completedRows = 0;

        saveData();

    }

    /**
     * Writes the fields in exactly the order loadSaveData reads them, so adding or moving a field
     * means changing both methods together.
     */
    public static final void saveData() {
        byte[] data = null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(soundOn);
            dataOutputStream.writeInt(bestDistance);
            dataOutputStream.writeInt(gems);
            dataOutputStream.writeInt(enemiesPassed);
            dataOutputStream.writeInt(hits);
            dataOutputStream.writeInt(gemsCollected);

            for (int i = 0; i < pendingPowerUps.length; i++) {
                dataOutputStream.writeBoolean(pendingPowerUps[i]); // save completed levels
            }

            for (int i = 0; i < achievements.length; i++) {
                for (int j = 0; j < achievements[i].length; j++) {
                    dataOutputStream.writeBoolean(achievements[i][j]);
                }
            }

            dataOutputStream.writeByte(languageIndex);

            data = byteArrayOutputStream.toByteArray();

            dataOutputStream.close();
        } catch (Exception e) {

        }
        writeRecord(0, data);
    }

    public static int animationTime = 0;
    private static boolean flashToggle = false;
    /**
     * consumeLeftSoftKey(64) toggles a latched fast mode, and holding key 4 or 32 also speeds
     * things up. Example: deltaTime 30 adds (30 << 10) / 12 = 2560 in fast mode, never less than
     * 10. Otherwise it adds (30 << 9) >> 5 = 480, which is deltaTime × 16.
     */
    public static final void advanceScroll(int deltaTime) {
        if (GameCanvas.consumeLeftSoftKey(64)) {
            flashToggle = !flashToggle;
        }

        if (flashToggle || GameCanvas.isKeyHeld(4) || GameCanvas.isKeyHeld(32)) {
            animationTime += Math.max((deltaTime << 10) / 12, 10);
        } else {
            animationTime += (deltaTime << 9) >> 5;
        }
    }

}
