/*
 * Models a grid unit whose step state (actState) and timed overlay (animState) decide how it
 * moves, pushes tiles, jumps, rides solid tiles, fires traps and dies. A move goes through move(),
 * which takes a probe step with moveDir and searches for an overlapping tile with findFreeTile. It
 * then latches and pushes that tile, starts a jump, or undoes the probe with moveOpposite. Each
 * state change goes through setState, which picks the animation and side effects, and onAnimEnd
 * moves finished states on. setAnimState starts an overlay that stops tick and move, and paint
 * ends it when its time is up. Contact between actors runs through onEvent, which applies each
 * side's collideMode, chosen by setSide, in both directions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit placed on a 24-pixel grid, driven by a step state in actState and an overlay animation
 * state in animState that pauses normal ticking while it runs.
 */
public abstract class Actor extends MapObject implements Stepper
{
	/**
	 * Values stored in actState; change it only through setState, which applies each state's side
	 * effects.
	 */
	public static final byte ACT_STOP = 0, ACT_JUMP = 1, ACT_PUSH = 2, ACT_DEAD = 3, ACT_RIDING = 4,
							ACT_DIE = 5, ACT_TRANS_TO = 7, ACT_FALLING = 8, ACT_FIRE = 9, ACT_FIRE_END = 10, ACT_FIRE_BEGIN = 11,
							ACT_CROUCH_BEGIN = 12, ACT_CROUCH_END = 13;
	/**
	 * Overlay values for animState; either non-zero value makes isAnimating true, which makes
	 * tick, move and handleCollision return early.
	 */
	public static final byte ANIM_NONE = 0, ANIM_SWOON = 1, ANIM_ATTACK = 2;
	
	/**
	 * Team index: side 0 is passed as the player flag when choosing frames and is the only side
	 * that triggers stage.talk in latchTo, setSide maps sides 0, 1 and 2 to collideMode 0, 1 and
	 * 2, and handleCollision does nothing between actors with equal side.
	 */
	public byte side;
	public byte actState;
	public byte animState;
	
	/**
	 * Start time and length of the current overlay in PlayTimer units; paint ends the overlay once
	 * the elapsed time reaches stateDuration.
	 */
	private long stateStart;
	private long stateDuration;
	public boolean shielded; // can't be damaged
	public boolean noTarget; // finds no tile to stand on
	/**
	 * jumping is set by startJump and cleared by landOnGround; while it is set, move keeps the
	 * probe step when the tile ahead can be jumped over.
	 */
	public boolean jumping, enraged;
	public boolean disabled;	
	/**
	 * What this actor does to an enemy on contact: 0 nothing, 1 attackBack, 2 attackFront; only
	 * setSide assigns it.
	 */
	private byte collideMode;
	/**
	 * Created by setSide(1), added as a trap by ACT_CROUCH_BEGIN and removed by ACT_CROUCH_END, so
	 * those states dereference it and need setSide(1) to have run.
	 */
	private MapUnit fireEffect;
	
	/**
	 * Shared by all actors and filled by loadSprites; setAnimState(ANIM_SWOON) reads sprites[0],
	 * so loadSprites must run first.
	 */
	private static AnimatedSprite[] sprites;
	private AnimatedSprite swoonSprite;

	/**
	 * targetTile is the tile found by the last move probe; lastTile is the last tile latched for a
	 * push, and collideWith will not attach the actor to it.
	 */
	private Unit targetTile, lastTile;	
	
	public Actor(BoxScreen brd, AnimatedSprite animSprite, byte direction)
	{
		super(brd.game, animSprite, 0);
		initState(direction);
	}

	public final void init()
	{
		typeId = 4;
	}
	
	/**
	 * Resets to standing with no overlay, kind 1 (the value landOnGround restores), speed 1, no
	 * target tile and not enraged.
	 */
	public final void initState(byte dir)
	{		
		setState(ACT_STOP);
		animState = ANIM_NONE;
		kind = 1;
		setDirection(dir, false);
        
		speed = 1;
		targetTile = null;
		enraged = false;
	}
	
	/**
	 * Swaps 0 with 1 and 2 with 3; any other value comes back unchanged.
	 */
	public static final byte opposite(byte direction)
	{
		switch(direction)
		{
			case 0:
				direction = 1;
				break;
			case 1:
				direction = 0;
				break;
			case 2:
				direction = 3;
				break;
			case 3:
				direction = 2;
				break;				
		}
		return direction;
	}
	
