/*
 * Builds nine fixed stage layouts of WaveEntry objects and stores them in order in the rows
 * Vector, so index 0 is stage1 and index 8 is stage9. Every entry is created from a type, a column
 * and a row, and WaveEntry turns its type into two image slots. The static loaders fetch
 * obstacle and bonus images through GameState.loadImage using numbered resource paths.
 * loadObstacleImages stores images at type*2 + frame, the same arithmetic WaveEntry uses, so an
 * entry's indices point into that array. The loaders do not touch instance state and can be called
 * without constructing Assets.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Assets {
    private static int KIND_NONE = 0;
    private static int KIND_LOW = 1;
    private static int KIND_MID = 2;
    private static int KIND_HIGH = 3;
    /**
     * Type codes passed to WaveEntry overlap: KIND_EMPTY equals KIND_NONE (0) and KIND_SMALL
     * equals KIND_MID (2), so entries built with either name are identical.
     */
    static int KIND_BIG = 4;
    static int KIND_EMPTY = 0;
    static int KIND_SMALL = 2;
    static int KIND_TRIPLE = 3;
    static int KIND_QUAD = 4;
    /**
     * loadObstacleImages allocates OBSTACLE_TYPES << 1 = 8 slots, two frames for each of types 0
     * to 3.
     */
    private static int OBSTACLE_TYPES = 4;
    /**
     * Number of bonus images loaded, one slot per index from 0 to 4.
     */
    static int BONUS_TYPES = 5;
    private WaveEntry[] stage1;
    private WaveEntry[] stage2;
    private WaveEntry[] stage3;
    private WaveEntry[] stage4;
    private WaveEntry[] stage5;
    private WaveEntry[] stage6;
    private WaveEntry[] stage7;
    private WaveEntry[] stage8;
    private WaveEntry[] stage9;
    /**
     * Raw Vector of WaveEntry[] elements; callers must cast each element back to WaveEntry[].
     */
    Vector rows;

    public Assets() {
        this.rows = new Vector<WaveEntry[]>();

        // Columns step by 5 from 1. Most stages have seven entries ending with KIND_BIG at column
        // 30, while stage3 has six and places KIND_BIG at column 26.
        this.stage1 = new WaveEntry[] { new WaveEntry(this, KIND_HIGH, 1, 7), new WaveEntry(this, KIND_MID, 6, 4),
                new WaveEntry(this, KIND_MID, 11, 2), new WaveEntry(this, KIND_HIGH, 16, 6),
                new WaveEntry(this, KIND_LOW, 21, 1), new WaveEntry(this, KIND_EMPTY, 26, 5),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage2 = new WaveEntry[] { new WaveEntry(this, KIND_EMPTY, 1, 1), new WaveEntry(this, KIND_EMPTY, 6, 0),
                new WaveEntry(this, KIND_EMPTY, 11, 4), new WaveEntry(this, KIND_EMPTY, 16, 2),
                new WaveEntry(this, KIND_HIGH, 21, 6), new WaveEntry(this, KIND_MID, 26, 2),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage3 = new WaveEntry[] { new WaveEntry(this, KIND_MID, 1, 2), new WaveEntry(this, KIND_MID, 6, 5),
                new WaveEntry(this, KIND_MID, 11, 5), new WaveEntry(this, KIND_MID, 16, 3),
                new WaveEntry(this, KIND_HIGH, 21, 6), new WaveEntry(this, KIND_BIG, 26, 3) };
        this.stage4 = new WaveEntry[] { new WaveEntry(this, KIND_LOW, 1, 1), new WaveEntry(this, KIND_LOW, 6, 4),
                new WaveEntry(this, KIND_LOW, 11, 1), new WaveEntry(this, KIND_HIGH, 16, 7),
                new WaveEntry(this, KIND_MID, 21, 2), new WaveEntry(this, KIND_MID, 26, 4),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage5 = new WaveEntry[] { new WaveEntry(this, KIND_HIGH, 1, 7), new WaveEntry(this, KIND_HIGH, 6, 6),
                new WaveEntry(this, KIND_LOW, 11, 1), new WaveEntry(this, KIND_MID, 16, 3),
                new WaveEntry(this, KIND_LOW, 21, 1), new WaveEntry(this, KIND_EMPTY, 26, 5),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage6 = new WaveEntry[] { new WaveEntry(this, KIND_EMPTY, 1, 1), new WaveEntry(this, KIND_LOW, 6, 4),
                new WaveEntry(this, KIND_EMPTY, 11, 1), new WaveEntry(this, KIND_MID, 16, 3),
                new WaveEntry(this, KIND_MID, 21, 2), new WaveEntry(this, KIND_HIGH, 26, 7),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage7 = new WaveEntry[] { new WaveEntry(this, KIND_EMPTY, 1, 1), new WaveEntry(this, KIND_EMPTY, 6, 4),
                new WaveEntry(this, KIND_LOW, 11, 4), new WaveEntry(this, KIND_EMPTY, 16, 4),
                new WaveEntry(this, KIND_MID, 21, 2), new WaveEntry(this, KIND_MID, 26, 4),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage8 = new WaveEntry[] { new WaveEntry(this, KIND_MID, 1, 1), new WaveEntry(this, KIND_LOW, 6, 4),
                new WaveEntry(this, KIND_HIGH, 11, 6), new WaveEntry(this, KIND_HIGH, 16, 7),
                new WaveEntry(this, KIND_EMPTY, 21, 2), new WaveEntry(this, KIND_MID, 26, 4),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        this.stage9 = new WaveEntry[] { new WaveEntry(this, KIND_MID, 1, 1), new WaveEntry(this, KIND_MID, 6, 4),
                new WaveEntry(this, KIND_HIGH, 11, 7), new WaveEntry(this, KIND_LOW, 16, 1),
                new WaveEntry(this, KIND_LOW, 21, 2), new WaveEntry(this, KIND_LOW, 26, 4),
                new WaveEntry(this, KIND_BIG, 30, 3) };
        // Insertion order fixes each stage's index in rows; reordering these calls reorders the
        // rows callers read.
        this.rows.addElement(this.stage1);
        this.rows.addElement(this.stage2);
        this.rows.addElement(this.stage3);
        this.rows.addElement(this.stage4);
        this.rows.addElement(this.stage5);
        this.rows.addElement(this.stage6);
        this.rows.addElement(this.stage7);
        this.rows.addElement(this.stage8);
        this.rows.addElement(this.stage9);
    }

    public static Image[] loadObstacleImages() {
        // Slot = type*2 + frame, filled type by type, so type 1 frame 1 lands at index 3, matching
        // WaveEntry's (type << 1) + 1.
        Image[] images = new Image[OBSTACLE_TYPES << 1];
        int index = 0;
        for (int type = 0; type < OBSTACLE_TYPES; type++) {
            for (int frame = 0; frame < 2; frame++) {
                // Builds paths such as /obs_2_1.png for type 2, frame 1.
                images[index] = GameState.loadImage(new StringBuffer().append("/obs_").append(type).append("_")
                        .append(frame).append(".png").toString());
                index++;
            }
        }
        return images;
    }

    public static Image[] loadBonusImages() {
        Image[] bonus_image = new Image[BONUS_TYPES];
        for (int idx = 0; idx < BONUS_TYPES; idx++) {
            // Paths run from /bonus_0.png to /bonus_4.png; each slot holds whatever
            // GameState.loadImage returns for it.
            bonus_image[idx] = GameState.loadImage(new StringBuffer().append("/bonus_").append(idx).append(".png")
                    .toString());
        }
        return bonus_image;
    }
}
