/*
 * Draws framed panels: a background tiled from an image, inside a border built from sprite pieces,
 * in a normal, a widened text-box and a highlight variant. The constructor loads every image and
 * sprite, works out each border's insets, and sets the static panelHeight and maskImage, so one
 * instance must exist before those statics are read. drawFrame does the drawing shared by all
 * variants, while drawText and drawItemsPanel lay text out inside a panel. Drawing a border
 * changes the current sequence of its sprite.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel renderer with tiled border frame.
 */
public final class FramePanel {

    private AnimatedSprite frameSprite;   // normal border
    private AnimatedSprite highlightSprite; // highlight border
    private int[] frameLayout;            // border insets (left, top, total horizontal, total vertical)
    private int[] highlightLayout;        // border insets for highlight
    private Image panelBackground;        // panel background tile
    private Image highlightBackground;    // highlight background tile
    public static Image maskImage;        // mask image
    public static int linesPerPage = 2;   // rows shown per page
    /**
     * Loaded once, when the class is initialized.
     */
    public static FrameAnimation selectCursor =
            new FrameAnimation(DrawUtil.loadImage("/res/ui/select.png"), 6, 0, -1);

    /**
     * Four 4x4 images: [0] is the opaque black base, and [1] to [3] are copies with alpha 255, 127
     * and 85.
     */
    public Image[] fadeImages;
    public static int panelHeight;
    /**
     * Incremented on each drawItemsPanel call.
     */
    public int drawCount = 0;

    // Build fade-in overlay images
    private final void buildFadeImages() {
        System.currentTimeMillis();
        this.fadeImages = new Image[4];

        // A mutable image, so its Graphics can fill it black before its pixels are read back.
        Image base = Image.createImage(4, 4);
        Graphics g = base.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, base.getWidth(), base.getHeight());
        this.fadeImages[0] = base;

        int[] pixels = new int[base.getWidth() * base.getHeight()];
        for (int i = 0; i < this.fadeImages.length - 1; i++) {
            // Pixels are read again from the unchanged base on each pass. Because the base is
            // opaque, the AND sets the alpha byte to 255/(i+1) and keeps the colour: 255, 127 and
            // 85 for i = 0, 1 and 2.
            int alpha = 255 / (i + 1);
            int mask = (alpha << 24) | 0xFFFFFF;
            base.getRGB(pixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
            for (int j = 0; j < pixels.length; j++) {
                pixels[j] &= mask;
            }
            this.fadeImages[i + 1] = Image.createRGBImage(pixels, base.getWidth(), base.getHeight(), true);
        }
    }

    public FramePanel() {
        this.buildFadeImages();
        maskImage = DrawUtil.loadImage("/res/ui/mask.png");

        this.frameSprite = new AnimatedSprite("/res/ui/frame.sprite", "/res/ui/frame.png");
        this.highlightSprite = new AnimatedSprite("/res/ui/frame2.sprite", "/res/ui/frame2.png");
        this.panelBackground = DrawUtil.loadImage("/res/ui/diwen.png");
        this.highlightBackground = DrawUtil.loadImage("/res/ui/diwen2.png");

        // Compute panel frame layout from border sprites
        this.frameSprite.setSequence(7);
        this.frameLayout = new int[4];
        // [0] is the width of the left edge piece (sequence 7), and [2] adds the right and width
        // of the right edge piece (sequence 6). With widths 8 and 6 and right 2, [0] = 8 and [2] =
        // 8 + 2 + 6 = 16.
        this.frameLayout[0] = this.frameSprite.getWidth();
        this.frameSprite.setSequence(6);
        this.frameLayout[2] = this.frameLayout[0]
                + this.frameSprite.getRight()
                + this.frameSprite.getWidth();

        // [1] is the top offset plus the height of the top edge (sequence 5), and [3] adds the
        // bottom offset and height of the bottom edge (sequence 4).
        this.frameSprite.setSequence(5);
        this.frameLayout[1] = this.frameSprite.getTop()
                + this.frameSprite.getHeight();
        this.frameSprite.setSequence(4);
        this.frameLayout[3] = this.frameLayout[1]
                + this.frameSprite.getBottom()
                + this.frameSprite.getHeight();

        // Compute highlight frame layout from border sprites
        this.highlightLayout = new int[4];
        // The same derivation on the highlight sprite gives highlight panels their own insets.
        this.highlightSprite.setSequence(7);
        this.highlightLayout[0] = this.highlightSprite.getWidth();
        this.highlightSprite.setSequence(6);
        this.highlightLayout[2] = this.highlightLayout[0]
                + this.highlightSprite.getRight()
                + this.highlightSprite.getWidth();

        this.highlightSprite.setSequence(5);
        this.highlightLayout[1] = this.highlightSprite.getTop()
                + this.highlightSprite.getHeight();
        this.highlightSprite.setSequence(4);
        this.highlightLayout[3] = this.highlightLayout[1]
                + this.highlightSprite.getBottom()
                + this.highlightSprite.getHeight();

        // Static height for a panel with linesPerPage text rows. With fontHeight 16, linesPerPage 2
        // and [3] 30, it is 32 + 30 + 20 = 82.
        panelHeight = DrawUtil.fontHeight * linesPerPage + this.frameLayout[3] + 20;
    }

