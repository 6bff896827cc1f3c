/*
 * Runs an SMS purchase through an SmsDialog and records the outcome. startPayment takes the item's
 * config, reading /res/note.txt when none is passed, shows the dialog and sets this screen as its
 * listener. onResult, on success, counts the purchase in the GameMain slot arrays, shows a
 * message, tells the listener and saves, then always dismisses. state picks what render draws and
 * how keys and message answers are handled; the static sending flag is true from startPayment
 * until reset.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SmsPurchaseScreen
implements Screen,
ActionListener,
KeyHandler {
    private GameMain game;
    private Pager background;
    private int itemIndex;
    private SmsDialog dialog;
    private String tipText;
    public int step;
    public int payType;
    private SmsSender handler;
    private int state;
    public static String channelId;
    public KeyListener listener;
    public static boolean sending;

    static {
        channelId = "108";
    }

    public SmsPurchaseScreen(GameMain main) {
        this.step = 0;
        this.game = main;
        this.background = new Pager();
        this.background.setBounds(0, 0, 240, 320);
        this.background.align = 0;
    }

    public final void countUsage(int index) {
        // Byte counter, so 127 plus one wraps to -128.
        GameMain.slotValues[index] = (byte)(GameMain.slotValues[index] + 1);
    }

    public final void onChoice(int index) {
        switch (index) {
            // -1 marks a failed send: render shows the failure text, and Back (key 18) in
            // onRelease closes the screen.
            case -1: {
                this.state = -1;
                break;
            }
            default: {
                this.countUsage(index);
                int[] counts = GameMain.slotCounts;
                counts[index] = counts[index] + 1;
                this.showResult();
                this.listener.onKeyPressed(index);
                GameMain.saveSlots();
                // State -4 makes the answer to the success message, in onAction, dismiss the
                // screen.
                this.state = -4;
            }
        }
        System.currentTimeMillis();
        GameScreen.setUpdateEnabled(true);
    }

    public final void startPayment(int index, int type, String[] cfg) {
        this.itemIndex = index;
        sending = true;
        if (cfg == null) {
            ResourceReader reader = ResourceReader.open("/res/note.txt");
            // Rows are keyed by the item index as a string; cfg[0] to cfg[3] must exist, and
            // cfg[3] must parse as an int or parseInt throws.
            cfg = reader.getArray("" + index);
        }
        this.payType = 2;
        Integer.parseInt(cfg[3]);
        // tipText comes from cfg[5] only when the row has more than six entries; otherwise
        // showResult uses its fixed text.
        if (cfg.length > 6) {
            this.tipText = cfg[5];
        }
        this.dialog = new SmsDialog(MainMIDlet.midlet, Config.currentScreen, "537", "008", cfg[2], channelId, this.payType, cfg[0], cfg[1], "13900000000");
        this.dialog.listener = this;
        Display.getDisplay(MainMIDlet.midlet).setCurrent(this.dialog);
        SmsOrderBuilder.createOrder("537", "006", "00", "000", 2);
        GameScreen.setInputEnabled(true);
    }

    /**
     * In state 0, -2 from the pager closes the screen and reports the item to onKeyReleased;
     * result 0 on the last page sends the request and moves to -2, where update flushes the
     * handler each frame.
     */
    public final boolean onRelease(int key) {
        if (this.state == 0) {
            int result;
            if ((result = this.background.handleKey(key)) == -2) {
                this.dismiss();
                this.listener.onKeyReleased(this.itemIndex);
            } else if (result == 0 && this.background.isLastPage()) {
                this.handler.request(this.itemIndex);
                this.state = -2;
            }
        } else if (this.state == -1 && key == 18) {
            this.dismiss();
            this.listener.onKeyReleased(this.itemIndex);
        }
        return true;
    }

    private final void showResult() {
        // Item 0 also marks completion before the message is shown.
        switch (this.itemIndex) {
            case 0: {
                GameMain.markCompleted();
            }
        }
        if (this.tipText != null) {
            GameScreen.showMessage(this, new String[]{this.tipText}, (byte)0);
            return;
        }
        GameScreen.showMessage(this, new String[]{"\u8d2d\u4e70\u6210\u529f\uff01\u5df2\u81ea\u52a8\u5b58\u50a8\u8bb0\u5f55\uff01"}, (byte)0);
    }

    public final void update() {
        switch (this.state) {
            case -2: {
                this.handler.flush();
                break;
            }
        }
    }

    /**
     * reset puts state back to 0, clears sending and restarts music before the previous screen is
     * restored.
     */
    private final void dismiss() {
        GameScreen.setInputEnabled(false);
        this.reset();
        GameScreen.restoreScreen();
    }

    private final boolean canPay(int id) {
        return false;
    }

    public final void render(Graphics g) {
        GameMain.assets.drawBorderPanel(g, 0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        switch (this.state) {
            case 0: {
                break;
            }
            case -1: {
                g.setColor(0);
                g.drawString("发送失败", 20, 20, 0);
                GameScreen.drawButton(g, 4, false);
                break;
            }
            case -2: {
                g.setColor(0);
                g.drawString("发送中...", 20, 20, 0);
                break;
            }
            case -3: {
                g.setColor(0);
                g.drawString("发送成功", 20, 20, 0);
                GameScreen.drawButton(g, 4, false);
            }
        }
    }

    public final void reset() {
        this.state = 0;
        sending = false;
        GameScreen.startMusic();
    }

    public final boolean onPress(int key) {
        return true;
    }

    /**
     * Only state -4 reacts; canPay returns false, so closing the success message dismisses the
     * screen.
     */
    public final void onAction(int result, byte action) {
        switch (this.state) {
            case -4: {
                if (!this.canPay(this.itemIndex)) {
                    this.dismiss();
                    return;
                }
                this.state = 0;
                this.step = 0;
            }
        }
    }

    public final void onResult(boolean success) {
        if (success) {
            this.onChoice(this.itemIndex);
        }
        this.dismiss();
    }

    public final boolean onRepeat(int key) {
        return false;
    }
}
