/*
 * Sets money to 777, quits the app and waits until the MIDlet's context is gone. It then zeroes
 * money and reloads progress, and only storage written during the quit can give 777 back.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitSavesProgressAndEndsTheMidlet() throws Exception {
        Object midlet = start();
        set("GameMain", "money", 777);
        quitApp();
        assertTrue(waitFor(() -> org.microemu.MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) midlet) == null, 3000));
        set("GameMain", "money", 0);
        call("GameMain", "loadProgress");
        assertEquals(777, get("GameMain", "money"));
    }
}
