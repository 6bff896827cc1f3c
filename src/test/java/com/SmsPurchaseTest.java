/*
 * Checks the SMS note flow during play. noteOne opens note 1 from the pause menu, pay moves on to
 * the billing dialog, and paid completes a payment through Level.payBilling. The tests cover a
 * cancel that grants nothing, note 2 reviving the soldier after the last life is lost, and a paid
 * note 1 whose counters survive quitting and restarting. NAME_ASCENDING fixes the order the tests
 * run in.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pause menu's SMS item: note 1 (500 coins and 3 bombs), then the billing dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsPurchaseTest {
    @Before
    public void inPlay() throws Exception {
        // Selects the emulator's "file" record store before play; the last test relies on counters
        // that are still there after a restart.
        rms = "file";
        Level.inPlay();
        assertEquals(4, Level.state());
    }

    /** Pause menu, its first item: note 1 shows. */
    private static void noteOne() throws Exception {
        // SOFT_LEFT opens the pause menu and FIRE picks its first item, the SMS note.
        press(SOFT_LEFT, FIRE);
        assertEquals(13, Level.state());
        assertEquals(1, get(Level.screen(), "lastMenuIndex"));
    }

    /** FIRE on the note shown: the billing dialog takes the display. */
    private static Displayable pay() throws Exception {
        press(FIRE);
        // The dialog takes the display later, so the test waits for its class to be shown.
        assertTrue(waitFor(() -> display().getCurrent().getClass().getSimpleName().equals("SmsDialog"), 3000));
        assertEquals("SmsPurchaseScreen", Emulator.screen());
        return display().getCurrent();
    }

    private static void paid(Displayable dialog) throws Exception {
        Level.payBilling(dialog);
        assertTrue((Boolean) get("GameScreen", "messageShowing"));
    }

    @Test
    public void cancelledPaymentComesBackToTheNoteAndThePauseMenuWithNothingGranted() throws Exception {
        int money = (Integer) get("GameMain", "money");
        int shots = (Integer) get(Level.player(), "shots");
        noteOne();
        Displayable dialog = pay();
        Vector<?> commands = (Vector<?>) call(dialog, "getCommands");
        // The last command added is BACK, and either command answers onResult(false).
        display().commandAction((Command) commands.get(commands.size() - 1), dialog);
        // The display must return to Config's current screen, and the screen reported must be
        // GameMain again.
        assertTrue(waitFor(() -> Emulator.screen().equals("GameMain") && display().getCurrent() == get("Config", "currentScreen"), 3000));
        assertEquals(money, get("GameMain", "money"));
        assertEquals(shots, get(Level.player(), "shots"));
        // Index 1 of the slot counters belongs to note 1, and a cancel leaves it at 0.
        assertEquals(0, ((int[]) get("GameMain", "slotCounts"))[1]);
        press(SOFT_RIGHT);
        // SOFT_RIGHT on the note returns to the pause menu, state 6, without the info overlay.
        assertFalse((Boolean) get("GameScreen", "infoShowing"));
        assertEquals(6, Level.state());
        press(SOFT_RIGHT);
        assertEquals(4, Level.state());
    }

    @Test
    public void lastLifeLostOffersNoteTwoAndPayingRevivesInPlay() throws Exception {
        Object soldier = Level.player();
        int shots = (Integer) get(soldier, "shots");
        set(soldier, "lives", 0);
        set(soldier, "shielded", false);
        // A hit with 0 lives and no shield is the last life lost, which opens note 2.
        call(soldier, "attackBack");
        assertTrue(waitFor(() -> Level.state() == 13, 5000));
        assertEquals(2, get(Level.screen(), "lastMenuIndex"));
        paid(pay());
        assertEquals(4, Level.state());
        // Paying note 2 revives the soldier with 2 lives and 3 extra shots, back in play.
        assertEquals(2, get(soldier, "lives"));
        assertEquals(shots + 3, get(soldier, "shots"));
        assertEquals(true, call(soldier, "isAlive"));
        set(soldier, "shielded", true);
        press(SOFT_LEFT);
    }

    @Test
    public void paidNoteOneRewardsAndItsCountersSurviveARestart() throws Exception {
        int money = (Integer) get("GameMain", "money");
        int shots = (Integer) get(Level.player(), "shots");
        noteOne();
        paid(pay());
        assertEquals("GameMain", Emulator.screen());
        // Note 1 pays out 500 coins and 3 bombs, and both of its counters at index 1 become 1.
        assertEquals(money + 500, get("GameMain", "money"));
        assertEquals(shots + 3, get(Level.player(), "shots"));
        assertEquals(6, Level.state());
        assertEquals(1, ((int[]) get("GameMain", "slotCounts"))[1]);
        assertEquals(1, ((int[]) get("GameMain", "slotValues"))[1]);
        press(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(4, Level.state());

        set("GameMain", "slotCounts", new int[10]);
        Level.quitToMenu();
        quitApp();
        restart();
        // The counters were zeroed in memory before quitting, so the 1 read after the restart
        // comes from storage.
        assertEquals(1, ((int[]) get("GameMain", "slotCounts"))[1]);
    }
}
