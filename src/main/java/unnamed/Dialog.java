/*
 * Shows a list of dialog texts one page at a time and tells an ActionListener when the list is
 * done. setContent must be called before paint or handleKey, because it stores the texts and mode
 * and rewinds to the first text. paint picks a drawing routine by mode. handleKey turns the
 * confirm keys into a choice value, which advance passes to the listener once the last text has
 * been passed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog  {

	public ActionListener listener;
	/**
	 * The image holds two icons side by side; drawConfirm draws it twice at half its width, once
	 * at the left and once at the right.
	 */
	private static Image yesNoIcon = DrawUtil.loadImage("/res/ui/yesno.png");
	static {
		// The returned image is not kept; this load runs once, when the class is initialised.
		DrawUtil.loadImage("/res/ui/fanhui.png");
	}
	private String[] texts;
	/**
	 * Mode 0 draws plain text, 3 and 4 draw the confirm box, and 6 draws a tip; other modes draw
	 * nothing. Mode 1 makes advance report at once without paging.
	 */
	private byte mode;
	private int index;

	public final void setContent(byte mode, String[] texts) {
		this.texts = texts;
		this.mode = mode;
		index = 0;
	}

	private final void drawPlain(Graphics g) {
		GameMain.assets.drawText(g, texts[index], 120, 160, 200, DrawUtil.colorE);
	}

	private final void drawConfirm(Graphics g) {
		String txt = texts[index];
		// Whole lines of 180 pixels, rounded up: a width of 360 gives 360/180+1 = 3, and the zero
		// remainder takes it back to 2; a width of 200 gives 2.
		int tipLines = DrawUtil.textWidth(txt) / 180 + 1;
		if (DrawUtil.textWidth(txt) % 180 == 0) {
			tipLines--;
		}
		int startX = 30;
		int boxHeight = DrawUtil.fontHeight + 20 + (tipLines) * (DrawUtil.lineAdvance) + DrawUtil.fontHeight;
		// Centres the box on y = 160.
		int startY = 160 - (boxHeight >> 1);
		if (tipLines == 1) {
			// A single line is centred in the 200-wide panel that starts at x = 20: a width of 100
			// gives 20 + 50 = 70.
			startX = 20 + (200 - DrawUtil.textWidth(txt) >> 1);
		}
		int textY = startY + 10;

		GameMain.assets.drawPanel(g, 20, startY, 200, boxHeight);

		DrawUtil.drawPagedText(g, txt, startX, textY, 180, boxHeight, DrawUtil.colorE, 1, 0);
		g.setColor(0);

		// The left half of the icon sits near x = 40 and the right half near x = 185, 30 pixels
		// above the box bottom (textY is startY + 10).
		DrawUtil.drawDirectionSprite(g, yesNoIcon, 40, textY + boxHeight - 40, yesNoIcon.getWidth() >> 1, yesNoIcon.getHeight(), 0, 1);
		DrawUtil.drawDirectionSprite(g, yesNoIcon, 185, textY + boxHeight - 40, yesNoIcon.getWidth() >> 1, yesNoIcon.getHeight(), 1, 1);
		GameScreen.drawButton(g, 2, true);
		GameScreen.drawButton(g, 4, false);

	}

	private final void drawTip(Graphics g) {
		GameMain.assets.drawText(g, texts[index], 120, 160, 200, DrawUtil.colorE);
	}

	public final void paint(Graphics g) {
		switch (mode) {
			case 0 :
				drawPlain(g);
				break;
			case 3 :
			case 4 :
				drawConfirm(g);
				break;
			case 6 :
				drawTip(g);
				break;
		}
	}

	public final void handleKey(int keyCode) {
		switch (keyCode) {
			case KeyListener.KEY_LEFT :
				return;
			case KeyListener.KEY_RIGHT :
				return;
			case KeyListener.KEY_UP :
				return;
			case KeyListener.KEY_DOWN :
				return;
			case KeyListener.KEY_C :
				// In tip mode A and C report 1, the same as B; in other modes they report 0 and
				// only B reports 1.
				if (mode == 6) {
					advance(1);
				} else {
					advance(0);
				}
				break;
			case KeyListener.KEY_A :
				if (mode == 6) {
					advance(1);
				} else {
					advance(0);
				}
				break;
			case KeyListener.KEY_B :
				advance(1);
				break;
			default :
				break;
		}
	}

	/**
	 * Mode 1 reports the choice straight away. Otherwise the dialog moves to the next text, and
	 * only after the last one does it clear the screen message and report.
	 */
	private final void advance(int i) {
		if (mode == 1) {
			listener.onAction(i, mode);
			return;
		}

		index++;
		if (index >= texts.length) {
			GameScreen.clearMessage();
			listener.onAction(i, mode);
		}

	}

}
