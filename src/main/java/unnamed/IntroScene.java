/*
 * Shows a paged text panel over an optional background and closes it when the pages run out. load
 * builds the items 240 pixels wide and works out how many pages they fill. draw shows the page at
 * pageIndex in a panel along the bottom of the 320-pixel screen. Each KEY_C press moves one page
 * on, and past the last page the scene drops its data and calls owner.endTalk.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScene {
    private Frame[] frames;

    private int pageCount;
    private int pageIndex;
    private boolean leftAligned;
    private int state;
    private Image background;
    private GameMain owner;

    public IntroScene(GameMain main) {
        this.owner = main;
    }

    public final void load(String frames, String bg, boolean leftAligned) {
        System.currentTimeMillis();
        // The literal string "null" means no background, leaving background null for createItems
        // and the panel.
        if (!bg.equals("null")) {
            this.background = GameMain.getImage(bg);
        }
        this.frames = GameMain.assets.createItems(240, frames, this.background);

        this.leftAligned = leftAligned;
        // pageIndex runs over the count returned by DrawUtil.pageCount, not over the individual
        // frames.
        this.pageCount = DrawUtil.pageCount(this.frames.length, FramePanel.linesPerPage);
        this.pageIndex = 0;
    }

    private final void release() {
        this.frames = null;
        this.background = null;
        System.gc();
    }

    public final void onKey(int key) {
        switch (key) {
            case KeyListener.KEY_C:
                ++this.pageIndex;
                // The frames and background are dropped before endTalk runs.
                if (this.pageIndex >= this.pageCount) {
                    this.release();
                    this.owner.endTalk();
                }
            default:
        }
    }

    public final void draw(Graphics g) {
        // state is never assigned in this class, so it stays 0 and the panel is always drawn.
        switch (this.state) {
            case 0:
                this.drawFrame(g);
            default:
        }
    }

    private final void drawFrame(Graphics g) {
        // A panel y of 320 - panelHeight puts its bottom edge at the bottom of the screen.
        GameMain.assets.drawItemsPanel(g, this.frames, 0, 320 - FramePanel.panelHeight, 240, FramePanel.panelHeight, this.pageIndex, this.background, this.leftAligned);
    }
}