	public final void setDirection(byte gridDir, boolean vertical)
	{
		facing = gridDir;
		// Each direction owns two animations, 2*dir for standing and 2*dir+1 for moving (move
		// passes true); e.g. direction 3 gives 6 standing or 7 moving.
		setAnimId(vertical ? (gridDir * 2) + 1 : gridDir * 2);
	}
	
	public final void setTilePos(int x, int y) {
		super.setTilePos(x, y);
		// Places the actor at the cell centre; e.g. cell (2,1) gives pixel (60,36).
		setPosition(12 + x * 24, 12 + y * 24);
	}
	
	public final void refreshState()
	{
		// stopMoving calls setState(ACT_STOP), which calls refreshState again; by then actState is
		// ACT_STOP, so that second call only sets the standing frame.
		if(actState == ACT_PUSH)
			stopMoving();
		else
			setDirection(facing, false);
	}

	public final void stopMoving()
    {
		setDirection(facing, false);
		setState(ACT_STOP);
	}

	public static final void loadSprites()
	{
		// Loads once; later calls keep the shared array.
		if(sprites == null)
		{
			sprites = new AnimatedSprite[1];
			sprites[0] = new AnimatedSprite("/res/swoon.sprite", "/res/swoon.png");
		}
	}
	
	public final void setAnimState(byte newAnimState, long overTime)
	{
       
        // Actors that are no longer alive ignore every request; shielded actors and a running
        // attack overlay accept only ANIM_NONE.
        if(!isAlive() )
            return;
        
        if(shielded && newAnimState != ANIM_NONE)
	    	return;
	       if(animState == ANIM_ATTACK && newAnimState != ANIM_NONE)
	        	return;

		// The standing frame is restored before any overlay change, and a pushing actor is stopped
		// here.
		refreshState();

        switch(newAnimState)
		{
			case ANIM_NONE:
				switch(animState)
				{
					case ANIM_ATTACK:
						setState(ACT_CROUCH_END);
						break;
				}

				swoonSprite = null;
				break;
			case ANIM_SWOON:
				swoonSprite = sprites[0];
				stateDuration = overTime;
		    	// From this moment paint counts overTime before ending the overlay.
		    	stateStart = PlayTimer.getTotalTime();
		    	
				onStateChange();
				break;
			case ANIM_ATTACK:
				swoonSprite = null;

				stateDuration = overTime;
				stateStart = PlayTimer.getTotalTime();
				
				onStateChange();
				break;
			
		}
        // Stored last so the checks above still see the previous overlay.
        animState = newAnimState;
	}

	private final Unit findTileAt(int x, int y)
	{
		// Returns the tile object at grid cell (x, y) only when GameMap.isColliding reports it
		// touching this actor; otherwise null.
		Unit b = null;
		if(((b = stage.game.getTileObject(x, y)) != null) && GameMap.isColliding(b, this))
			return b;
		
		return null;
	}
		
	// looks at the actor's cell, then at the cells around it in its direction
	public final Unit findFreeTile()
    {
		if(noTarget)
    		return null;
    	
    	// drawX and drawY are grid cells (isCentered compares x with drawX * 24 + 12); gx and gy
    	// keep that cell while ax and ay are reused as offsets.
    	int ax = drawX, ay = drawY;
    	int gx = ax, gy = ay;
    	Unit b = null;
		if((b = findTileAt(ax, ay)) != null)
    		return b;
	
    	// Each case scans a 3x2 block of cells leaning toward the facing side and skips the
    	// centre: facing 0 checks dx -1..1 with dy 0..1, facing 1 checks dy 0..-1, facing 2 checks
    	// dx 0..-1 with dy -1..1, and facing 3 checks dx 0..1; the first touching tile in scan
    	// order is returned.
    	switch(facing)
    	{
    		case 0:
    			for(ax = -1; ax < 2; ax++)
    			for(ay = 0; ay < 2; ay++)
    			{
    				if(ax ==0 && ay == 0)
    					continue;
    					
        			if((b = findTileAt(gx + ax, gy + ay)) != null)
                		return b;
    			}

    			break;
    		case 1:
    			for(ax = -1; ax < 2; ax++)
                for(ay = 0; ay > -2; ay--)
                {
                	if(ax ==0 && ay == 0)
    					continue;
    					
                	if((b = findTileAt(gx + ax, gy + ay)) != null)
                		return b;
                }    			
                break;
    		case 2:
    			for(ax = 0; ax > -2; ax--)
    			for(ay = -1; ay < 2; ay++)
    			{
    				if(ax ==0 && ay == 0)
    					continue;
    					
    				if((b = findTileAt(gx + ax, gy + ay)) != null)
                		return b;
    			}    			    			    			
    			break;
    		case 3:
    			for(ax = 0; ax < 2; ax++)
    			for(ay = -1; ay < 2; ay++)
    			{
    				if(ax ==0 && ay == 0)
    					continue;
    					
                	if((b = findTileAt(gx + ax, gy + ay)) != null)
                		return b;
    			}
    			break;
		}
		
    	if(((b = stage.game.getTileObject(gx, gy)) != null) && GameMap.isColliding(b, this))
			return b;
		
		if(((b = stage.game.getTileObject(gx, gy)) != null) && GameMap.isColliding(b, this))
			return b;
		
		return null;
    }

