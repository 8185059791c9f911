package src;

public final class Wave
{
    int x;
    int y;
    int height;

    boolean active = true;
    boolean fading = true;
    boolean finished = false;

    static int maxDelay = 2600;
    static int limit = 400;

    int frameA = 0;
    int frameB = 0;
    public Wave() {
        x = GameState.screenWidth;
        y = GameState.screenHeight / 2;
    }
    public final void reset() {
        x = GameState.screenWidth;
        y = GameState.screenHeight / 2;

        active = false;
        fading = false;
        finished = true;

        frameA = -10;
        frameB = 10;
    }
    public final void approachTarget(int targetY) {
        if (y < targetY) {
            y += Math.min(4, targetY - y);// cambiar velocidad
        } else {
            y -= Math.min(4, y - targetY);// cambiar velocidad
        }
    }
    public final void update(int deltaTime) {
        int elapsed = 1000 / deltaTime;
        int velocidad = 360 / elapsed;// cambiar velocidad
        x -= velocidad;

        frameA++;
        frameB++;

        if (frameA >= 20) {
            frameA = -10;
        }
        if (frameB >= 20) {
            frameB = -10;
        }
    }
}
