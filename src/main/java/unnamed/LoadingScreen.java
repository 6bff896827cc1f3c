/*
 * Shows a loading screen: a sprite slides in from the left over a random tip, then a "loading"
 * label with cycling dots appears. On the first update after progress is zeroed, a background
 * thread starts and calls GameScreen.subScreen.onPress once per step, 50 ms apart. Meanwhile
 * update does nothing. The static progress, progressMax and step values are shared by the render
 * and loader threads. When the thread ends, update counts past progressMax, pops the sub screen
 * and resets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen implements Screen
{
    public static int       progressMax;
    public static int       step;
    private boolean         threadRunning;
    private int             dotCount;
    private int             messageIndex;
    public static int       progress        = -1;
    public static AnimatedSprite loadingSprite   = new AnimatedSprite("/res/menu/load.sprite", "/res/menu/load.png");
    private static int      spriteStartY        = 320 - loadingSprite.getHeight() + 20;
    private static int      spriteOffscreenX    = loadingSprite.getWidth() - 20;

    public LoadingScreen(GameMain game)
    {
        LoadingScreen.progress = 0;
    }

    public final boolean onPress(final int condition)
    {
        this.messageIndex = DrawUtil.randomRange(0, GameStrings.tips.length - 1);

        if(GameScreen.previousScreen != null)
        {
            GameScreen.previousScreen.reset();
            GameScreen.previousScreen = null;
        }

        // Zeroing progress makes the next update start a fresh loader thread.
        LoadingScreen.progress = 0;
        LoadingScreen.loadingSprite.y = spriteStartY;
        LoadingScreen.loadingSprite.x = -spriteOffscreenX;
        System.gc();
        return true;
    }

    public final void startLoadThread(int param)
    {
        LoadingScreen.progressMax = 20;
        // The sprite starts at x = -spriteOffscreenX and stops at 220, so it crosses that distance in about
        // progressMax frames.
        LoadingScreen.step = (220 + LoadingScreen.spriteOffscreenX) / LoadingScreen.progressMax;

        new Thread()
        {
            public final void run()
            {
                while(LoadingScreen.progress < LoadingScreen.progressMax)
                {
                    // The first call passes 0 because update already set progress to 1; with
                    // progressMax 20 the values passed run from 0 to 18, nineteen calls.
                    GameScreen.subScreen.onPress(LoadingScreen.progress - 1);
                    LoadingScreen.progress++;

                    try
                    {
                        Thread.sleep(50L);
                    }
                    catch(Exception ioerror)
                    {
                        ioerror.printStackTrace();
                    }
                }

                // Clears threadRunning so update can take over again and close the screen.
                LoadingScreen.setThreadRunning(LoadingScreen.this, false);
            }
        }
        .start();
    }

    public final void update()
    {
        if(LoadingScreen.progress == 0)
        {
            LoadingScreen.progress = 1;
            // While threadRunning is true, update does nothing and the thread drives progress. It is
            // set before the thread starts, which clears it at the end.
            this.threadRunning = true;
            this.startLoadThread(10);
            return;
        }

        // Once the thread clears threadRunning, progress is 20; the next frame raises it to 21 and
        // the frame after that closes the screen.
        if(!this.threadRunning)
        {
            if(LoadingScreen.progress < LoadingScreen.progressMax + 1)
            {
                LoadingScreen.progress++;
                return;
            }
            else
            {
                // reset zeroes progress, so if this screen is shown again the next update starts a
                // new load.
                GameScreen.popSubScreen();
                this.reset();
            }
        }
    }

    private final void drawLoadingText(Graphics g)
    {
        int right = 0;
        g.setColor(0xFFFFFF);
        // Subtraction binds tighter than the shift, so the label is centred on the 240-pixel
        // width: a 100-pixel label starts at x = 70.
        right = 240 - g.getFont().stringWidth(GameStrings.loadingText) >> 1;
        g.drawString(GameStrings.loadingText, right, 270, 0);
        right += g.getFont().stringWidth(GameStrings.loadingText);
        // The dot count rises once per drawn frame and cycles 1, 2, 3, 4, 1.
        this.dotCount++;

        if(this.dotCount > 4)
        {
            this.dotCount = 1;
        }

        for(int i = 0; i < this.dotCount; ++i)
        {
            g.drawString(".", right + DrawUtil.cjkCharWidth * i, 270, 0);
        }
    }

    public final void render(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);

        // The sprite advances step pixels per frame until x reaches 220; only then is the label
        // drawn.
        if(loadingSprite.x < 220)
        {
            loadingSprite.move(step, 0);
        }
        else
        {
            this.drawLoadingText(g);
        }

        loadingSprite.draw(g);
        loadingSprite.update();
        DrawUtil.drawWrappedText(g, GameStrings.tips[this.messageIndex], 10, 40, 230, 320, 0xFFFFFF, 0);
    }

    public final void reset()
    {
        this.threadRunning = false;
        LoadingScreen.progress = 0;
        LoadingScreen.progressMax = 0;
        LoadingScreen.step = 0;
    }

    public final boolean onRelease(final int condition)
    {
        return false;
    }

    public final boolean onRepeat(final int condition)
    {
        return false;
    }

    /**
     * Static accessor the anonymous loader thread uses to clear the flag; it returns the value
     * just stored.
     */
    public static final boolean setThreadRunning(LoadingScreen screen, boolean value)
    {
        return screen.threadRunning = value;
    }
}