	private final void clearAttack()
	{
		// Shows the actor again after ACT_CROUCH_BEGIN hid it, and returns it to standing.
		hidden = false;
		setState(ACT_STOP);
	}
	
	public final void paint(Graphics g, int cameraX, int cameraY)
    {
    	// Draws only the overlay, and every paint also checks whether the overlay's time is up, so
    	// overlays expire only while paint is being called.
    	if(animState == ANIM_NONE)
			return;

    	switch(animState)
		{
			case ANIM_SWOON:
				if(swoonSprite != null)
				{
					// The swoon sprite is centred horizontally on the hit box and drawn at the
					// current frame's top; the attack overlay draws nothing here but still expires
					// below.
					swoonSprite.drawFrames(g, cameraX + getFootX() + (getFootWidth() / 2), cameraY + y + sprite.getFrameTop(animId, frame));
					swoonSprite.update();
				}
				break;
		}

		// E.g. an overlay with overTime 10000 that started at 5000 ends on the first paint at
		// total time 15000 or later, and onStateChange runs again if the actor is still alive.
		if((PlayTimer.getTotalTime() - stateStart) >= stateDuration)
		{
			setAnimState(ANIM_NONE, 0);
			if(isAlive())
				onStateChange();
		}
    }

	public final void tick()
    {
    	// Riding, overlaid and dead actors do nothing; ACT_JUMP steps once per tick in the facing
    	// direction, ACT_STOP calls onIdle, and other states wait for onAnimEnd.
    	if(actState == ACT_RIDING)
			return;
		
		if(isAnimating() || !isAlive())
			return;
		
		switch(actState)
		{
			case ACT_JUMP:
				moveDir(facing);				
				break;
			default:
				if(actState == ACT_STOP)
					onIdle();
				break;
		}		
	}

	public final void bounceOff(byte direction)
    {
		// Turns toward direction and enters ACT_DIE, which makes isAlive false; onAnimEnd later
		// moves the actor to ACT_DEAD.
		turnTo(direction);		
		setState(ACT_DIE);
	}
	
	public final void attackFront()
    {
		// Animation 13 for side 0 and 10 for other sides, then the same dying path as bounceOff.
		setAnimId(getHitFrame(facing, side == 0));		
		setState(ACT_DIE);
	}

	public final void attackBack()
    {
		// Like attackFront but with animation 12 for side 0.
		setAnimId(getDeathFrame(facing, side == 0));		
		setState(ACT_DIE);
	}
	
	/**
	 * Subclass hooks: onStateChange runs when an overlay starts or ends and when riding starts,
	 * onIdle runs each tick while stopped, onStop runs on reaching ACT_DEAD, and afterAnimEnd runs
	 * after every onAnimEnd.
	 */
	public abstract void onStateChange();
	public abstract void onIdle();	
	public abstract void onTileEnter(Unit tile);
	public abstract void setHazard(MapUnit tile, boolean disable);
	public abstract void onStop();
	public abstract void afterAnimEnd();

	private final void turnTo(byte direction)
	{
		int animFrame = getJumpFrame(direction, side == 0);
		// Falls back to the standing animation 2*direction when this sprite's jump action has no
		// frames.
		if(sprite.getActionLength(animFrame) == 0)
			animFrame = direction * 2;

		setAnimId(animFrame);
	}

