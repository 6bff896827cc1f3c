/*
 * Wraps one MMAPI Player loaded from a bundled resource: the constructor realizes and prefetches
 * it and sets its loop count, start plays it, stop pauses it, and close frees it for good. Errors
 * are printed rather than thrown.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Sound Player Class
 *
 */
public final class SoundPlayer {
    private Player player;

    public SoundPlayer() {
    }

    public SoundPlayer(String url, String type, int loopCount) {
        try {
            InputStream is = getClass().getResourceAsStream(url);
            // A missing resource leaves player null; stop and close then skip it.
            if (is == null) {
                System.out.println("Error Loading Sound File : " + url);
            } else {
                player = Manager.createPlayer(is, type);
                prepare();
                player.setLoopCount(loopCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void prepare() {
        try {
            player.realize();
            player.prefetch();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void start() {
        try {
            // Preparing again before each start lets a stopped player, which is back in
            // PREFETCHED, resume; starting is tried only from REALIZED or PREFETCHED.
            prepare();
            if (player != null && player.getState() == Player.REALIZED) {
                player.start();
            } else if (player != null && player.getState() == Player.PREFETCHED) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        try {
            // Only a STARTED player is stopped, so a repeated stop does nothing.
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    public final void close() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                // player is nulled so no later call reaches the closed instance.
                player = null;
            }
            System.gc();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
