/*
 * Gem formations for GameScreen: each pattern is a flat run of rows of 9 cells (1 a gem, 0 empty);
 * GameScreen copies one into destinationGrid and draws it from tile row `row` down.
 */
package src;

public final class SpawnGrid {
    int[][] patterns = new int[][] {
            { 1, 1, 1, 1, 1, 1, 1, 1, 1 },
            { 1, 1, 1, 1, 1, 1, 1, 1, 1,
              1, 1, 1, 1, 1, 1, 1, 1, 1 },
            { 0, 0, 0, 0, 1, 0, 0, 0, 0,
              0, 0, 0, 1, 0, 1, 0, 0, 0,
              0, 0, 1, 0, 0, 0, 1, 0, 0,
              0, 1, 0, 0, 0, 0, 0, 1, 0 },
            { 1, 0, 1, 0, 1, 0, 1, 0, 1,
              0, 1, 0, 1, 0, 1, 0, 1, 0 },
            { 0, 1, 1, 1, 1, 1, 1, 1, 0,
              1, 0, 0, 0, 0, 0, 0, 0, 1,
              0, 1, 1, 1, 1, 1, 1, 1, 0 } };
    int[] destinationGrid;
    int row;
}
