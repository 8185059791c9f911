/*
 * Runs the game's timing, drawing and input on a MIDP Canvas, switching between menuScreen (a
 * MenuScreen) and the play screen (gameScreen, a GameScreen). Each frame is a single run()
 * call: it measures elapsed time, sleeps toward a 40 ms period, updates the play screen and sound,
 * and repaints. paint() then queues run() again through display.callSerially, so the loop lives in
 * this paint/run hand-off rather than in a thread loop. Keys become bit flags in the static
 * keyState, which screens poll through isKeyHeld and consumeLeftSoftKey.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static int STATE_INTRO = 0;
    private static int STATE_PLAY = 1;
    private static int STATE_TIMEOUT = 2;
    private static int STATE_MASK = 3;
    public static int STATE_RESTART = 4;
    private static int SUB_IDLE = 0;
    private static int SUB_WAIT = 1;
    private static int SUB_MENU = 2;
    public static Graphics graphics;
    private MainMIDlet midlet;
    public Display display;
    private GameScreen gameScreen;
    private MenuScreen menuScreen;
    private long stateStart;
    private long lastFrameTime;
    /**
     * Milliseconds between the last two run() steps; passed to the play screen's update and to the
     * menu screen's paint.
     */
    private static int frameDelta = 1;
    private boolean paused;
    private boolean stopRequested;
    /**
     * Set by run() after each step and cleared by paint() or setState once state logic has run, so
     * state advances at most once per step.
     */
    private boolean frameReady;
    /**
     * Counts paints spent in STATE_RESTART; painting in any other state resets it to 0.
     */
    private int stepCount;
    private Image logoImage;
    private int state;
    private static int score;
    private Thread gameThread;
    private static String logoName;
    public static int keyState;

    static {
        score = 0;
        logoName = "LOGO";
    }

    /**
     * Only sets a flag; run() checks it first and, when not paused, then neither updates nor
     * repaints, which ends the paint/run cycle.
     */
    public final void requestStop() {
        this.stopRequested = true;
    }

    public GameCanvas(MainMIDlet midlet) {
        super();
        this.stepCount = 0;
        this.state = STATE_INTRO;
        this.gameThread = null;
        setFullScreenMode(true);
        this.midlet = midlet;
        try {
            if (this.midlet.getAppProperty("MIDlet-Version") != null) {
                this.midlet.getAppProperty("MIDlet-Version");
            }
        } catch (Exception exception) {
        }
        try {
            // A value that does not parse falls into the catch and sets languageIndex to -1; a
            // missing property leaves languageIndex unchanged.
            if (this.midlet.getAppProperty("default-lang") != null) {
                GameState.languageIndex = (byte) Integer.parseInt(this.midlet.getAppProperty("default-lang"));
            }
        } catch (Exception exception) {
            GameState.languageIndex = -1;
        }
        try {
            // Failures are only logged, so construction goes on even if GameState did not
            // initialize.
            GameState.initialize(this);
        } catch (Exception exception) {
            exception.printStackTrace();
            System.out.println("Error on GameState.initialize()");
        }
        // Called directly so GameState sizes and centers are set before the two screens are
        // constructed.
        sizeChanged(getWidth(), getHeight());
        this.menuScreen = new MenuScreen(this);
        this.gameScreen = new GameScreen(this);
        score = 0;
    }

    /**
     * Releases sound and saves before asking the MIDlet to destroy itself; stopRequested keeps any
     * pending run() step from updating afterwards.
     */
    public final void exitApp() {
        GameState.releaseSound();
        GameState.saveData();
        this.stopRequested = true;
        this.midlet.destroyApp(false);
    }

    /**
     * Copies the canvas size into GameState and halves it for the centers, e.g. 240x320 gives
     * centerX 120 and centerY 160, which also become textCenterX and textCenterY.
     */
    protected final void sizeChanged(int width, int height) {
        GameState.screenWidth = width;
        GameState.lineWidth = width;
        GameState.screenHeight = height;
        GameState.rowHeight = height;
        GameState.centerX = GameState.screenWidth >> 1;
        GameState.centerY = GameState.screenHeight >> 1;
        GameState.textCenterX = GameState.centerX;
        GameState.textCenterY = GameState.centerY;
    }

    protected final void showNotify() {
        try {
            Thread.sleep(300L);
        } catch (Exception exception) {
        }
        if (this.paused) {
            return;
        }
        if (!this.paused) {
            // The first call starts a thread that performs one run() step; later calls only queue
            // a step on the display, and the paint/run cycle continues from there.
            if (this.gameThread == null) {
                this.gameThread = new Thread(this);
                this.gameThread.start();
            } else {
                this.display.callSerially(this);
            }
            GameState.playSound(1, true);
        }
        // Resetting lastFrameTime keeps the hidden time out of the next frameDelta; clearing
        // frameReady holds paint's state logic until that step completes.
        this.lastFrameTime = System.currentTimeMillis();
        this.frameReady = false;
        System.gc();
    }

    protected final void hideNotify() {
        // serviceRepaints forces the paused screen to be painted before the canvas goes away.
        if (!this.paused) {
            pauseGame();
            repaint();
            serviceRepaints();
        }
        GameState.stopSound();
        // Cleared so that no key still counts as held after returning.
        keyState = 0;
    }

    public final void pauseGame() {
        this.paused = true;
        if (this.gameScreen != null) {
            this.gameScreen.openMenu();
        }
        GameState.stopSound();
        // paused is set before this call, so the nested hideNotify skips its pause branch instead
        // of calling pauseGame again.
        hideNotify();
    }

    public final void run() {
        try {
            if (!this.stopRequested && !this.paused) {
                long timeNow = System.currentTimeMillis();
                // lastFrameTime was stamped before the previous sleep, so the delta covers that
                // sleep plus the update and paint since.
                this.frameDelta = (int) (timeNow - this.lastFrameTime);
                this.lastFrameTime = timeNow;
                try {
                    // Pads toward a 40 ms frame: a 25 ms delta sleeps 15 ms, and from 37 ms up
                    // only a 3 ms sleep remains.
                    if (this.frameDelta < 37) {
                        Thread.sleep(40 - this.frameDelta);
                    } else {
                        Thread.sleep(3L);
                    }
                } catch (InterruptedException interruptedexception) {
                }
                // Only STATE_PLAY updates here; the menus animate inside paint using frameDelta.
                if (this.state == STATE_PLAY) {
                    this.gameScreen.update(this.frameDelta);
                }
                GameState.updateSound();
                repaint();
                Thread.yield();
                this.frameReady = true;
                return;
            } else {
                // While paused, a repaint still comes through, and paint queues run() again, so
                // the cycle keeps turning without advancing state.
                if (this.paused) {
                    Thread.yield();
                    repaint();
                    this.frameReady = true;
                }
                return;
            }
        } catch (Exception exception1) {
            System.out.println("Exception in run!...");
            return;
        }
    }

    /**
     * Publishes g in the static graphics while painting and dispatches on state.
     */
    public final synchronized void paint(Graphics g) {
        graphics = g;
        if (g == null) {
            return;
        }
        try {
            // Queued before anything else, so every paint, paused or not, schedules one more run()
            // step.
            this.display.callSerially(this);
            // The paused screen clears and shows text 17; no state logic runs.
            if (this.paused) {
                GameState.clearScreen(0);
                GameState.drawWrappedText(GameState.getString(17), 0, GameState.textCenterY, GameState.lineWidth,
                        GameState.textCenterY, 0, 1);
                graphics = null;
                return;
            }
            if (this.frameReady) {
                // STATE_RESTART shows text 16 for two paints: the first raises stepCount from 0 to
                // 1, and the second sees 1 and switches to STATE_PLAY.
                if (this.state == STATE_RESTART) {
                    if (this.stepCount == 1) {
                        setState(STATE_PLAY);
                    }
                    this.stepCount++;
                    System.out.println(new StringBuffer().append("AZA state = ").append(this.state).toString());
                    drawFrame();
                    return;
                }
                this.stepCount = 0;
                // stateStart is assigned only in the logo branch below.
                if (this.state == STATE_TIMEOUT) {
                    if (System.currentTimeMillis() - this.stateStart > 1000L) {
                        setState(STATE_PLAY);
                    }
                } else if (this.state == STATE_PLAY) {
                    this.gameScreen.render(g);
                } else if (this.state == STATE_INTRO) {
                    this.menuScreen.paint(g, this.frameDelta);
                } else if ((this.state & STATE_MASK) != 0) {
                    if (this.state == STATE_INTRO) {
                        GameState.clearScreen(0);
                        if (this.logoImage == null) {
                            this.logoImage = GameState.getImage(logoName);
                            this.stateStart = System.currentTimeMillis();
                        }
                        g.drawImage(this.logoImage, GameState.centerX - (this.logoImage.getWidth() >> 1),
                                GameState.centerY - (this.logoImage.getHeight() >> 1), 0);
                        if (System.currentTimeMillis() - this.stateStart > 100L) {
                            this.logoImage = null;
                            setState(STATE_INTRO);
                            GameState.playSound(1, true);
                        }
                    } else if (this.state == SUB_WAIT) {
                        if (GameState.firstRun) {
                            if (isKeyHeld(32) || isKeyHeld(64)) {
                                GameState.loadLanguage((byte) 0);
                                GameState.saveData();
                                keyState = 0;
                                score = 0;
                                setState(SUB_MENU);
                            } else {
                                GameState.clearScreen(0);
                            }
                        }
                    } else if (this.state == SUB_MENU) {
                        if (isKeyHeld(32) || isKeyHeld(64)) {
                            keyState = 0;
                            GameState.firstRun = false;
                            drawFrame();
                            GameState.saveData();
                            setState(STATE_INTRO);
                        } else {
                            GameState.clearScreen(0);
                        }
                    }
                }
                this.frameReady = false;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("AZA 9 ").append(e).toString());
            e.printStackTrace();
        }
        graphics = null;
    }

    /**
     * Stamping lastFrameTime keeps time spent before the switch out of the first frameDelta.
     * STATE_PLAY frees the menus' images and resets the play screen; STATE_INTRO reloads them and
     * sets the menu screen's state to 12.
     */
    public final void setState(int newState) {
        this.lastFrameTime = System.currentTimeMillis();
        if (newState == STATE_PLAY) {
            this.menuScreen.releaseImages();
            this.gameScreen.reset();
        } else if (newState == STATE_INTRO) {
            this.menuScreen.loadImages();
            this.menuScreen.setState(12);
        }
        this.state = newState;
        this.frameReady = false;
    }

    private static void drawFrame() {
        GameState.clearScreen(0);
        GameState.drawWrappedText(GameState.getString(16), 0, GameState.textCenterY, GameState.lineWidth,
                GameState.textCenterY, 0, 1);
    }

    /**
     * A tap while paused only resumes. Otherwise taps go to the menus outside STATE_PLAY and to
     * the play screen in it.
     */
    public final void pointerPressed(int x, int y) {
        if (this.paused) {
            this.paused = false;
            showNotify();
            return;
        }
        if (this.state != STATE_PLAY) {
            this.menuScreen.pointerPressed(x, y);
            return;
        }
        this.gameScreen.handlePointer(x, y);
    }

    public final void pointerDragged(int x, int y) {
        if (this.state != STATE_PLAY) {
            this.menuScreen.pointerDragged(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (this.state != STATE_PLAY) {
            this.menuScreen.pointerReleased();
            return;
        }
        this.gameScreen.releaseTouch();
    }

    /**
     * Any nonzero key while paused resumes play and is consumed without being mapped.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode != 0 && this.paused) {
            this.paused = false;
            showNotify();
            return;
        }
        if (this.paused) {
            return;
        }
        // Map the key code to a bit flag; '*' and '#' are ignored
        int key = 0;
        if (keyCode != KEY_STAR && keyCode != KEY_POUND) {
            switch (keyCode) {
                case KEY_POUND:
                    key = KEY_POUND;
                    break;
                case KEY_STAR:
                    key = KEY_STAR;
                    break;
                // Digits 2, 4, 6 and 8 share the bits of the direction game actions below, and 5
                // shares FIRE's bit 32.
                case KEY_NUM0:
                    key = 256;
                    break;
                case KEY_NUM1:
                    key = 512;
                    break;
                case KEY_NUM2:
                    key = 2;
                    break;
                case KEY_NUM3:
                    key = 2048;
                    break;
                case KEY_NUM4:
                    key = 16;
                    break;
                case KEY_NUM5:
                    key = 32;
                    break;
                case KEY_NUM6:
                    key = 8;
                    break;
                case KEY_NUM7:
                    key = 32768;
                    break;
                case KEY_NUM8:
                    key = 4;
                    break;
                case KEY_NUM9:
                    key = 131072;
                    break;
                default:
                    break;
            }
            // Game actions are tried only when no digit matched: UP gives 2, LEFT 16, RIGHT 8,
            // DOWN 4. getGameAction throws IllegalArgumentException for invalid codes, hence the
            // catch.
            if (key == 0) {
                try {
                    switch (getGameAction(keyCode)) {
                        case UP:
                            key = 2;
                            break;
                        case LEFT:
                            key = 16;
                            break;
                        case RIGHT:
                            key = 8;
                            break;
                        case DOWN:
                            key = 4;
                            break;
                        default:
                            break;
                    }
                } catch (Throwable th) {
                }
            }
            // Codes -6 and 64 map to bit 64; codes -7, -11 and 128 map to bit 128.
            if (key == 0) {
                switch (keyCode) {
                    case -11:
                    case -7:
                    case 128:
                        key = 128;
                        break;
                    case -6:
                    case 64:
                        key = 64;
                        break;
                    default:
                        break;
                }
            }
            try {
                // FIRE is checked after the soft keys, so a code that matches both becomes a soft
                // key.
                if (key == 0 && getGameAction(keyCode) == FIRE) {
                    key = 32;
                }
            } catch (Throwable th2) {
            }
            // Bits 64 and 128 replace the whole mask and drop held directions; other bits are
            // added, e.g. holding 4 (16) and pressing 6 (8) gives 24.
            if (key == 64 || key == 128) {
                keyState = key;
            } else {
                keyState = key | keyState;
            }
            // Outside STATE_INTRO and STATE_PLAY, only keyState changes.
            if (this.state == STATE_INTRO) {
                this.menuScreen.onKeyPressed(key);
                return;
            }
            if (this.state == STATE_PLAY) {
                this.gameScreen.handleKey(key, keyCode);
            }
            return;
        }
    }

    /**
     * Uses keyPressed's mapping, but with FIRE in the game-action fallback and no soft keys.
     * Releasing a soft key yields key 0, so ~0 clears nothing and bit 64 or 128 stays set until
     * replaced or consumed.
     */
    protected final void keyReleased(int keyCode) {
        if (this.paused) {
            return;
        }
        int key = 0;
        if (keyCode != KEY_STAR && keyCode != KEY_POUND) {
            switch (keyCode) {
                case KEY_POUND:
                    key = KEY_POUND;
                    break;
                case KEY_STAR:
                    key = KEY_STAR;
                    break;
                case KEY_NUM0:
                    key = 256;
                    break;
                case KEY_NUM1:
                    key = 512;
                    break;
                case KEY_NUM2:
                    key = 2;
                    break;
                case KEY_NUM3:
                    key = 2048;
                    break;
                case KEY_NUM4:
                    key = 16;
                    break;
                case KEY_NUM5:
                    key = 32;
                    break;
                case KEY_NUM6:
                    key = 8;
                    break;
                case KEY_NUM7:
                    key = 32768;
                    break;
                case KEY_NUM8:
                    key = 4;
                    break;
                case KEY_NUM9:
                    key = 131072;
                    break;
                default:
                    try {
                        switch (getGameAction(keyCode)) {
                            case UP:
                                key = 2;
                                break;
                            case LEFT:
                                key = 16;
                                break;
                            case RIGHT:
                                key = 8;
                                break;
                            case DOWN:
                                key = 4;
                                break;
                            case FIRE:
                                key = 32;
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable th) {
                    }
                    break;
            }
            keyState &= ~key;
            // Releases go to the play screen in STATE_PLAY, or to the menu screen in STATE_INTRO.
            if (this.state == STATE_PLAY) {
                this.gameScreen.handleKeyRelease(key, keyCode);
                return;
            }
            if (this.state == STATE_INTRO) {
                this.menuScreen.onKeyReleased(key);
            }
            return;
        }
    }

    /**
     * True if any bit of key is held, so a combined mask such as 2|4 matches either.
     */
    public static final boolean isKeyHeld(int key) {
        return (keyState & key) != 0;
    }

    /**
     * Reads and clears bit 64, so one soft-key press is reported once even when polled every
     * frame.
     */
    public static final boolean consumeLeftSoftKey(int key) {
        boolean held = (keyState & 64) != 0;
        keyState &= ~64;
        return held;
    }
}
