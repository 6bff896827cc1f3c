/*
 * Tests run in name order and share one emulated MIDlet, so b starts from the main list with the
 * progress that a saved. Test a switches the record store to files before the first start(), so
 * the level reached survives quitApp() and restart(). Both tests then check the free challenge
 * map, which opens only levels one and two, and Continue, which resumes level 3.
 */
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
        // DOWN, DOWN, FIRE picks the third level, which is still locked, so a message box appears
        // instead of the level.
        assertArrayEquals(new String[] {"未开通该关"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT, SOFT_RIGHT);
    }

    @Test
    public void a_continueResumesTheLevelReachedAlsoAfterARestart() throws Exception {
        // This must be set before start(), because launch() passes it to the emulator only when
        // the MIDlet starts.
        rms = "file";
        start();
        call("GameMain", "setLevel", 3);
        Level.enter(true);
        assertEquals(3, get(Level.screen(), "levelIndex"));
        Level.toPlay();
        Level.quitToMenu();
        checkFreeMapOpensLevelsOneAndTwo();
        quitApp();
        restart();
        checkFreeMapOpensLevelsOneAndTwo();
        Level.enter(true);
        assertEquals(3, get(Level.screen(), "levelIndex"));
    }

    @Test
    public void b_aNewGameOverSavedProgressAsksFirstThenStartsAtLevelOne() throws Exception {
        Level.toPlay();
        Level.quitToMenu();
        set("GameMain", "money", 999);
        choose(0);
        press(FIRE);
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
        assertEquals("MainMenuScreen", Emulator.screen());
        press(SOFT_LEFT);
        // SOFT_LEFT confirms the overwrite prompt. The money set to 999 going back to 100 shows
        // that the saved progress was replaced.
        assertTrue(waitFor(() -> Level.screen() != null && (Integer) get(Level.screen(), "levelIndex") == 1, 20000));
        assertEquals(100, get("GameMain", "money"));
    }
}
