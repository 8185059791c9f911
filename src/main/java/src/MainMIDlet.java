/*
 * The MIDlet that the phone starts: it creates the GameCanvas once and hands it the Display.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.display = Display.getDisplay(this);
        }
        canvas.display.setCurrent(canvas);
    }

    protected void pauseApp() {
        canvas.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.requestStop();
        notifyDestroyed();
    }
}