	/**
	 * A solid tile other than the last latched one snaps the actor against the side named by
	 * tile.facing and attaches it; a non-solid tile kills a live, unshielded actor.
	 */
	public final void collideWith(Unit tile)
    {
		if((tile.phase == 1) && (actState != ACT_RIDING) && ( !((lastTile != null) && tile.equals(lastTile)) ))
		{	
			onStateChange();
			setState(ACT_RIDING);			
			turnTo(tile.facing);
			// Snaps one axis to the edge of the tile's hit box named by tile.facing: 0 to its
			// bottom, 1 to its top, 2 to its left, 3 to its right; e.g. a hit top of 48 and height
			// 24 with facing 0 puts y at 72.
			switch(tile.facing)
			{
				case 0:
					y  = tile.getHitTop() + tile.getHitHeight();
					break;
				case 1:
					y = tile.getHitTop();
					break;
				case 2:
					x = tile.getHitLeft();
					break;
				case 3:
					x = tile.getHitLeft() + tile.getHitWidth();
					break;
			}
			setPosition(x, y);			
			// From here the tile carries the actor as a rider, and tick skips it while it is in
			// ACT_RIDING.
			tile.addRider(this);			
		}
		else if((tile.phase == 0) && isAlive() && (actState != ACT_RIDING) )
		{
			// Shielded actors ignore the deadly tile; any other actor dies facing its current
			// direction.
			if(shielded)
			{
		    	return;
		    }
			else
			{
			    System.out.println("collideWithBox error");
				bounceOff(facing);
			}
		}
	}

	public final boolean isAnimating()
	{
		if((animState == ANIM_SWOON) || (animState == ANIM_ATTACK))
			return true;
		
		return false;
	}
	
	private final void handleCollision(Actor box)
	{
		// Applies this actor's collideMode to box; nothing happens if this actor is dead or
		// overlaid, both are on the same side, or box is shielded.
		if(!isAlive() || isAnimating())
			return;

		if(box.side == side)
			return;

		if(box.shielded)
			return;
		
		switch(collideMode)
		{
			case 0:
				break;
			case 1:
				box.attackBack();
				// The attacker switches to ACT_TRANS_TO unless it is on side 2; the same holds for
				// mode 2 below.
				if(side != 2)
					setState(ACT_TRANS_TO);
				break;
			case 2:
				System.out.println("setCollideDie setCollideDie");
				box.attackFront();
				if(side != 2)
					setState(ACT_TRANS_TO);
				break;
		}
	}

	public final void onEvent(Actor box)
	{
		// Runs both ways so each actor's collideMode applies; box acts first, and if it kills this
		// actor, the second call finds isAlive false and does nothing.
		box.handleCollision(this);
		handleCollision(box);
	}
	
	public final Unit neighbor(Unit tile, byte direction)
	{
		// Uses the same axis mapping as isBlocked, with 0 meaning y + 1; the result may be null.
		int nx = tile.drawX, ny = tile.drawY;
    	switch(direction)
    	{
    		case 0:
    			ny++;
    			break;
    		case 1:
    			ny--;
    			break;
    		case 2:
    			nx--;
    			break;
    		case 3:
    			nx++;
    			break;
    	}
    	return stage.game.getTileObject(nx, ny);
	}
	
	public final boolean isCentered()
	{
		// True only for exact cell centres; e.g. cell (2,1) needs x 60 and y 36.
		if(x == (drawX * 24) + 12 && y == (drawY * 24) + 12)
			return true;
    	return false;
	}
	
