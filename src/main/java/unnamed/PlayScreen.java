package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The start-up logo screen. Each image named in Config.logos is shown for Config.logoTime[i] ms
 * on a Config.bgColors[i] fill; after the last one the main menu opens with its slide-in.
 */
public final class PlayScreen implements Screen {
    private Image[] logos;
    private int index;
    private long shownAt;

    public final boolean onPress(int condition) {
        this.logos = new Image[Config.logos.length];
        for (int i = 0; i < this.logos.length; i++) {
            this.logos[i] = DrawUtil.loadImage("/res/" + Config.logos[i] + ".png");
        }
        this.index = 0;
        this.shownAt = System.currentTimeMillis();
        return true;
    }

    public final boolean onRelease(int condition) {
        return false;
    }

    public final boolean onRepeat(int condition) {
        return false;
    }

    public final void update() {
        if (System.currentTimeMillis() - this.shownAt < Config.logoTime[this.index]) {
            return;
        }
        this.shownAt = System.currentTimeMillis();
        if (++this.index >= this.logos.length) {
            // -1 is MainMenuScreen's first-entry slide-in state.
            GameScreen.showMainMenu(-1);
        }
    }

    public final void render(Graphics g) {
        DrawUtil.fillScreen(g, Config.bgColors[this.index]);
        g.drawImage(this.logos[this.index], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void reset() {
        this.logos = null;
    }
}
