/*
 * Static drawing, text, random-number and resource helpers for a 240x320 MIDP screen. Text is
 * drawn either wrapped by measured font width or on a fixed grid of cells whose width comes from
 * one CJK glyph, with single-letter markers switching colour. Most drawing helpers set a clip and
 * restore the full-screen clip when done, so callers must not rely on a clip they set earlier. A
 * single shared Random is reseeded from itself on every draw.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtil {
    /**
     * Font.getFont(0, 0, 8) asks for the system face, plain style and small size.
     */
    public static final Font defaultFont = Font.getFont(0, 0, 8);
    public static final int fontHeight = defaultFont.getHeight();
    /**
     * Width of one CJK glyph, used as the fixed cell width for grid text.
     */
    public static final int cjkCharWidth = defaultFont.stringWidth("阿");
    /**
     * Colours as 0xRRGGBB ints; colorA to colorD are selected by the text markers "A" to "D" in
     * colorForKey.
     */
    public static int colorA = 255;
    public static int colorB = 16711680;
    public static int colorC = 255;
    public static int colorD = 16737792;
    public static int colorE = 9752831;
    public static int shadowColor = 12888;
    /**
     * Grid cell sizes: one glyph plus 2 pixels of spacing in each direction.
     */
    public static final int charAdvance = cjkCharWidth + 2;
    public static final int lineAdvance = fontHeight + 2;
    private static final Random random = new Random();
    public static Font shadowFont;

    /**
     * Returns true with a probability of roughly ratio percent. For example, if randomRange gives
     * 50, seed is 5000, res falls in 0..4999, and with ratio 30 the test is res <= 1500, true for
     * 1501 of the 5000 values.
     */
    public static final boolean chance(int ratio) {
        if (ratio == 0) {
            return false;
        }
        int seed = randomRange(1, 100);
        seed *= 100;
        int res = nextRandom(seed);
        return res <= seed / 100 * ratio;
    }

    /**
     * Draws the left and right halves of texture side by side at height centerY, moving them 3
     * pixels further apart during frames 6..11 of every 12 to make them flicker. The y argument is
     * used as the horizontal position of the right half. Returns the incremented frame so the
     * caller can store it for the next call.
     */
    public static final int animateFlicker(Graphics g, int x, int y, int centerY, Image texture, int frame) {
        ++frame;
        x -= 3 + 7;
        y += 5;
        if (frame % 12 < 6) {
            DrawUtil.drawDirectionSprite(g, texture, x, centerY, texture.getWidth() >> 1, texture.getHeight(), 0, 1);
            DrawUtil.drawDirectionSprite(g, texture, y, centerY, texture.getWidth() >> 1, texture.getHeight(), 1, 1);
        } else {
            DrawUtil.drawDirectionSprite(g, texture, x - 3, centerY, texture.getWidth() >> 1, texture.getHeight(), 0, 1);
            DrawUtil.drawDirectionSprite(g, texture, y + 3, centerY, texture.getWidth() >> 1, texture.getHeight(), 1, 1);
        }
        return frame;
    }

    public static final int nextRandom(int limit) {
        // Reseeds the shared generator from its own next long before each draw.
        random.setSeed(random.nextLong());
        // Masking the sign bit makes the value non-negative, so the result is in 0..limit-1; a
        // limit of 0 throws ArithmeticException.
        return (random.nextInt() & Integer.MAX_VALUE) % limit;
    }

    /**
     * Both ends are inclusive: randomRange(0, 2) is nextRandom(3) + 0, giving 0, 1 or 2.
     */
    public static final int randomRange(int min, int max) {
        return DrawUtil.nextRandom(max - min + 1) + min;
    }

    /**
     * Returns null, after printing the stack trace, when createImage throws an IOException.
     */
    public static final Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    public static final byte[] loadResource(String path) {
        return DrawUtil.readResource(path, false);
    }

    /**
     * Reads a classpath resource one byte at a time. When discard is true the stream is still read
     * to the end but nothing is kept, so the result is an empty array; when the resource is
     * missing or reading fails, the result is null.
     */
    public static final byte[] readResource(String path, boolean discard) {
        byte[] data = null;
        try {
            // The lookup goes through the String class, so path should be absolute, starting with
            // '/'.
            InputStream in = path.getClass().getResourceAsStream(path);
            if (in == null) {
                throw new IOException(String.valueOf(path) + "\u6587\u4ef6\u627e\u4e0d\u5230\uff01");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int ch = 0;
            while ((ch = in.read()) != -1) {
                if (discard) continue;
                baos.write(ch);
            }
            in.close();
            data = baos.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Note the parameter order: x, y, width, height for each rectangle. The comparisons are
     * inclusive, so rectangles that only touch at an edge count as overlapping.
     */
    public static final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Example: (0, 0, 10, 10) and (10, 5, 4, 4) overlap because x2 = 10 <= x1 + w1 = 10.
        if (y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1) {
            return true;
        }
        return false;
    }

    public static final DataInputStream openDataStream(byte[] src) {
        ByteArrayInputStream is = new ByteArrayInputStream(src);
        return new DataInputStream(is);
    }

    public static final void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // The 240x320 screen size is fixed here and in resetClip, clearScreen, tileImage and
        // drawTiledObject.
        g.fillRect(0, 0, 240, 320);
    }

    public static final void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    public static final void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 240, 320);
    }

    // Returns the full text height when the text does not fit into the box, otherwise 0.
    public static final int drawWrappedText(Graphics g, String src, int x, int y, int w, int h, int color, int offsetY) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        boolean overflow = false;
        int nextLine = 0;
        int textLength = src.length();
        int offset = 0;
        int length = 0;
        int lineIndex = 0;
        while (offset < textLength) {
            char ch;
            // extend the line until a line break or the box width is reached
            while ((ch = src.charAt(offset + length)) != '\n' && defaultFont.substringWidth(src, offset, length + 1) < w) {
                ++length;
                if (length + offset >= textLength) {
                    break;
                }
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawSubstring(src, offset, length, x, y + DrawUtil.fontHeight * lineIndex - offsetY, 20);
            // A line ended by '\n' also consumes the newline; a line ended by width does not, so
            // the next line starts at the first character that did not fit.
            offset += ch == '\n' ? length + 1 : length;
            length = 0;
            // Overflow is flagged once more lines are drawn than whole font heights fit in h.
            if (++lineIndex > h / DrawUtil.fontHeight) {
                overflow = true;
            }
        }
        if (overflow) {
            nextLine = h / DrawUtil.fontHeight * DrawUtil.fontHeight + (lineIndex - h / DrawUtil.fontHeight) * DrawUtil.fontHeight;
        }
        DrawUtil.resetClip(g);
        return nextLine;
    }

    /**
     * Width on the fixed grid used by drawPagedText, not the measured glyph width: each character
     * counts as charAdvance.
     */
    public static final int textWidth(String src) {
        return charAdvance * src.length();
    }

    /**
     * Returns -1 for any string other than "A", "B", "C" or "D"; the callers pass single
     * characters.
     */
    public static final int colorForKey(String c) {
        if (c.equals("A")) {
            return colorA;
        }
        if (c.equals("B")) {
            return colorB;
        }
        if (c.equals("C")) {
            return colorC;
        }
        if (c.equals("D")) {
            return colorD;
        }
        return -1;
    }

    /**
     * Draws text on a fixed grid of w / charAdvance cells per row and h / lineAdvance rows,
     * starting at page page. A marker letter recognised by colorForKey toggles the colour: from
     * the base colour it switches to the marker's colour, and from any other colour it switches
     * back to the base. A marker still takes up a cell, which is left blank. For example, if
     * charAdvance is 14, a w of 100 gives 7 cells per row.
     */
    public static final void drawPagedText(Graphics g, String src, int x, int y, int w, int h, int color, int lines, int page) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        String nextColor = null;
        int textLength = src.length();
        int index = 0;
        int j = 0;
        int wordWrap = w / charAdvance;
        int lineWrap = h / lineAdvance;
        int lastColor = color;
        // skip the cells of the earlier pages, markers included, following the color markers on
        // the way
        while (index < textLength && j != page * lines * wordWrap) {
            String ch = src.substring(index, index + 1);
            int c = DrawUtil.colorForKey(ch);
            if (c != -1) {
                lastColor = lastColor == color ? c : color;
            }
            ++j;
            ++index;
        }
        int i = index;
        for (int k = 0; k < lineWrap; ++k) {
            int targetY = y + lineAdvance * k;
            // Moves i to the start of row k; each row covers exactly wordWrap characters, whatever
            // they contain.
            int curIndex = i += k == 0 ? 0 : wordWrap;
            while (curIndex < i + wordWrap) {
                // The clip is restored here too, because this early return skips the resetClip at
                // the end.
                if (curIndex + 1 > src.length()) {
                    DrawUtil.resetClip(g);
                    return;
                }
                nextColor = src.substring(curIndex, curIndex + 1);
                int targetX = x + (curIndex - i) * charAdvance;
                int testColor = DrawUtil.colorForKey(nextColor);
                if (testColor != -1) {
                    lastColor = lastColor == color ? testColor : color;
                } else {
                    // Anchor 0 is treated by MIDP as top-left.
                    DrawUtil.drawShadowText(g, lastColor, shadowColor, nextColor, targetX, targetY, 0);
                }
                ++curIndex;
            }
        }
        DrawUtil.resetClip(g);
    }

    /**
     * Ceiling division: 10 items at 4 per page give 2 + 1 = 3; 8 items give 3 - 1 = 2; 0 items
     * give 0. A perPage of 0 throws ArithmeticException.
     */
    public static final int pageCount(int items, int perPage) {
        int ret = items / perPage + 1;
        if (items % perPage == 0) {
            --ret;
        }
        return ret;
    }

    /**
     * Accepts decimal or "0x"/"0X" hexadecimal, so "0x1F" gives 31. A null or empty string, or
     * text that fails to parse, gives 0.
     */
    public static final int parseNumber(String s) {
        if (s == null || s.equals("")) {
            return 0;
        }
        int value = 0;
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                value = Integer.parseInt(s.substring(2), 16);
            } else {
                value = Integer.parseInt(s);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when splitString does; each piece goes through parseNumber, so a piece that
     * fails to parse becomes 0.
     */
    public static final int[] splitInts(String src, String pattern) {
        int[] ret = null;
        String[] tmp = DrawUtil.splitString(src, pattern);
        if (tmp != null) {
            ret = new int[tmp.length];
            for (int i = 0; i < tmp.length; ++i) {
                ret[i] = DrawUtil.parseNumber(tmp[i]);
            }
        }
        return ret;
    }

    /**
     * Treats texture as a grid of width x height cells and draws cell index at (xPos, yPos). The
     * row is index / columns and the column is the remainder: with 4 columns, index 5 gives frame
     * 6, wrapCnt 1 and wrapOff 1, while index 3 gives frame 4, divisible by 4, so wrapCnt 0 and
     * wrapOff 3.
     */
    public static final void drawSpriteFrame(Graphics g, Image texture, int xPos, int yPos, int width, int height, int transform, int index, int nullVal) {
        int maxWidth = texture.getWidth() / width;
        int frame = index + 1;
        int wrapCnt = frame % maxWidth == 0 ? frame / maxWidth - 1 : frame / maxWidth;
        int wrapOff = index - wrapCnt * maxWidth;
        DrawUtil.drawImageRegion(g, texture, wrapOff * width, wrapCnt * height, width, height, transform, xPos, yPos);
    }

    /**
     * xPos and yPos are the source corner in texture; xOffset and yOffset are the destination on
     * screen, with anchor 0.
     */
    public static final void drawImageRegion(Graphics g, Image texture, int xPos, int yPos, int width, int height, int transform, int xOffset, int yOffset) {
        g.drawRegion(texture, xPos, yPos, width, height, transform, xOffset, yOffset, 0);
    }

    /**
     * Picks one cell from a strip: direction 0 steps down a vertical strip, 1 steps along a
     * horizontal strip, and 2 steps along the diagonal. Any other direction draws nothing. The
     * draw is clipped to the destination box, then the full-screen clip is restored.
     */
    public static final void drawDirectionSprite(Graphics g, Image texture, int xPos, int yPos, int width, int height, int index, int direction) {
        g.setClip(xPos, yPos, width, height);
        switch (direction) {
            case 0: {
                g.drawRegion(texture, 0, height * index, width, height, 0, xPos, yPos, 0);
                break;
            }
            case 1: {
                g.drawRegion(texture, width * index, 0, width, height, 0, xPos, yPos, 0);
                break;
            }
            case 2: {
                g.drawRegion(texture, width * index, height * index, width, height, 0, xPos, yPos, 0);
                break;
            }
        }
        DrawUtil.resetClip(g);
    }

    /**
     * Draws num with a digit strip of spanDirection equal-width cells whose cell index is the
     * digit value. It starts 2 pixels right of x and returns the x just past the last digit.
     */
    public static final int drawNumber(Graphics g, Image texture, int num, int x, int y, int spanDirection) {
        int actualValue = num;
        int digits = Integer.toString(actualValue).length();
        x += 2;
        int width = texture.getWidth() / spanDirection;
        int height = texture.getHeight();
        int digitValue = 0;
        for (int i = digits; i > 0; --i) {
            // Extracts digit i counting from the right: for 472, i = 3 gives 472 % 1000 / 100 = 4,
            // i = 2 gives 7, and i = 1 gives 2.
            digitValue = num % DrawUtil.power(10, i) / (i - 1 >= 1 ? DrawUtil.power(10, i - 1) : 1);
            DrawUtil.drawSpriteFrame(g, texture, x, y, width, height, 0, digitValue, 0);
            x += texture.getWidth() / spanDirection;
        }
        return x;
    }

    /**
     * Draws maxDigits cells from the same kind of digit strip, extracting each position the same
     * way as drawNumber. Positions with i at least maxDigits - digits draw the extracted digit,
     * and the others draw cell 0. It returns the x just past the last cell.
     */
    public static final int drawNumberRight(Graphics g, Image texture, int num, int x, int y, int spanDirection, int maxDigits) {
        int actualValue = num;
        int digits = Integer.toString(actualValue).length();
        x += 2;
        int width = texture.getWidth() / spanDirection;
        int height = texture.getHeight();
        int digitNum = 0;
        for (int i = maxDigits; i > 0; --i) {
            digitNum = num % DrawUtil.power(10, i) / (i - 1 >= 1 ? DrawUtil.power(10, i - 1) : 1);
            if (i >= maxDigits - digits) {
                DrawUtil.drawSpriteFrame(g, texture, x, y, width, height, 0, digitNum, 0);
            } else {
                DrawUtil.drawSpriteFrame(g, texture, x, y, width, height, 0, 0, 0);
            }
            x += texture.getWidth() / spanDirection;
        }
        return x;
    }

    /**
     * Returns the non-empty pieces between occurrences of pattern, so "1,,2," split on "," gives
     * {"1", "2"}. The result is null when src or pattern is null, or when there are no non-empty
     * pieces, including an empty src.
     */
    public static final String[] splitString(String src, String pattern) {
        String[] ret = null;
        int offset = 0;
        if (src == null || pattern == null) {
            return null;
        }
        while (offset < src.length()) {
            int index = src.indexOf(pattern, offset);
            if (index != -1) {
                if (!src.substring(offset, index).equals("")) {
                    String[] tmp;
                    if (ret == null) {
                        tmp = new String[1];
                    } else {
                        // The array grows by one element for each piece found, copying the earlier
                        // pieces across.
                        tmp = new String[ret.length + 1];
                        System.arraycopy(ret, 0, tmp, 0, ret.length);
                    }
                    ret = tmp;
                    ret[ret.length - 1] = src.substring(offset, index);
                }
                offset = index + pattern.length();
                continue;
            }
            if (!src.substring(offset).equals("")) {
                String[] tmp;
                if (ret == null) {
                    tmp = new String[1];
                } else {
                    tmp = new String[ret.length + 1];
                    System.arraycopy(ret, 0, tmp, 0, ret.length);
                }
                ret = tmp;
                ret[ret.length - 1] = src.substring(offset);
            }
            break;
        }
        return ret;
    }

    /**
     * Repeated multiplication: power(10, 3) starts with base 10 and multiplies twice, giving 100
     * and then 1000. Results beyond the int range wrap around silently.
     */
    public static final int power(int base, int exp) {
        int result = base;
        if (exp == 0) {
            return 1;
        }
        if (exp == 1) {
            return base;
        }
        if (exp > 1) {
            for (int i = 0; i < exp - 1; ++i) {
                base *= result;
            }
        }
        return base;
    }

    public static final void tileImage(Graphics g, Image texture, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        // Uses one more tile than fits in each direction, so a partial last tile is cut off by the
        // clip: with w = 100 and a tile 32 wide, 4 columns cover 128 pixels, clipped to 100.
        for (int tx = 0; tx < w / texture.getWidth() + 1; ++tx) {
            for (int ty = 0; ty < h / texture.getHeight() + 1; ++ty) {
                g.drawImage(texture, x + tx * texture.getWidth(), y + ty * texture.getHeight(), 0);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Selects the sprite's action and sequence, then draws it repeatedly to fill a w x h box. The
     * clip box is shifted by the sprite's getLeft and getTop values, and the full-screen clip is
     * restored afterwards.
     */
    public static final void drawTiledObject(Graphics g, AnimatedSprite obj, int module, int index, int x, int y, int w, int h) {
        obj.setAction(module);
        obj.setSequence(index);
        g.setClip(x + obj.getLeft(), y + obj.getTop(), w, h);
        for (int tx = 0; tx < w / obj.getWidth() + 1; ++tx) {
            for (int ty = 0; ty < h / obj.getHeight() + 1; ++ty) {
                obj.setPosition(x + tx * obj.getWidth(), y + ty * obj.getHeight());
                obj.draw(g);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the text at the eight neighbours of (x + 1, y + 1) in shadowColor using shadowFont,
     * then draws it at that point in fontColor. The previous font is restored, but the Graphics
     * colour is left as fontColor.
     */
    public static final void drawShadowText(Graphics g, int fontColor, int shadowColor, String text, int x, int y, int anchor) {
        Font normalFont = g.getFont();
        g.setFont(shadowFont);
        g.setColor(shadowColor);
        ++x;
        ++y;
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.setColor(fontColor);
        g.drawString(text, x, y, anchor);
        g.setFont(normalFont);
    }

    static {
        // Runs after the field initializers, so shadowFont is set during class initialisation and
        // uses the same face, style and size as defaultFont.
        shadowFont = defaultFont.getFont(0, 0, 8);
    }
}