	public final boolean move(byte facing, boolean canPush, boolean canJump)
    {
		// Returns true when the actor turned, started a push or jump, or may keep stepping; false
		// means the move was refused.
		if(isAnimating())
			return false;
		
		if(actState != ACT_STOP)
			return false;
		
		// Side 0 turns at once, but any other side turns only at a cell centre; an off-centre
		// actor from another side keeps moving along its old facing.
		if((this.facing != facing) && ((side == 0) || isCentered()))
		{
			setDirection(facing, false);
		    return true;
		}

		byte dir = this.facing;
		setDirection(dir, true);
    	
    	// The probe step is taken before the tile search, and each refusing path below undoes it
    	// with moveOpposite.
    	moveDir(dir);
		boolean canMove = false;
    	
		targetTile = findFreeTile();
		if(targetTile != null)
		{
			if(jumping)
			{
				// While airborne the probe step stays in place as long as the tile ahead can be
				// jumped over.
				if(!canJumpOver(targetTile))
				{
					moveOpposite(dir);
					return false;
				}
				return true;
			}

			// On the ground the probe is undone before deciding; tiles with blockType 1 or phase 1
			// stop the move.
			moveOpposite(dir);
			if((targetTile.blockType == 1) || (targetTile.phase == 1))
				return false;

			switch(targetTile.phase)
			{
				case 0:
					// With canPush the actor enters ACT_PUSH even when the latch fails, and move
					// then returns false; without it, canJump starts ACT_JUMP instead.
					if(canPush)
					{
						if(latchTo(targetTile))
							canMove = true;
						
						setState(ACT_PUSH);
					}
					else if(canJump)
					{
						setState(ACT_JUMP);
						return true;
					}
					break;
			}

			if(!canMove)
				return false;
		}

		if(isBlockedAt(dir))
		{
			// After a latch the probe step is already undone.
			if(targetTile == null)
				moveOpposite(dir);
			return false;
		}

		// An airborne actor with no tile at the probe starts falling, and onAnimEnd lands it
		// later.
		if(jumping && (targetTile == null) )
			setState(ACT_FALLING);
    	
        return true;
    }
	
	/**
	 * Fails when the cell past the tile is blocked or the tile past it has blockType 1; with
	 * nothing past it the actor starts falling.
	 */
	private final boolean canJumpOver(Unit tile)
	{
		System.out.println("isJumpTop x" + tile.drawX + "y" + tile.drawY);
		if(this.isBlocked(facing, tile.drawX, tile.drawY))
		{
			System.out.println("return false");
			return false;
		}		
		
		Unit p = neighbor(tile, facing);		
		if(p != null)
		{
			System.out.println("isJumpTop bbbbbx" + p.drawX + "y" + p.drawY);
            if(p.blockType == 1)
	        	return false;            	
            else
            	return true;
		}
		else
			setState(ACT_FALLING);
		
		return false;
	}
	
	public final void onTick()
	{		
		switch(actState)
		{
			case ACT_FIRE:
				finishFire();
				break;
			case ACT_CROUCH_BEGIN:
				// The animState check starts the 10 * 1000 attack overlay only on the first call
				// that sees ACT_CROUCH_BEGIN.
				if(animState != ANIM_ATTACK)
					setAnimState(ANIM_ATTACK, 10 * 1000);
				break;
		}		
	}
	
	public final void jumpTo(byte direction)
    {
    	// Wind-up before firing: onAnimEnd sees ACT_FIRE_BEGIN and calls shootFire with the
    	// current facing.
    	setState(ACT_FIRE_BEGIN);
    	setAnimId(getFireFrame(direction, 0));
    }
	
	public final void shootFire(byte direction)
	{
		// to create fire
		setState(ACT_FIRE);
		setAnimId(getFireFrame(facing, 1));
		// Direction 2 gives type 0, or 2 when enraged; any other direction gives 1, or 3 when
		// enraged.
		int fireType = 0;
		if(direction == 2)
		{
			if(enraged)
				fireType = 2;
			else
				fireType = 0;
		}
		else
		{
			if(enraged)
				fireType = 3;
			else
				fireType = 1;
		}			
		
		Trap trap = Trap.create((short) fireType, this, stage);
		// The trap starts at source point 1 of the current frame, relative to the actor.
		trap.setPosition(x + sprite.getSourceX(animId, frame, 1), y + sprite.getSourceY(animId, frame, 1));
		System.out.println("xxxx" + trap.getHitLeft());
        trap.ownerId = this.side;
		stage.game.addBox(trap);
	}
	
	public final void finishFire()
	{
		setState(ACT_FIRE_END);
		setAnimId(getFireFrame(facing, 2));
		System.out.println("endFire" + animId);
	}
	
	private final void landOnGround()
	{
		
		// kind is changed only while the actor is out of the game's object list; landing restores
		// 1, the value set by initState, while startJump sets 2.
		jumping = false;
		stage.game.removeObject(this);
    	
		kind = 1;
		stage.game.addObject(this);
	}
	
	private final void startJump()
	{
		jumping = true;
		stage.game.removeObject(this);
    	
		kind = 2;
		stage.game.addObject(this);
	}
	
