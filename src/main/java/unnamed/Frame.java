package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One wrapped line of text, laid on the fixed charWidth + gap grid that DrawUtil uses and drawn
 * outlined like DrawUtil.drawPagedText: a marker "A" to "D" toggles its colour and keeps its cell
 * blank.
 */
public final class Frame {
    private final String text;
    private final int cell;
    private final int offsetX;

    private Frame(String text, int cell, int offsetX) {
        this.text = text;
        this.cell = cell;
        this.offsetX = offsetX;
    }

    /**
     * Each text is cut into lines of width / (charWidth + gap) cells. align 0 keeps a line at
     * the left; any other value centres it in width.
     */
    public static final Frame[] createItems(String[] texts, int width, int charWidth, int gap, int align) {
        int cell = charWidth + gap;
        int columns = Math.max(1, width / cell);
        Vector lines = new Vector();
        for (int i = 0; i < texts.length; i++) {
            for (int start = 0; start < texts[i].length(); start += columns) {
                String line = texts[i].substring(start, Math.min(start + columns, texts[i].length()));
                lines.addElement(new Frame(line, cell, align == 0 ? 0 : (width - line.length() * cell) / 2));
            }
        }
        Frame[] items = new Frame[lines.size()];
        lines.copyInto(items);
        return items;
    }

    public final void draw(Graphics g, int x, int y) {
        int color = DrawUtil.colorE;
        for (int i = 0; i < text.length(); i++) {
            String ch = text.substring(i, i + 1);
            int marker = DrawUtil.colorForKey(ch);
            if (marker != -1) {
                color = color == DrawUtil.colorE ? marker : DrawUtil.colorE;
            } else {
                DrawUtil.drawShadowText(g, color, DrawUtil.shadowColor, ch, x + offsetX + i * cell, y, 0);
            }
        }
    }
}
