/*
 * Runs one level screen as a state machine: the int state field picks which key handler and which
 * draw routine apply, and setState does each state's entry work, such as starting TalkController
 * scripts, pausing PlayTimer or tallying a finished level. loadStage splits loading into steps 0
 * to 7 that must run in order, since later steps use what earlier ones build: images and sprites,
 * then the menu list and GameMap, then the level script and grid copy, then the Soldier. update
 * advances the talk script and, in state 4, the map, while render draws the current state with the
 * talk layer on top. Dialogs report back through onKeyPressed, onKeyReleased, onAction and
 * onScriptEnd, and the shown score is money plus pendingScore minus deductedScore until the result
 * screen commits it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoxScreen implements KeyListener, ActionListener {
    public GameMap game;
    public TalkController talk;
    private int levelIndex;
    /**
     * Shared by every BoxScreen and loaded only by the first constructor call, so later levels
     * reuse the same player sprite.
     */
    private static AnimatedSprite playerSprite;
    /**
     * Menu word ids shown in the pause menu; each id is both the frame drawn from the menu word
     * strip and the action chosen in handleMenuSelect.
     */
    private int[] menuItems;
    private AnimatedSprite actionSprite;
    private String[][] noteData;
    private Image messageImage;
    /**
     * Word ids for the short sub-menu after a level or note: 8 restarts the level and 11 asks to
     * quit, as handled by handleMenuSelect.
     */
    private static int[] menuIds = {8, 11};
    /**
     * Draw positions of the four shop item sprites; shop index i maps to item id i + 23.
     */
    private static int[][] itemPositions = {{25, 200}, {70, 215}, {120, 215}, {170, 200}};
    private Image headImage;
    private Image menuWordImage;
    private Image menuWordHighlight;
    private Image winImage;
    private Image winTextImage;
    private Image shopImage;
    private Image selectImage;
    private Image shopWordImage;
    private AnimatedSprite yingziSprite;
    private AnimatedSprite[] itemSprites;
    public int killCount;
    public int enemyTotal;
    public static Image[] numberImages;
    public Soldier player;
    /**
     * Working copy of the level rows, which must hold data by the time loadStage(5) calls
     * saveLevelTemplate; initLevel rebuilds it from levelTemplate and sums column 1 of every row
     * into totalCount.
     */
    public int[][] levelData;
    public int[][] levelTemplate;
    public int bonusLimit = 20;
    public int totalCount;
    /**
     * Codes used here: 2 and 3 lead to the result screen, 4 is play, 5 is result or sub-menu, 6
     * pause menu, 7 shop, 8 and 10 level map, 11 options, 12 help, 13 note image.
     */
    public int state;
    /**
     * State restored when a note, dialog or bought item closes; loadNote and onAction store it
     * before switching away.
     */
    private int returnState;
    public GameMain gameContext;
    /**
     * Chooses between the sub-menu and the win panel in state 5, and keeps setState(5) from
     * calling finishLevel.
     */
    private boolean inSubMenu;
    private int minutes;
    private int seconds;
    private int hours;
    private long startTime;
    /**
     * Level bonus built by finishLevel: 100 base plus 100 per time threshold reached.
     */
    public int bonusScore;
    /**
     * Score shown in getScore but not yet added to money; handleResult commits it together with
     * deductedScore.
     */
    public int pendingScore;
    /**
     * Seconds thresholds read by finishLevel; null means only the base bonus is given.
     */
    public int[] timeBonuses;
    /**
     * Set when a purchase failed with the not-enough-coins text, so onAction can open note 1 once
     * that message is closed.
     */
    private boolean pendingMessage;
    private int selectedIndex;
    private Item currentItem;
    private boolean confirmMode;
    /**
     * Quantity chosen in the shop confirm panel; resetConfirm puts it back to 1 and handleShopKey
     * keeps it at 1 or more.
     */
    private int count;
    /**
     * Vertical offset of the shop description text; negative values start the scroll before the
     * text reaches the top.
     */
    private int scrollOffset;
    private int cursor;
    private HelpScreen overlay = new HelpScreen(0, 0, 240, 320);
    private String[] hints = GameStrings.musicLabels[0];
    /**
     * Index of the note whose image is held in messageImage; -1 means none, so the first loadNote
     * always loads an image.
     */
    private int lastMenuIndex = -1;
    /**
     * Only the first two values are read, as the top-left corner of the shots counter in
     * drawHeader.
     */
    public static int[] iconRect = {90, 290, 40, 40};
    public int deductedScore;

    public BoxScreen(GameMain context, int level) {
        // Logs free memory in kilobytes so memory use can be followed as levels are created.
        System.out.println(new StringBuffer().append("init BoxScreen ").append(Runtime.getRuntime().freeMemory() / 1000L).toString());
        this.levelIndex = level;
        if (playerSprite == null) {
            playerSprite = new AnimatedSprite("/res/player.sprite", "/res/player.png");
        }
        this.gameContext = context;
        this.talk = new TalkController(this);
    }

    /**
     * Returns false in every case; each case is one loading step. Step 4 needs step 3's sprites
     * only at draw time, step 5 fills the GameMap made in step 4, step 6 spawns enemies from the
     * parsed script, and step 7 places the Soldier at the script's start tile.
     */
    public final boolean loadStage(int stage) {
        switch (stage) {
            case 0:
                EnemyData.load();
                this.overlay.showPage(1);
                break;
            case 1:
                this.headImage = DrawUtil.loadImage("/res/ui/head.png");
                this.menuWordImage = DrawUtil.loadImage("/res/ui/menuword.png");
                this.menuWordHighlight = DrawUtil.loadImage("/res/ui/menuword1.png");
                this.winImage = DrawUtil.loadImage("/res/ui/win.png");
                this.winTextImage = DrawUtil.loadImage("/res/ui/wintext.png");
                this.shopWordImage = DrawUtil.loadImage("/res/ui/shopword.png");
                this.selectImage = DrawUtil.loadImage("/res/ui/select1.png");
                if (numberImages == null) {
                    numberImages = new Image[]{
                            DrawUtil.loadImage("/res/ui/number1.png"), DrawUtil.loadImage("/res/ui/number2.png"),
                            DrawUtil.loadImage("/res/ui/number3.png"), DrawUtil.loadImage("/res/ui/number4.png"),
                            DrawUtil.loadImage("/res/ui/number5.png")
                    };
                }
                Trap.loadSprites();
                break;
            case 2:
            default:
                break;
            case 3:
                Item.loadItems();
                this.shopImage = DrawUtil.loadImage("/res/ui/shop.png");
                this.yingziSprite = new AnimatedSprite("/res/ui/yingzi.sprite", "/res/ui/yingzi.png");
                this.itemSprites = new AnimatedSprite[4];
                for (int i = 0; i < 4; i++) {
                    this.itemSprites[i] = new AnimatedSprite(
                            new StringBuffer().append("/res/ui/item").append(i + 1).append(".sprite").toString(),
                            new StringBuffer().append("/res/ui/item").append(i + 1).append(".png").toString()
                    );
                }
                break;
            case 4:
                // With soundOn the menu has four entries; otherwise entry 12 is put first and its
                // animated action sprite is loaded, which drawMenu uses only for id 12.
                if (GameScreen.soundOn) {
                    this.menuItems = new int[]{8, 9, 10, 11};
                } else {
                    this.menuItems = new int[]{12, 8, 9, 10, 11};
                    this.actionSprite = new AnimatedSprite("/res/ui/action.sprite", "/res/ui/action.png");
                }
                this.game = new GameMap(this);
                break;
            case 5:
                Script.parseScript(
                        new StringBuffer().append("/res/data/level").append(this.levelIndex).append(".txt").toString(),
                        this.game
                );
                saveLevelTemplate();
                break;
            case 6:
                this.game.enemyManager.spawnAll();
                GameMain.preloadImages();
                break;
            case 7:
                Actor.loadSprites();
                // When not paused, script 15 runs and, if activate reports false, the level map
                // (state 8) is shown at once; when paused, play begins straight away.
                if (!this.gameContext.paused) {
                    if (!this.talk.activate(15)) {
                        setState(8);
                    }
                } else {
                    startNewRound();
                }
                // tileCoords holds the start column, row and facing in that order.
                launchBox(this.game.tileCoords[0], this.game.tileCoords[1], (byte) this.game.tileCoords[2]);
                break;
        }
        return false;
    }

    /**
     * Copies levelData row by row so initLevel can restore the grid on restart; the width of row 0
     * is used for every row, so rows are expected to be equal in length.
     */
    private final void saveLevelTemplate() {
        this.levelTemplate = new int[this.levelData.length][this.levelData[0].length];
        for (int i = 0; i < this.levelData.length; i++) {
            for (int j = 0; j < this.levelData[i].length; j++) {
                this.levelTemplate[i][j] = this.levelData[i][j];
            }
        }
        this.enemyTotal = this.totalCount;
    }

    public final void reset() {
        // Spawns the one-shot effect of type 7 and then makes the enemy manager issue its
        // commands.
        spawnEffect((short) 7);
        this.game.enemyManager.commandEnemies();
    }

    public final void spawnEffect(short type) {
        // Screen centre in world coordinates, from the 240x320 screen shifted by the camera. With
        // cameraX 40 and cameraY 0, cx is 160 and cy is 160, and the path runs from (160,160) to
        // (80,80), (240,80), (80,240) and (240,240).
        int cx = 120 + this.game.cameraX;
        int cy = 160 + this.game.cameraY;
        int[][] path = new int[][]{
                {cx, cy},
                {cx - (cx / 2), cy - (cy / 2)},
                {cx + (cx / 2), cy - (cy / 2)},
                {cx - (cx / 2), cy + (cy / 2)},
                {cx + (cx / 2), cy + (cy / 2)}
        };
        Trap e = Trap.create(type, null, this);
        e.setPath(path);
        // The effect plays its path once instead of looping.
        e.loop = false;
        this.game.addBox(e);
    }

    public final void launchBox(int x, int y, byte dir) {
        // The first call builds the Soldier at x, y facing dir; later calls ignore those arguments
        // and respawn the existing Soldier at its own cell and direction.
        if (this.player == null) {
            this.player = new Soldier(this, playerSprite, dir, x, y);
        } else {
            this.player.spawnAt(this.player.cellX, this.player.cellY, this.player.direction);
        }
        this.player.kind = 1;
        // Player data is written before energy is cleared, so energy starts at 0 after every
        // launch; ready is set only once the object is on the map.
        GameMain.writePlayerData(this.player);
        this.player.energy = 0;
        this.game.addObject(this.player);
        this.player.ready = true;
    }

    /**
     * Walks itemSprites, so step 3 of loadStage must have run before this is called.
     */
    public final void dispose() {
        this.game.release();
        this.game = null;
        this.talk.release();
        this.talk = null;
        this.player = null;
        this.headImage = null;
        this.menuWordImage = null;
        this.menuWordHighlight = null;
        this.winImage = null;
        this.winTextImage = null;
        this.shopImage = null;
        this.selectImage = null;
        this.shopWordImage = null;
        this.yingziSprite = null;
        for (int i = 0; i < this.itemSprites.length; i++) {
            this.itemSprites[i] = null;
        }
        this.itemSprites = null;
        this.menuItems = null;
        this.noteData = null;
        this.messageImage = null;
    }

    public final void showMain() {
        setState(2);
    }

    public final void startPlay() {
        // Without soundOn, note 2 is shown first and state 3 is where it returns.
        if (GameScreen.soundOn) {
            setState(3);
        } else {
            this.returnState = 3;
            loadNote(2);
        }
    }

    public final void handleKeyPress(int key) {
        // Keys are dropped while a talk is in progress, and passed on only when talk.onKey accepts
        // them.
        if (this.talk.talking) {
            return;
        }
        if (this.talk.onKey(key)) {
            // Keys 17 and 19 act as select and 18 as back in every handler below.
            switch (this.state) {
                case 4:
                    // While the player is in ACT_TRANS_TO, menu keys are ignored during play.
                    if (this.player.actState != Actor.ACT_TRANS_TO) {
                        handleLevelKey(key);
                        break;
                    } else {
                        return;
                    }
                case 5:
                    // State 5 serves both the win panel and the restart/quit sub-menu, chosen by
                    // inSubMenu.
                    if (!this.inSubMenu) {
                        handleResult(key);
                        break;
                    } else {
                        handleSubMenuKey(key);
                        break;
                    }
                case 6:
                    handleMenuNav(key);
                    break;
                case 7:
                    if (!this.confirmMode) {
                        handleItemKey(key);
                        break;
                    } else {
                        handleShopKey(key);
                        break;
                    }
                case 8:
                    handleLevelMapKey(key);
                    break;
                case 11:
                    handleOptions(key);
                    break;
                case 12:
                    handleHelpKey(key);
                    break;
                case 13:
                    handleMessageKey(key);
                    break;
            }
        }
    }

    private final void handleResult(int key) {
        switch (key) {
            case 17:
            case 19:
                // When paused, the result screen leads to the main menu. Otherwise pendingScore
                // and deductedScore are moved into money and zeroed, so getScore is unchanged:
                // with money 100, pending 50 and deducted 20 it shows 130 both before and after.
                if (this.gameContext.paused) {
                    GameScreen.showMainMenu(6);
                    break;
                } else {
                    GameMain.addMoney(this.pendingScore);
                    GameMain.addMoney(-this.deductedScore);
                    this.deductedScore = 0;
                    this.pendingScore = 0;
                    setState(10);
                    break;
                }
        }
    }

    public final void showShop() {
        setState(7);
    }

    private final void handleLevelKey(int key) {
        switch (key) {
            case 11:
                // Key 11 puts the Soldier into idle only while GameScreen.paused is set.
                if (GameScreen.paused) {
                    this.player.enterIdle();
                    break;
                } else {
                    break;
                }
            case 17:
                setState(6);
                break;
            case 18:
                setState(7);
                break;
            case 19:
                this.player.autoFire();
                break;
        }
    }

    /**
     * Restores levelData from the template and recounts totalCount. With template rows {x,3} and
     * {y,2}, totalCount becomes 5. launchBox(0,0,0) then respawns the existing Soldier at its own
     * cell.
     */
    private final void initLevel() {
        this.killCount = 0;
        this.totalCount = 0;
        this.levelData = null;
        this.levelData = new int[this.levelTemplate.length][this.levelTemplate[0].length];
        for (int i = 0; i < this.levelTemplate.length; i++) {
            for (int j = 0; j < this.levelTemplate[i].length; j++) {
                this.levelData[i][j] = this.levelTemplate[i][j];
            }
            this.totalCount += this.levelData[i][1];
        }
        this.deductedScore = 0;
        this.game.reset();
        startNewRound();
        launchBox(0, 0, (byte) 0);
    }

    private final void handleMenuSelect(int id) {
        // Ids match the menu word frames: 8 restart, 9 options, 10 help, 11 quit prompt, 12 note
        // 1.
        switch (id) {
            case 8:
                initLevel();
                break;
            case 9:
                setState(11);
                break;
            case 10:
                setState(12);
                break;
            case 11:
                // Message type 4 is answered in onAction, where key 0 goes to the main menu.
                GameScreen.showMessage(this, new String[]{GameStrings.quitConfirm}, (byte) 4);
                break;
            case 12:
                loadNote(1);
                break;
        }
    }

    private final void handleLevelMapKey(int key) {
        switch (key) {
            case 17:
            case 19:
                startNewRound();
                break;
        }
    }

    private final void handleMenuNav(int key) {
        switch (key) {
            // Selection wraps at both ends; with four items, moving up from 0 goes to 3 and down
            // from 3 goes to 0.
            case 13:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.menuItems.length - 1;
                    break;
                }
                break;
            case 14:
                this.selectedIndex++;
                if (this.selectedIndex > this.menuItems.length - 1) {
                    this.selectedIndex = 0;
                    break;
                }
                break;
            case 17:
            case 19:
                handleMenuSelect(this.menuItems[this.selectedIndex]);
                break;
            case 18:
                setState(4);
                break;
        }
    }

    /**
     * Same wrapping as handleMenuNav over the two menuIds, with no back key, so the player must
     * restart or quit.
     */
    private final void handleSubMenuKey(int key) {
        switch (key) {
            case 13:
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = menuIds.length - 1;
                    break;
                }
                break;
            case 14:
                this.selectedIndex++;
                if (this.selectedIndex > menuIds.length - 1) {
                    this.selectedIndex = 0;
                    break;
                }
                break;
            case 17:
            case 19:
                handleMenuSelect(menuIds[this.selectedIndex]);
                break;
        }
    }

    private final void resetConfirm() {
        this.confirmMode = false;
        this.count = 1;
    }

    private final void handleShopKey(int key) {
        switch (key) {
            case 13:
            case 15:
                // count stays at 1 or above when lowered, and is raised only while Item.canUse
                // allows the new count with the current score; otherwise the raise is undone.
                if (this.count > 1) {
                    this.count--;
                    break;
                }
                break;
            case 14:
            case 16:
                this.count++;
                if (!Item.canUse(this.count, this.currentItem, getScore())) {
                    this.count--;
                    break;
                }
                break;
            case 17:
            case 19:
                if (this.count <= 0) {
                    GameScreen.showMessage(this, new String[]{GameStrings.buyZeroError}, (byte) 0);
                } else {
                    // A null result means the purchase went through and the confirm panel closes;
                    // any other text is shown as an error and the panel stays open.
                    String result = Item.useItem(this.player, this.currentItem, this, this.count);
                    if (result == null) {
                        GameScreen.showMessage(this, new String[]{GameStrings.buySuccess}, (byte) 0);
                        resetConfirm();
                    } else {
                        // Only the not-enough-coins text arms pendingMessage; every other error
                        // clears it.
                        if (result.equals(GameStrings.notEnoughCoins)) {
                            this.pendingMessage = true;
                        } else {
                            this.pendingMessage = false;
                        }
                        GameScreen.showMessage(this, new String[]{result}, (byte) 0);
                    }
                }
                break;
            case 18:
                resetConfirm();
                break;
        }
    }

    private final void handleItemKey(int key) {
        switch (key) {
            case 13:
            case 15:
                // The item losing focus gets action 1 and the new one action 0, so only the
                // selected item plays its focus animation. Selection wraps over 0 to 3, the item
                // id is index + 23, and the description scroll restarts at -10.
                this.itemSprites[this.selectedIndex].setAction(1);
                this.selectedIndex--;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 3;
                }
                this.itemSprites[this.selectedIndex].setAction(0);
                this.currentItem = Item.findById(this.selectedIndex + 23);
                this.scrollOffset = -10;
                break;
            case 14:
            case 16:
                this.itemSprites[this.selectedIndex].setAction(1);
                this.selectedIndex++;
                if (this.selectedIndex > 3) {
                    this.selectedIndex = 0;
                }
                this.itemSprites[this.selectedIndex].setAction(0);
                this.currentItem = Item.findById(this.selectedIndex + 23);
                this.scrollOffset = -10;
                break;
            case 17:
            case 19:
                this.confirmMode = true;
                break;
            case 18:
                setState(4);
                break;
        }
    }

    /**
     * Movement applies only in state 4. Keys 13 to 16 map to directions 1, 0, 2 and 3, and keys -1
     * and -2 refresh the player state only while it is alive.
     */
    public final void handleGameKey(int key) {
        // Unlike handleKeyPress, the ACT_TRANS_TO check covers every state here, but only state 4
        // moves the Soldier.
        if (this.talk.talking) {
            return;
        }
        if (this.talk.onKey(key) && this.player.actState != Actor.ACT_TRANS_TO) {
            switch (this.state) {
                case 4:
                    switch (key) {
                        case -2:
                        case -1:
                            if (this.player.isAlive()) {
                                this.player.refreshState();
                                break;
                            }
                            break;
                        case 13:
                            this.player.tryMove((byte) 1);
                            break;
                        case 14:
                            this.player.tryMove((byte) 0);
                            break;
                        case 15:
                            this.player.tryMove((byte) 2);
                            break;
                        case 16:
                            this.player.tryMove((byte) 3);
                            break;
                    }
            }
        }
    }

    public final void update() {
        // talk is checked again after run because it is a field that dispose sets to null; while a
        // talk is active the map does not update.
        if (this.talk != null) {
            this.talk.run();
            if (this.talk != null && this.talk.active) {
                return;
            }
        }
        switch (this.state) {
            case 4:
                if (this.game != null) {
                    this.game.updateAll();
                    break;
                }
                break;
        }
    }

    private final void drawShop(Graphics g) {
        g.drawImage(this.shopImage, 0, 0, 0);
        // The head image is a strip of four frames, so the frame width is a quarter of its width.
        drawScoreBox(g, 180, 2, this.headImage.getWidth() >> 2, this.headImage.getHeight());
        for (int i = 0; i < 4; i++) {
            this.itemSprites[i].drawFrames(g, itemPositions[i][0], itemPositions[i][1]);
            this.itemSprites[i].update();
            // Items other than the selected one get a yingzi frame that follows their own
            // sequence, clamped to the last yingzi frame: an item at sequence 5 with a four-frame
            // yingzi uses frame 3. The selected item shows yingzi frame 0.
            if (i != this.selectedIndex) {
                this.yingziSprite.setAction(0);
                if (this.itemSprites[i].sequenceIndex >= this.yingziSprite.getCurrentLength()) {
                    this.yingziSprite.setSequence(this.yingziSprite.getCurrentLength() - 1);
                } else {
                    this.yingziSprite.setSequence(this.itemSprites[i].sequenceIndex);
                }
            } else {
                this.yingziSprite.setAction(0);
                this.yingziSprite.setSequence(0);
            }
            this.yingziSprite.drawFrames(g, itemPositions[i][0], itemPositions[i][1]);
        }
        GameMain.assets.drawBorderPanel(g, 20, 40, 200, 106);
        // drawWrappedText returns how far the text can scroll in the 86-pixel-high area. While
        // that is above 0 the offset grows by one per draw and restarts at -86 after passing the
        // end; short text stays at offset 0.
        int maxScroll = DrawUtil.drawWrappedText(g, this.currentItem.name, 40, 50, 160, 86, 0, this.scrollOffset);
        if (maxScroll > 0) {
            this.scrollOffset++;
            if (this.scrollOffset > maxScroll) {
                this.scrollOffset = -86;
            }
        } else {
            this.scrollOffset = 0;
        }
        if (this.confirmMode) {
            // The confirm panel dims the whole screen with the mask image before drawing the
            // centred title and the count.
            FramePanel.tileImage(g, FramePanel.maskImage, 0, 0, 240, 320);
            GameMain.assets.drawBorderPanel(g, 60, 120, 120, 80);
            g.drawImage(this.shopWordImage, 60 + ((120 - this.shopWordImage.getWidth()) / 2), 140, 0);
            // The count is drawn from the 11-frame digit strip, and the returned x plus 5 places
            // the flickering select image after the digits.
            int x = DrawUtil.drawNumber(g, numberImages[3], this.count, 110, 160, 11) + 5;
            DrawUtil.animateFlicker(g, 100, x, 160, this.selectImage, this.cursor);
        }
        GameScreen.drawButton(g, 2, true);
        GameScreen.drawButton(g, 4, false);
    }

    private final void drawOverlay(Graphics g) {
        this.overlay.paint(g);
    }

    private final void handleHelpKey(int key) {
        // The overlay returns -2 to close. state is set directly instead of through setState, so
        // the pause menu keeps its selectedIndex and the timer is not paused again.
        if (this.overlay.handleKey(key) == -2) {
            this.state = 6;
        }
    }

    private final void drawOptions(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 20, 107, 200, 106);
        FramePanel.selectCursor.drawFrames(g, 40, 133);
        // The hint text is centred inside the 200-wide panel that starts at x 20; a string 80
        // pixels wide gives textX 60 and is drawn at x 80.
        int textX = (200 - g.getFont().stringWidth(this.hints[GameScreen.musicEnabled ? 0 : 1])) / 2;
        g.setColor(0);
        g.drawString(this.hints[GameScreen.musicEnabled ? 0 : 1], 20 + textX, 137, 0);
        GameScreen.drawButton(g, 2, true);
        GameScreen.drawButton(g, 4, false);
    }

    private final void handleOptions(int key) {
        switch (key) {
            case 17:
            case 19:
                GameScreen.musicEnabled = !GameScreen.musicEnabled;
                if (GameScreen.musicEnabled) {
                    GameScreen.startMusic();
                    break;
                } else {
                    GameScreen.pauseMusic();
                    break;
                }
            case 18:
                // Returns to the pause menu directly, keeping selectedIndex as in handleHelpKey.
                this.state = 6;
                break;
        }
    }

    private final void drawMenu(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 40, 80, 160, 160);
        // The menu word image holds 13 rows, one per word id. The 140-pixel span is split into
        // equal gaps: with 20-pixel rows and four items the gap is (140 - 80) / 5 = 12 and the
        // first row is drawn at y 102.
        int itemH = this.menuWordImage.getHeight() / 13;
        int itemSpacing = (140 - (menuItems.length * itemH)) / (menuItems.length + 1);
        int left = 40 + ((160 - this.menuWordImage.getWidth()) / 2);
        int top = 80 + (itemSpacing + 10);
        for (int i = 0; i < menuItems.length; i++) {
            int x = left;
            if (this.selectedIndex == i) {
                FramePanel.selectCursor.drawFrames(g, x - 25, top - 5);
                DrawUtil.drawDirectionSprite(g, this.menuWordHighlight, x, top, this.menuWordHighlight.getWidth(), itemH, menuItems[i], 0);
                FramePanel.selectCursor.drawFrames(g, x + this.menuWordHighlight.getWidth() + 5, top - 5);
                if (menuItems[i] == 12) {
                    // Only entry 12 carries the animated action sprite, centred on its highlighted
                    // word.
                    this.actionSprite.drawFrames(g, x + (this.menuWordHighlight.getWidth() / 2), top + (itemH / 2));
                    this.actionSprite.update();
                }
            } else {
                DrawUtil.drawDirectionSprite(g, this.menuWordImage, x, top, this.menuWordImage.getWidth(), itemH, menuItems[i], 0);
            }
            top += itemH + itemSpacing;
        }
        GameScreen.drawButton(g, 2, true);
        GameScreen.drawButton(g, 4, false);
    }

    public final void loadNote(int index) {
        // note.txt is read once; it gives a count and rows keyed "0", "1" and so on, each split on
        // commas, with field 4 naming the image.
        if (this.noteData == null) {
            ResourceReader r = ResourceReader.open("/res/data/note.txt");
            int reader = r.getInt("count");
            this.noteData = new String[reader][];
            for (int i = 0; i < reader; i++) {
                this.noteData[i] = DrawUtil.splitString(r.getString(Integer.toString(i)), ",");
            }
        }
        // The image is reloaded only when a different note is asked for; the old one is dropped
        // and System.gc requested before loading to reduce peak memory.
        if (this.lastMenuIndex != index) {
            this.messageImage = null;
            System.gc();
            this.messageImage = DrawUtil.loadImage(new StringBuffer().append("/res/ui/").append(this.noteData[index][4]).append(".png").toString());
        }
        // With no image the note goes straight to its menu; otherwise the current state is stored
        // in returnState and state 13 shows the image first.
        if (this.messageImage == null) {
            GameScreen.showMenu(this, index, GameMain.slotValues[index], this.noteData[index]);
        } else {
            this.returnState = this.state;
            setState(13);
        }
        this.lastMenuIndex = index;
    }

    private final void drawMessage(Graphics g) {
        int w = this.messageImage.getWidth() + 40;
        int h = this.messageImage.getHeight() + 40;
        // Centres a panel 40 pixels larger than the image on the 240x320 screen; a 160x100 image
        // gives a 200x140 panel at (20,90).
        int panelX = (240 - w) >> 1;
        int panelY = (320 - h) >> 1;
        GameMain.assets.drawBorderPanel(g, panelX, panelY, w, h);
        g.drawImage(this.messageImage, panelX + 20, panelY + 20, 0);
        GameScreen.drawButton(g, 2, true);
        GameScreen.drawButton(g, 4, false);
    }

    private final void handleMessageKey(int key) {
        switch (key) {
            case 17:
            case 19:
                System.out.println(new StringBuffer().append("keyShowMessage").append(key).toString());
                // Selecting opens the menu of the note whose image is on screen, using that note's
                // slot value.
                GameScreen.showMenu(this, this.lastMenuIndex, GameMain.slotValues[this.lastMenuIndex], this.noteData[this.lastMenuIndex]);
                break;
            case 18:
                // Backing out of note 0 goes to the main menu, of note 2 to the restart/quit
                // sub-menu, and of any other note to returnState.
                if (this.lastMenuIndex == 0) {
                    GameScreen.showMainMenu(1);
                    break;
                } else if (this.lastMenuIndex == 2) {
                    this.inSubMenu = true;
                    setState(5);
                    break;
                } else {
                    setState(this.returnState);
                    break;
                }
        }
    }

    private final void drawGame(Graphics g) {
        this.game.draw(g);
        drawHeader(g, 5, 5);
    }

    private final void drawPlaying(Graphics g) {
        drawGame(g);
        GameScreen.drawButton(g, 0, true);
        GameScreen.drawButton(g, 1, false);
    }

    public final void render(Graphics g) {
        // While the talk controller waits the screen is cleared to black instead of drawing the
        // state; the talk layer is drawn on top in both cases.
        if (!this.talk.waiting) {
            switch (this.state) {
                case 2:
                case 3:
                    drawGame(g);
                    break;
                case 4:
                    drawPlaying(g);
                    break;
                case 5:
                    drawGame(g);
                    if (!this.inSubMenu) {
                        drawWin(g);
                        break;
                    } else {
                        drawSubMenu(g);
                        break;
                    }
                case 6:
                    drawGame(g);
                    drawMenu(g);
                    break;
                case 7:
                    drawShop(g);
                    break;
                case 8:
                    // States 8 and 10 draw the same level map and differ only in the fourth flag.
                    MainMenuScreen.drawLevelMap(g, this.levelIndex, 0, 0, true, false, true);
                    break;
                case 10:
                    MainMenuScreen.drawLevelMap(g, this.levelIndex, 0, 0, false, false, true);
                    break;
                case 11:
                    drawGame(g);
                    drawOptions(g);
                    break;
                case 12:
                    drawOverlay(g);
                    break;
                case 13:
                    drawGame(g);
                    drawMessage(g);
                    break;
            }
        } else {
            DrawUtil.clearScreen(g, 0);
        }
        this.talk.draw(g);
    }

    private final void drawHeader(Graphics g, int x, int y) {
        // Head frames are 0 progress, 1 lives, 2 score and 3 shots; each value is shown after
        // frame 10 of the 11-frame digit strip, with the digits 10 pixels further right.
        int frameWidth = this.headImage.getWidth() >> 2;
        int frameHeight = this.headImage.getHeight();
        DrawUtil.drawDirectionSprite(g, this.headImage, x, y, frameWidth, frameHeight, 0, 1);
        DrawUtil.drawDirectionSprite(
                g, numberImages[2], x + frameWidth, y + 9,
                numberImages[2].getWidth() / 11, numberImages[2].getHeight(), 10, 1
        );
        DrawUtil.drawNumber(g, numberImages[2], this.player.progress, x + frameWidth + 10, y + 9, 11);

        DrawUtil.drawDirectionSprite(g, this.headImage, 90, y, frameWidth, frameHeight, 1, 1);
        DrawUtil.drawDirectionSprite(
                g, numberImages[2], 90 + frameWidth, y + 9,
                numberImages[2].getWidth() / 11, numberImages[2].getHeight(), 10, 1
        );
        DrawUtil.drawNumber(g, numberImages[2], this.player.lives, 90 + frameWidth + 10, y + 9, 11);

        drawScoreBox(g, 180, y, frameWidth, frameHeight);

        // The shots counter sits at the iconRect corner near the bottom of the screen, apart from
        // the other three values at the top.
        int shotX = iconRect[0];
        int shotY = iconRect[1];
        DrawUtil.drawDirectionSprite(g, this.headImage, shotX, shotY, frameWidth, frameHeight, 3, 1);
        DrawUtil.drawDirectionSprite(
                g, numberImages[2], shotX + frameWidth, shotY + 9,
                numberImages[2].getWidth() / 11, numberImages[2].getHeight(), 10, 1
        );
        DrawUtil.drawNumber(g, numberImages[2], this.player.shots, shotX + frameWidth + 10, shotY + 9, 11);
    }

    public final int getScore() {
        // Money as stored plus the uncommitted level score minus deductions, so shop prices are
        // checked against the score shown on screen.
        return (GameMain.getMoney() + this.pendingScore) - this.deductedScore;
    }

    private final void drawScoreBox(Graphics g, int x, int y, int frameWidth, int frameHeight) {
        DrawUtil.drawDirectionSprite(g, this.headImage, x, y, frameWidth, frameHeight, 2, 1);
        // The score uses its own digit strip and is drawn 20 pixels to the left of the frame's
        // right edge.
        DrawUtil.drawNumber(g, numberImages[4], getScore(), (x + frameWidth) - 20, y + 9, 11);
    }

    private final void drawSubMenu(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 40, 120, 160, 80);
        int itemH = this.menuWordImage.getHeight() / 13;
        // Same layout as drawMenu in a 60-pixel span: with 20-pixel rows the gap is (60 - 40) / 3
        // = 6 and the first row is at y 136.
        int itemSpacing = (60 - (menuIds.length * itemH)) / (menuIds.length + 1);
        int left = 40 + ((160 - this.menuWordImage.getWidth()) / 2);
        int top = 120 + (itemSpacing + 10);
        for (int i = 0; i < menuIds.length; i++) {
            int x = left;
            if (this.selectedIndex == i) {
                FramePanel.selectCursor.drawFrames(g, x - 25, top - 5);
                DrawUtil.drawDirectionSprite(g, this.menuWordHighlight, x, top, this.menuWordHighlight.getWidth(), itemH, menuIds[i], 0);
                FramePanel.selectCursor.drawFrames(g, x + this.menuWordHighlight.getWidth() + 5, top - 5);
            } else {
                DrawUtil.drawDirectionSprite(g, this.menuWordImage, x, top, this.menuWordImage.getWidth(), itemH, menuIds[i], 0);
            }
            top += itemH + itemSpacing;
        }
        GameScreen.drawButton(g, 2, true);
    }

    private final void drawWin(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 35, 53, 170, 213);
        // The win banner is centred on the panel and raised by half its height so it sits across
        // the panel's top edge.
        g.drawImage(this.winImage, 35 + ((170 - this.winImage.getWidth()) / 2), 53 - (this.winImage.getHeight() / 2), 0);
        int total = 5;
        // The label image holds five rows, drawn 10 pixels apart from y 98.
        int itemH = this.winTextImage.getHeight() / 5;
        int top = 98;
        for (int i = 0; i < total; i++) {
            DrawUtil.drawDirectionSprite(g, this.winTextImage, 50, top, this.winTextImage.getWidth(), itemH, i, 0);
            top += itemH + 10;
        }
        int numX = 50 + this.winTextImage.getWidth();
        // elapsed time as hours:minutes:seconds
        int timeX = DrawUtil.drawNumberRight(g, numberImages[3], this.hours, numX, 105, 11, 2);
        DrawUtil.drawDirectionSprite(g, numberImages[3], timeX, 105, numberImages[3].getWidth() / 11, numberImages[3].getHeight(), 10, 1);
        timeX += 8;
        timeX = DrawUtil.drawNumberRight(g, numberImages[3], this.minutes, timeX, 105, 11, 2);
        DrawUtil.drawDirectionSprite(g, numberImages[3], timeX, 105, numberImages[3].getWidth() / 11, numberImages[3].getHeight(), 10, 1);
        timeX += 8;
        DrawUtil.drawNumberRight(g, numberImages[3], this.seconds, timeX, 105, 11, 2);
        // Values follow the label rows: bonus, coins, pending score and, 5 pixels lower, the total
        // from getScore.
        int valY = 100 + (itemH + 10);
        DrawUtil.drawNumber(g, numberImages[2], this.bonusScore, numX, valY + 5, 11);
        valY += itemH + 10;
        DrawUtil.drawNumber(g, numberImages[2], GameMain.coins, numX, valY + 5, 11);
        valY += itemH + 10;
        DrawUtil.drawNumber(g, numberImages[2], this.pendingScore, numX, valY + 5, 11);
        valY += itemH + 10 + 5;
        DrawUtil.drawNumber(g, numberImages[2], getScore(), numX, valY, 11);
        GameScreen.drawButton(g, 2, true);
    }

    public final void onScriptEnd(int key) {
        // The keys match the ids given to talk.activate here: 8 and 5 from states 2 and 3, 14 from
        // state 8, 15 from loading step 7 and 16 from state 10.
        switch (key) {
            case 5:
            case 8:
                setState(5);
                break;
            case 14:
                startNewRound();
                break;
            case 15:
                setState(8);
                break;
            case 16:
                GameScreen.showGame();
                break;
        }
    }

    public final void setState(int newState) {
        this.state = newState;
        // selectedIndex is zeroed on every change, including the nested setState(5) calls below.
        this.selectedIndex = 0;
        switch (this.state) {
            case 2:
                this.inSubMenu = false;
                // Script 8 runs when not paused; if it starts, state 5 follows through
                // onScriptEnd, otherwise state 5 is entered at once.
                if (!this.gameContext.paused && this.talk.activate(8)) {
                    return;
                } else {
                    setState(5);
                    return;
                }
            case 3:
                this.inSubMenu = true;
                if (!this.gameContext.paused && this.talk.activate(5)) {
                    return;
                } else {
                    setState(5);
                    return;
                }
            case 4:
                // Play resumes the timer, and script 1 is started without checking its result.
                PlayTimer.setPaused(false);
                this.talk.activate(1);
                return;
            case 5:
                if (!this.inSubMenu) {
                    finishLevel();
                    return;
                }
                return;
            case 6:
                PlayTimer.setPaused(true);
                return;
            case 7:
                startShop();
                PlayTimer.setPaused(true);
                return;
            case 8:
                this.talk.activate(14);
                return;
            case 10:
                // When script 16 does not start, the game screen is shown at once instead of
                // waiting for onScriptEnd.
                if (this.talk.activate(16)) {
                    return;
                } else {
                    GameScreen.showGame();
                    return;
                }
            case 12:
            default:
                return;
        }
    }

    private final void finishLevel() {
        // Elapsed whole seconds since startTime; 3725 seconds gives 1 hour, 2 minutes and 5
        // seconds after the divisions below.
        this.seconds = (int) ((PlayTimer.getTotalTime() - this.startTime) / 1000);
        this.bonusScore += 100;
        if (this.timeBonuses != null) {
            for (int i = 0; i < this.timeBonuses.length; i++) {
                // Each threshold at or below the elapsed seconds adds 100: with thresholds {60,
                // 120} and 90 seconds the bonus is 200.
                if (this.seconds >= this.timeBonuses[i]) {
                    this.bonusScore += 100;
                }
            }
        }
        this.minutes = this.seconds / 60;
        this.hours = this.minutes / 60;
        this.minutes %= 60;
        this.seconds %= 60;
        if (!this.inSubMenu && !this.gameContext.paused) {
            // The bonus goes into coins and the player data is read back before the level
            // advances. setLevel gets the raised index, then levelIndex and startStage are held at
            // levelCap.
            GameMain.coins += this.bonusScore;
            GameMain.readPlayerData(this.player);
            this.levelIndex++;
            GameMain.setLevel(this.levelIndex);
            if (this.levelIndex > GameMain.levelCap) {
                this.levelIndex = GameMain.levelCap;
            }
            this.gameContext.startStage = this.levelIndex;
        }
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            // Keys 0, 1 and 2 are the choices from the menu opened by loadNote or
            // handleMessageKey; after any of them the screen goes back to returnState.
            case 0:
                GameMain.markCompleted();
                // The buyGame prompt paused the level's script; bought, the script goes on.
                this.talk.update();
                break;
            case 1:
                // Choice 1 adds 500 money and 3 shots; choice 2 revives the Soldier and adds 2
                // lives and 3 shots.
                GameMain.addMoney(500);
                this.player.shots += 3;
                break;
            case 2:
                this.player.respawn();
                this.player.lives += 2;
                this.player.shots += 3;
                break;
        }
        setState(this.returnState);
    }

    public final void onKeyReleased(int key) {
        // Same routes as handleMessageKey's back key: 0 to the main menu, 2 to the restart/quit
        // sub-menu, 1 to returnState.
        switch (key) {
            case 0:
                GameScreen.showMainMenu(1);
                break;
            case 1:
                setState(this.returnState);
                break;
            case 2:
                this.inSubMenu = true;
                setState(5);
                break;
        }
    }

    private final void startShop() {
        this.selectedIndex = 0;
        resetConfirm();
        this.scrollOffset = -10;
        this.currentItem = Item.findById(this.selectedIndex + 23);
        // All items start unfocused, then item 0 gets the focus action to match selectedIndex 0
        // and item id 23.
        for (int i = 0; i < this.itemSprites.length; i++) {
            this.itemSprites[i].setAction(1);
        }
        this.itemSprites[0].setAction(0);
    }

    private final void startNewRound() {
        resetCounters();
        setState(4);
    }

    private final void resetCounters() {
        this.minutes = 0;
        this.hours = 0;
        this.seconds = 0;
        this.bonusScore = 0;
        this.pendingScore = 0;
        // finishLevel measures the level's time from this PlayTimer mark.
        this.startTime = PlayTimer.getTotalTime();
    }

    public final void onAction(int key, byte type) {
        // Type 4 is the quit prompt, where key 0 leaves for the main menu and other keys only
        // close it.
        if (type == 4) {
            if (key == 0) {
                GameScreen.showMainMenu(1);
                return;
            }
            return;
        }
        // After a not-enough-coins message, note 1 is opened only without soundOn and once the
        // game is marked completed; the flag is cleared so it opens once.
        if (this.pendingMessage && !GameScreen.soundOn && GameMain.isCompleted()) {
            this.returnState = this.state;
            this.pendingMessage = false;
            loadNote(1);
        }
    }
}
