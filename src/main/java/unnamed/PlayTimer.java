package unnamed;

/**
 * All fields are static, so every instance shares one running total.
 */
public final class PlayTimer {
    private static long totalTime;
    private static boolean active;
    private static long lastTick;

    public PlayTimer() {
        lastTick = System.currentTimeMillis();
        setActive(true);
    }

    public static final long getTotalTime() {
        return totalTime;
    }

    public static final void setActive(boolean flag) {
        active = flag;
        // lastTick is reset so the period before a switch is never counted.
        lastTick = System.currentTimeMillis();
    }
    // play time while scene timer inactive
    public final void tick(long val) {
        // Time adds up only while the timer is inactive. Resetting lastTick on every call counts
        // each interval once.
        if (!active) {
            long now = System.currentTimeMillis();
            totalTime += now - lastTick;
        }

        lastTick = System.currentTimeMillis();
    }
}
