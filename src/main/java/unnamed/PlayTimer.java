/*
 * Counts play time in static fields: tick adds the milliseconds since the previous tick or
 * setPaused only while not paused, and every call restarts the reference point, so paused spans
 * are never counted. Construction starts paused.
 */
package unnamed;

public final class PlayTimer {
    private static long totalTime;
    private static boolean paused;
    private static long lastTick;

    public PlayTimer() {
        lastTick = System.currentTimeMillis();
        setPaused(true);
    }

    public static final long getTotalTime() {
        return totalTime;
    }

    public static final void setPaused(boolean flag) {
        paused = flag;
        lastTick = System.currentTimeMillis();
    }
    // play time while scene timer inactive
    public final void tick(long frameTime) {
        if (!paused) {
            totalTime += System.currentTimeMillis() - lastTick;
        }

        lastTick = System.currentTimeMillis();
    }
}
