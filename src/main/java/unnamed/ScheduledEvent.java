/*
 * Periodically switches the unit to convey mode. isFinished counts calls while the unit is alive
 * and neither teleporting nor conveying, and once threshold is passed at a centered position it
 * sets MODE_CONVEY. canPush allows a push only on the tile center line for the current facing,
 * with a random chance; setState is ignored during teleport or convey.
 */
package unnamed;

public final class ScheduledEvent
extends MoveStrategy {
    public int threshold = 100;
    public int counter;

    public ScheduledEvent(Enemy unit) {
        super(unit);
    }

    private final boolean isTeleporting() {
        if (unit.mode == Enemy.MODE_TELEPORT || unit.mode == Enemy.MODE_CONVEY) {
            return true;
        }
        return false;
    }

    private final boolean shouldTeleport() {
        if (!unit.isAlive()) {
            return false;
        }
        if (this.isTeleporting()) {
            return false;
        }
        if (this.counter++ > this.threshold && unit.isCentered()) {
            this.counter = 0;
            return true;
        }
        return false;
    }

    private final boolean isOnCenterLine() {
        switch (unit.facing) {
            case 0: 
            case 1: {
                // Cell center on a 24-pixel grid: cell 2 has center 60. Facings 0 and 1 test x, 2
                // and 3 test y.
                if (unit.x == unit.drawX * 24 + 12) {
                    return true;
                }
                return false;
            }
            case 2: 
            case 3: {
                if (unit.y == unit.drawY * 24 + 12) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final boolean canPush() {
        // The bar is 5 * (moveCount - 1): moveCount 1 needs a roll above 0 and moveCount 3 above
        // 10, so higher counts leave fewer passing rolls.
        if (this.isOnCenterLine() && DrawUtil.randomRange(0, 100) > 5 * (moveCount - 1)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean canJump() {
        return false;
    }

    @Override
    public final boolean isFinished() {
        // Mode 5 counts as teleporting, so counting and setState pause until the mode leaves 5 and
        // 6.
        if (this.shouldTeleport()) {
            unit.setMode(Enemy.MODE_CONVEY);
            return true;
        }
        return false;
    }

    public final void setState(int state) {
        if (this.isTeleporting()) {
            return;
        }
        act(unit, state);
    }
}
