/*
 * A grid block that can be pushed, ridden and lined up. tryStep decides by blockType whether a
 * push starts a move; tick then advances the unit in facing on each call, freeing and re-marking
 * its collision tile, carrying riders and triggering traps, until isBlocked ends the step.
 * placeOnGrid snaps it back and, for blockType 2, looks for three in a row, which settles them and
 * resets the stage. settle swaps in the settle sprite, and onAnimEnd removes the unit once that
 * animation ends.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A 28x28 actor on a 24-pixel tile grid. blockType selects how tryStep reacts when the unit is
 * pushed.
 */
public final class Unit extends MapObject {
	/**
	 * Actors carried along during a step; moved with the unit, then notified and cleared when it
	 * stops.
	 */
	private Vector riders ;
	public byte blockType;
	
	/**
	 * 0 idle, 1 moving and advanced by tick, 2 settling until onAnimEnd removes the unit.
	 */
	public byte phase;
	

	/**
	 * Settle sprites shared across units and indexed by level, so level must stay within 0 to 9.
	 */
	private static AnimatedSprite[] spriteCache = new AnimatedSprite[10];
	private AnimatedSprite settleSprite;

	public Unit ( GameMap m, Image image, int type, int gx, int gy ) {
		super( m, image, type );
		
		setTilePos( gx, gy );
		setSize( 28, 28 );
		setupDefaults();
		// level starts as the type and picks the settle sprite in setState.
		level = type;
	}
	
	private int level;

	public final void setLevel( int level ) {
		this.level = level;
	}
	
	private final void setupDefaults()
	{
		kind = 1;
		// Riders are moved by speed pixels per tick, so 12 covers half a 24-pixel tile.
		speed = 12;
		// blockType is still 0 here, so the neighbor check in placeOnGrid cannot start a chain
		// during construction.
		placeOnGrid( (byte) 1 );
	}
	
	public Unit( GameMap m, AnimatedSprite sprite, int gx, int gy ) {
		super(m, sprite, 0);
		this.setTilePos( gx, gy );
		
		setupDefaults();
		setSize( 28, 28 );
		// The given sprite doubles as the settle sprite, so setState does not load one from the
		// cache.
		this.settleSprite = sprite;
	}
	
    public final void paint(Graphics g, int offX, int offY) {
    }
    
    private final void notifyEffects()
    {
    	if ( riders == null || riders.size() <= 0 )
    		return;
    	
    	for ( int i = 0; i < riders.size(); i++ )
    	{
    		Actor e = (Actor) riders.elementAt(i);
    		// The riders list is emptied afterwards, so each attached actor is notified only once
    		// per landing.
    		e.bounceOff( facing );
    	}
    	riders.removeAllElements();
    }
    
    private final void moveEffects()
    {
    	if ( riders == null || riders.size() <= 0 )
    		return;
    	for ( int i = 0; i < riders.size(); i++ )
    	{
    		Actor e = (Actor) riders.elementAt(i);
    		// facing holds the direction: 0 moves +y, 1 moves -y, 2 moves -x, 3 moves +x. Any other
    		// value leaves attached actors in place.
    		switch( facing )
    		{
            case 0 :
            	e.move( 0, speed );
            break;
            	
            case 1 :
            	e.move( 0, -speed );
            break;
            	
            case 2 :
            	e.move( -speed, 0 );
            break;
            	
            case 3 :
            	e.move( speed, 0 );
            break;
    		}
    	}
    }
    
    public final void addRider( Actor a )
    {
    	if ( riders == null )
    		riders = new Vector();
    	riders.addElement(a);
    }
    