	private final boolean isBlockedAt(byte direction)
	{
		// Pixel checks at the probe position; e.g. with a map height of 240, down is blocked once
		// y passes 228, the last row's centre.
		switch(direction)
    	{
    		case 0:
    			if(y > (stage.game.mapPixelHeight - 12))
    				return true;
    			
    			break;
    		case 1:
    			if((getFootY() + 10) < speed)
    				return true;
    			
    			break;
    		case 2:
    			if(getFootX() < 0)
    				return true;
    	        
    			break;
    		case 3:
    			if((x + (getHitWidth() / 2)) > stage.game.mapPixelWidth)
    				return true;
    					    			
    			break;
    	}		
    	return false;
	}
	
	private final boolean isBlocked(byte direction, int x, int y)
    {
    	// Grid check of the cell next to (x, y), where the parameters hide the pixel fields; cells
    	// that are out of bounds or solid count as blocked.
    	switch(direction)
    	{
    		case 0:
    			y++;
    			break;
    		case 1:
    			y--;
    			break;
    		case 2:
    			x--;
    			break;
    		case 3:
    			x++;
    			break;
    	}

    	if(stage.game.isOutOfBounds(x, y))
    		return true;
    	
    	if(stage.game.isSolid(x, y))
    		return true;
    	
    	return false;
    }
	
	private static final int getIdleFrame(boolean player)
	{
		// Side 0 gets 14 plus DrawUtil.randomRange(0, 1); other sides always get 15.
		int frame = 14;
		if(player)
			frame += DrawUtil.randomRange(0, 1);
		else
			frame = 15;
		
		return frame;
	}
	
	private static final int getWalkFrame(int facing, boolean player)
	{
		// 8 + facing for side 0 and 16 + facing for others; e.g. facing 2 gives 10 or 18.
		int animId = 8 + facing;
		if(!player)
			animId += 8; 
		
		return animId;
	}
	
	private static final int getDeathFrame(byte facing, boolean player)
	{
		int animFrame = 12;
		if(!player)
			animFrame = 10; 
		
		return animFrame;
	}

	private static final int getHitFrame(byte facing, boolean player)
	{
		int animFrame = 13;
		if(!player)
			animFrame = 10; 
		
		return animFrame;
	}
	
	private static final int getFireFrame(byte facing, int offset)
	{
		int animFrame = 0;
		// Facing 2 uses animations 20, 22 and 24 for offsets 0, 1 and 2; other facings use 21, 23
		// and 25.
		if(facing == 2)
			animFrame = 20 + (offset * 2);
		else
			animFrame = 21 + (offset * 2);
		
		return animFrame;
	}
	
	private static final int getJumpFrame(byte facing, boolean player)
	{
		// 12 for side 0, and for other sides facing 0 or 1; 11 for other sides facing any other
		// way.
		int frame = 12;
		if(player)
		{
			// default
		}
		else
		{
			if(facing == 0 || facing == 1)
				;
			else
				frame = 11;
		}
		
		return frame;
	}
	
	private static final int getRunFrame(int facing, boolean player)
    {
    	// Side 0 reuses the moving animation 2*facing+1; other sides use 16 + facing.
    	if(player)
    		return ((facing * 2) + 1);
    	
    	return 16 + facing;
    }
	
	private final boolean latchTo(Unit tile)
	{
		// The tile must accept a step in the facing direction; on success side 0 calls
		// stage.talk.activate(2), and the tile becomes lastTile.
		if(tile.tryStep(facing, this))
		{
			if(side == 0)
				stage.talk.activate(2);
			
			lastTile = tile;
			return true;
		}
		return false;
	}
	
	public final void setSide(byte side)
	{
		this.side = side;
		// Side values other than 0, 1 and 2 leave collideMode unchanged; the side 1 fire effect is
		// created once and linked back to this actor.
		switch(side)
		{
			case 0:
				collideMode = 0;
				break;
			case 1:
				collideMode = 1;
				
				if(fireEffect == null)
				{
					fireEffect = Item.findItemFor(new int[]{0}, stage, 0, 0, false);
					fireEffect.link = this;
				}
				break;
			case 2:
				collideMode = 2;
				break;
		}
	}

	public final int getAnchorY()
	{
		// Pixels to cells by integer division; e.g. y 60 gives row 2.
		return y / 24;
	}
	