    /**
     * The background fills the rectangle shrunk by the layout insets, or is a solid fillColor when
     * bg is null. Edges use sequences 5, 4, 7 and 6 of action 0 and are sized to run between the
     * corner pieces. Corners 0 to 3 are anchored at the four corner points, so the right and
     * bottom pieces sit at x + w and y + h. The sprite is left on sequence 3.
     */
    private final void drawFrame(Graphics g, int x, int y, int w, int h,
            Image bg, int fillColor, AnimatedSprite frame, int[] layout) {
        // Draw background (tiled image or solid fill)
        if (bg != null) {
            DrawUtil.tileImage(g, bg, x + layout[0], y + layout[1],
                    w - layout[2], h - layout[3]);
        } else {
            g.setColor(fillColor);
            g.fillRect(x + layout[0], y + layout[1], w - layout[2], h - layout[3]);
        }

        // Tiled edges (top/bottom/left/right)
        DrawUtil.drawTiledObject(g, frame, 0, 5,
                x + frame.getFrameWidth(0, 0), y,
                w - frame.getFrameWidth(0, 0) - frame.getFrameWidth(0, 1) + 5,
                frame.getFrameHeight(0, 5));
        DrawUtil.drawTiledObject(g, frame, 0, 4,
                x + frame.getFrameWidth(0, 2), y + h,
                w - frame.getFrameWidth(0, 2) - frame.getFrameWidth(0, 3),
                frame.getFrameHeight(0, 4));
        DrawUtil.drawTiledObject(g, frame, 0, 7,
                x, y + frame.getFrameHeight(0, 0),
                frame.getFrameWidth(0, 7),
                h - frame.getFrameHeight(0, 0) - frame.getFrameHeight(0, 2));
        DrawUtil.drawTiledObject(g, frame, 0, 6,
                x + w, y + frame.getFrameHeight(0, 1),
                frame.getFrameWidth(0, 6),
                h - frame.getFrameHeight(0, 1) - frame.getFrameHeight(0, 3));

        // Corners
        frame.setSequence(0);
        frame.drawFrames(g, x, y);
        frame.setSequence(1);
        frame.drawFrames(g, x + w, y);
        frame.setSequence(2);
        frame.drawFrames(g, x, y + h);
        frame.setSequence(3);
        frame.drawFrames(g, x + w, y + h);
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        this.drawFrame(g, x, y, w, h, this.panelBackground, 0, this.frameSprite, this.frameLayout);
    }

    public final void drawBorderPanel(Graphics g, int x, int y, int w, int h) {
        // Grows the rectangle by 4 pixels left and right and 1 top and bottom, and pairs the
        // highlight background with the normal border.
        this.drawFrame(g, x - 4, y - 1, w + 8, h + 2, this.highlightBackground, 0, this.frameSprite, this.frameLayout);
    }

