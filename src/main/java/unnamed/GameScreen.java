/*
 * Hosts the whole game on one GameCanvas. A thread started by the constructor calls flushGraphics
 * about every frameDelay ms while runState is 0, and each paint updates the current Screen, polls
 * held keys, renders it and draws any open Dialog on top. Navigation is static shared state:
 * screen is drawn and gets input, switchScreen puts loadingScreen in front while the target waits
 * in subScreen until popSubScreen, and showMenu and restoreScreen swap through previousScreen.
 * infoShowing replaces everything with a pause page until a dismiss key or tap. One SoundPlayer
 * holds the current music track.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game Screen
 */
public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Internal Parameters
     */
    private static byte runState; /* Indicates the game's current state */

    /** The time delay for frame refresh, in milliseconds */
    public static int frameDelay = 50;

    private static int keyStates;
    private static boolean running = true;
    private static boolean keysEnabled = true;
    private static boolean updateEnabled = true;
    private static boolean keyPollEnabled = true;

    /**
     * Game Screen
     */

    public static int mode = 0;
    /**
     * The screen that paint updates and renders and that key and tap events reach; readKeys and
     * render use it without a null check, so it must be set whenever paint runs.
     */
    public static Screen screen;
    /**
     * Screen to go back to: restoreScreen returns to it, and switchScreen and showMenu overwrite
     * it with the screen being left.
     */
    public static Screen previousScreen;
    /**
     * Target of switchScreen, held while loadingScreen is shown; popSubScreen promotes it and
     * clears this field.
     */
    public static Screen subScreen;
    public static Screen loadingScreen;
    public static GameMain stage;

    public static String[] musicFiles =
    {
        "menu.mid", "game.mid"
    };
    public static boolean musicEnabled = false;
    /**
     * At most one track exists at a time; playMusic closes the old player before creating a new
     * one.
     */
    private static SoundPlayer music;

    public static boolean paused = false;
    public static boolean soundOn = false;

    /**
     * Message display
     */
    private static Dialog messageBox;
    /**
     * While true, updates, the screen's key events and button drawing are suspended, and keys go
     * to messageBox instead.
     */
    private static boolean messageShowing;
    private static Image buttonImage = DrawUtil.loadImage("/res/ui/button.png");
    private static SmsPurchaseScreen menu = null;

    public static final void clearMessage()
    {
        messageShowing = false;
    }

    /**
     * Nothing is drawn while a dialog is showing. The image holds six frames stacked vertically
     * and index picks the frame. left true draws at x 0; false draws flush with the right edge of
     * the 240x320 screen.
     */
    public static final void drawButton(Graphics g, int index, boolean left)
    {
        if (messageShowing)
        {
            return;
        }

        // The frame is a sixth of the image height and sits on the bottom edge: for a 60x180 image
        // each frame is 30 tall at y 290, and a right-side button starts at x 180.
        DrawUtil.drawDirectionSprite(g, buttonImage,
                left ? 0 : 240 - buttonImage.getWidth(), 320 - buttonImage.getHeight() / 6, buttonImage.getWidth(), buttonImage.getHeight() / 6,
                index, 0);
    }

    /** Show Dialog */
    public static final void showMessage(ActionListener listener, String[] text, byte mode)
    {
        messageBox.listener = listener;
        messageBox.setContent(mode, text);

        messageShowing = true;
    }

    public static final void showMenu(KeyListener listener, int x, int y, String[] menuGameStrings)
    {
        // Input is turned off here and this method does not turn it back on; restoreScreen does.
        setInputEnabled(false);
        if(menu==null)
        menu = new SmsPurchaseScreen(GameScreen.stage);
        previousScreen = null;
        previousScreen = screen;
        screen=null;
        menu.startPayment(x,y, menuGameStrings);
        menu.listener = listener;
        screen = menu;
        
        // The play timer stays paused while the menu is up.
        PlayTimer.setPaused(true);

    }

    public static final void restoreScreen()
    {
        // Also drops the pause overlay, so leaving the menu never lands on the pause page.
        infoShowing = false;
        setInputEnabled(false);
        screen = previousScreen;
        setInputEnabled(true);
    }
    /**
     * switch scene
     */
    public static final void showGame()
    {
        switchScreen(2);
    }

    public static final void showMainMenu(int menuState)
    {
        // 0 keeps the current MainMenuScreen.state.
        if (menuState != 0)
        {
            MainMenuScreen.state = menuState;
        }
        switchScreen(1);
    }

    /**
     * The loading screen (loadingScreen) is shown first, and the target goes into subScreen.
     * popSubScreen later shows the target and re-enables input.
     */
    public static final void switchScreen(int newMode)
    {
        setInputEnabled(false);

        mode = newMode;
        // Updates are switched back on right after input is disabled, so the loading screen keeps
        // updating while keys and polling stay off.
        setUpdateEnabled(true);

        previousScreen = screen;
        // onPress(0) is sent to the loading screen before it becomes current, as the constructor
        // does with its first screen.
        loadingScreen.onPress(0);
        screen = loadingScreen;

        switch (mode)
        {
            case 1:
                // The main menu is rebuilt on each switch, while mode 2 reuses the single stage
                // made in the constructor.
                subScreen = new MainMenuScreen(stage);
                playMusic(0, -1, true);
                break;

            case 2:
                GameMain.setTransition(false, true);
                playMusic( 1, -1, true );
                subScreen = stage;
                break;
        }
    }

    public static final void popSubScreen()
    {
        setInputEnabled(false);

        screen = subScreen;
        previousScreen = null;
        subScreen = null;

        // The track chosen by switchScreen only starts here, since playMusic creates a player
        // without starting it.
        startMusic();
        Runtime.getRuntime().gc();

        setInputEnabled(true);
    }

    /**
     *  GameScreen Constructor
     */
    public GameScreen()
    {
        // false keeps key events flowing to keyPressed alongside getKeyStates polling.
        super(false);
        setFullScreenMode(true);

        stage = new GameMain();
        screen = new PlayScreen();
        screen.onPress(0);
        loadingScreen = new LoadingScreen(stage);

        messageBox = new Dialog();

        // Started last, because paint needs screen, loadingScreen and messageBox to exist.
        startThread();
    }

    /**
     * repaint queues the full 240x320 area and serviceRepaints blocks until pending paints have
     * run, so each pass of run waits for its frame.
     */
    public final void flushGraphics() {
        repaint(0, 0, 240, 320); // Render all changed sprites
        serviceRepaints(); // Execute the rendering
    }

    public final void updateScreen() {
        // An open dialog freezes the current screen.
        if (messageShowing) {
            return;
        }

        if (updateEnabled && screen != null) {
            screen.update();
        }
    }

    private PlayTimer clock;

    {
        clock = new PlayTimer();
    }
    public static boolean infoShowing;
    private long frameTime;
    public static long lastFrameTime;

    public final void paint(Graphics g) {
        g.setFont(DrawUtil.defaultFont);
        clock.tick(lastFrameTime);

        // The pause page replaces the frame and skips update and key polling. The title x is (240
        // - w) / 2 because >> binds looser than minus, so a 100-pixel string starts at x 70.
        if (infoShowing) {
            String s = GameStrings.pausedText;
            int w = g.getFont().stringWidth(s);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString(s, 240 - w >> 1, 160, 0);
            g.drawString(GameStrings.continueText, 5, 320 - g.getFont().getHeight() - 5, 0);
            return;
        }

        // Order per frame: update, poll held keys, render, then the dialog over the rendered
        // screen.
        updateScreen();
        readKeys();
        screen.render(g);

        if (messageShowing) {
            messageBox.paint(g);
        }
    }
    /**
     * Game actions are tested first, so a key the device maps to one never reaches the raw-code
     * switch. FIRE and KEY_NUM5 both give 19; unlisted keys give -1.
     */
    private final int mapKeyCode(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
                return 15;

            case RIGHT:
                return 16;

            case UP:
                return 13;

            case DOWN:
                return 14;

            case FIRE:
                return 19;
        }
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                return 18;
            case -21:
            case -6:
            case 21:
                return 17;
            case KEY_POUND:
                return 11;
            case KEY_STAR:
                return 12;
            case KEY_NUM0:
                return 1;
            case KEY_NUM1:
                return 2;
            case KEY_NUM3:
                return 4;
            case KEY_NUM5:
                return 19;
            case KEY_NUM7:
                return 8;
            case KEY_NUM9:
                return 10;
        }
        return -1;
    }

    public final void keyPressed(int key)
    {
        if (infoShowing)
        {
            // Only code 17 leaves the pause page; every other key is swallowed.
            if (mapKeyCode(key) == 17)
            {
                hideInfo();
            }
            return;
        }
        final int code = mapKeyCode(key);

        if (messageShowing) {
            messageBox.handleKey(code);
            return;
        }
        if (keysEnabled) {
            // Key presses reach the screen through onRelease; with keys disabled the screen is
            // still called, with -1.
            screen.onRelease(code);
        } else {
            screen.onRelease(-1);
        }

    }

    /**
     * Only one held direction is reported per frame, in the priority up, down, left, right, fire;
     * -2 means nothing is held and -1 means polling is off.
     */
    public final void readKeys() {
        if (keyPollEnabled) {
            keyStates = getKeyStates();

            if ((keyStates & UP_PRESSED) != 0) {
                screen.onRepeat(13);
            } else if ((keyStates & DOWN_PRESSED) != 0) {
                screen.onRepeat(14);
            } else if ((keyStates & LEFT_PRESSED) != 0) {
                screen.onRepeat(15);
            } else if ((keyStates & RIGHT_PRESSED) != 0) {
                screen.onRepeat(16);
            } else if ((keyStates & FIRE_PRESSED) != 0) {
                screen.onRepeat(19);
            } else {
                screen.onRepeat(-2);
            }
        } else {
            keyStates = 0;
            screen.onRepeat(-1);
        }
    }

    public final void pointerPressed(int x, int y) {

        if (infoShowing) {
            // The bottom-left 40x40 corner acts like key 17 and the bottom-right corner like key
            // 18.
            if (x <= 40 && y >= 280) {
                hideInfo();
            }
            return;
        }
        if (!keysEnabled) {
            return;
        }

        if (x <= 40 && y >= 280) {
            screen.onRelease(17);
        } else if (x >= 200 && y >= 280) {
            screen.onRelease(18);
        }
        // Every tap with keys enabled also reaches the stage, corner taps included.
        stage.handleTap(x, y);
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // runState 0 paints a frame, 2 ends the loop, and any other value idles for one frame
            // delay.
            switch (runState) {
                case 0:
                    flushGraphics();
                    break;

                case 2:
                    running = false;
                    break;
            }
            frameTime = System.currentTimeMillis() - start;
            // Holds work time only, without the sleep, and is what clock.tick receives on the next
            // paint.
            lastFrameTime = frameTime;
            // Sleeps only the rest of the frame: a 20 ms paint with frameDelay 50 sleeps 30 ms,
            // and a paint over 50 ms does not sleep.
            if ( frameTime < frameDelay ) {
            	try {
                    Thread.sleep(frameDelay - frameTime);
                } catch (Exception e) {
                	e.printStackTrace();
                }// Set the delay between frames during refreshes
            }
            
        }
    }

    private final void startThread() {
        new Thread(this).start();
    }

    public static final void pauseGame() {
        System.out.println("");
        // The overlay shows from the next paint; music stops but its player is kept for
        // startMusic.
        infoShowing = true;
        pauseMusic();
    }

    public static final void hideInfo() {
        infoShowing = false;
        startMusic();
    }

    public static final void resumeGame() {
        startMusic();
        infoShowing = false;
    }

    public static final void quitGame() {
        setInputEnabled(false);

        // The render thread sees 2 on its next pass and exits; music is released and progress
        // saved before the MIDlet is destroyed.
        runState = 2;
        releaseMusic();
        GameMain.saveProgress();
        MainMIDlet.midlet.destroyApp(false);
    }

    public static final void setUpdateEnabled(boolean enabled) {
        updateEnabled = enabled;
    }

    public static final void setInputEnabled(boolean enabled) {
        // Polling, updates and key events go on or off together; setUpdateEnabled can change
        // updates alone afterwards.
        keyPollEnabled = enabled;
        updateEnabled = enabled;
        keysEnabled = enabled;
    }

    /**
     * Music
     */
    public static final void playMusic( int songIndex, int count, boolean changeSong ) {
        // With changeSong false nothing happens. count goes to setLoopCount, where -1 loops
        // forever; the new track waits for startMusic.
        if ( changeSong ) {
            pauseMusic();
            releaseMusic();
            music = new SoundPlayer( "/res/music/" + musicFiles[ songIndex ], "audio/midi", count );
        }
    }

    public static final void startMusic() {
        // musicEnabled gates only starting; pausing and releasing work regardless.
        if (!musicEnabled) {
            return;
        }

        if (music != null) {
            music.start();
        }
    }

    public static final void pauseMusic() {
        if (music != null) {
            music.stop();
        }
    }

    public static final void releaseMusic() {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
        }

        System.gc();
    }

    public final void hideNotify()
    {
        // Losing the display always shows the pause page.
        pauseGame();
    }
    
    public final void showNotify()
    {
    	// Returning to the display resumes only while SmsPurchaseScreen.sending is set; otherwise
    	// the pause page waits for the player.
    	if(SmsPurchaseScreen.sending)
        resumeGame();
    }
}
