/*
 * Setting lives to 0 and letting an enemy step onto the player leads to state 13, the revival
 * offer. The billing dialog's first command is answered, which leaves lives at 0. The test then
 * restarts the level from the submenu and checks that lives return to playerLives. A second loss
 * takes the quit path back to the main menu.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void losingTheLastLifeOffersARevivalThenRestartOrQuit() throws Exception {
        start();
        Level.enter(false);
        Level.toPlay();
        set(Level.player(), "lives", 0);
        Level.hit();
        assertEquals("note 2: revive by SMS", 13, Level.state());
        assertEquals(2, get(Level.screen(), "lastMenuIndex"));
        press(FIRE);
        assertEquals("SmsDialog", display().getCurrent().getClass().getSimpleName());
        Level.answerBilling();
        assertEquals("GameScreen", display().getCurrent().getClass().getSimpleName());
        assertEquals("unpaid: no revival", 0, get(Level.player(), "lives"));
        press(SOFT_RIGHT);
        assertEquals(5, Level.state());
        assertTrue((Boolean) get(Level.screen(), "inSubMenu"));
        press(FIRE);
        assertEquals("restart replays the level", 4, Level.state());
        assertEquals(get("GameMain", "playerLives"), get(Level.player(), "lives"));
        Level.answer();
        set(Level.player(), "lives", 0);
        Level.hit();
        // Opens the submenu and picks its second item, Quit, which asks for confirmation.
        press(SOFT_RIGHT, DOWN, FIRE);
        assertArrayEquals(new String[] {"是否退出？"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen"), 20000));
    }
}
