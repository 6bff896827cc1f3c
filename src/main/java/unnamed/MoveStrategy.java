/*
 * Drives one Enemy's movement. Subclasses choose the state and answer isFinished, canPush and
 * canJump, while the static act runs one step for a given state. In MOVE the unit walks along its
 * facing and then attacks or waits. In ATTACK it steps toward the player and then attacks or
 * waits. In REST it walks while counting toward WAIT. Every step may also switch the unit into
 * rage. The strategy and its Enemy point at each other: decisions reach the Enemy as setMode
 * calls, and Enemy.setMode raises moveCount on each rage.
 */
package unnamed;

public abstract class MoveStrategy {
    public static final int STATE_MOVE = 0;
    public static final int STATE_ATTACK = 1;
    public static final int STATE_REST = 2;

    /**
     * chase sets this to false after a successful step and to true when the step fails.
     */
    public boolean blocked;

    public Enemy unit;
    public int moveCount;

    private int restLimit = 40;
    private int restCounter;

    public MoveStrategy(final Enemy unit) {
        this.unit = unit;
    }

    public abstract void setState(final int moveState);

    public abstract boolean isFinished();

    public abstract boolean canPush();

    public abstract boolean canJump();

    /**
     * Manhattan distance in drawX/drawY units: (2,5) and (4,1) are 2 + 4 = 6 apart.
     */
    public static final int distance(final Actor a, final Actor b) {
        return Math.abs(a.drawX - b.drawX) + Math.abs(a.drawY - b.drawY);
    }

    /**
     * Resets the counter so checkRest starts from zero, switches the unit to REST and turns it
     * with pickDirection.
     */
    public final void startRest(final byte direction) {
        restCounter = 0;
        unit.setMode(Enemy.MODE_REST);
        unit.setDirection(pickDirection(unit), false);
    }

    public final void rest() {
        startRest((byte) 0);
    }

    /**
     * Returns to WAIT on the 41st call with a limit of 40, or on the 21st call while enraged.
     */
    public final void checkRest() {
        System.out.println("checkRest" + restCounter);
        ++restCounter;
        if (restCounter > restLimit
                || ( unit.enraged && restCounter > restLimit / 2)) {
            unit.setMode(Enemy.MODE_WAIT);
            restCounter = 0;
        }
    }

    /**
     * When no step toward the player succeeds, moveTowards returns false and the unit starts
     * resting instead.
     */
    public final void keepTarget() {
        if (!moveTowards(unit.stage.player.drawX, unit.stage.player.drawY)) {
            rest();
        }
    }

    public final void tryRage() {
        // enter rage mode once the map's time limit has passed
        if ( !unit.enraged && unit.stage.game.timestamp > 0 && PlayTimer.getTotalTime() - unit.lastMoveTime >= unit.stage.game.timestamp && unit.isCentered()) {
            unit.setMode(Enemy.MODE_RAGE);
            unit.enraged = true;
        }
    }

    public final void attackOrRest() {
        if (unit.stage.player == null) {
            return;
        }
        // An attackRange of 0 disables attacks. With range 3, a distance of 3 gives ATTACK and a
        // distance of 4 gives WAIT.
        if (unit.attackRange > 0 && unit.stage.player.isAlive() && MoveStrategy.distance(unit.stage.player, unit) <= unit.attackRange) {
            unit.setMode(Enemy.MODE_ATTACK);
        } else {
            unit.setMode(Enemy.MODE_WAIT);
        }
    }

    public static final void chase(final Enemy unit) {
        if (unit.move(unit.facing, unit.strategy.canPush(), unit.strategy.canJump())) {
            unit.strategy.blocked = false;

            // On a border tile the unit turns around and at once steps back in the new direction.
            if (unit.stage.game.isBorder(unit.drawX, unit.drawY)) {
                unit.setDirection(Actor.opposite(unit.facing), false);
                unit.move(unit.facing, unit.strategy.canPush(), unit.strategy.canJump());
            } else if (unit.strategy.blocked && !unit.isCentered()) {
                unit.setDirection(Actor.opposite(unit.facing), false);
                unit.move(unit.facing, unit.strategy.canPush(), unit.strategy.canJump());
            }
        } else {
            // The turn chosen by pickDirection only takes effect on the next call, because no
            // second move is tried here.
            unit.strategy.blocked = true;
            // new random direction
            unit.setDirection(pickDirection(unit), false);
        }
    }

