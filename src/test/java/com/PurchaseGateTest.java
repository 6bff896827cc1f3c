/*
 * Checks that continuing into level 4 asks the player to buy the full game. The first test answers
 * unpaid, gets sent back to the main menu, and then shows that free challenge reaches level 4
 * without the prompt. The second test pays, plays on, and reloads the slots to check that the
 * purchase was stored. Both tests share one MIDlet in NAME_ASCENDING order.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseGateTest {
    /** Continue at level 4: its intro asks to buy the full game (note 0). */
    private static void levelFourAsks() throws Exception {
        call("GameMain", "setLevel", 4);
        Level.enter(true);
        assertTrue(waitFor(() -> {
            // Level.answer is repeated until the purchase note, state 13, comes up.
            Level.answer();
            return Level.state() == 13;
        }, 20000));
    }

    @Test
    public void a_levelFourAsksToBuyTheFullGameAndUnpaidGoesBackToTheMenu() throws Exception {
        start();
        levelFourAsks();
        assertEquals("note 0: the full game", 0, get(Level.screen(), "lastMenuIndex"));
        press(FIRE);
        // The billing dialog answers unpaid, so isCompleted stays false.
        Level.answerBilling();
        assertFalse((Boolean) call("GameMain", "isCompleted"));
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen"), 20000));

        // Free challenge replays a level won without its story, so without the prompt.
        set("GameMain", "unlockedLevel", 4);
        choose(1);
        // Three DOWNs and FIRE in the free challenge list lead into level 4 with no purchase note.
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor(() -> Level.screen() != null && Level.state() == 4, 20000));
        assertEquals(4, get(Level.screen(), "levelIndex"));
    }

    @Test
    public void b_paidTheFullGameIsBoughtAndTheLevelGoesOn() throws Exception {
        Level.toPlay();
        Level.quitToMenu();
        levelFourAsks();
        press(FIRE);
        // Paying in the dialog sets isCompleted.
        Level.payBilling(display().getCurrent());
        assertTrue((Boolean) call("GameMain", "isCompleted"));
        press(SOFT_LEFT);
        Level.toPlay();
        set("GameMain", "completed", false);
        // The flag is cleared in memory and then reloaded, so true can only come back from the
        // stored slots.
        call("GameMain", "loadSlots");
        assertTrue("kept in record 2", (Boolean) call("GameMain", "isCompleted"));
    }
}
