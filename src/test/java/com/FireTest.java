/*
 * Level 2's first enemy is put two cells from the player on row 6, with the player facing it. The
 * test then waits for a map box with trapKind below 4 and ownerId 1, which is the enemy side, and
 * for the player's life count to drop.
 */
package com;

import static com.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class FireTest {
    @Test
    public void theFireEnemyBreathesFireAndAHitCostsALife() throws Exception {
        start();
        call("GameMain", "setLevel", 2);
        Level.enter(true);
        Level.toPlay();
        Object chicken = Level.enemies().get(0);
        Object player = Level.player();
        int lives = (Integer) get(player, "lives");
        call(chicken, "setTilePos", 2, 6);
        call(player, "spawnAt", 4, 6, (byte) 2);
        java.util.Vector<?> traps = (java.util.Vector<?>) get(Level.map(), "boxes");
        assertTrue("it breathes fire", waitFor(() -> {
            // toArray copies the vector on each poll, so the game thread may change boxes
            // meanwhile.
            for (Object t : traps.toArray()) {
                if ((Short) get(t, "trapKind") < 4 && (Byte) get(t, "ownerId") == 1) {
                    return true;
                }
            }
            return false;
        }, 20000));
        assertTrue(waitFor(() -> (Integer) get(player, "lives") < lives, 5000));
    }
}
