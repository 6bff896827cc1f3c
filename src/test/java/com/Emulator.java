package com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode, in this JVM, and drives it by key
 * codes. The game's classes live in the MIDlet's own class loader, so they are reached by name.
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static MIDlet midlet;
    /** "memory", or "file" under a fresh home folder, so that restart() finds the records again. */
    public static String rms = "memory";
    /** Each screen the game loop ran during start-up, with the time it came, in order. */
    public static final java.util.List<String> seen = new java.util.ArrayList<>();

    private Emulator() {
    }

    /** Starts the MIDlet once per JVM and waits until the main menu has slid in. */
    public static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
            launch();
        }
        return midlet;
    }

    /** Starts the MIDlet again, as a player does after quitting it. */
    public static MIDlet restart() throws Exception {
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null, 5000);
        seen.clear();
        launch();
        return midlet;
    }

    private static void launch() throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", rms, "--resizableDevice", "240", "320", "com.MainMIDlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != before, 10000);
        midlet = MIDletBridge.getCurrentMIDlet();
        {
            waitFor(() -> {
                if (seen.isEmpty() || !seen.get(seen.size() - 1).startsWith(screen() + "@")) {
                    seen.add(screen() + "@" + System.currentTimeMillis());
                }
                return screen().equals("MainMenuScreen") && ((Integer) get("MainMenuScreen", "state")) == 1;
            }, 20000);
        }
    }

    /** Picks an item of the main list: Start, Free challenge, Options, Help, About, Quit. */
    public static void choose(int item) throws Exception {
        Object menu = get("GameScreen", "screen");
        while ((Integer) get(menu, "mainIndex") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    public static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field when target is a class name, else a field of the object. */
    public static Object get(Object target, String name) throws Exception {
        return target instanceof String ? field(type((String) target), name).get(null) : field(target.getClass(), name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        if (target instanceof String) {
            field(type((String) target), name).set(null, value);
        } else {
            field(target.getClass(), name).set(target, value);
        }
    }

    /** Calls a method by name and argument count; a static one when target is a class name. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The simple class name of the screen the game loop runs now. */
    public static String screen() {
        try {
            Object s = get("GameScreen", "screen");
            return s == null ? "" : s.getClass().getSimpleName();
        } catch (Exception e) {
            return "";
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Quit from the main list: the MIDlet ends on the key press itself. */
    public static void quitApp() throws Exception {
        while ((Integer) get(get("GameScreen", "screen"), "mainIndex") != 5) {
            press(DOWN);
        }
        display().keyPressed(FIRE);
    }

    /** Presses and releases each key, a few frames apart. */
    public static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            Thread.sleep(120);
            display().keyReleased(key);
            Thread.sleep(150);
        }
    }

    /** Holds a key down for the given time, as a player walking does. */
    public static void hold(int key, long ms) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(ms);
        display().keyReleased(key);
        Thread.sleep(150);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static boolean waitFor(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // not ready yet
            }
            Thread.sleep(50);
        }
        return c.holds();
    }
}