    public final void drawHighlight(Graphics g, int x, int y, int w, int h) {
        // Same growth as drawBorderPanel, but with the highlight border and its insets.
        this.drawFrame(g, x - 4, y - 1, w + 8, h + 2, this.highlightBackground, 0, this.highlightSprite, this.highlightLayout);
    }

    public final void drawText(Graphics g, String text, int cx, int cy, int maxWidth, int scrollY) {
        // Text wraps within the width less 20. The line count is a ceiling division: text 300 wide
        // in a 120 panel gives 300/100 + 1 = 4, cut to 3 because it divides exactly. Empty text
        // gives 0 lines and a panel 20 high.
        int textWidth = maxWidth - 20;
        int lines = DrawUtil.textWidth(text) / textWidth + 1;
        if (DrawUtil.textWidth(text) % textWidth == 0) {
            lines--;
        }

        int panelX = cx - (maxWidth >> 1);
        int panelH = lines * DrawUtil.lineAdvance + 20;
        int panelY = cy - (panelH >> 1);

        int textX;
        if (lines == 1) {
            // A single line is centred. The shift halves the difference, since subtraction binds
            // tighter than >>.
            textX = panelX + (maxWidth - DrawUtil.textWidth(text) >> 1);
        } else {
            textX = panelX + 10;
        }

        this.drawBorderPanel(g, panelX, panelY, maxWidth, panelH);
        DrawUtil.drawPagedText(g, text, textX, panelY + 10, textWidth, panelH, scrollY, 1, 0);
    }

    /**
     * page is a page index. With visibleLines 2 and page 3, items 6 and 7 are drawn, and
     * drawing stops at the array end.
     */
    public final void drawItems(Graphics g, Frame[] items, int x, int y, int page, int visibleLines) {
        for (int i = 0; i < visibleLines && visibleLines * page + i < items.length; i++) {
            items[visibleLines * page + i].draw(g, x, y);
            y += DrawUtil.lineAdvance;
        }
    }

    public final Frame[] createItems(int width, String text, Image icon) {
        // With width 200 and frameLayout[2] 16, items are 174 wide.
        int itemWidth = width - (this.frameLayout[2] + 10);
        String[] lines = new String[]{text};
        return Frame.createItems(lines, itemWidth, DrawUtil.cjkCharWidth, 2, 0);
    }

    public final void drawItemsPanel(Graphics g, Frame[] items, int x, int y, int width, int height,
            int page, Image icon, boolean leftAligned) {
        if (icon != null) {
            if (leftAligned) {
                // The icon sits above the panel's left or right edge, with its bottom overlapping
                // the panel top by one or two pixels.
                g.drawImage(icon, x, y - icon.getHeight() + 1, 0);
            } else {
                g.drawImage(icon, x + width - icon.getWidth(), y - icon.getHeight() + 2, 0);
            }
        }

        this.drawPanel(g, x, y, width, height);
        // Items start 5 pixels inside the top-left border insets.
        int startX = x + this.frameLayout[0] + 5;
        int startY = y + this.frameLayout[1] + 5;
        // The page size is always the static linesPerPage.
        this.drawItems(g, items, startX, startY, page, linesPerPage);
        this.drawCount++;
    }

    public static final void tileImage(Graphics g, Image image, int x, int y, int width, int height) {
        // One extra tile in each direction covers any remainder, and the clip trims it: width 50
        // with 16-wide tiles draws 4 columns. Anchor 20 is TOP|LEFT. Afterwards the clip is set to
        // 0, 0, 240, 320, whatever it was before.
        g.setClip(x, y, width, height);
        int tilesX = width / image.getWidth() + 1;
        int tilesY = height / image.getHeight() + 1;
        for (int ix = 0; ix < tilesX; ix++) {
            for (int iy = 0; iy < tilesY; iy++) {
                g.drawImage(image, x + ix * image.getWidth(), y + iy * image.getHeight(), 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }
}
