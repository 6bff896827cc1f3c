/*
 * Plays the first level from a new game to the opening of level 2, as two tests that share one
 * running MIDlet. NAME_ASCENDING order matters: a_ starts the game and talks through to play, and
 * b_ continues from that play. Level wraps the reflective lookups of the level screen, its state,
 * player and enemies, and Level.push moves boxes into the enemies.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @Test
    public void a_newGameTalksShowsTheMapThenPlays() throws Exception {
        start();
        Level.enter(false);
        assertEquals("the game music plays", 2, get("GameScreen", "mode"));
        assertTrue(waitFor(() -> (Boolean) get(Level.stage(), "talking"), 10000));
        assertEquals(0, Level.state());
        boolean map = false;
        // Each FIRE advances the talk. State 8, the level map, must show at least once before
        // state 4, play.
        while (Level.state() != 4) {
            map |= Level.state() == 8;
            press(FIRE);
        }
        assertTrue("the level map comes before play", map);
        Level.toPlay();
        assertEquals(1, get(Level.screen(), "levelIndex"));
    }

    @Test
    public void b_crushingTheLastEnemyWinsAndOpensTheNextLevel() throws Exception {
        Vector<?> enemies = Level.enemies();
        assertEquals(2, get(Level.screen(), "enemyTotal"));
        set(Level.screen(), "timeBonuses", new int[] {1, 100000});
        // Each push crushes one enemy, so after both pushes killCount matches enemyTotal, 2.
        Level.push(enemies.get(0), 5, 2, 8, 2, 2);
        Level.push(enemies.get(1), 4, 5, 1, 5, 3);
        assertEquals(2, get(Level.screen(), "killCount"));
        assertEquals("the win animation", (byte) 7, get(Level.player(), "actState"));
        while (Level.state() != 5) {
            press(FIRE);
        }
        // The thresholds set above give 100 plus one threshold's 100, so 200.
        assertEquals("100, and 100 for each time threshold passed", 200, get(Level.screen(), "bonusScore"));
        assertEquals(2, call("GameMain", "getLevel"));
        // getLevel moves on to 2 and unlockedLevel to 1.
        assertEquals(1, get("GameMain", "unlockedLevel"));
        int total = (Integer) call(Level.screen(), "getScore");
        press(SOFT_LEFT);
        assertEquals(10, Level.state());
        // The score total is moved into money only by OK, which leads to state 10.
        assertEquals("OK settles the money", total, get("GameMain", "money"));
        // FIRE is pressed repeatedly until the next level's screen exists with levelIndex 2.
        assertTrue(waitFor(() -> {
            press(FIRE);
            return Level.screen() != null && (Integer) get(Level.screen(), "levelIndex") == 2;
        }, 20000));
    }
}