	/**
	 * Returns true only when a move starts, with phase 1 and facing set to direction. State 1 never
	 * moves. State 3 settles and drops an item. State 4 swaps the unit for a trap owned by the
	 * actor's side.
	 */
	public final boolean tryStep(byte direction, Actor actor)
	{
		switch( blockType )
		{
		// blockType 0 settles in place when blocked, 2 and 5 just refuse, and 4 turns into a trap;
		// the move itself happens later in tick.
		case 0 :
			if ( this.stage.game.isBlocked( this, direction ) )
			{
    			settle( actor );
    			return false;
			}
			this.phase = 1;
			facing = direction;
			return true;
			
		case 1 :
			return false;
			
		case 2 :
			if ( this.stage.game.isBlocked( this, direction ) ) {
				return false;
			}
			 this.facing = direction;
			this.phase = 1;
			return true;
			
		case 3 :
			settle ( actor );
			// Categories 0, 2 and 1 are offered for the dropped item; findItemFor falls back to
			// any item of these if no roll passes.
			int[] types = { 0, 2, 1 }; 
			MapUnit item = Item.findItemFor( types, this.stage, this.drawX, this.drawY, true );
			
			this.stage.game.addTrap( item );
            this.stage.talk.activate( 17 );

			return false;
			
		case 4 :
			Trap t = Trap.create( (short) 5, null, this.stage );
			t.ownerId = actor.side;
			t.setTilePos( this.drawX, this.drawY );
			t.snapToTile( (byte) 0 );
			this.stage.game.addBox( t );

			removeFromMap();
			
		break;
		
		case 5 :
			if ( this.stage.game.isBlocked( this, direction ) )
			{
				return false;
			}
			this.phase = 1;
			this.facing = direction;
			return true;
		}
		
		return false;
	}
	
	private final void resetChain( Unit[] setOfUnits )
	{
		// Every unit of the line settles without an actor, then the stage is reset.
		for ( int i = 0; i < setOfUnits.length; i++ )
			setOfUnits[i].settle( null );
		this.stage.reset();
		this.stage.talk.activate( 18 );
	}
	
	private final Unit[] findNeighbors( boolean horizontal )
	{
		// Collects up to two blockType-2 units within two tiles to the left or above, then to the
		// right or below, and returns the set only when it reaches three. Gaps are allowed: units
		// at -2 and +1 with -1 empty still make a set.
		Unit[] otherUnits = new Unit[3];
		otherUnits[0] = this;
		int count = 1;
		Unit nextUnit = null;
		for ( int i = 1; i < 3; i++ )
		{
			nextUnit = this.stage.game.getTileObject( this.drawX + ( horizontal ? -i : 0 ), this.drawY + ( horizontal ? 0 : -i ) );
			if ( nextUnit == null || nextUnit.blockType != 2 )
				continue;
			otherUnits[count] = nextUnit;
			count++;
			if ( count >= 3 ) {
				return otherUnits;
			}
		}
		for ( int i = 1; i < 3; i++ )
		{
			nextUnit = this.stage.game.getTileObject( this.drawX + ( horizontal ? i : 0 ), this.drawY + ( horizontal ? 0 : i ) );
			if ( nextUnit == null || nextUnit.blockType != 2 )
				continue;
			otherUnits[count] = nextUnit;
			count++;
			if ( count >= 3 ) {
				return otherUnits;
			}
		}
		
		return null;		
	}
	
	private final void linkNeighbors()
	{
		if ( this.blockType != 2 )
			return;
		Unit[] setOfUnits;
        	
        // Horizontal lines are checked first; when one resets the chain the vertical check is
        // skipped.
        setOfUnits = this.findNeighbors( true );
        if ( setOfUnits != null ) {
    		this.resetChain( setOfUnits );
    		return;
        }
		setOfUnits = this.findNeighbors( false );
        if ( setOfUnits != null ) {
    		this.resetChain( setOfUnits );	
        }
	}
	
	private final void settle( Actor actor )
	{
		phase = 2;
		// The unit is taken out of and put back into the game's object list around the sprite and
		// kind change.
		stage.game.removeObject( this );
		if ( renderMode == 0 )
			this.setSprite( settleSprite, 0 );
		else
			this.setSprite( settleSprite, 1 );
		
		this.resetAnim();
		this.kind = 2;
		stage.game.addObject( this );
		// Re-centres on the tile: tile 3 gives 3 * 24 + 12 = 84.
		this.x = drawX * 24 + 24 / 2;
		this.y = drawY * 24 + 24 / 2;
		if ( actor != null )
			actor.onTileEnter( this );
	}

