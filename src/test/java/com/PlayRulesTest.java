/*
 * Checks the rules of play against level 1's layout by pushing boxes, picking up a drop, provoking
 * the enemies, throwing bombs, touching a wanderer and running level scripts. Each test starts in
 * play through Level.inPlay, and NAME_ASCENDING fixes their order. The tests reach into the map's
 * tiles, traps and monsters by reflection and poll with waitFor, because the game runs on its own
 * threads.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayRulesTest {
    @Before
    public void inPlay() throws Exception {
        Level.inPlay();
    }

    private static Object boxAt(int x, int y) throws Exception {
        // Returns whatever occupies tile (x, y); a null result means the tile is empty.
        return call(Level.map(), "getTileObject", x, y);
    }

    @Test
    public void aPushedBoxSlidesToTheNextBlockAndCrumblesAgainstAWall() throws Exception {
        Object box = boxAt(7, 2);
        Level.push(null, 0, 0, 8, 2, 2);
        // The box pushed from beside (7,2) slides along to (3,2), where the box at (2,2) stops it.
        assertSame("stopped by the box at (2,2)", box, boxAt(3, 2));
        assertNull(boxAt(7, 2));
        Object wallSide = boxAt(2, 5);
        Level.push(null, 0, 0, 3, 5, 2);
        assertSame("stopped by the wall at (0,5)", wallSide, boxAt(1, 5));
        // The box now at (1,5) sits against the wall, so pushing it again removes it instead of
        // moving it.
        Level.push(null, 0, 0, 2, 5, 2);
        assertNull("pushed against the wall it crumbles", boxAt(1, 5));
    }

    @Test
    public void theQuestionBoxDropsAPickupThatTakesEffect() throws Exception {
        // The test keeps the map's own vector, so waitFor sees the pickup disappear from it.
        java.util.Vector<?> traps = (java.util.Vector<?>) get(Level.map(), "traps");
        Level.push(null, 0, 0, 5, 3, 2);
        assertEquals(1, traps.size());
        Object pickup = traps.get(0);
        int[][] effects = (int[][]) get(get(pickup, "cell"), "effects");
        Object p = Level.player();
        Object s = Level.screen();
        // Five stats joined into one string, so a change to any one of them makes after differ
        // from before.
        String before = "" + get(s, "bonusScore") + get(s, "pendingScore") + get(p, "shots") + get(p, "lives") + get(p, "progress");
        Thread.sleep(800);
        hold(LEFT, 500);
        assertTrue("picked up", waitFor(traps::isEmpty, 3000));
        String after = "" + get(s, "bonusScore") + get(s, "pendingScore") + get(p, "shots") + get(p, "lives") + get(p, "progress");
        // Per the assertion, effect kind 3 is a bomb. It stuns the enemies and may leave these
        // stats alone, so it is checked separately.
        if (effects[0][0] == 3) {
            assertEquals("a bomb stuns the enemies", (byte) 1, get(Level.enemies().get(0), "animState"));
        } else {
            assertNotEquals(before, after);
        }
    }

    @Test
    public void enemiesComeOutOfTheWellsChaseAndTurnAngry() throws Exception {
        Object enemy = Level.enemies().get(0);
        int x = (Integer) get(enemy, "x"), y = (Integer) get(enemy, "y");
        assertTrue("it moves", waitFor(() -> (Integer) get(enemy, "x") != x || (Integer) get(enemy, "y") != y, 5000));
        set(Level.map(), "timestamp", 1L);
        assertTrue(waitFor(() -> (Boolean) get(enemy, "enraged"), 5000));
        assertEquals("rage speeds it up", 4, get(enemy, "speed"));
    }

    @Test
    public void fireKeyFiveAndATapOnTheShotIconThrowABombWhileShotsLast() throws Exception {
        Object p = Level.player();
        set(p, "shots", 2);
        // The tap lands 5 px inside the shot icon's corner.
        int[] icon = (int[]) get("BoxScreen", "iconRect");
        Runnable[] throwers = {
            () -> display().keyPressed(FIRE),
            () -> display().keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM5),
            () -> display().pointerPressed(icon[0] + 5, icon[1] + 5)};
        for (int i = 0; i < throwers.length; i++) {
            // Each throw waits until the soldier is ready and idle.
            assertTrue(waitFor(() -> (Boolean) get(p, "ready") && (Byte) get(p, "actState") == 0, 5000));
            throwers[i].run();
            Thread.sleep(200);
            // FIRE is released after every throw so that the next one is a fresh press.
            display().keyReleased(FIRE);
            // Starting from 2 shots, the throws leave 1, 0 and then 0: the third throw, with no
            // shots left, takes nothing.
            assertEquals("shots left after throw " + i, Math.max(0, 1 - i), get(p, "shots"));
            if (i < 2) {
                // The stun is checked only for the first two throws, the ones that had shots.
                assertEquals((byte) 1, get(Level.enemies().get(0), "animState"));
            }
        }
    }

    @Test
    public void wandererOnTheEdgeHitsOnlyOnContact() throws Exception {
        Object wanderer = ((Object[]) get(Level.map(), "monsters"))[0];
        Object p = Level.player();
        // Enemies are frozen and the shield is off, so the wanderer is the only thing that can
        // cost a life.
        call(get(Level.map(), "enemyManager"), "freezeEnemies");
        call(p, "spawnAt", 5, 6, (byte) 0);
        set(p, "shielded", false);
        int lives = (Integer) get(p, "lives");
        set(wanderer, "speed", 0);
        // x 132 is column 5 by 12 + 24 * 5. y 185 is below the player and must not hit, while y
        // 170 must.
        call(wanderer, "setPosition", 132, 185);
        Thread.sleep(500);
        assertEquals("7 px below the player's feet", lives, get(p, "lives"));
        call(wanderer, "setPosition", 132, 170);
        assertTrue(waitFor(() -> (Integer) get(p, "lives") < lives, 3000));
    }

    @Test
    public void levelScriptsReadLoopAndTwoCharacterOperatorsAndStopOnEndIf() throws Exception {
        java.util.Vector<?> items = (java.util.Vector<?>) get(get(Level.screen(), "talk"), "items");
        ((org.microemu.app.classloader.MIDletClassLoader) type("Script").getClassLoader()).addURL(getClass().getResource("/"));
        call("Script", "parseScript", "/res/data/events.txt", Level.map());
        assertEquals("loop=true", true, get(items.lastElement(), "loop"));
        Object script = type("Script").getConstructor(String[].class, type("BoxScreen"))
                .newInstance(new String[] {"if isBox()=1", "addCoin:1", "endIf", "addCoin:2"}, Level.screen());
        set("GameScreen", "soundOn", false);
        call(script, "runIf");
        // The failed condition leaves the script on its endIf line, index 2 of the four lines.
        assertEquals("left on endIf, as with an else", 2, get(script, "pos"));
        assertEquals(true, call(script, "evalCondition", "isBox()>=0"));
    }
}
