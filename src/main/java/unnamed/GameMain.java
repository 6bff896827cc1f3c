/*
 * Acts as the top-level Screen: it keeps game-wide static state (level, unlocked level, money,
 * player stats and slot arrays) and passes key, update and render calls to the current BoxScreen.
 * It draws a talk overlay through IntroScene and a full-screen fade transition over the stage.
 * Progress is saved to BoxStorage record 1 and slot data to record 2, as DataOutputStream byte
 * sequences that the matching load methods read back in the same order. The constructor parses the
 * config, then resets the data, sets level 1, and loads the slots and the saved progress, in that
 * order, so saved values override the defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain implements Screen {
    public static int levelCap = 30;
    /**
     * Changed only through setLevel, which also raises unlockedLevel and applies levelCap.
     */
    private static int level = 1;
    public static int unlockedLevel = 0;
    public static int counter = 0;
    public static boolean extraFlag = false;
    /**
     * Both arrays hold 10 zeros by default and are replaced by the arrays read in loadSlots.
     */
    public static int[] slotValues = new int[10];
    public static int[] slotCounts = new int[10];
    private static boolean completed = false;
    public static int score = 0;
    public static int coins = 0;
    /**
     * The starting values of the money and player fields match the ones resetData restores.
     */
    private static int money = 100;
    public static int playerLives = 2;
    public static int playerKeys = 0;
    public static int playerTier = 1;
    public static boolean introShown = false;
    public static boolean initialized = false;
    public BoxScreen currentScreen;
    public int startStage = 1;
    public boolean paused = false;
    public static boolean hideScreen = false;
    /**
     * Stays null until preloadImages runs; getImage behaves differently before and after that.
     */
    private static Hashtable imageCache = null;
    /**
     * Frame counter advanced by drawTransition; setTransition starts it at -2 for styles 3 to 5
     * and at 0 for styles 0 to 2.
     */
    private static int transitionFrame = 0;
    private static boolean transitionIdle = true;
    private static int transitionStyle = 0;
    public static boolean showOverlay = true;
    /**
     * Static, yet assigned in the constructor, so each new GameMain replaces it.
     */
    public static FramePanel assets;
    private boolean talking;
    private IntroScene talkView;
    private Updatable talkListener;

    public static final void markCompleted() {
        completed = true;
    }

    public static final int getMoney() {
        return money;
    }

    public static final void addMoney(int delta) {
        money += delta;
    }

    /**
     * The unlock update runs before the cap is applied and never lowers unlockedLevel. With
     * unlockedLevel 3, setLevel(6) raises it to 5, while setLevel(2) leaves it at 3.
     */
    public static final void setLevel(int value) {
        level = value;
        if (level > unlockedLevel + 1) {
            unlockedLevel = level - 1;
        }
        if (level >= levelCap) {
            level = levelCap;
        }
    }

    public static final int getLevel() {
        return level;
    }

    public static final boolean isCompleted() {
        return completed;
    }

    public GameMain() {
        try {
            Config.parseConfig("/bin/sms.txt");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        assets = new FramePanel();
        talkView = new IntroScene(this);
        GameMain.resetData();
        GameMain.setLevel(1);
        GameMain.loadSlots();
        GameMain.loadProgress();
        GameMain.initialize(level);
    }

    /**
     * Copies the static lives, tier and key counts into the soldier, then calls updateSpeed;
     * readPlayerData copies the same three values back.
     */
    public static final void writePlayerData(Soldier player) {
        System.out.println("setPlayerData");
        player.lives = playerLives;
        player.shots = playerTier;
        player.progress = playerKeys;
        player.updateSpeed();
    }

    public static final void readPlayerData(Soldier player) {
        System.out.println("getPlayerData");
        playerLives = player.lives;
        playerTier = player.shots;
        playerKeys = player.progress;
    }

    public static final void resetData() {
        playerLives = 2;
        playerTier = 1;
        playerKeys = 0;
        coins = 0;
        money = 100;
    }

    /**
     * Only sets the initialized flag, which saveProgress stores.
     */
    public static final void initialize(int value) {
        initialized = true;
    }

    /**
     * True when idx is at most unlockedLevel, or when unlockedLevel equals levelCap.
     */
    public static final boolean isLevelUnlocked(int idx) {
        if (unlockedLevel >= idx || unlockedLevel == levelCap) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean onPress(int step) {
        // Code 0 creates the stage screen. Any other code loads stage step - 1 on the existing
        // screen, so code 0 must come first.
        switch (step) {
            case 0: {
                currentScreen = new BoxScreen(this, startStage);
                break;
            }
            default: {
                currentScreen.loadStage(step - 1);
            }
        }
        return true;
    }

    @Override
    public final boolean onRelease(int keyCode) {
        // While a talk is shown, key releases go only to the talk view; repeated keys in onRepeat
        // still reach the stage screen.
        if (talking) {
            talkView.onKey(keyCode);
            return true;
        }
        if (currentScreen != null) {
            currentScreen.handleKeyPress(keyCode);
        }
        return true;
    }

    @Override
    public final boolean onRepeat(int keyCode) {
        if (currentScreen != null) {
            currentScreen.handleGameKey(keyCode);
        }
        return true;
    }

    @Override
    public final void update() {
        if (currentScreen != null) {
            currentScreen.update();
        }
    }

    @Override
    public final void render(Graphics g) {
        // Paint order: black background, the stage unless hideScreen is set, the talk overlay, and
        // the transition on top.
        DrawUtil.fillScreen(g, 0);
        if (currentScreen != null && !hideScreen) {
            currentScreen.render(g);
        }
        if (talking) {
            talkView.draw(g);
        }
        if (!transitionIdle) {
            drawTransition(g);
        }
    }

    /**
     * Loads h_1 and h_2 only once. After this, getImage returns null for any other key.
     */
    public static final void preloadImages() {
        if (imageCache == null) {
            imageCache = new Hashtable();
            String[] names = new String[]{"h_1", "h_2"};
            for (int i = 0; i < names.length; ++i) {
                imageCache.put(names[i], DrawUtil.loadImage("/res/" + names[i] + ".png"));
            }
        }
    }

    public static final Image getImage(String key) {
        Image result = null;
        if (imageCache != null) {
            result = (Image) imageCache.get(key);
        } else {
            // Without a cache, each call loads the image from /res/<key>.png again.
            result = DrawUtil.loadImage("/res/" + key + ".png");
        }
        return result;
    }

    /**
     * isOut true stops the transition; false starts one with a random style from 0 to 2, plus 3
     * when isIn. showOverlay follows isOut and is set back to true when the transition ends.
     */
    public static final void setTransition(boolean isOut, boolean isIn) {
        GameMain.transitionIdle = isOut;
        GameMain.showOverlay = isOut;
        if (!transitionIdle) {
            transitionFrame = isIn ? -2 : 0;
            transitionStyle = DrawUtil.randomRange(0, 2);
            if (isIn) {
                transitionStyle += 3;
            }
        }
    }

    public final void drawTransition(Graphics g) {
        if (!transitionIdle) {
            // The frame advances once per draw call, so the transition runs at the render rate.
            ++transitionFrame;
        }
        g.setColor(0);
        // For styles 3 to 5, which start at -2, the screen is filled black for the first two
        // draws, frames -1 and 0; frame 0 does not draw an image in any style.
        if (transitionFrame <= 0) {
            if (transitionStyle >= 3) {
                g.fillRect(0, 0, 240, 320);
            }
        } else if (transitionFrame >= assets.fadeImages.length) {
            transitionFrame = 0;
            transitionIdle = true;
            showOverlay = true;
        } else if (transitionStyle < 3) {
            FramePanel.tileImage(g, assets.fadeImages[transitionFrame], 0, 0, 240, 320);
        } else {
            FramePanel.tileImage(g, assets.fadeImages[transitionFrame], 0, 0, 240, 320);
        }
        if (showOverlay) {
            // Input on GameScreen is turned back on on every draw while showOverlay is true, which
            // includes after a transition ends.
            GameScreen.setInputEnabled(true);
        }
    }

    @Override
    public final void reset() {
        currentScreen.dispose();
        currentScreen = null;
    }

    /**
     * talking is cleared before the listener is notified, so the listener's update already sees
     * the talk as closed.
     */
    public final void endTalk() {
        talking = false;
        talkListener.update();
    }

    public final void startTalk(Updatable caller, String txt, String voice, boolean delay) {
        talking = true;
        System.out.println("setTalk" + txt);
        talkListener = caller;
        talkView.load(txt, voice, delay);
    }

    public final void handleTap(int x, int y) {
        // iconRect is read as x, y, width, height; the hit area reaches 10 pixels further left and
        // up than the rectangle.
        if (x >= BoxScreen.iconRect[0] - 10 && x <= BoxScreen.iconRect[0] + BoxScreen.iconRect[2] && y >= BoxScreen.iconRect[1] - 10 && y <= BoxScreen.iconRect[1] + BoxScreen.iconRect[3] && currentScreen != null) {
            if (currentScreen.player != null) {
                currentScreen.player.autoFire();
            }
        }
    }

    public static final void saveProgress() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            // The level is written as a single byte and read back with readByte, so values above
            // 127 would come back changed.
            dos.writeByte((byte) GameMain.getLevel());
            dos.writeInt(coins);
            dos.writeBoolean(extraFlag);
            dos.writeInt(money);
            dos.writeInt(playerLives);
            dos.writeInt(playerKeys);
            dos.writeInt(playerTier);
            dos.writeBoolean(initialized);
            dos.writeBoolean(introShown);
            dos.writeInt(score);
            dos.writeInt(unlockedLevel);
            // The field order here must match loadProgress exactly, since the record carries no
            // field tags.
            BoxStorage.saveBox(bos.toByteArray(), 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void loadProgress() {
        try {
            byte[] data = BoxStorage.loadBox(1);
            if (data == null) {
                // With no saved record, the defaults set by the constructor stay in place.
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            // setLevel may raise unlockedLevel here, but the stored unlockedLevel read last
            // overwrites it.
            GameMain.setLevel(dis.readByte());
            coins = dis.readInt();
            extraFlag = dis.readBoolean();
            money = dis.readInt();
            playerLives = dis.readInt();
            playerKeys = dis.readInt();
            playerTier = dis.readInt();
            initialized = dis.readBoolean();
            introShown = dis.readBoolean();
            score = dis.readInt();
            unlockedLevel = dis.readInt();
        }
        catch (Exception e) {
            // If reading stops partway, the fields already read keep their new values.
            e.printStackTrace();
        }
    }

    public static final void saveSlots() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            IntArraySerializer.writeIntArray(dos, slotValues);
            IntArraySerializer.writeIntArray(dos, slotCounts);
            dos.writeBoolean(GameMain.isCompleted());
            // Record 2 holds the two slot arrays followed by the completed flag, in the order
            // loadSlots reads them.
            BoxStorage.saveBox(bos.toByteArray(), 2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void loadSlots() {
        try {
            byte[] data = BoxStorage.loadBox(2);
            if (data == null) {
                return;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            slotValues = IntArraySerializer.readIntArray(dis);
            slotCounts = IntArraySerializer.readIntArray(dis);
            completed = dis.readBoolean();
        }
        catch (Exception e) {
            e.printStackTrace();
            // On any failure both arrays go back to 10 zeros, even if one was already read;
            // completed keeps its previous value.
            slotValues = new int[10];
            slotCounts = new int[10];
        }
    }
}
