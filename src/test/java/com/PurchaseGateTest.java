package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PurchaseGateTest {
    @Test
    public void levelFourAsksToBuyTheFullGameAndUnpaidGoesBackToTheMenu() throws Exception {
        start();
        call("GameMain", "setLevel", 4);
        Level.enter(true);
        assertTrue(waitFor(() -> {
            Level.answer();
            return Level.state() == 13;
        }, 20000));
        assertEquals("note 0: the full game", 0, get(Level.screen(), "lastMenuIndex"));
        press(FIRE);
        Level.answerBilling();
        assertFalse((Boolean) call("GameMain", "isCompleted"));
        press(SOFT_RIGHT);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen"), 20000));

        // Free challenge replays a level won without its story, so without the prompt.
        set("GameMain", "unlockedLevel", 4);
        choose(1);
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor(() -> Level.screen() != null && Level.state() == 4, 20000));
        assertEquals(4, get(Level.screen(), "levelIndex"));
    }
}
