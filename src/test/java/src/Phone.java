/*
 * Runs the built game jar in a headless MicroEmulator and gives tests a handle on it: key and
 * pointer events go to the game's DisplayAccess, and state is read or written by reflection on the
 * canvas and on static fields of game classes. start() must come first, since the canvas it finds
 * serves both as the root for at() paths and as the class loader for type(). Waits poll every 20
 * ms up to 10 s, and each helper that changes the screen waits for the expected menu state before
 * returning.
 */
package src;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the built MIDlet jar in MicroEmulator, sends it keys and taps, and reads its state. */
final class Phone {
    /**
     * Negative codes for the soft keys, arrows and fire; digit and '*' keys are sent as their char
     * values.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    final Object canvas;
    /** The game's display, kept so that a key released after the MIDlet's end still has one. */
    private final DisplayAccess display;

    private Phone(Object canvas) {
        this.canvas = canvas;
        this.display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Phone start() {
        // A resizable 360×640 device with an in-memory record store, so no save survives from one
        // test to the next.
        Headless.main(new String[] { "--resizableDevice", "360", "640", "--rms", "memory", "--appclasspath",
                "target/game.jar", "src.MainMIDlet" });
        final Object[] found = new Object[1];
        waitFor("the game canvas", new Check() {
            public boolean ok() {
                MIDletAccess access = MIDletBridge.getMIDletAccess();
                Displayable d = access == null || access.getDisplayAccess() == null ? null
                        : access.getDisplayAccess().getCurrent();
                found[0] = d;
                // Compared by class name, as type() likewise reaches game classes through the
                // canvas's own class loader.
                return d != null && d.getClass().getName().equals("src.GameCanvas");
            }
        });
        return new Phone(found[0]);
    }

    /** Ends the MIDlet as the phone does, so that the next test starts a new one. */
    void stop() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        try {
            // Only a running MainMIDlet is destroyed; after the game has exited itself, there is
            // nothing to end.
            if (access != null && access.midlet.getClass().getName().equals("src.MainMIDlet")) {
                access.destroyApp(true);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The language choice (English or the second language), then sound on or off, to the main menu. */
    Phone toMainMenu(boolean secondLanguage, boolean soundOn) throws Exception {
        // Down selects the second entry at both questions; fire alone keeps the first.
        waitMenu(0);
        if (secondLanguage) {
            key(DOWN);
        }
        key(FIRE);
        waitMenu(3);
        if (!soundOn) {
            key(DOWN);
        }
        key(FIRE);
        waitMenu(4);
        return this;
    }

    /** Start, then Play, until the run is on. */
    void startRun() throws Exception {
        choose(15);
        waitMenu(10);
        choose(10);
        waitFor("the run", new Check() {
            public boolean ok() throws Exception {
                return (Integer) at("state") == 1;
            }
        });
    }

    int menu() throws Exception {
        return (Integer) at("menuScreen.state");
    }

    void waitMenu(final int state) {
        waitFor("menu state " + state, new Check() {
            public boolean ok() throws Exception {
                return menu() == state;
            }
        });
    }

    /** Moves the menu's selection down to the item showing text id, then presses fire. */
    void choose(int id) throws Exception {
        int[] items = (int[]) at("menuScreen.items");
        int index = 0;
        // An id that is not among the items runs past the array's end and throws
        // ArrayIndexOutOfBoundsException.
        while (items[index] != id) {
            index++;
        }
        // Steps down one item at a time and waits for each move, so a fast loop cannot send extra
        // presses the menu has not yet seen.
        while ((Integer) at("menuScreen.selectedItem") != index) {
            final int before = (Integer) at("menuScreen.selectedItem");
            key(DOWN);
            waitFor("the selection to move", new Check() {
                public boolean ok() throws Exception {
                    return (Integer) at("menuScreen.selectedItem") != before;
                }
            });
        }
        key(FIRE);
    }

    String text(int id) throws Exception {
        return (String) call("GameState", "getString", id);
    }

    /** The save record as the game wrote it. */
    java.io.DataInputStream saved() throws Exception {
        return new java.io.DataInputStream(new java.io.ByteArrayInputStream((byte[]) call("GameState", "readRecord", 0)));
    }

    static Phone atMainMenu() throws Exception {
        return start().toMainMenu(false, false);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) {
        // The check runs once more after the deadline passes, before the AssertionError is thrown;
        // its exceptions surface as RuntimeException.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (check.ok()) {
                    return;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void press(int key) {
        display.keyPressed(key);
    }

    void release(int key) {
        display.keyReleased(key);
    }

    void key(int key) {
        // Held for 60 ms and followed by another 60 ms, so the game sees both the press and the
        // release.
        press(key);
        sleep(60);
        release(key);
        sleep(60);
    }

    void tap(int x, int y) {
        // The release comes straight after the press at the same point, with the pause only
        // afterwards.
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        sleep(60);
    }

    Class<?> type(String name) throws Exception {
        return Class.forName("src." + name, true, canvas.getClass().getClassLoader());
    }

    Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    void set(String className, String field, Object value) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        // The target object is null, so only static fields can be set this way.
        f.set(null, value);
    }

    static Object get(Class<?> c, Object obj, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(obj);
    }

    /** A field of the canvas, or of an object a chain of canvas fields leads to ("menuScreen.state"). */
    Object at(String path) throws Exception {
        Object o = canvas;
        // getDeclaredField on each object's runtime class, so a field inherited from a superclass
        // is not found.
        for (String name : path.split("\\.")) {
            o = get(o.getClass(), o, name);
        }
        return o;
    }

    Object call(String className, String method, Object... args) throws Exception {
        for (Method m : type(className).getDeclaredMethods()) {
            // The first declared method with this name and argument count is invoked statically;
            // boxed arguments are unboxed to the parameter types, such as (byte) 1 for a byte.
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
