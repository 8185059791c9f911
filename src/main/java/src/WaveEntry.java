/*
 * Holds one stage entry's type, column and length plus animation fields; image indices type*2 and
 * type*2+1 select its two frames.
 */
package src;

public final class WaveEntry
{
    int type;
    int column;
    int length;
    int lastFrame = -1;
    boolean visible = false;
    int[] imageIndices = new int[2];
    long elapsed = 0L;
    int state = 0;

    public WaveEntry( Assets assets, int type, int column, int length )
    {
        this.type = type;
        this.column = column;
        this.length = length;
        imageIndices[0] = type << 1;
        imageIndices[1] = (type << 1) + 1;
    }
}
