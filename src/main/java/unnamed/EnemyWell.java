/*
 * Spawn point that shows an enemy coming out before handing it to the EnemyManager. wellState goes
 * from 0 (idle) to 1 (ready) through setEnemy or activate, then to 2 (spawning) when onAnimEnd
 * runs in state 1, and back to 0 when spawning ends. In state 2, each paint call draws one frame
 * of the well's action 3 with the enemy on top. After the last frame, paint releases the enemy
 * into the manager and removes this well from the manager's spawn points.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EnemyWell extends MapObject {

	private int spawnFrame;
	private Enemy enemy;

	private int wellState;// 出生点状态
	public boolean visible;
	public EnemyManager manager;

	public EnemyWell(EnemyManager manager, BoxScreen stage, AnimatedSprite sprite, int col, int row) {
		super(stage.game, sprite, 0);
		this.manager = manager;
		kind = 0;
		// Tiles are 24 pixels, and the well sits at a tile centre: column 2, row 1 gives (60, 36).
		setPosition(col * 24 + 12, row * 24 + 12);
		reset();
	}

	public final boolean isReady() {
		return wellState == 1;
	}

	public final boolean isIdle() {
		return wellState == 0;
	}

	public final void reset() {
		setState(0);
	}

	public final void paint(Graphics g, int offX, int offY) {

		if (wellState == 2) {
			// spawnFrame counts paint calls, so how long spawning takes depends on how often paint
			// runs.
			if (spawnFrame >= sprite.getActionLength(3)) {
				enemy.setMode(Enemy.MODE_MOVE);
				enemy.disabled = false;
				this.manager.addEnemy(enemy);
				reset();
				// Clearing enemy after the hand-over makes hasEnemy report false again.
				enemy = null;
				this.manager.removeSpawnPoint(this);
			} else {
				sprite.setAction(3);
				sprite.setSequence(spawnFrame);
				sprite.drawFrames(g, x + offX, y + offY);
				enemy.sprite.drawFrames(g, x + offX, y + offY);
				enemy.sprite.nextFrame();
				spawnFrame++;
			}
		}
	}

	public final boolean hasEnemy() {
		return enemy != null;
	}

	public final void tick() {
	}

	public final void activate() {
		// Needs an enemy already set; it stays disabled until spawning finishes.
		enemy.disabled = true;
		setState(1);
	}

	public final void setEnemy(Enemy e) {
		this.enemy = e;
		if (enemy == null) {
			System.out.println("Enemy Well Set enemy error!");
			// With a null enemy the state is left unchanged.
			return;
		}
		enemy.disabled = true;
		setState(1);
	}

	public final void onEvent(Actor actor) {
	}

	public final int getSortY() {
		return y;
	}

	public final int getAnchorY() {
		// Tile row of the hit box centre: top 40 and height 20 give 50/24 = 2.
		return (getHitTop() + getHitHeight() / 2) / 24;
	}

	public final int getAnchorX() {
		return (getHitLeft() + getHitWidth() / 2) / 24;
	}

	public final int getHitTop() {
		// The hit box is the frame rectangle shrunk by one pixel on each side.
		return y + sprite.getFrameTop(animId, frame) + 1;
	}

	public final int getHitLeft() {
		return x + sprite.getFrameLeft(animId, frame) + 1;
	}

	public final int getHitWidth() {
		return sprite.getFrameWidth(animId, frame) - 2;
	}

	public final int getHitHeight() {
		return sprite.getFrameHeight(animId, frame) - 2;
	}

	public final void onAnimEnd() {
		if (wellState == 1) {
			setState(2);
			this.enemy.sprite.setAction(13);
			this.stage.talk.activate(3);
		}
	}

	public final void setState(int newState) {
		this.wellState = newState;
		switch (newState) {
			case 0 :
				setAnimId(0);
				break;
			case 1 :
				setAnimId(1);
				break;
			case 2 :
				// Restarting at frame 0 lets paint play the spawn action from its start.
				spawnFrame = 0;
				setAnimId(2);
				break;
		}

	}

	public final void init() {
		this.typeId = 5;
	}
}
