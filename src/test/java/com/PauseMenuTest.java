/*
 * Checks each item of the pause menu during play: moving and wrapping, the music toggle, help
 * paging, quitting with confirmation, and restarting the level. NAME_ASCENDING fixes the order the
 * tests run in. Before each test, Level.inPlay must leave the game in state 4, play. pick opens
 * the menu, state 6, and walks to an item by the shorter way round the wrap.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu that the left soft key opens in play: {SMS note, Restart, Music, Help, Quit}. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    @Before
    public void inPlay() throws Exception {
        Level.inPlay();
        assertEquals(4, Level.state());
    }

    /** Opens the menu and moves to item i with the fewest keys the wrap allows. */
    private static void pick(int i) throws Exception {
        press(SOFT_LEFT);
        assertEquals(6, Level.state());
        // Items 0..2 are reached with i DOWNs, and items 3..4 with 5-i UPs: pick(4) takes one UP
        // (0 → 4), pick(3) takes two (0 → 4 → 3).
        for (int k = 0; k < (i <= 2 ? i : 5 - i); k++) {
            press(i <= 2 ? DOWN : UP);
        }
    }

    @Test
    public void menuOpensWrapsBothWaysAndGoesBackToPlay() throws Exception {
        press(SOFT_LEFT);
        assertEquals(6, Level.state());
        assertArrayEquals(new int[] {12, 8, 9, 10, 11}, (int[]) get(Level.screen(), "menuItems"));
        assertEquals(0, get(Level.screen(), "selectedIndex"));
        press(UP);
        // UP from 0 wraps to the last index, 4. The two DOWNs after it go 4 → 0 → 1.
        assertEquals(4, get(Level.screen(), "selectedIndex"));
        press(DOWN, DOWN);
        assertEquals(1, get(Level.screen(), "selectedIndex"));
        press(SOFT_RIGHT);
        assertEquals(4, Level.state());
    }

    @Test
    public void musicTogglesWithFireAndBackReturnsToTheMenu() throws Exception {
        pick(2);
        press(FIRE);
        // State 11 is the music page. Two FIREs flip the flag and flip it back, so the setting
        // ends as it was found.
        assertEquals(11, Level.state());
        boolean before = (Boolean) get("GameScreen", "musicEnabled");
        press(FIRE);
        assertEquals(!before, get("GameScreen", "musicEnabled"));
        press(FIRE);
        assertEquals(before, get("GameScreen", "musicEnabled"));
        press(SOFT_RIGHT);
        assertEquals(6, Level.state());
        // The first SOFT_RIGHT returns to the menu and the second goes back to play.
        press(SOFT_RIGHT);
    }

    @Test
    public void helpPagesAndGoesBackToTheMenu() throws Exception {
        pick(3);
        press(FIRE);
        assertEquals(12, Level.state());
        Object pager = get(get(Level.screen(), "overlay"), "textView");
        press(DOWN);
        assertEquals(1, get(pager, "page"));
        press(SOFT_RIGHT);
        assertEquals(6, Level.state());
        press(SOFT_RIGHT);
    }

    @Test
    public void quitAsksAndOnlyYesLeavesForTheMainMenu() throws Exception {
        pick(4);
        press(FIRE);
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
        assertArrayEquals(new String[] {"是否退出？"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        // SOFT_RIGHT declines, which closes the box but keeps the game on the menu, state 6.
        press(SOFT_RIGHT);
        assertFalse((Boolean) get("GameScreen", "messageShowing"));
        assertEquals("GameMain", Emulator.screen());
        assertEquals(6, Level.state());
        // FIRE asks again and FIRE confirms. The main menu arrives later, so the test waits for
        // it.
        press(FIRE, FIRE);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen") && (Integer) get("MainMenuScreen", "state") == 1, 10000));
    }

    @Test
    public void levelRestartRebuildsTheMapAndTheSoldier() throws Exception {
        Object enemy = Level.enemies().get(0);
        int[] start = (int[]) get(Level.map(), "tileCoords");
        hold(RIGHT, 400);
        // Tile to pixel is 12 + 24 * tile, so column 3 is x 84. Holding RIGHT for 400 ms must move
        // the soldier off that spot.
        assertNotEquals(12 + 24 * start[0], get(Level.player(), "x"));
        set(Level.player(), "lives", 9);
        set(Level.screen(), "deductedScore", 40);
        pick(1);
        press(FIRE);
        assertEquals(4, Level.state());
        // Restart builds new enemy objects, so the old one is no longer in the list.
        assertFalse(Level.enemies().contains(enemy));
        // Lives come back from GameMain's playerLives, which undoes the 9 set above, and the
        // deduction set to 40 goes back to 0.
        assertEquals(get("GameMain", "playerLives"), get(Level.player(), "lives"));
        assertEquals(0, get(Level.screen(), "deductedScore"));
        assertEquals(12 + 24 * start[0], get(Level.player(), "x"));
        assertEquals(12 + 24 * start[1], get(Level.player(), "y"));
    }
}
