package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest {
    private static void checkFreeMapOpensLevelsOneAndTwo() throws Exception {
        choose(1);
        assertTrue((Boolean) call("GameMain", "isLevelUnlocked", 2));
        assertFalse((Boolean) call("GameMain", "isLevelUnlocked", 3));
        press(DOWN, DOWN, FIRE);
        assertArrayEquals(new String[] {"未开通该关"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT, SOFT_RIGHT);
    }

    @Test
    public void a_continueResumesTheLevelReachedAlsoAfterARestart() throws Exception {
        rms = "file";
        start();
        call("GameMain", "setLevel", 3);
        Level.enter(true);
        assertEquals(3, get(Level.screen(), "levelIndex"));
        Level.toPlay();
        press(SOFT_LEFT, UP, FIRE, SOFT_LEFT);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen") && (Integer) get("MainMenuScreen", "state") == 1, 20000));
        checkFreeMapOpensLevelsOneAndTwo();
        while ((Integer) get(get("GameScreen", "screen"), "mainIndex") != 5) {
            press(UP);
        }
        display().keyPressed(FIRE);
        restart();
        checkFreeMapOpensLevelsOneAndTwo();
        Level.enter(true);
        assertEquals(3, get(Level.screen(), "levelIndex"));
    }

    @Test
    public void b_aNewGameOverSavedProgressAsksFirstThenStartsAtLevelOne() throws Exception {
        Level.toPlay();
        press(SOFT_LEFT, UP, FIRE, SOFT_LEFT);
        assertTrue(waitFor(() -> Emulator.screen().equals("MainMenuScreen") && (Integer) get("MainMenuScreen", "state") == 1, 20000));
        set("GameMain", "money", 999);
        choose(0);
        press(FIRE);
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
        assertEquals("MainMenuScreen", Emulator.screen());
        press(SOFT_LEFT);
        assertTrue(waitFor(() -> Level.screen() != null && (Integer) get(Level.screen(), "levelIndex") == 1, 20000));
        assertEquals(100, get("GameMain", "money"));
    }
}