    public final void tick() {
    	switch( this.phase )
    	{
    	case 1 :
    		// When isBlocked is true the step ends: the unit is placed on the grid, which may
    		// trigger a chain, and attached actors are notified.
    		if ( this.stage.game.isBlocked( this, facing ) )
    		{
    			phase = 0;
    			placeOnGrid( facing );
    			notifyEffects();
    			break;
    		}
    		// The current tile is freed before moving, and registerOnMap marks the tile after the
    		// move.
    		stage.game.setCollide( drawX, drawY, (short) 0 );
	    	this.moveDir( facing );	    	
	    	moveEffects();
	    	stage.game.triggerTrapsByTile( this );
	    	registerOnMap();
	
    	break;
    	}
    }
    
    public final void setState( byte state ) {
    	this.blockType = state;
    	// Only blockType 0 loads a settle sprite, and only if none is set yet; one instance per
    	// level is loaded and shared.
    	if ( this.blockType == 0 )
    	if ( settleSprite == null )
    	{
    		if ( spriteCache[ level ] == null )
    			spriteCache[ level ] = new AnimatedSprite( "/res/be"+level+".sprite", "/res/be"+level+".png" );
    		settleSprite = spriteCache[ level ];
    	}
 	  }
       
    public final void placeOnGrid( byte orientation ) {
    	// renderMode 0 stores the top-left of the 28-pixel box 4 pixels up and left of the tile;
    	// any other mode stores the tile centre. Tile 3 gives 68 or 84.
    	if ( renderMode == 0 ) {
    		this.setPosition( drawX * 24 - 4, drawY * 24 - 4 );
    	} else {
        	this.setPosition( drawX * 24 + 24 / 2, drawY * 24 + 24 / 2 );
    	}
    	
    	linkNeighbors();
    }
    
    public final int getAnchorY() {
		if ( renderMode == 0 ) {
			// Undoes placeOnGrid's offsets: (68 + 4) / 24 = 3 and 84 / 24 = 3.
			return (y + 4) / 24;
		}
    	return y / 24;
    }
    
    public final int getAnchorX() {
		if ( renderMode == 0 ) {
			return (x + 4) / 24;
		}
    	
    	return x / 24;
    }
    
	public final int getSortY() {
		if ( renderMode == 0 ) {
    		// Depth is the bottom edge in renderMode 0; otherwise y is the centre, so half the
    		// height comes off: for clipHeight 28, y + 27 against y + 13.
    		return y + clipHeight - 1;
		}
		return y + clipHeight - 1 - clipHeight / 2;
	}
	
	public final int getHitTop() {
		
		// Hits use the exact 24-pixel tile, not the 28-pixel drawn size.
		return drawY * 24;
	}
	
	public final int getHitLeft() {
		return drawX * 24;
	}
	
	public final int getHitWidth() {
		return 24;
	}
	
	public final int getHitHeight() {
		return 24;
	}
    
    public final void registerOnMap() {
    	// The tile's collision value is the unit's objectId; removeFromMap sets it back to 0.
    	stage.game.setCollide( drawX, drawY, objectId );
    }
    
	private final void removeFromMap()
	{
        stage.game.removeObject( this );
        stage.game.setCollide( drawX, drawY, (short) 0);
		phase = 0;
	}
	
    public final void onAnimEnd() {
    	switch( phase )
    	{
    	// Only a settling unit is removed when its animation ends.
    	case 2 :
    		removeFromMap();
    		break;
    	}
    }
    
    public final void onEvent( Actor actor )
    {
    	actor.collideWith( this );
    }

    public final void init() {
    	typeId = 1;
    }
}
