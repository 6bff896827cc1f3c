/*
 * Keeps one tile map of 24-pixel cells shown on a 240 by 320 screen, with its objects, collision
 * grid, camera and short-lived effects. loadMap sizes the grids from a byte array, setTile records
 * a tile type per cell and builds its object, and reset clears everything and replays the recorded
 * types. Objects live in three layers chosen by kind: background, the active array, which is
 * collided and depth-sorted on each draw, and a top tile layer. updateAll advances every object
 * and then tests the player and enemies against boxes, traps and monsters; draw paints the land
 * image, the three layers and the effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMap {
	/**
	 * Kind-2 objects, rendered after the active layer so they sit on top.
	 */
	private java.util.Vector tileObjects = new java.util.Vector();
	/**
	 * Kind-0 objects, rendered first, right after the land image.
	 */
	private java.util.Vector backObjects = new java.util.Vector();
	
	public Image landImage;
	public Image box1Image;
	public Image box2Image;
	
	/**
	 * Land frame index per cell, indexed [row][column]; loadMap reads the column count from the
	 * first row.
	 */
	private byte[][] mapData;
	public int[] tileCoords;
	
	/**
	 * Indexed [column][row]: 0 is free, -1 is a blocking marker, and a positive value is the
	 * objectId of the tile object in that cell.
	 */
	private short[][] collideData;
	/**
	 * Tile type last given to each cell by setTile or createTile, indexed [column][row]; reset
	 * replays it to rebuild the map.
	 */
	private short[][] tileTypes;
	public int cameraX;
	public int cameraY;
	/**
	 * Pixel offset that centres a map narrower than the 240-pixel screen; see loadMap.
	 */
	private int mapOffsetX;
	private int mapOffsetY;
	public int mapPixelWidth;
	public int mapPixelHeight;
	public int mapCols;
	public int mapRows;
	public BoxScreen gameCanvas;
	
	private java.util.Vector boxes = new java.util.Vector();
	private java.util.Vector traps = new java.util.Vector();
	private java.util.Vector effects = new java.util.Vector();
	public Enemy[] monsters;

    public EnemyManager enemyManager;

    private short idCounter = 0;
	public long timestamp;
	/**
	 * Sprites shared by tile objects, loaded on first use by createTile.
	 */
	private AnimatedSprite[] spriteCache = new AnimatedSprite[10];
	private Image mapImage;
	public int objectCount;
	/**
	 * Kind-1 objects; only the first objectCount slots are in use and the array grows by five when
	 * full.
	 */
	private MapObject[] activeObjects = new MapObject[10];
	private AnimatedSprite wellSprite;
	
	public GameMap(BoxScreen canvas) {
		gameCanvas = canvas;
		wellSprite = new AnimatedSprite("/res/jing.sprite", "/res/jing.png");
		enemyManager = new EnemyManager(gameCanvas);
		landImage = DrawUtil.loadImage("/res/land.png");
		box1Image = DrawUtil.loadImage("/res/box1.png");
		box2Image = DrawUtil.loadImage("/res/box2.png");
	}
	
	/**
	 * This constructor leaves gameCanvas, enemyManager and wellSprite null, so reset, setTile,
	 * createWell and updateAll need the other constructor.
	 */
	public GameMap() {
		landImage = DrawUtil.loadImage("/res/land.png");
		box1Image = DrawUtil.loadImage("/res/box1.png");
		box2Image = DrawUtil.loadImage("/res/box2.png");
	}
	
	/**
	 * Drops every list, image and grid, so any later call that touches them fails with a
	 * NullPointerException.
	 */
	public final void release() {
		tileObjects.removeAllElements();
		tileObjects = null;
		backObjects.removeAllElements();
		backObjects = null;
		landImage = null;
		box1Image = null;
		box2Image = null;
		mapData = (byte[][])null;
		collideData = (short[][])null;
		gameCanvas = null;
		boxes.removeAllElements();
		boxes = null;
		traps.removeAllElements();
		traps = null;
		effects.removeAllElements();
		effects = null;
		monsters = null;
		enemyManager = null;
	}
	
	/**
	 * A cell counts as free only when it is on the map, has a zero collision value and is not on
	 * the outer ring.
	 */
	private static final int[] tileIfFree(GameMap map, int x, int y) {
		if (!map.isOutOfBounds(x, y) && !map.isSolid(x, y) && !map.isBorder(x, y)) {
			return new int[]{x, y};
		}
		return null;
	}
	
	/**
	 * Searches one ring edge pair at distance radius: a coin flip picks the left and right columns
	 * or the top and bottom rows, and for each step another flip picks which side is tried first.
	 * The loop runs from centre - radius to centre + radius - 1, so with cx = cy = 5 and radius 1
	 * the column pass tests (4,4), (6,4), (4,5) and (6,5). Radius 0 tests nothing and returns
	 * null, as does a ring with no free cell.
	 */
	public static final int[] findNearestFreeTile(int cx, int cy, int radius, GameMap map) {
		int[] tile;
		if (DrawUtil.chance(50)) {
            for (int k = cy - radius; k < cy + radius; k++) {
                if (DrawUtil.chance(50)) {
                    // 左右
                    if ((tile = tileIfFree(map, cx - radius, k)) != null)
                        return tile;
                    if ((tile = tileIfFree(map, cx + radius, k)) != null)
                        return tile;
                } else {
                    // 右左
                    if ((tile = tileIfFree(map, cx + radius, k)) != null)
                        return tile;
                    if ((tile = tileIfFree(map, cx - radius, k)) != null)
                        return tile;
                }
            }
            return null;
        }
        else {
            for (int k = cx - radius; k < cx + radius; k++) {
                if (DrawUtil.chance(50)) {
                    // 上下
                    if ((tile = tileIfFree(map, k, cy - radius)) != null)
                        return tile;
                    if ((tile = tileIfFree(map, k, cy + radius)) != null)
                        return tile;
                } else {
                    // 下上
                    if ((tile = tileIfFree(map, k, cy + radius)) != null)
                        return tile;
                    if ((tile = tileIfFree(map, k, cy - radius)) != null)
                        return tile;
                }
            }
            return null;
        }
	}
	
	public final void reset() {
		long currentTime = System.currentTimeMillis();
		tileObjects.removeAllElements();
		backObjects.removeAllElements();
		boxes.removeAllElements();
		traps.removeAllElements();
		effects.removeAllElements();
		
		
		// Slots are nulled and the array dropped before System.gc() so the old objects can be
		// reclaimed before the grids are reallocated.
		for (int i = 0; i < activeObjects.length; i++) {
			activeObjects[i] = null;
		}
		activeObjects = null;
		collideData = (short[][])null;
		System.gc();
		
		activeObjects = new MapObject[10];
		// New objects get ids from 1 again, which collideData and getTileObject rely on.
		idCounter = 0;
		objectCount = 0;
		setCamera(0, 0);
		enemyManager.clearAll();
		// The new grid is all zeros, so every cell is free until setTile marks it; it must exist
		// before setTile because createTile writes object ids into it.
		collideData = new short[mapCols][mapRows];
		for (int i = 0; i < tileTypes.length; i++) {
			for (int j = 0; j < tileTypes[i].length; j++) {
				setTile(tileTypes[i][j], i, j);
			}
		}
		// Spawning runs after the replay so every well created through setTile has already been
		// registered as a spawn point.
		enemyManager.spawnAll();
		System.out.println("reInit cost time=" + (System.currentTimeMillis() - currentTime));
	}
	
	public final void setCamera(int x, int y) {
		cameraX = x;
		cameraY = y;
	}
	
	public final void moveCamera(int dx, int dy) {
		setCamera(cameraX + dx, cameraY + dy);
	}
	
	/**
	 * A box is kept both in the box list, for pushBoxes, and in its kind's layer, for drawing and
	 * updates.
	 */
	public final void addBox(Trap trap) {
		boxes.addElement(trap);
		addObject((MapObject)trap);
	}
	
	public final void removeBox(Trap trap) {
		boxes.removeElement(trap);
		deleteObject((MapObject)trap);
	}
	
	/**
	 * Null units are ignored here and in removeTrap.
	 */
	public final void addTrap(MapUnit mapUnit) {
		if (mapUnit == null) {
			return;
		}
		traps.addElement(mapUnit);
		addObject((MapObject)mapUnit);
	}
	
	public final void removeTrap(MapUnit mapUnit) {
		if (mapUnit == null) {
			return;
		}
		traps.removeElement(mapUnit);
		deleteObject((MapObject)mapUnit);
	}
	
	public final void addRider(int effectType, int x, int y, int direction) {
		// Effect record: type, x, y, value and an age that starts at 0 and is advanced by
		// drawEffects.
		effects.addElement(new int[]{effectType, x, y, direction, 0});
	}
	
	/**
	 * Type 0 draws effect[3] as a number and type 1 draws from a three-row strip, passing
	 * effect[3] along; both rise 4 pixels per frame of age. The age test is made after drawing, so
	 * a record is drawn at ages 0 to 9, ten frames and at most 36 pixels of rise, then removed.
	 */
	private final void drawEffects(Graphics g, int offsetX, int offsetY) {
		int[] effect;
		for (int i = 0; i < effects.size(); i++) {
			effect = (int[])effects.elementAt(i);
			if (effect[0] == 0) {
				DrawUtil.drawNumber(g, BoxScreen.numberImages[0], effect[3], effect[1] - 10 + offsetX, effect[2] - 4 * effect[4] + offsetY, 10);
			}
			else if (effect[0] == 1) {
				DrawUtil.drawDirectionSprite(g, BoxScreen.numberImages[1], effect[1] - 15 + offsetX, effect[2] - 4 * effect[4] + offsetY, BoxScreen.numberImages[1].getWidth(), BoxScreen.numberImages[1].getHeight() / 3, effect[3], 0);
			}
			if (effect[4]++ > 8) {
				// Stepping i back keeps the loop on the element that shifted into the removed
				// slot.
				effects.removeElementAt(i--);
			}
		}
	}
	
	private final void drawMapImage(Graphics mapGraphics) {
		if (mapData == null) {
			return;
		}
		// The whole land layer is rendered once into mapImage, each cell a 24 by 24 frame of
		// landImage, and later calls only blit that image.
		if (mapImage == null) {
			mapImage = Image.createImage(mapPixelWidth, mapPixelHeight);
			Graphics graphics = mapImage.getGraphics();
			int y = 0;
			for (int i = 0; i < mapData.length; i++) {
				int x = 0;
				for (int j = 0; j < mapData[i].length; j++) {
					DrawUtil.drawSpriteFrame(graphics, landImage, x, y, 24, 24, 0, mapData[i][j], 0);
					x += 24;
				}
				y += 24;
			}
		}
		// The clip is reset to the full screen so earlier drawing cannot narrow the blit.
		mapGraphics.setClip(0, 0, 240, 320);
		mapGraphics.drawImage(mapImage, -cameraX + mapOffsetX, -cameraY + mapOffsetY, 0);
	}
	
	private final void pushBoxes(Actor actor) {
		Trap box;
		for (int i = 0; i < boxes.size(); i++) {
			box = (Trap)boxes.elementAt(i);
			// A box reacts only while loop is set, the actor is not shielded, its owner differs
			// from the actor's side, and the actor's foot rectangle meets the box's hit rectangle.
			if (box.loop 
					&& !actor.shielded 
					&& box.ownerId != actor.side 
					&& DrawUtil.rectsOverlap(actor.getFootX(), actor.getFootY(), actor.getFootWidth(), actor.getFootHeight(), box.getHitLeft(), box.getHitTop(), box.getHitWidth(), box.getHitHeight())) {
				box.onEvent(actor);
			}
		}
	}
	
	private final void hitMonsters(Actor actor) {
		if (monsters == null) {
			return;
		}
		for (int i = 0; i < monsters.length; i++) {
			// Every entry of monsters is read without a null check, so the array must hold no null
			// slots.
			if (DrawUtil.rectsOverlap(actor.getFootX(), actor.getFootY(), actor.getFootWidth(), actor.getFootHeight(), monsters[i].getHitLeft(), monsters[i].getHitTop(), monsters[i].getHitWidth(), monsters[i].getHitHeight())) {
				monsters[i].onEvent(actor);
			}
		}
	}
	
	/**
	 * Movable traps that overlap the unit are resynchronised to it rather than sent an event.
	 */
	public final void triggerTrapsByTile(Unit unit) {
		MapUnit mapUnit;
		for (int i = 0; i < traps.size(); i++) {
			mapUnit = (MapUnit)traps.elementAt(i);
			if (mapUnit.isMovable() && isColliding(mapUnit, unit)) {
				mapUnit.resync(unit);
			}
		}
	}
	
	/**
	 * Only active traps that overlap the player receive the event.
	 */
	private final void triggerTrapsByNpc(Soldier player) {
		MapUnit mapUnit;
		for (int i = 0; i < traps.size(); i++) {
			mapUnit = (MapUnit)traps.elementAt(i);
			if (mapUnit.isActive() && isColliding(mapUnit, player)) {
				mapUnit.onEvent(player);
			}
		}
	}
	
	public final void draw(Graphics gfx) {
		int count;
		MapObject object;
        
		drawMapImage(gfx);
        
		count = 0;
		for (int i = 0; i < backObjects.size(); i++) {
			object = (MapObject)backObjects.elementAt(i);
			object.render(gfx, mapOffsetX - cameraX, mapOffsetY - cameraY);
		}
		// The count is taken before resolveCollisions, which reorders the active slots for depth
		// before they are rendered.
		count = objectCount;
		resolveCollisions();
		for (int i = 0; i < count; i++) {
			object = activeObjects[i];
			if (object != null) {
				object.render(gfx, mapOffsetX - cameraX, mapOffsetY - cameraY);
			}
		}
        
		count = tileObjects.size();
		for (int i = 0; i < count; i++) {
			object = (MapObject)tileObjects.elementAt(i);
			object.render(gfx, mapOffsetX - cameraX, mapOffsetY - cameraY);
		}
		
		drawEffects(gfx, mapOffsetX - cameraX, mapOffsetY - cameraY);
	}
	
	/**
	 * True for the outermost ring of cells, which findNearestFreeTile never offers.
	 */
	public final boolean isBorder(int gx, int gy) {
		if (gx == 0 || gy == 0 || gx == mapCols - 1 || gy == mapRows - 1) {
			return true;
		}
		return false;
	}
	
	public final void loadMap(byte[][] data) {
		mapData = data;
		// Every row is assumed to have the same length as the first.
		mapCols = data[0].length;
		mapRows = data.length;
		collideData = new short[mapCols][mapRows];
		tileTypes = new short[mapCols][mapRows];
		mapPixelWidth = mapCols * 24;
		mapPixelHeight = mapRows * 24;
		if (mapPixelWidth < 240) {
			// Shift binds looser than minus, so this is (240 - width) / 2; 8 columns give 192
			// pixels and an offset of 24.
			mapOffsetX = 240 - mapPixelWidth >> 1;
		}
		if (mapPixelHeight < 320) {
			mapOffsetY = 320 - mapPixelHeight >> 1;
		}
	}
	
	private final void addActiveObject(MapObject object) {
		// When full the array grows by five, so ten objects lead to fifteen slots.
		if (objectCount == activeObjects.length) {
			MapObject[] newActiveObjects = new MapObject[objectCount + 5];
			System.arraycopy(activeObjects, 0, newActiveObjects, 0, objectCount);
			activeObjects = newActiveObjects;
		}
		activeObjects[objectCount] = object;
		objectCount ++;
	}
	
	/**
	 * Finds the entry with the same objectId, shifts every later entry left by one and clears the
	 * freed last slot. With [A, B, C] and B removed the array becomes [A, C, null] and objectCount
	 * drops to 2; an object that is not found leaves everything unchanged.
	 */
	private final void removeActiveObject(MapObject object) {
		MapObject[] objects = activeObjects;
		boolean flag = false;
		for (int i = 0; i < objectCount; i++) {
			MapObject current = objects[i];
			if (flag) {
				objects[i] = objects[i + 1];
			}
			else {
				if (current.objectId == object.objectId) {
					flag = true;
					objectCount--;
					if (i != objectCount) {
						objects[i] = objects[i + 1];
					}
				}
			}
		}
		if (flag) {
			objects[objectCount] = null;
		}
	}
	
	public final void addObject(MapObject object) {
		// objectId is reused as a unique id. collideData cells store it so getTileObject can find
		// the occupant.
		object.objectId = ++idCounter;
		// Kind 0 goes to the background list, 1 to the active array and 2 to the tile list; any
		// other kind gets an id but joins no list.
		switch (object.kind) {
		case 0:
			backObjects.addElement(object);
			break;
		case 1:
			addActiveObject(object);
			break;
		case 2:
			tileObjects.addElement(object);
		}
	}
	
	public final void removeObject(MapObject object) {
		switch (object.kind) {
		case 0:
			backObjects.removeElement(object);
			break;
		case 1:
			// Active objects are matched by objectId, the Vectors by element equality.
			removeActiveObject(object);
			break;
		case 2:
			tileObjects.removeElement(object);
		}
	}
	
	/**
	 * Off-map cells count as solid, and so does any nonzero value, whether an object id or the -1
	 * marker.
	 */
	public final boolean isSolid(int gx, int gy) {
		if (isOutOfBounds(gx, gy)) {
			return true;
		}
		if (collideData[gx][gy] != 0) {
			return true;
		}
		return false;
	}
	
	public final void setCollide(int gx, int gy, short collideType) {
		if (isOutOfBounds(gx, gy)) {
			System.out.println("setcollideData gx" + gx + "gy" + gy + collideType);
			return;
		}
		// A -1 marker is never overwritten here; it stays until collideData is reallocated by
		// reset or loadMap.
		if (collideData[gx][gy] != -1)
			collideData[gx][gy] = collideType;
	}
	
	public final boolean isOutOfBounds(int gx, int gy) {
		if (gx < 0 || gy < 0 || gx >= mapCols || gy >= mapRows) {
			return true;
		}
		return false;
	}
	
	/**
	 * Draws a cell between 2 and mapCols - 3 (and likewise for rows); if it is solid, it tries the
	 * cells left, right, above and below in that order, so from (5,5) it tests (4,5), (6,5), (5,4)
	 * and (5,6), and otherwise draws again. It keeps drawing until it succeeds, so the range must
	 * hold a free cell.
	 */
	public final int[] randomFreeCell() {
		for (;;) {
			int newGX = DrawUtil.randomRange(2, mapCols - 3);
			int newGY = DrawUtil.randomRange(2, mapRows - 3);
			if (isSolid(newGX, newGY)) {
				newGX -= 1;
				if (isOutOfBounds(newGX, newGY) || isSolid(newGX, newGY)) {
					newGX += 2;
					if (isOutOfBounds(newGX, newGY) || isSolid(newGX, newGY)) {
						newGX -= 1;
						newGY -= 1;
						if (isOutOfBounds(newGX, newGY) || isSolid(newGX, newGY)) {
							newGY += 2;
							if (isOutOfBounds(newGX, newGY) || isSolid(newGX, newGY)) {
								continue;
							}
						}
					}
				}
			}
			return new int[]{newGX, newGY};
		}
	}
	
	// Returns true when the neighbouring cell in the given direction is blocked or off the map.
	public final boolean isBlocked(MapObject object, byte dir) {
		int gx = object.drawX;
		int gy = object.drawY;
		
		// Direction 0 steps down, 1 up, 2 left and 3 right; any other value tests the object's own
		// cell.
		switch (dir) {
		case 0:
			gy++;
			break;
		case 1:
			gy--;
			break;
		case 2:
			gx--;
			break;
		case 3:
			gx++;
			break;
		}
		
		if (isOutOfBounds(gx, gy)) {
			return true;
		}
		if (collideData[gx][gy] != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Centres the actor on a screen axis only when the map is larger along it, clamped to the map:
	 * with a 480-pixel map and actor.x 400, 280 is clamped to 480 - 240 = 240.
	 */
	public final void updateCamera(Actor actor) {
		if (mapPixelWidth <= 240 && mapPixelHeight <= 320) {
			return;
		}
		if (mapPixelWidth > 240) {
			cameraX = actor.x - 120;
			if (cameraX < 0) {
				cameraX = 0;
			}
			else if (cameraX + 240 > mapPixelWidth) {
				cameraX = mapPixelWidth - 240;
			}
		}
		
		if (mapPixelHeight > 320) {
			cameraY = actor.y - 160;
			if (cameraY < 0) {
				cameraY = 0;
			}
			else if (cameraY + 320 > mapPixelHeight) {
				cameraY = mapPixelHeight - 320;
			}
		}
	}
	
	public final Unit getTileObject(int gx, int gy) {
		if (isOutOfBounds(gx, gy)) {
			return null;
		}
		
		// Only positive values hold an object id; the whole active array is scanned, so objects in
		// other layers are never returned.
		if (collideData[gx][gy] > 0) {
			for (int i = 0; i < activeObjects.length; i++) {
				if (activeObjects[i] != null && activeObjects[i].objectId == collideData[gx][gy]) {
					return (Unit)activeObjects[i];
				}
			}
		}
		return null;	
	}
	
	public static final boolean isColliding(MapObject a, MapObject b) {
		return DrawUtil.rectsOverlap(a.getHitLeft(), a.getHitTop(), a.getHitWidth(), a.getHitHeight(), b.getHitLeft(), b.getHitTop(), b.getHitWidth(), b.getHitHeight());
	}
	
	/**
	 * Run once per draw. Each active object gets its on-screen state updated and is tested against
	 * every later active object; then a swap puts the lower cellIndex first, with ties broken by
	 * smaller getSortY, so objects further down are rendered later and appear in front. Inactive
	 * objects are skipped both as i and as j.
	 */
	private final void resolveCollisions() {
		for (int i = 0; i < objectCount; i++) {
			activeObjects[i].updateOnScreen(240, 320, mapOffsetX + cameraX, mapOffsetY + cameraY);
			if (activeObjects[i].active) {
				for (int j = objectCount - 1; j > i; j--) {
					if (!activeObjects[j].active) {
						continue;
					}
					// Two type-4 objects (actors) use Actor.overlaps. Between types 4 and 1, the type-1
					// object receives the event.
					if (activeObjects[i].typeId == 4 && activeObjects[j].typeId == 4) {
						if (Actor.overlaps((Actor) activeObjects[i], (Actor) activeObjects[j])) {
							activeObjects[i].onEvent((Actor) activeObjects[j]);
						}
					}
					else if (activeObjects[i].typeId == 4 && activeObjects[j].typeId == 1) {
						if (isColliding(activeObjects[i], activeObjects[j])) {
							activeObjects[j].onEvent((Actor) activeObjects[i]);
						}	
					}
					else if (activeObjects[j].typeId == 4 && activeObjects[i].typeId == 1) {
						if (isColliding(activeObjects[i], activeObjects[j])) {
							activeObjects[i].onEvent((Actor) activeObjects[j]);
						}
					}

					if (activeObjects[i] != null && activeObjects[j] != null &&
							(activeObjects[i].cellIndex > activeObjects[j].cellIndex || activeObjects[i].cellIndex == activeObjects[j].cellIndex && activeObjects[i].getSortY() > activeObjects[j].getSortY())) {
						MapObject swap = activeObjects[i];
						activeObjects[i] = activeObjects[j];
						activeObjects[j] = swap;
					}
				}
			}
		}
	}
	
	public final void setTile(int tileType, int gx, int gy) {
		if (isOutOfBounds(gx, gy)) {
			return;
		}
		
		// Type 100 creates a well, other positive types a tile object, and -1 only a blocking
		// marker; 0 and other negatives are just recorded.
		if (tileType == 100) {
			createWell(gx, gy);
		}
		else if (tileType > 0) {
			createTile(tileType, gx, gy);
		}
		else if (tileType == -1) {
			// The marker goes through gameCanvas.game, so this path needs the canvas constructor.
			gameCanvas.game.setCollide(gx, gy, (short)-1);
		}
		
		tileTypes[gx][gy] = (short)tileType;
	}
	
	public final void createTile(int tileType, int gx, int gy) {
		Unit animation = null;
		// Types above 100 share the last cache slot and set their level to tileType - 101, so 103
		// gives level 2.
		if (tileType > 100) {
			if (spriteCache[spriteCache.length - 1] == null) {
				spriteCache[spriteCache.length - 1] = new AnimatedSprite("/res/jxbox.sprite", "/res/jxbox.png");
			}
			animation = new Unit(this, spriteCache[spriteCache.length - 1], gx, gy);
			animation.setState((byte)5);
			animation.setLevel(tileType - 1 - 100);
		}
		else if (tileType >= 50) {
			// Each type from 50 up uses slot tileType - 50, so type 52 loads its files into slot 2
			// once; only 50, 51 and 52 set a state.
			if (spriteCache[tileType - 50] == null) {
				spriteCache[tileType - 50] = new AnimatedSprite("/res/b" + tileType + ".sprite", "/res/b" + tileType + ".png");
			}
			animation = new Unit(this, spriteCache[tileType - 50], gx, gy);
			if (tileType == 50) {
				animation.setState((byte)3);
			}
			else if (tileType == 51) {
				animation.setState((byte)2);
			}
			else if (tileType == 52) {
				animation.setState((byte)4);
			}
		}
		else if (tileType <= 10) {
			animation = new Unit(this, box1Image, tileType - 1, gx, gy);
			animation.setState((byte)0);
		}
		else {
			animation = new Unit(this, box2Image, tileType - 11, gx, gy);
			animation.setState((byte)1);
		}
		addObject((MapObject)animation);
		
		tileTypes[gx][gy] = (short)tileType;
		// Storing the new id makes the cell solid and lets getTileObject find its occupant.
		collideData[gx][gy] = animation.objectId;
	}
	
	public final void createWell(int gx, int gy) {
		// The well joins a layer for drawing and updates and is registered with the enemy manager
		// as a spawn point; its cell's collision value is left unchanged.
		EnemyWell well = new EnemyWell(enemyManager, gameCanvas, wellSprite, gx, gy);
		addObject((MapObject)well);
		enemyManager.addSpawnPoint(well);
	}
	
	public final void deleteObject(MapObject object) {
		removeObject(object);
	}
	
	public final void updateAll() {
		MapObject object;
		for (int i = 0; i < backObjects.size(); i++) {
			object = (MapObject)backObjects.elementAt(i);
			object.update();
		}
		
		// The full array is walked, skipping empty slots, so unused slots past objectCount are
		// harmless.
		for (int i = 0; i < activeObjects.length; i++) {
			object = activeObjects[i];
			if (object != null) {
				object.update();
			}
		}
		
		for (int i = 0; i < tileObjects.size(); i++) {
			object = (MapObject)tileObjects.elementAt(i);
			object.update();
		}
		enemyManager.updateSpawns(activeObjects);
		// The player is checked against boxes, traps and monsters, while each enemy below is
		// checked only against monsters and boxes.
		pushBoxes(gameCanvas.player);
		triggerTrapsByNpc(gameCanvas.player);
		hitMonsters((Actor) gameCanvas.player);
		for (int i = 0; i < enemyManager.enemies.size(); i++) {
			hitMonsters((Actor) enemyManager.enemies.elementAt(i));
			pushBoxes((Actor) enemyManager.enemies.elementAt(i));
		}
	}
}
