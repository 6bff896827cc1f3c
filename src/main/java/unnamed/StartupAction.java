/*
 * Strategy that sets its unit to attack range 0, shielded, no target, side 2, speed 8 and facing 3
 * when built; it never pushes, jumps or finishes, and setState ignores the state and makes the
 * unit flee.
 */
package unnamed;

public final class StartupAction
extends MoveStrategy {
    public StartupAction(Enemy unit) {
        super(unit);
        unit.attackRange = 0;
        unit.shielded = true;
        unit.noTarget = true;
        unit.setSide((byte)2);
        unit.speed = 8;
        unit.facing = 3;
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
        MoveStrategy.flee(unit);
    }
}
