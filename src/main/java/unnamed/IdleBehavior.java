/*
 * Strategy that never pushes, jumps or finishes; setState only forwards the state to act with its
 * unit.
 */
package unnamed;

public final class IdleBehavior
extends MoveStrategy {
    public IdleBehavior(Enemy unit) {
        super(unit);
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
        return false;
    }

    public final void setState(int state) {
        act(unit, state);
    }
}
