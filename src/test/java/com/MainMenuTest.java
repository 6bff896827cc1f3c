/*
 * Drives the emulated game's main menu through Emulator's static helpers. Before each test, start
 * boots the MIDlet and the menu must reach state 1, the list. Each test then opens an item with
 * choose, sends keys with press and reads private fields by reflection with get. The first test
 * reads the screen log seen to check the boot order and its timing. The last test calls the
 * resource helpers directly.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {
    @Before
    public void atTheMainList() throws Exception {
        start();
        assertEquals(1, get("MainMenuScreen", "state"));
    }

    @Test
    public void startShowsTheLogoThenLoadsAndSlidesInTheMenu() throws Exception {
        String[] screens = new String[seen.size()];
        long[] at = new long[seen.size()];
        for (int i = 0; i < screens.length; i++) {
            // Each seen entry has the form name@millis, so splitting at @ gives the screen name
            // and the time it appeared.
            screens[i] = seen.get(i).split("@")[0];
            at[i] = Long.parseLong(seen.get(i).split("@")[1]);
        }
        // The two screens logged right after PlayScreen must be the loading screen and then the
        // menu.
        int logo = java.util.Arrays.asList(screens).indexOf("PlayScreen");
        assertTrue(seen.toString(), logo >= 0);
        assertEquals("LoadingScreen", screens[logo + 1]);
        assertEquals("MainMenuScreen", screens[logo + 2]);
        // At least 1900 ms must pass between the logo and the loading screen: logged at 1000 and
        // 2950 passes, at 1000 and 2800 fails.
        assertTrue("the logo stays its logoTime", at[logo + 1] - at[logo] >= 1900);
    }

    @Test
    public void optionsTogglesTheMusicAndGoesBack() throws Exception {
        choose(2);
        assertEquals(5, get("MainMenuScreen", "state"));
        // The flag lives on GameScreen, so the options page and the in-play music page flip the
        // same value.
        boolean before = (Boolean) get("GameScreen", "musicEnabled");
        press(FIRE);
        assertEquals(!before, get("GameScreen", "musicEnabled"));
        press(SOFT_RIGHT);
        assertEquals(1, get("MainMenuScreen", "state"));
    }

    @Test
    public void helpAndAboutPageWithTheKeysAndGoBack() throws Exception {
        Object menu = get("GameScreen", "screen");
        for (int item = 3; item <= 4; item++) {
            choose(item);
            // Item 3 leads to state 4 and item 4 to state 3, so the expected state swaps on each
            // pass.
            assertEquals(item == 3 ? 4 : 3, get("MainMenuScreen", "state"));
            // Both pages share one pager object, reached through the menu's helpScreen.
            Object pager = get(get(menu, "helpScreen"), "textView");
            assertTrue((Integer) get(pager, "pageCount") > 1);
            press(DOWN);
            assertEquals(1, get(pager, "page"));
            // From page 1, two UPs go 1 → 0 → pageCount-1, which shows that paging wraps at the
            // top.
            press(UP, UP);
            assertEquals((Integer) get(pager, "pageCount") - 1, get(pager, "page"));
            press(SOFT_RIGHT);
            assertEquals(1, get("MainMenuScreen", "state"));
        }
    }

    @Test
    public void continueWithNoSaveSaysSoAndOkClosesIt() throws Exception {
        choose(0);
        assertEquals(2, get("MainMenuScreen", "state"));
        // With nothing saved, DOWN and FIRE in the continue page open the message box instead of
        // loading a game.
        press(DOWN, FIRE);
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
        assertArrayEquals(new String[] {"没有存档"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT);
        assertFalse((Boolean) get("GameScreen", "messageShowing"));
        // Leaves the continue page so that the list is showing again.
        press(SOFT_RIGHT);
    }

    @Test
    public void freeChallengeMapWrapsAndRefusesALockedLevel() throws Exception {
        choose(1);
        assertEquals(6, get("MainMenuScreen", "state"));
        // With a cap of 30 the indices run 0..29, so UP from 0 wraps to 29 and DOWN wraps back to
        // 0.
        assertEquals(30, get("GameMain", "levelCap"));
        press(UP);
        assertEquals(29, get("MainMenuScreen", "levelIndex"));
        press(DOWN);
        assertEquals(0, get("MainMenuScreen", "levelIndex"));
        press(FIRE);
        assertEquals("MainMenuScreen", screen());
        assertArrayEquals(new String[] {"未开通该关"}, (String[]) get(get("GameScreen", "messageBox"), "texts"));
        press(SOFT_LEFT, SOFT_RIGHT);
    }

    @Test
    public void hidingTheAppShowsThePauseOverlayAndTheLeftSoftKeyResumes() throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) get("GameScreen", "infoShowing"));
        press(FIRE);
        // FIRE leaves the pause overlay up; only the left soft key closes it.
        assertTrue((Boolean) get("GameScreen", "infoShowing"));
        press(SOFT_LEFT);
        assertFalse((Boolean) get("GameScreen", "infoShowing"));
    }

    @Test
    public void aMissingResourceReadsAsNullAndOneMarkerMayOpenAndCloseText() throws Exception {
        assertNull(call("ResourceReader", "open", "/res/data/none.txt"));
        assertNull(call("Config", "readBytes", "/res/data/none.txt"));
        // One quote mark serves as both opening and closing marker: "a'b'c" yields "b".
        assertEquals("b", call("ResourceReader", "extractBetween", "a'b'c", "'", "'"));
    }
}
