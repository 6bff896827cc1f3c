package unnamed;

/**
 * 可移动单位
 */
public final class Enemy extends Actor {
    public MoveStrategy strategy;
    public long lastMoveTime;

    public int mode;
    static final int MODE_MOVE = 0;
    static final int MODE_RAGE = 3;
    static final int MODE_WAIT = 1;
    static final int MODE_ATTACK = 2;
    static final int MODE_REST = 4;
    static final int MODE_CONVEY = 5;
    static final int MODE_TELEPORT = 6;

    public int attackRange = 3;
    private static final int STRATEGY_STATE = 0;
    private static final int STRATEGY_COUNTER = 1;
    private static final int STRATEGY_TIMESTAMP = 2;
    private static final int STRATEGY_STARTUP = 3;


    /**
     * Strategy codes 0 to 3 choose the behaviour. Any other code leaves strategy null, and onIdle
     * or setMode(MODE_RAGE) would then throw a NullPointerException. Every unit is put on side 1.
     */
    public Enemy(BoxScreen world, AnimatedSprite drawData, byte direction, int gx, int gy, int strategy) {
        super(world, drawData, direction);
        setTilePos(gx, gy);
        setSide((byte) 1);
        switch (strategy) {
            case STRATEGY_STATE:
                this.strategy = new IdleBehavior(this);
                break;
            case STRATEGY_COUNTER:
                this.strategy = new CountdownTrigger(this);
                break;
            case STRATEGY_TIMESTAMP:
                this.strategy = new ScheduledEvent(this);
                break;
            case STRATEGY_STARTUP:
                this.strategy = new StartupAction(this);
                break;
        }
    }

    /**
     * Resets the state to 0 and waits. On the next onIdle, MODE_WAIT is handed to the strategy as
     * STATE_MOVE.
     */
    public final void onStateChange() {
        setState(ACT_STOP);
        setMode(MODE_WAIT);
    }


    public final void onTileEnter(final Unit unit) {
    }

    public final void setHazard(final MapUnit another, final boolean isHazard) {
    }

    // look for a free tile near the player first, else any free tile of the map
    private final void placeRandomly() {
        int[] cells = null;
        for (int i = 0; i < 10; i++) {
            cells = GameMap.findNearestFreeTile(stage.player.drawX, stage.player.drawY, 2, stage.game);
            if (cells != null) {
                System.out.println("setConvey gx==" + cells[0] + "gy" + cells[1]);
                setTilePos(cells[0], cells[1]);
                return;
            }
        }

        System.out.println("setConvey getGridRange error!");
        cells = stage.game.randomFreeCell();
        if (cells != null) {
            setTilePos(cells[0], cells[1]);
            System.out.println("setConvey gx==" + cells[0] + "gy" + cells[1]);
        } else {
            System.out.println("setConvey getGridRand error!");
        }

    }

    /**
     * WAIT, ATTACK and REST only record the mode and start no action. RAGE also counts a move,
     * sets enraged and sets speed to 4. TELEPORT moves the unit to a new tile before it starts
     * action 20.
     */
    public final void setMode(final int m) {
        mode = m;
        switch (mode) {
            case MODE_MOVE:
                setAnimId(14);
                return;
            case MODE_WAIT:
            case MODE_ATTACK:
            case MODE_REST:
                return;
            case MODE_RAGE:
                setAnimId(9);
                strategy.moveCount++;
                enraged = true;
                speed = 4;
                return;
            case MODE_CONVEY:
                setAnimId(21);
                break;
            case MODE_TELEPORT:
                placeRandomly();
                setAnimId(20);
                return;
        }
    }

    /**
     * Once the strategy is finished, the mode no longer reaches it. Only WAIT, ATTACK and REST are
     * turned into strategy states; the other modes are left to afterAnimEnd.
     */
    public final void onIdle() {
        if (strategy.isFinished()) {
            return;
        }

        switch (mode) {
            case MODE_WAIT:
                strategy.setState(MoveStrategy.STATE_MOVE);
                break;
            case MODE_ATTACK:
                strategy.setState(MoveStrategy.STATE_ATTACK);
                break;
            case MODE_REST:
                strategy.setState(MoveStrategy.STATE_REST);
                break;
            default:
                break;
        }
    }

    /**
     * The kill is counted and the sprite released before the target is checked. Clearing enraged
     * lets tryRage fire again.
     */
    public final void onStop() {
        stage.killCount++;
        stage.game.enemyManager.removeEnemy(this);
        if (stage.killCount >= stage.enemyTotal) {
            stage.player.enterIdle();
        } else {
            enraged = false;
            stage.game.enemyManager.spawnRandom();
            stage.talk.activate(12);
        }
    }

    /**
     * Chains that end in WAIT: CONVEY goes to TELEPORT and then to WAIT, while MOVE and RAGE go
     * straight to WAIT.
     */
    public final void afterAnimEnd() {
        switch (mode) {
            case MODE_MOVE:
                setMode(MODE_WAIT);
                break;
            case MODE_RAGE:
                setMode(MODE_WAIT);
                break;
            case MODE_CONVEY:
                setMode(MODE_TELEPORT);
                break;
            case MODE_TELEPORT:
                setMode(MODE_WAIT);
                break;
        }

        // This check runs after the switch, so actState 10 forces WAIT and state 0 whatever the mode
        // was.
        if (actState == ACT_FIRE_END) {
            setMode(MODE_WAIT);
            setState(ACT_STOP);
        }

    }
}
