/*
 * Manages one stage's enemy units and spawn wells, taking enemy types and remaining counts from
 * the stage's levelData rows. Wells are registered with addSpawnPoint. spawnAll, spawnRandom and
 * updateSpawns pick idle wells and pass them to spawnEnemy, which lowers a row's count and the
 * stage's totalCount and hands a new Enemy to the well. addEnemy puts a unit into both the public
 * enemies vector and the game's object list, and removeEnemy takes it out of both.
 */
package unnamed;

import java.util.Vector;

public final class EnemyManager {

    private Vector spawnPoints = new Vector();
    private BoxScreen stage;
    public Vector enemies = new Vector();

    public EnemyManager(BoxScreen stage) {
        this.stage = stage;
    }

    public final void clearAll() {
        this.enemies.removeAllElements();
        this.spawnPoints.removeAllElements();
    }

    public final int countActiveEnemies() {
        int count = 0;
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy unit = (Enemy) this.enemies.elementAt(i);
            // Counts only team-1 units that are not disabled and not in ACT_DEAD. Every element
            // must be a Enemy.
            if (unit.side == 1 && !unit.disabled && unit.actState != Actor.ACT_DEAD) {
                count++;
            }
        }
        return count;
    }

    /**
     * Requires an EnemyData entry with id 4. The unit starts at 0, 0, and the game's monsters
     * array is replaced by a one-element array holding only this unit.
     */
    private final void spawnFixedEnemy() {
        EnemyData ed = EnemyData.findById(4);
        Enemy unit = new Enemy(stage, ed.sprite, (byte) 0, 0, 0, ed.speed);
        unit.kind = 2;
        this.addEnemy(unit);
        this.stage.game.monsters = new Enemy[]{unit};
    }

    public final void addSpawnPoint(EnemyWell well) {
        this.spawnPoints.addElement(well);
    }

    /**
     * The fixed enemy is created first, then spawnEnemy is tried once for each well in
     * registration order.
     */
    public final void spawnAll() {
        this.spawnFixedEnemy();
        for (int i = 0; i < this.spawnPoints.size(); i++) {
            this.spawnEnemy((EnemyWell) this.spawnPoints.elementAt(i));
        }
    }

    public final void spawnRandom() {
        // Nothing spawns once the stage's totalCount is zero or below.
        if (this.stage.totalCount <= 0) {
            return;
        }
        // Counts wells that are idle and not covered by a player, so that pick can index among
        // them.
        int readyCount = 0;
        for (int i = 0; i < this.spawnPoints.size(); i++) {
            EnemyWell well = (EnemyWell) this.spawnPoints.elementAt(i);
            if (well.isIdle() && !well.visible) {
                readyCount++;
            }
        }
        if (readyCount <= 0) {
            return;
        }
        int pick = DrawUtil.randomRange(0, readyCount - 1);
        int idx = 0;
        // idx counts the eligible wells already passed, and the match test runs before the
        // increment, so the pick-th eligible well (from zero) is chosen. With A eligible, B not
        // and C eligible, and pick 1, A fails at idx 0, B is skipped, and C matches.
        for (int i = 0; i < this.spawnPoints.size(); i++) {
            EnemyWell well = (EnemyWell) this.spawnPoints.elementAt(i);
            if (pick == idx && well.isIdle() && !well.visible) {
                this.spawnEnemy(well);
                break;
            }
            if (well.isIdle() && !well.visible) {
                idx++;
            }
        }
    }

    public final void removeSpawnPoint(EnemyWell toRemove) {
        // The well is removed only while wells outnumber the enemies still to spawn, summed from
        // column 1. With 3 wells and 2 remaining it goes; with 2 and 2 it stays. Nothing happens
        // when levelData is null.
        int remainingCount = 0;
        if (this.stage.levelData != null) {
            for (int i = 0; i < this.stage.levelData.length; i++) {
                remainingCount += this.stage.levelData[i][1];
            }
            if (this.spawnPoints.size() > remainingCount) {
                this.spawnPoints.removeElement(toRemove);
                this.stage.game.removeObject(toRemove);
            }
        }
    }

    public final boolean spawnEnemy(EnemyWell well) {
        // A well covered by a player never gets an enemy. A well already holding one is
        // reactivated without using up a row.
        if (well.visible) {
            return false;
        }
        if (well.hasEnemy()) {
            well.activate();
            return true;
        }
        // Row columns as used here are [0] enemy id, [1] remaining count and [2] the argument to
        // DrawUtil.chance. The first stocked row that passes its chance test wins. If none passes,
        // the first row with any stock is taken.
        int spawnIndex = -1;
        if (this.stage.levelData != null) {
            for (int i = 0; i < this.stage.levelData.length; i++) {
                System.out.println("creatEnemy id=" + this.stage.levelData[i][0] + "rand" + this.stage.levelData[i][1]);
                if (this.stage.levelData[i][1] > 0 && DrawUtil.chance(this.stage.levelData[i][2])) {
                    spawnIndex = i;
                    break;
                }
            }
            if (spawnIndex == -1) {
                for (int i = 0; i < this.stage.levelData.length; i++) {
                    if (this.stage.levelData[i][1] > 0) {
                        spawnIndex = i;
                        break;
                    }
                }
            }
            if (spawnIndex >= 0) {
                int[] entry = this.stage.levelData[spawnIndex];
                // The row count and the stage total each drop by one before the unit is built.
                entry[1]--;
                this.stage.totalCount--;

                EnemyData ed = EnemyData.findById(this.stage.levelData[spawnIndex][0]);
                Enemy unit = this.findEnemy(ed.id);
                System.out.println("creatEnemy" + ed.name + "x" + well.x + "y" + well.y);
                if (unit == null) {
                    unit = new Enemy(this.stage, ed.sprite, (byte) 0, well.drawX, well.drawY, ed.speed);
                } else {
                    unit.setDirection((byte) 0, false);
                    unit.setTilePos(well.drawX, well.drawY);
                }
                well.setEnemy(unit);
                return true;
            }
            return false;
        }
        return false;
    }

    public final void freezeEnemies() {
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy unit = (Enemy) this.enemies.elementAt(i);
            if (!unit.shielded && unit.isAlive()) {
                unit.setAnimState(Actor.ANIM_SWOON, 3000L);
            }
        }
    }

    public final void commandEnemies() {
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy unit = (Enemy) this.enemies.elementAt(i);
            if (!unit.shielded && unit.isAlive()) {
                unit.setState(Actor.ACT_CROUCH_BEGIN);
            }
        }
    }

    public final void addEnemy(Enemy unit) {
        this.enemies.addElement(unit);
        unit.lastMoveTime = PlayTimer.getTotalTime();
        this.stage.game.addObject(unit);
    }

    public final void removeEnemy(Enemy u) {
        System.out.println("removeEenmy s" + this.stage.game.objectCount);
        this.enemies.removeElement(u);
        this.stage.game.removeObject(u);
        System.out.println("removeEenmy e" + this.stage.game.objectCount);
        System.gc();
    }

    public final Enemy findEnemy(int id) {
        return null;
    }

    public final void updateSpawns(MapObject[] players) {
        int activeEnemies = this.countActiveEnemies();
        int readyCount = 0;
        int visibleCount = 0;
        int wellCount = this.spawnPoints.size();
        for (int i = 0; i < wellCount; i++) {
            EnemyWell well = (EnemyWell) this.spawnPoints.elementAt(i);
            // Visibility is worked out again on every call. A well that collides with any non-null
            // player is reset and marked visible.
            well.visible = false;
            for (int j = 0; j < players.length; j++) {
                MapObject p = players[j];
                if (p != null && GameMap.isColliding(well, p)) {
                    well.reset();
                    well.visible = true;
                    break;
                }
            }
            if (well.isReady()) {
                readyCount++;
            }
            // An idle, uncovered well that already holds an enemy is activated and counted as
            // ready.
            if (well.visible) {
                visibleCount++;
            } else if (well.isIdle() && well.hasEnemy()) {
                well.activate();
                readyCount++;
            }
        }
        // This also holds when there are no wells, since 0 visible wells meets a well count of 0.
        if (activeEnemies == 0 && visibleCount >= wellCount) {
            this.stage.player.enterIdle();
            return;
        }
        // The sum is below wellCount on entry, so after the first spawn it is at most wellCount
        // and the method returns. At most one well is filled per call. With 4 wells, 1 active and
        // 1 ready, one well is filled. readyCount rises even when spawnEnemy returns false.
        if (activeEnemies + readyCount < wellCount) {
            for (int i = 0; i < wellCount; i++) {
                EnemyWell well = (EnemyWell) this.spawnPoints.elementAt(i);
                if (well.isIdle() && !well.visible) {
                    this.spawnEnemy(well);
                    readyCount++;
                    if (wellCount >= activeEnemies + readyCount) {
                        return;
                    }
                }
            }
        }
    }
}
