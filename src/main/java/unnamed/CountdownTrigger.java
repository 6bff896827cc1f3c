/*
 * Fires a timed jump toward the player. isFinished counts its calls, and once the count passes
 * threshold while the unit is centered and not already in mode 7, it faces the unit toward the
 * player's side, calls jumpTo that way and sets mode 7. setState forwards to act.
 */
package unnamed;

public final class CountdownTrigger
extends MoveStrategy {
    public int threshold = 30;
    public int counter;

    public CountdownTrigger(Enemy unit) {
        super(unit);
    }

    private final boolean shouldFire() {
        if (unit.mode == 7) {
            return false;
        }
        // Post-increment compares the old count, so with threshold 30 the first success is the
        // 32nd counted call, and off-center calls keep counting.
        if (this.counter++ > this.threshold && unit.isCentered()) {
            this.counter = 0;
            return true;
        }
        return false;
    }

    @Override
    public final boolean canPush() {
        return false;
    }

    @Override
    public final boolean canJump() {
        return false;
    }

    @Override
    public final boolean isFinished() {
        if (!this.shouldFire()) {
            return false;
        }
        if (unit.stage.player.x < unit.x) {
            unit.facing = 2;
            unit.jumpTo((byte)2);
        } else {
            unit.facing = 3;
            unit.jumpTo((byte)3);
        }
        unit.setMode(7);
        return true;
    }

    public final void setState(int state) {
        act(unit, state);
    }
}