	public final int getAnchorX()
	{
		return x / 24;
	}
	
	public final int getSortY()
	{
		// Last pixel row inside the hit box.
		return getHitTop() + getHitHeight() - 1;
	}
	
	public final boolean isAlive()
	{
		if(actState == ACT_DIE || actState == ACT_DEAD || disabled)
			return false;
		
		return true;
	}
	
	/**
	 * Moving and falling end in ACT_STOP, dying ends in ACT_DEAD, and a fire start goes on
	 * to fire; afterAnimEnd runs after every animation end.
	 */
	public final void onAnimEnd()
	{
		switch(actState)
		{
			case ACT_JUMP:
				setState(ACT_STOP);
				break;
			case ACT_PUSH:
				stopMoving();
				break;
			case ACT_DIE:
				setState(ACT_DEAD);
				break;
			case ACT_FALLING:
				setState(ACT_STOP);
				// The actor lands, regaining kind 1 with jumping cleared.
				landOnGround();
				break;
			case ACT_FIRE_BEGIN:
				shootFire(facing);
				break;
		}
		
		afterAnimEnd();
	}
	
	public static final boolean overlaps(Actor a, Actor b)
	{
		// Compares foot boxes rather than full hit boxes: each has the hit box's left and width
		// and a height of a third of the frame, starting two of those heights below the frame top,
		// so a 30-pixel frame gives a 10-pixel foot at its bottom.
		return DrawUtil.rectsOverlap(a.getFootX(), a.getFootY(), a.getFootWidth(), a.getFootHeight(), b.getFootX(), b.getFootY(), b.getFootWidth(), b.getFootHeight());
	}
	
	public final int getFootX()
	{
		return getHitLeft();
	}
	
	public final int getFootY()
	{
		return y + sprite.getFrameTop(animId, frame) + 2 * getFootHeight();
	}
	
	public final int getFootWidth()
	{
		return getHitWidth();
	}
	
	public final int getFootHeight()
	{
		return sprite.getFrameHeight(animId, frame) / 3;
	}
	
	public final int getHitTop()
	{
		// The hit box is source rectangle 0 of the current frame, inset 2 pixels at the top and on
		// each side; e.g. source x -10 and width 20 give left x - 8 and width 16.
		return y + sprite.getSourceY(animId, frame, 0) + 2;
	}
	
	public final int getHitLeft()
	{
		return x + sprite.getSourceX(animId, frame, 0) + 2;
	}
	
	public final int getHitWidth()
	{
		return sprite.getSourceWidth(animId, frame, 0) - 4;
	}
	
	public final int getHitHeight()
	{
		return sprite.getSourceHeight(animId, frame, 0);
	}
	
	public final int getValue()
	{
		return y;
	}
	
	public final void setState(byte newState)
	{
		// The new state is stored before its side effects run, so refreshState sees it; ACT_DIE
		// and the three fire states only store the value, and their callers set the frame.
		actState = newState;
		switch(actState)
		{
			case ACT_STOP:
				refreshState();
				break;
			case ACT_JUMP:
				startJump();
				setAnimId(getRunFrame(facing, side == 0));
				break;
			case ACT_PUSH:
				setAnimId(getWalkFrame(facing, side == 0));
				break;
			case ACT_DEAD:
				onStop();
				break;
			case ACT_TRANS_TO:
				setAnimId(getIdleFrame(side == 0));
				break;										
			case ACT_DIE:
				
				break;								
			case ACT_FALLING:
				refreshState();
				break;
			case ACT_CROUCH_BEGIN:
				// Hides the actor, centres the fire effect on its cell, then adds it as a trap
				// along with a bolt; ACT_CROUCH_END removes the trap and spawns a second bolt.
				hidden = true;
				fireEffect.setTilePos(drawX, drawY);
				fireEffect.centerOnCell((byte) 1);

				stage.game.addTrap(fireEffect);
				spawnBolt();
				break;
			case ACT_CROUCH_END:
				stage.game.removeTrap(fireEffect);
				spawnBolt();
				
				clearAttack();
				break;
		}
	}
	
	private final void spawnBolt()
	{
		// A type 6 trap at the actor's own pixel position, added to the box list.
		Trap trap = Trap.create((short) 6, this, stage);
		trap.setPosition(x, y);
		stage.game.addBox(trap);
	}
}