    public static final void flee(final Enemy unit) {
        // The unit only turns when a step fails while it is centered; the turns are 0 to 2, 1 to
        // 3, 2 to 1 and 3 to 0. A failed step off centre keeps the old facing.
        if (!unit.move(unit.facing, unit.strategy.canPush(), unit.strategy.canJump()) && unit.isCentered()) {
            byte newDirection = unit.facing;
            switch (unit.facing) {
                case 0:
                    newDirection = 2;
                    break;
                case 1:
                    newDirection = 3;
                    break;
                case 2:
                    newDirection = 1;
                    break;
                case 3:
                    newDirection = 0;
                    break;
            }
            unit.setDirection(newDirection, false);
        }
    }

    public static final void act(final Enemy unit, final int state) {
        switch (state) {
            case MoveStrategy.STATE_MOVE:
                chase(unit);
                unit.strategy.attackOrRest();
                break;
            case MoveStrategy.STATE_ATTACK:
                unit.strategy.keepTarget();
                unit.strategy.attackOrRest();
                break;
            case MoveStrategy.STATE_REST:
                System.out.println("aaaaaaaaaaaaaaaa");
                chase(unit);
                unit.strategy.checkRest();
                break;
        }

        // Runs after every state, including values that match no case.
        unit.strategy.tryRage();
    }

    public final boolean moveTowards(int x, int y) {
        final int startX = this.unit.drawX;
        final int startY = this.unit.drawY;
        // Already on the target: the unit keeps walking along its facing, and the result is true
        // whatever move returned.
        if (x == startX && y == startY) {
            this.unit.move(unit.facing, canPush(), canJump());
            return true;
        }
        if (x == startX) { // UP or DOWN
            return tryMoveVertical(startY, y);
        }
        if (y == startY) { // LEFT or RIGHT
            return tryMoveHorizontal(startX, x);
        }
        // With both axes differing, a roll above 50 tries the horizontal step first and otherwise
        // the vertical one. The other axis is tried only if the first step fails.
        if (DrawUtil.nextRandom(100) > 50) { //  pick one direction for bias
            if (tryMoveHorizontal(startX, x)) {
                return true;
            }
            return tryMoveVertical(startY, y);
        }
        if (tryMoveVertical(startY, y)) {
            return true;
        }
        return tryMoveHorizontal(startX, x);
    }

    private static final byte pickDirection(final Enemy actor) {
        // Off centre the unit simply reverses. On a tile, up to four random directions are rolled.
        // A roll equal to the current facing becomes its opposite, and the first direction whose
        // neighbouring tile is not solid is returned.
        if (actor.isCentered() == false) {
            return Actor.opposite(actor.facing);
        }
        for (int moveTrials = 0; moveTrials < 4; ++moveTrials) {
            byte direction = (byte) DrawUtil.randomRange(0, 3);
            if (direction == actor.facing) {
                direction = Actor.opposite(actor.facing);
            }
            if (!stepInDirection(direction, actor.drawX, actor.drawY, actor.stage.game)) {
                return direction;
            }
        }
        // relax
        return Actor.opposite(actor.facing);
    }

    /**
     * Direction 0 checks gy+1, 1 checks gy-1, 2 checks gx-1 and 3 checks gx+1; any other value
     * checks the tile itself. The result is true when that tile is solid.
     */
    private static final boolean stepInDirection(final byte direction, int gx, int gy, final GameMap map) {
        switch (direction) {
            case 0:
                gy += 1;
                break;
            case 1:
                gy -= 1;
                break;
            case 2:
                gx -= 1;
                break;
            case 3:
                gx += 1;
                break;
        }
        return map.isSolid(gx, gy);
    }


    /**
     * A target above (smaller y) moves in direction 1 and one below moves in direction 0. If the y
     * values are equal, nothing moves and the result is false.
     */
    private final boolean tryMoveVertical(final int startY, final int y) {
        if (startY > y && unit.move((byte) 1, canPush(), canJump())) {
            return true;
        }
        if (startY < y && unit.move((byte) 0, canPush(), canJump())) {
            return true;
        }
        return false;
    }

    private final boolean tryMoveHorizontal(final int startX, final int x) {
        if (startX < x && unit.move((byte) 3, canPush(), canJump())) {
            return true;
        }
        if (startX > x) {
            return unit.move((byte) 2, canPush(), canJump());
        }
        return false;
    }


}
