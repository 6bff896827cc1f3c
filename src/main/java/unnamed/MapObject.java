/*
 * Base for objects placed on a GameMap. Each holds a pixel position, a tile position and cell
 * index derived from it, and either an image cut into frames or an AnimatedSprite. Subclasses
 * supply the anchor, hit box, sort key and the init, tick, paint, onAnimEnd and onEvent hooks.
 * update advances sprite animation and then calls tick, updateOnScreen checks the object against
 * the view, and render draws the image or sprite before calling paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MapObject {
    
    public byte kind;

    // 0: frames cut from an image, 1: animated sprite
    public byte renderMode;
    public byte facing;
    private Image image;
    public int frame;
    
    public AnimatedSprite sprite;
    public int animId;
    /**
     * Time of the last frame change or reset, which update uses to time frames.
     */
    private long lastFrameTime;

    public int x;
    public int y;
    /**
     * Tile position taken from the subclass anchor; it stays -1 until setPosition or setTilePos
     * runs.
     */
    public int drawX=-1;
    public int drawY=-1;

    public int clipWidth;
    public int clipHeight;
    public boolean active = true;
    /**
     * Written by updateOnScreen. While it is false, render draws nothing.
     */
    private boolean onScreen = true;

    public byte typeId;
    public short objectId;

    public int speed = 4;
    
    public BoxScreen stage;
    public boolean hidden;
    
    private GameMap world;
    /**
     * Row-major map cell, set only by setPosition.
     */
    public int cellIndex;

    public final void setSize(int width, int height){
        clipWidth = width;
        clipHeight = height;
    }
    
    /**
     * Both constructors call init last, so a subclass's init runs before that subclass's field
     * initializers and constructor body.
     */
    public MapObject(GameMap world, Image image, int frame)
    {
        this.image = image;
        this.frame = frame;
        this.stage = world.gameCanvas;
        this.world = world;
        this.renderMode = 0;
        init();
    }

    public MapObject(GameMap world, AnimatedSprite sprite, int actionId) {
        setSprite(sprite, actionId);
        this.stage = world.gameCanvas;
        this.world = world;
        init();
    }

    public final void setSprite(AnimatedSprite sprite, int actionId)
    {
        this.sprite = sprite;
        setAnimId(actionId);
        this.renderMode = 1;
    } 

    public final void setPosition(int ax, int ay) {
        x = ax;
        y = ay;
        drawX = getAnchorX();
        drawY = getAnchorY();
        // With drawX 3, drawY 2 and mapCols 10, the cell index is 23.
        cellIndex = drawX + drawY * world.mapCols;
    }

    /**
     * Sets only the tile position. x, y and cellIndex keep their values.
     */
    public void setTilePos(int drawX, int drawY) {
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public final void move(int dx, int dy) {
        setPosition(x + dx, y + dy);
    }

    // 0: +y, 1: -y, 2: -x, 3: +x
    public final void moveDir(byte dir) {
        switch (dir) {
            case 0:
                move(0, speed);
                break;
            case 1:
                move(0, -speed);
                break;
            case 2:
                move(-speed, 0);
                break;
            case 3:
                move(speed, 0);
                break;
        }
    }

    // Moves against the given direction
    public final void moveOpposite(byte dir) {
        switch (dir) {
            case 0:  move(0, -speed); break;
            case 1:  move(0, speed);  break;
            case 2:  move(speed, 0);  break;
            case 3:  move(-speed, 0); break;
        }
    }

    public final void render(Graphics g, int cameraX, int cameraY) {
        if (!active || !onScreen) {
            return;
        }
        if (!hidden) {
            switch (renderMode) {
                case 0:
                    DrawUtil.drawSpriteFrame(g, image, x + cameraX,
                            y + cameraY, clipWidth, clipHeight, 0, frame, 0);
                    break;
                case 1:
                    // The sprite's action and sequence are set from animId and frame before
                    // drawing, since update changes only these fields.
                    sprite.setAction(animId);
                    sprite.setSequence(frame);
                    sprite.drawFrames(g, x + cameraX, y + cameraY);
                    break;
                default:
                    break;
            }
        }
        // paint runs even when hidden, but not when inactive or off screen.
        paint(g, cameraX, cameraY);
    }

    public final void update() {
        if (!active) {
            return;
        }
        switch (this.renderMode) {
            case 1:
                // A frame advances only after its duration has passed. On passing the action
                // length, frame goes back to 0 before onAnimEnd runs: in a 3-frame action, frame 2
                // becomes 3 and then 0. tick runs on every active update, whatever the mode.
                if (System.currentTimeMillis() - lastFrameTime > sprite.getFrameDuration(animId, frame)) {
                    frame++;
                    if (frame >= sprite.getActionLength(animId)) {
                        frame = 0;
                        onAnimEnd();
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                break;
            default:
                break;
        }
        tick();
    }

    public final void updateOnScreen(int viewWidth, int viewHeight, int viewX, int viewY) {
        if (!active) { onScreen = false; return; }
        // Mode 0 tests the clip box at x, y, and mode 1 tests the current frame's bounds offset by
        // x, y. Any other mode leaves onScreen as it was.
        switch (renderMode) {
            case 0: {
                onScreen = DrawUtil.rectsOverlap(viewX, viewY, viewWidth, viewHeight, x, y, clipWidth, clipHeight);
                return;
            }
            case 1: {
                sprite.setAction(animId);
                sprite.setSequence(frame);
                onScreen = DrawUtil.rectsOverlap(viewX, viewY, viewWidth, viewHeight,
                        sprite.getLeft() + x, sprite.getTop() + y,
                        sprite.getWidth(), sprite.getHeight());
            }
        }
    }

    public abstract void paint(Graphics g, int cameraX, int cameraY);

    public abstract void tick();

    public abstract int getSortY();

    public abstract int getHitTop();

    public abstract int getHitLeft();

    public abstract int getHitWidth();

    public abstract int getHitHeight();

    public abstract int getAnchorY();

    public abstract int getAnchorX();

    public abstract void init();

    public abstract void onAnimEnd();

    public abstract void onEvent(Actor other);

    public final void setAnimId(int id) {
        // The frame restarts only when the id changes, so setting the current action again keeps
        // it playing.
        if (id != animId) {
            resetAnim();
        }
        this.animId = id;
    }

    public final void resetAnim()
    {
        frame = 0;
        lastFrameTime = System.currentTimeMillis();
    }
}
