/*
 * Main menu driven by the static state field: 1 is the main list, 2 the sub list with new game and
 * continue, 3 and 4 help pages, 5 options, 6 the level map, and -1 then -3 a slide-in of the main
 * list. onPress loads resources in numbered phases, render draws by state, onRelease sends keys to
 * a per-state handler, and executeItem turns item ids into state changes, message boxes or game
 * start. Answers from those boxes come back through onAction. drawLevelMap is static and shares
 * the static sprite, map and marker-frame state.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen
implements Screen,
ActionListener {
    /**
     * Screen position of each level marker, indexed by level minus one; drawLevelMap reads the
     * first levelCap rows of these 30.
     */
    private static int[][] positions = new int[][]{{188, 124}, {204, 116}, {209, 98}, {195, 80}, {175, 70}, {152, 71}, {131, 65}, {112, 58}, {91, 57}, {72, 62}, {60, 74}, {57, 89}, {65, 103}, {55, 116}, {36, 127}, {24, 144}, {31, 161}, {51, 165}, {74, 162}, {98, 163}, {116, 173}, {135, 180}, {158, 182}, {180, 179}, {199, 187}, {205, 204}, {191, 217}, {174, 223}, {157, 220}, {138, 228}};
    private static int baseY;
    private static int itemY;
    private Image menuWordImage;
    private Image selectWordImage;
    /**
     * Item ids in display order; each id picks both the word drawn and the branch taken in
     * executeItem.
     */
    private static int[] mainItems;
    private static int[] subItems;
    private int mainIndex;
    private int subIndex;
    private int itemCount;
    private GameMain game;
    private HelpScreen helpScreen;
    /**
     * Static, so it survives rebuilds of this screen; onPress phase 2 reads -1 to start the list
     * off screen.
     */
    public static int state;
    /**
     * Current x of the menu words, moved toward targetX while state is -3.
     */
    private int slideX = -30;
    private int targetX;
    private String[][] menuText = GameStrings.musicLabels;
    private int optionIndex = 0;
    /**
     * Set only while the confirm box for item 2 is open, so onAction opens the URL for that box
     * alone.
     */
    private boolean waitingPlatform;
    private static AnimatedSprite spriteSheet;
    private static Image mapImage;
    private static Image[] levelImages;
    /**
     * Frame of the selected marker's animation, kept between calls so it advances once per draw.
     */
    private static int markerFrame;
    /**
     * Zero-based highlighted level; static, so it persists across screen rebuilds until Back
     * resets it to 0.
     */
    private static int levelIndex;
    private Image backImage;

    static {
        state = 1;
        mainItems = new int[]{0, 1, 9, 4, 3, 5};
        subItems = new int[]{6, 7};
        // baseY becomes 110, so itemY is 120.
        itemY = (baseY = 110) + 10;
    }

    public MainMenuScreen(GameMain main) {
        this.game = main;
    }

    public final void update() {
    }

    /**
     * id is 1-based. Every fifth level uses the larger marker actions. f-1 selects the action: 0
     * or 2 for locked or unlocked normal levels, 4 or 6 for fifth levels, plus one when selected.
     * For example level 10 unlocked uses action 6, or 7 when selected. Only the selected marker
     * animates, advancing markerFrame each call and wrapping at the sequence length.
     */
    public static final void drawLevelMap(Graphics g, int id, int ofsX, int ofsY, boolean leftButton, boolean rightButton, boolean bg) {
        g.drawImage(mapImage, ofsX, ofsY, 0);
        int f = 0;
        for (int i = 0; i < GameMain.levelCap; ++i) {
            f = (i + 1) % 5 == 0 ? (GameMain.isLevelUnlocked(i + 1) ? 7 : 5) : (GameMain.isLevelUnlocked(i + 1) ? 3 : 1);
            if (i == id - 1) {
                ++f;
                spriteSheet.setAction(f - 1);
                spriteSheet.setSequence(markerFrame);
                spriteSheet.drawFrames(g, positions[i][0], positions[i][1]);
                if (++markerFrame >= spriteSheet.getCurrentLength()) {
                    markerFrame = 0;
                }
                // Skips the plain draw below so the selected marker is not drawn twice.
                continue;
            }
            spriteSheet.setAction(f - 1);
            spriteSheet.drawFrames(g, positions[i][0], positions[i][1]);
        }
        if (leftButton) {
            GameScreen.drawButton(g, 2, true);
        }
        if (rightButton) {
            GameScreen.drawButton(g, 4, false);
        }
        // Shift binds looser than minus, so this is (240 - width) / 2, centering the title. The
        // number starts at the title's midpoint plus one, shifted 10 left and 5 more for two
        // digits: a 100-wide title gives x 70, then 70 + 51 - 10 = 111.
        int x = 240 - levelImages[0].getWidth() >> 1;
        g.drawImage(levelImages[0], x, 5, 0);
        x = x + ((levelImages[0].getWidth() >> 1) + 1);
        x -= 10;
        if (id > 9) {
            x -= 5;
        }
        DrawUtil.drawNumber(g, levelImages[1], id, x, 15, 10);
    }

    private final void drawBackground(Graphics g) {
        g.drawImage(this.backImage, 0, 0, 0);
    }

    public final void render(Graphics g) {
        // Help and option screens draw the whole display and return before the menu switch.
        if (state == 4 || state == 3) {
            this.helpScreen.paint(g);
            return;
        }
        if (state == 5) {
            this.drawOptions(g);
            return;
        }
        switch (state) {
            case 1: {
                this.drawBackground(g);
                this.drawMenuItems(g,this.slideX, itemY, true, mainItems, this.mainIndex);
                break;
            }
            case 2: {
                this.drawBackground(g);
                this.drawMenuItems(g,this.slideX, itemY, true, subItems, this.subIndex);
                GameScreen.drawButton(g, 2, true);
                GameScreen.drawButton(g, 4, false);
                break;
            }
            // Draws the background for one frame, then hands over to the sliding state -3.
            case -1: {
                this.drawBackground(g);
                state = -3;
                break;
            }
            case -3: {
                this.drawBackground(g);
                // Moves 18 pixels per frame and clamps at targetX: from -100 toward 50 it takes 9
                // frames, since -100 + 18 * 9 = 62 is clamped to 50.
                this.slideX += 18;
                if (this.slideX >= this.targetX) {
                    this.slideX = this.targetX;
                }
                this.drawMenuItems(g,this.slideX, itemY, false, mainItems, this.mainIndex);
                // Reaching targetX returns control to the interactive main list.
                if (this.slideX == this.targetX) {
                    this.resetToMain();
                }
            }
        }
        // State 6 has no case in the switch above, so only the level map is drawn.
        if (state == 6) {
            this.drawLevelSelect(g);
        }
    }

    /**
     * Keys 13/15 and 14/16 move the highlight with wraparound over levelCap, 17/19 start the level
     * only when it is unlocked, and 18 clears the highlight and returns to the main list.
     */
    private final void handleLevelKey(int key) {
        switch (key) {
            case 13:
            case 15: {
                --levelIndex;
                if (levelIndex >= 0) break;
                levelIndex = GameMain.levelCap - 1;
                break;
            }
            case 14:
            case 16: {
                ++levelIndex;
                if (levelIndex < GameMain.levelCap) break;
                levelIndex = 0;
                break;
            }
            case 17:
            case 19: {
                if (GameMain.isLevelUnlocked(levelIndex + 1)) {
                    // startStage is 1-based, hence the +1; paused is set true here, while
                    // enterGame sets it false.
                    this.game.startStage = levelIndex + 1;
                    this.game.paused = true;
                    GameScreen.showGame();
                    break;
                }
                GameScreen.showMessage(this, new String[]{GameStrings.levelLocked}, (byte)0);
                break;
            }
            case 18: {
                levelIndex = 0;
                this.resetToMain();
            }
        }
    }

    private final void drawLevelSelect(Graphics g) {
        MainMenuScreen.drawLevelMap(g, levelIndex + 1, 0, 0, true, true, false);
    }

    /**
     * The word image's height is split into 13 equal rows, and each item id is passed to
     * drawDirectionSprite as the index; rows stack height + 5 pixels apart from drawY. With
     * highlight on, the selected one uses selectWordImage with a cursor on each side.
     */
    private final void drawMenuItems(Graphics g, int drawX, int drawY, boolean highlight, int[] items, int selected) {
        int width = this.menuWordImage.getWidth();
        int height = this.menuWordImage.getHeight() / 13;
        int i = 0;
        while (i < items.length) {
            if (selected == i && highlight) {
                FramePanel.selectCursor.drawFrames(g, drawX - 30, drawY - 4);
                DrawUtil.drawDirectionSprite(g, this.selectWordImage, drawX, drawY, width, height, items[i], 0);
                FramePanel.selectCursor.drawFrames(g, drawX + width + 10, drawY - 4);
            } else {
                DrawUtil.drawDirectionSprite(g, this.menuWordImage, drawX, drawY, width, height, items[i], 0);
            }
            drawY += height + 5;
            ++i;
        }
    }

    private final void drawOptions(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 0, 0, 240, 320);
        // Same centering as the title, using the width of the first option text; only that row is
        // drawn, its text chosen by musicEnabled, while the cursor moves 20 pixels per
        // optionIndex.
        int x = 240 - g.getFont().stringWidth(this.menuText[0][0]) >> 1;
        FramePanel.selectCursor.drawFrames(g, x - 30, 80 + 20 * this.optionIndex);
        g.setColor(0);
        if (GameScreen.musicEnabled) {
            g.drawString(this.menuText[0][0], x, 80, 0);
        } else {
            g.drawString(this.menuText[0][1], x, 80, 0);
        }
        GameScreen.drawButton(g, 2, true);
        GameScreen.drawButton(g, 4, false);
    }

    private final void handleOptionKey(int key) {
        switch (key) {
            case 13: {
                --this.optionIndex;
                if (this.optionIndex >= 0) break;
                // Wraps over the menuText.length rows.
                this.optionIndex = this.menuText.length - 1;
                break;
            }
            case 14: {
                ++this.optionIndex;
                if (this.optionIndex < this.menuText.length) break;
                this.optionIndex = 0;
                break;
            }
            case 17:
            case 19: {
                if (this.optionIndex == 0) {
                    GameScreen.musicEnabled = !GameScreen.musicEnabled;
                    if (GameScreen.musicEnabled) {
                        GameScreen.startMusic();
                        break;
                    }
                    GameScreen.pauseMusic();
                    break;
                }
                // Option 1 cycles GameMain.counter 0, 1, 2 and back to 0, since 3 is reset at
                // once.
                if (this.optionIndex != 1) break;
                ++GameMain.counter;
                if (GameMain.counter <= 2) break;
                GameMain.counter = 0;
                break;
            }
            case 18: {
                this.resetToMain();
            }
        }
    }

    /**
     * Snapping slideX to targetX ends any slide in progress as the main list returns.
     */
    private final void resetToMain() {
        state = 1;
        this.slideX = this.targetX;
    }

    public final boolean onRelease(int key) {
        switch (state) {
            case 1: {
                this.handleMainKey(key);
                break;
            }
            case 2: {
                this.handleSubKey(key);
                break;
            }
            case 3: {
                // The help screen reports -2 from handleKey when it is left, which brings back the
                // main list.
                if (this.helpScreen.handleKey(key) != -2) break;
                this.resetToMain();
                break;
            }
            case 4: {
                if (this.helpScreen.handleKey(key) != -2) break;
                this.resetToMain();
                break;
            }
            case 5: {
                this.handleOptionKey(key);
                break;
            }
            case 6: {
                this.handleLevelKey(key);
            }
        }
        return false;
    }

    public final boolean onRepeat(int key) {
        return false;
    }

    /**
     * Wraparound bounds use itemCount, which onPress phase 2 sets, so that phase must run before
     * keys arrive.
     */
    private final void handleMainKey(int key) {
        switch (key) {
            case 13:
            case 15: {
                --this.mainIndex;
                if (this.mainIndex >= 0) break;
                this.mainIndex = this.itemCount - 1;
                break;
            }
            case 14:
            case 16: {
                ++this.mainIndex;
                if (this.mainIndex <= this.itemCount - 1) break;
                this.mainIndex = 0;
                break;
            }
            case 17:
            case 19: {
                this.executeItem(mainItems[this.mainIndex]);
                break;
            }
        }
    }

    /**
     * Starts play at the stored level from GameMain.getLevel.
     */
    private final void enterGame() {
        this.game.paused = false;
        this.game.startStage = GameMain.getLevel();
        GameScreen.showGame();
    }

    /**
     * Resets the level to 1 and clears data first, so enterGame then starts stage 1.
     */
    private final void startGame() {
        GameMain.setLevel(1);
        GameMain.resetData();
        this.enterGame();
    }

    /**
     * Ids come from mainItems or subItems. Some only change state, others open a message box whose
     * answer reaches onAction, and item 5 quits.
     */
    private final void executeItem(int item) {
        switch (item) {
            case 0: {
                state = 2;
                this.subIndex = 0;
                break;
            }
            case 1: {
                // The level map opens only once GameMain.initialized is set; otherwise a hint box
                // is shown.
                if (GameMain.initialized) {
                    state = 6;
                } else {
                    GameScreen.showMessage(this, GameStrings.tooWeakHint, (byte)0);
                }
                break;
            }
            case 9: {
                state = 5;
                break;
            }
            case 2: {
                this.waitingPlatform = true;
                GameScreen.showMessage(this, new String[]{GameStrings.qqCenterConfirm}, (byte)4);
                break;
            }
            case 3: {
                state = 3;
                this.helpScreen.showPage(0);
                break;
            }
            case 4: {
                state = 4;
                this.helpScreen.showPage(1);
                break;
            }
            case 5: {
                GameScreen.quitGame();
                break;
            }
            case 6: {
                // Above level 1 there is progress to lose, so a confirm box opens; onAction starts
                // the game when result 0 arrives while state is still 2.
                if (GameMain.getLevel() > 1) {
                    GameScreen.showMessage(this, GameStrings.newGameConfirm, (byte)3);
                    break;
                }
                this.startGame();
                break;
            }
            case 7: {
                // Continue needs a stored level above 1; otherwise a no-saves box is shown.
                if (GameMain.getLevel() <= 1) {
                    GameScreen.showMessage(this, GameStrings.noSaves, (byte)6);
                    break;
                }
                this.enterGame();
            }
        }
    }

    private final void handleSubKey(int key) {
        switch (key) {
            case 13:
            case 15: {
                --this.subIndex;
                if (this.subIndex >= 0) break;
                this.subIndex = subItems.length - 1;
                break;
            }
            case 14:
            case 16: {
                ++this.subIndex;
                if (this.subIndex <= subItems.length - 1) break;
                this.subIndex = 0;
                break;
            }
            case 17:
            case 19: {
                this.executeItem(subItems[this.subIndex]);
                break;
            }
            // Back from the sub list returns to the main list.
            case 18: {
                this.resetToMain();
            }
        }
    }

    /**
     * step is a load phase: 2 loads menu images and the slide start, 3 loads the static map assets
     * only once, 7 saves the progress, and 8 builds the help screen.
     */
    public final boolean onPress(int step) {
        switch (step) {
            case 2: {
                this.menuWordImage = DrawUtil.loadImage("/res/ui/menuword.png");
                this.selectWordImage = DrawUtil.loadImage("/res/ui/menuword1.png");
                this.backImage = DrawUtil.loadImage("/res/menu/back.png");
                this.itemCount = mainItems.length;
                // Centers the selected-word image: a 100-wide image gives targetX 70.
                this.targetX = 240 - this.selectWordImage.getWidth() >> 1;
                // At -1 the list starts fully left of the screen so render can slide it in;
                // otherwise it appears in place.
                if (state == -1) {
                    this.slideX = -this.selectWordImage.getWidth();
                    break;
                }
                this.slideX = this.targetX;
                break;
            }
            case 3: {
                // reset does not clear these static fields, so they stay loaded for later
                // drawLevelMap calls.
                if (spriteSheet == null) {
                    spriteSheet = new AnimatedSprite("/res/menu/qi.sprite", "/res/menu/qi.png");
                    mapImage = DrawUtil.loadImage("/res/menu/map.png");
                    levelImages = new Image[]{DrawUtil.loadImage("/res/menu/level.png"), DrawUtil.loadImage("/res/menu/number.png")};
                }
                break;
            }
            case 7: {
                DrawUtil.loadImage("/res/menu/level.png");
                GameMain.saveProgress();
                return false;
            }
            case 8: {
                HelpScreen.loadText();
                this.helpScreen = new HelpScreen(0, 0, 240, 320);
                break;
            }
        }
        return false;
    }

    /**
     * Drops the instance images and releases the help screen, which onPress phase 8 must have
     * built, since release is called without a null check.
     */
    public final void reset() {
        System.out.println("menu destory");
        this.backImage = null;
        this.menuWordImage = null;
        this.selectWordImage = null;
        this.helpScreen.release();
        this.helpScreen = null;
    }

    public final void onAction(int result, byte action) {
        // Action 4 is the box from item 2: result 0 makes the MIDlet handle the URL in the
        // GameCenterUrl app property, and waitingPlatform is cleared either way.
        if (action == 4) {
            if (result == 0 && this.waitingPlatform) {
                try {
                    MainMIDlet.midlet.platformRequest(MainMIDlet.midlet.getAppProperty("GameCenterUrl"));
                }
                catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            this.waitingPlatform = false;
            return;
        }
        // Other answers matter only in state 2, where result 0 confirms a new game.
        switch (state) {
            case 2: {
                if (result != 0) break;
                this.startGame();
            }
        }
    }
}
