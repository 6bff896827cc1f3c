package com;

import static com.Emulator.*;

import java.util.Vector;

/** Reaches the level screen (BoxScreen) of the running game and plays it with keys. */
public final class Level {
    private Level() {
    }

    public static Object stage() throws Exception {
        return get("GameScreen", "stage");
    }

    public static Object screen() throws Exception {
        return get(stage(), "currentScreen");
    }

    public static int state() throws Exception {
        return (Integer) get(screen(), "state");
    }

    public static Object player() throws Exception {
        return get(screen(), "player");
    }

    public static Object map() throws Exception {
        return get(screen(), "game");
    }

    public static Vector<?> enemies() throws Exception {
        Vector<Object> v = new Vector<>();
        for (Object u : (Vector<?>) get(get(map(), "enemyManager"), "enemies")) {
            if ((Byte) get(u, "side") == 1) {
                v.add(u);
            }
        }
        return v;
    }

    /** Start, then New game (or Continue) from the main list; waits for the level screen. */
    public static void enter(boolean continueGame) throws Exception {
        choose(0);
        if (continueGame) {
            press(DOWN);
        }
        press(FIRE);
        waitFor(() -> Emulator.screen().equals("GameMain") && screen() != null, 20000);
    }

    /** Brings the game to free play: a new game when no level runs, else closes menus and messages. */
    public static void inPlay() throws Exception {
        start();
        if (!Emulator.screen().equals("GameMain")) {
            enter(false);
            toPlay();
        }
        for (int i = 0; i < 4 && (state() != 4 || (Boolean) get("GameScreen", "messageShowing")); i++) {
            press(SOFT_RIGHT);
        }
        set(player(), "shielded", true);
    }

    /** Pause menu, Quit, yes: back to the main list. */
    public static void quitToMenu() throws Exception {
        press(SOFT_LEFT, UP, FIRE, SOFT_LEFT);
        if (!waitFor(() -> Emulator.screen().equals("MainMenuScreen") && (Integer) get("MainMenuScreen", "state") == 1, 20000)) {
            throw new AssertionError("not back at the main list");
        }
    }

    /** Answers talks, the level map, the tutorial and the shop until free play (state 4). */
    public static void toPlay() throws Exception {
        int[] keys = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, UP, DOWN, LEFT, RIGHT, SOFT_LEFT, SOFT_RIGHT, FIRE};
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end;) {
            Object talk = get(screen(), "talk");
            int pending = (Integer) get(talk, "pendingKey");
            if ((Boolean) get(stage(), "talking") || state() == 8) {
                press(FIRE);
            } else if (pending != 0) {
                press(keys[pending]);
            } else if (state() == 7) {
                press(SOFT_RIGHT);
            } else if (state() == 4 && !(Boolean) get(talk, "active") && enemies().size() > 0 && (Boolean) get("GameScreen", "keysEnabled")) {
                return;
            } else {
                Thread.sleep(200);
            }
        }
        throw new AssertionError("play did not start");
    }

    /**
     * Sets the player at cell (px, py) facing dir (0 +y, 1 -y, 2 -x, 3 +x), an enemy at (ex, ey),
     * stuns the enemies the way a bomb does and pushes with the key of dir.
     */
    public static void push(Object enemy, int ex, int ey, int px, int py, int dir) throws Exception {
        if (enemy != null) {
            call(enemy, "setTilePos", ex, ey);
            call(get(map(), "enemyManager"), "freezeEnemies");
        }
        call(player(), "spawnAt", px, py, (byte) dir);
        set(player(), "shielded", true);
        hold(new int[] {DOWN, UP, LEFT, RIGHT}[dir], 200);
        Thread.sleep(1200);
        answer();
    }

    /** Loses a life: an enemy steps onto the player. */
    public static void hit() throws Exception {
        Object p = player();
        call(enemies().get(0), "setTilePos", get(p, "drawX"), get(p, "drawY"));
        waitFor(() -> (Byte) get(p, "actState") != 0, 3000);
        Thread.sleep(1000);
    }

    /** Picks a command of the billing dialog on show, the way the emulator does. */
    public static void answerBilling() throws Exception {
        javax.microedition.lcdui.Displayable dialog = display().getCurrent();
        java.util.Vector<?> commands = (java.util.Vector<?>) call(dialog, "getCommands");
        display().commandAction((javax.microedition.lcdui.Command) commands.get(0), dialog);
        Thread.sleep(300);
    }

    /** What a paid billing service does, from test code only: gives the display back, answers paid. */
    public static void payBilling(javax.microedition.lcdui.Displayable dialog) throws Exception {
        display().setCurrent((javax.microedition.lcdui.Displayable) get("Config", "currentScreen"));
        if (!waitFor(() -> display().getCurrent() == get("Config", "currentScreen"), 3000)) {
            throw new AssertionError("the game did not get the display back");
        }
        call(get(dialog, "listener"), "onResult", true);
    }

    /** Pages through a talk that a trigger started. */
    public static void answer() throws Exception {
        while ((Boolean) get(stage(), "talking")) {
            press(FIRE);
        }
    }
}
