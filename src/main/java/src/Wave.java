/*
 * Moves one object: it starts at the right edge at mid-height and moves left each frame at a speed
 * scaled to frame time. It eases vertically toward a target by at most 4 pixels per call and
 * cycles two counters through -10 to 19. reset returns it to the start, clears calling and alarm,
 * and sets finished.
 */
package src;

public final class Wave
{
    int x;
    int y;
    int countdown;

    boolean calling = true;
    boolean alarm = true;
    boolean finished = false;

    static int delayTime = 2600;
    static int screenTime = 400;

    int part1_id = 0;
    int part2_id = 0;
    public Wave() {
        x = GameState.screenWidth;
        y = GameState.screenHeight / 2;
    }
    public final void reset() {
        x = GameState.screenWidth;
        y = GameState.screenHeight / 2;

        calling = false;
        alarm = false;
        finished = true;

        part1_id = -10;
        part2_id = 10;
    }
    public final void track(int targetY) {
        if (y < targetY) {
            y += Math.min(4, targetY - y);// cambiar velocidad
        } else {
            y -= Math.min(4, y - targetY);// cambiar velocidad
        }
    }
    public final void animate(int deltaTime) {
        // Example: deltaTime 50 gives 1000/50 = 20 and a step of 360/20 = 18 pixels; any deltaTime
        // above 1000 gives 360 pixels.
        int elapsed = Math.max(1, 1000 / deltaTime);
        int velocidad = 360 / elapsed;// cambiar velocidad
        x -= velocidad;

        part1_id++;
        part2_id++;

        if (part1_id >= 20) {
            part1_id = -10;
        }
        if (part2_id >= 20) {
            part2_id = -10;
        }
    }
}
