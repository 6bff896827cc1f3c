/*
 * Map object for short-lived effects, whose sprites are loaded once into a shared array by
 * loadSprites; that must run before create, which indexes the array. create picks the sprite and
 * animation for a kind code. Kinds 0 to 3 take their hit box from the source's value with a fixed
 * 12-pixel height, and on contact call attackFront on actors of another side. A trap either
 * follows a path, replaying its animation at each point, or waits out a nonzero delay in tick.
 * Either way it ends by calling the source's onTick and removing itself from the game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Trap extends MapObject {

	private static final short TYPE_ID = 2;
	public boolean loop;
	private int[][] path;
	private int pathIndex;
	private long startTime;
	public byte ownerId;
	private static AnimatedSprite[] sprites;
	private Stepper source;
	public short trapKind;
	private long delay;

	public static final void loadSprites() {
		if (sprites == null) {
			sprites = new AnimatedSprite[]{
					new AnimatedSprite("/res/huo.sprite", "/res/huo.png"), new AnimatedSprite("/res/eataction.sprite", "/res/eataction.png"), new AnimatedSprite("/res/zadan.sprite",
					"/res/zadan.png"),
					new AnimatedSprite("/res/wu.sprite", "/res/wu.png"), new AnimatedSprite("/res/gutou.sprite", "/res/gutou.png")};
		}
	}

	/**
	 * points must not be empty; the trap starts at the first point.
	 */
	public final void setPath(int[][] points) {
		path = points;
		pathIndex = 0;
		setPosition(path[0][0], path[0][1]);
	}

	public static final Trap create(short kind, Stepper source, BoxScreen game) {
		int spriteIndex = 0;
		int animId = 0;
		boolean looping = true;
		Trap trap = null;
		// Kinds 4 to 7 keep animId 0, and kind 5 keeps looping true. Any other kind falls back to
		// sprite 0, anim 0, looping.
		switch (kind) {
			case 0 :
				spriteIndex = 0;
				animId = 0;
				looping = true;
				break;
			case 1 :
				spriteIndex = 0;
				animId = 1;
				looping = true;
				break;
			case 2 :
				spriteIndex = 0;
				animId = 2;
				looping = true;
				break;
			case 3 :
				spriteIndex = 0;
				animId = 3;
				looping = true;
				break;
			case 4 :
				spriteIndex = 1;
				looping = false;
				break;
			case 5 :
				spriteIndex = 2;
				break;
			case 6 :
				spriteIndex = 3;
				looping = false;
				break;
			case 7 :
				spriteIndex = 4;
				looping = false;
				break;
		}

		trap = new Trap(kind, source, game, sprites[spriteIndex], animId);
		// kind is the map object category, 2 for every trap; trapKind keeps the specific code.
		trap.kind = 2;
		trap.loop = looping;
		return trap;
	}

	public Trap(short kind, Stepper source, BoxScreen game, AnimatedSprite sprite, int animId) {
		super(game.game, sprite, animId);
		this.source = source;
		trapKind = kind;
	}

	public final void paint(Graphics g, int offX, int offY) {
	}

	public final void tick() {

		// A delay of 0 turns the timer off; elapsed time is measured with PlayTimer's total time
		// from startTime.
		if (delay != 0 && PlayTimer.getTotalTime() - this.startTime >= delay) {
			this.source.onTick();
			this.stage.game.removeBox(this);
		}
	}

	public final int getAnchorY() {
		return y / 24;
	}

	public final int getAnchorX() {
		return x / 24;
	}

	public final int getSortY() {
		return y;
	}

	public final int getHitTop() {
		if (trapKind == 0 || trapKind == 1 || trapKind == 2 || trapKind == 3) {
			// The hit box lies just above the source's value: a value of 100 gives a top of 88,
			// and with a height of 12 the bottom is 100.
			return this.source.getValue() - 12;
		}
		return y + sprite.getFrameTop(animId, frame);
	}

	public final int getHitLeft() {
		if (trapKind == 0 || trapKind == 1 || trapKind == 2 || trapKind == 3) {
			// Left and width come from frame 0, part 0, so for these kinds they do not change as
			// the animation plays.
			return x + sprite.getSourceX(animId, 0, 0);
		}
		return x + sprite.getFrameLeft(animId, frame);
	}

	public final int getHitWidth() {
		if (trapKind == 0 || trapKind == 1 || trapKind == 2 || trapKind == 3) {
			return sprite.getSourceWidth(animId, 0, 0);
		}
		return sprite.getFrameWidth(animId, frame);
	}

	public final int getHitHeight() {
		if (trapKind == 0 || trapKind == 1 || trapKind == 2 || trapKind == 3) {
			return 12;
		}
		return sprite.getFrameHeight(animId, frame);
	}

	public final void snapToTile(byte gridSize) {
		// Centres the trap on the tile at drawX, drawY: tile (3, 2) gives (84, 60).
		setPosition(drawX * 24 + 12, drawY * 24 + 12);
	}

	/**
	 * With a path, each animation end moves to the next point and replays. After the last point,
	 * the source callback runs, the trap is removed, and kind 5 also marks the box as triggered.
	 */
	public final void onAnimEnd() {
		// With a delay set, tick ends the trap instead.
		if (delay != 0) {
			return;
		}
		if (path != null) {
			pathIndex++;
			if (pathIndex < path.length) {

				setPosition(path[pathIndex][0], path[pathIndex][1]);
				resetAnim();
				return;
			}
		}
		if (source != null) {
			source.onTick();
		}

		this.stage.game.removeBox(this);
		if (trapKind == 5) {
			this.stage.player.ready = true;
		}
	}

	public final void onEvent(Actor actor) {
		// Shielded actors and actors on the owner's side are not affected.
		if (actor.shielded) {
			return;
		}
		System.out.println("collideWithRole" + ownerId + "ccc" + actor.side);
		if (ownerId == actor.side) {
			return;
		}
		switch (this.trapKind) {
			case 0 :
			case 1 :
			case 2 :
			case 3 :
				actor.attackFront();
				return;
			case 5 :
				// Kind 5 sets the actor's anim state to 1 with a value of 3000; kinds 4, 6 and 7
				// do nothing on contact.
				actor.setAnimState((byte) 1, 3000L);
				break;
		}
	}

	public final void init() {
		this.typeId = Trap.TYPE_ID;
	}
}
