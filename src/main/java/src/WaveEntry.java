/*
 * Holds one stage entry's type, column and row plus animation fields; image indices type*2 and
 * type*2+1 select its two frames.
 */
package src;

public final class WaveEntry
{
    int kind;
    int startColumn;
    int row;
    int variant = -1;
    boolean done = false;
    int[] frames = new int[2];
    long counterWalk = 0L;
    int frameIndex = 0;

    public WaveEntry( Assets assets, int type, int column, int row )
    {
        this.kind = type;
        this.startColumn = column;
        this.row = row;
        frames[0] = type << 1;
        frames[1] = (type << 1) + 1;
    }
}
