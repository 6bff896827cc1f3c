/*
 * Places an item on a 24-pixel tile grid as a map object and hands it to an actor on pickup. A
 * unit built with predictDropHazard, whose category is not 3, starts in APPEAR and drops to FLOOR
 * when that animation ends. Attaching a category-3 unit starts the PICKED animation, and
 * owner.setHazard is called only when it ends. Other categories call setHazard at once. Hit box,
 * sort row and tile anchor come from x, y and the current sprite frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapUnit extends MapObject
{
    public Item cell;
    public Actor link;
    private Actor owner;
    private int pickState;

    public MapUnit(BoxScreen box, int cellX, int cellY, Item cell, boolean predictDropHazard)
    {
        super(box.game, cell.sprite, 0);

        setTilePos(cellX, cellY);

        this.cell = cell;

        // kind is 2 for appearing units and for category 3, otherwise 1; onAnimEnd later switches
        // an appearing unit to kind 1.
        if(predictDropHazard && cell.category != 3)
        {
            setState(STATE_APPEAR);
            this.kind = 2;
        }
        else
        {
            setState(STATE_FLOOR);

            if(cell.category == 3)
            {
                this.kind = 2;
            }
            else
            {
                this.kind = 1;
            }
        }

        this.centerOnCell((byte)1);
    }

    public final void resync(Unit runner)
    {
        this.attachTo(this.stage.player, false);
    }

    public final void paint(Graphics g, int mapX, int mapY)
    {
    }

    public final void tick()
    {
    }

    public final int getAnchorY()
    {
        // Pixel to tile index: y = 84 gives row 3.
        return this.y / 24;
    }

    public final int getAnchorX()
    {
        return this.x / 24;
    }

    public final int getSortY()
    {
        // Bottom row of the hit box: top 10 and height 20 give 29.
        return this.getHitTop() + this.getHitHeight() - 1;
    }

    public final int getHitTop()
    {
        // The hit box is the current frame rectangle shrunk by 2 pixels on every side, hence +2
        // here and -4 in the sizes.
        return this.y + this.sprite.getFrameTop(this.animId, this.frame) + 2;
    }

    public final int getHitLeft()
    {
        return this.x + this.sprite.getFrameLeft(this.animId, this.frame) + 2;
    }

    public final int getHitWidth()
    {
        return this.sprite.getFrameWidth(this.animId, this.frame) - 4;
    }

    public final int getHitHeight()
    {
        return this.sprite.getFrameHeight(this.animId, this.frame) - 4;
    }

    public final void centerOnCell(byte oriented)
    {
        // Centre of a 24-pixel cell: drawX 3 gives x = 84.
        this.setPosition(this.drawX * 24 + 12, this.drawY * 24 + 12);
    }

    public final void onAnimEnd()
    {
        switch(pickState)
        {
            case STATE_APPEAR:
            {
                setState(STATE_FLOOR);
                // The object is removed before kind changes and added back after, so it is added
                // again with kind 1.
                this.stage.game.removeObject(this);
                this.kind = 1;
                this.stage.game.addObject(this);
                break;
            }

            case STATE_PICKED:
            {
                // Delayed hand-off for category-3 units, since attachTo only starts the pick
                // animation for them.
                this.owner.setHazard(this, true);
                break;
            }
        }
    }

    private final void attachTo(Actor actor, boolean runState)
    {
        this.owner = actor;

        if(this.cell.category != 3)
        {
            actor.setHazard(this, runState);
        }
        else if(pickState != STATE_PICKED)
        {
            setState(STATE_PICKED);
        }

        if(this.link != null)
        {
            // A linked actor is switched to state 3 on every attach.
            this.link.setState((byte)3);
        }
    }

    public final void onEvent(Actor runner)
    {
        // Only actors with side 0 pick up a unit, and only while it is on the floor.
        if(pickState == STATE_FLOOR && runner.side == 0)
        {
            attachTo(runner, true);
        }
    }

    public final void setState(int state)
    {
        pickState = state;

        switch(state)
        {
            case STATE_APPEAR:
            {
                setAnimId(1);
                break;
            }

            case STATE_FLOOR:
            {
                setAnimId(0);
                break;
            }

            case STATE_PICKED:
            {
                setAnimId(1);
                break;
            }
        }
    }

    public final void init()
    {
        this.typeId = 3;
    }

    public final boolean isMovable()
    {
        if(this.pickState == STATE_FLOOR && this.cell.category != 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final boolean isActive()
    {
        if(this.pickState == STATE_FLOOR)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * APPEAR and PICKED both play animation 1; FLOOR plays animation 0.
     */
    private static final int STATE_APPEAR = 0;
    private static final int STATE_FLOOR = 1;
    private static final int STATE_PICKED = 2;
}
