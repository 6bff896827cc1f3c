/*
 * Runs scripted events keyed by trigger slots and draws their image and timed text box. activate
 * picks the first Script whose trigger matches an unused slot, pauses PlayTimer and enters
 * State_RunEvent. run, called each tick, executes commands through runCurrent until one returns
 * false, which leaves the controller in State_Paused. Play returns to State_RunEvent through onKey
 * when the expected key arrives, through update when no key is expected, or after checkStep
 * finishes a camera scroll in State_System. finishItem frees or locks the slot, resumes PlayTimer
 * and tells BoxScreen which trigger ended.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TalkController implements unnamed.Updatable {
    private Vector items; // Script list
    private Hashtable imageCache;

    private BoxScreen game;
    private Script current;
    /**
     * Twenty slots, so triggers must lie in 0 to 19; a used slot cannot be activated again until
     * it is freed.
     */
    private boolean[] slotUsed; // activation map
    public boolean active;
    /**
     * Camera scroll for State_System: [0] direction 0 to 3, [1] step per call, [2] target
     * coordinate.
     */
    private int[] stepParams;
    public boolean talking;
    public boolean waiting;
    public int pendingKey; // expected key code
    public String text; // current text
    private boolean textVisible; // text display flag
    private long textDuration; // text duration ms
    private long textStartTime;
    public boolean stopped;
    private byte state; // current state
    private Image image;
    private boolean imageVisible; // image display flag
    private int imageX; // image draw x
    private int imageY; // image draw y

    static final byte State_Null = 0;
    static final byte State_RunEvent = 1;    // running
    static final byte State_Paused = 2;    // paused
    static final byte State_System = 3;    // system step mode

    /**
     * Text shows for 2000 ms by default, and pendingKey 0 means no key is expected.
     */
    public TalkController(BoxScreen game) {
        this.textDuration = 2000L;
        this.pendingKey = 0;
        this.items = new Vector();
        this.slotUsed = new boolean[20];
        this.game = game;
    }

    public final void addItem(Script item) {
        if (item != null) this.items.addElement(item);
    }

    public final boolean activate(int slot) {
        // A used slot returns false at once; otherwise the slot is marked used even if no item
        // matches.
        if (this.slotUsed[slot]) return false;

        this.slotUsed[slot] = true;
        // Items are searched in insertion order, so the first one with this trigger wins.
        for (int i = 0; i < this.items.size(); ++i) {
            if (((Script) this.items.elementAt(i)).trigger == slot) {
                this.current = (Script) this.items.elementAt(i);
                this.current.reset();
                this.active = true;
                this.talking = true;
                PlayTimer.setPaused(true);
                this.setState(State_RunEvent);
                return true;
            }
        }
        return false;
    }

    // one step of a scripted view scroll; true once the target is reached
    private final boolean checkStep() {
        // Each call moves the camera by one step; a direction outside 0 to 3 counts as finished.
        switch (stepParams[0]) {
            case 0: // forward on y
                game.game.moveCamera(0, stepParams[1]);
                if (game.game.cameraY >= stepParams[2]) return true;
                return false;
            case 1: // back on y
                game.game.moveCamera(0, -stepParams[1]);
                if (game.game.cameraY <= stepParams[2]) return true;
                return false;
            case 2: // back on x
                game.game.moveCamera(-stepParams[1], 0);
                if (game.game.cameraX <= stepParams[2]) return true;
                return false;
            case 3: // forward on x
                game.game.moveCamera(stepParams[1], 0);
                if (game.game.cameraX >= stepParams[2]) return true;
                return false;
        }
        return true;
    }

    private final void drawText(Graphics g) {
        if (this.text == null) return;

        int textLen = DrawUtil.textWidth(text);

        // The box is text width plus 20 pixels of padding on each side, centred on 240: text 100
        // wide gives a 140-pixel box at x 50.
        int boxWidth = textLen + 40;
        int boxHeight = 20 + DrawUtil.lineAdvance;
        int boxX = 240 - boxWidth >> 1;

        // Past 200 pixels the box is fixed at 200 wide at x 20, and the text wraps.
        if (boxWidth > 200) {
            boxWidth = 200;
            boxX = 20;

            // wrapped text: one line per 160 pixels of text width
            int text_lines = ((textLen / 160) + 1);

            // Exact multiples need no extra line: a width of 330 gives 3 lines, and 320 gives 2.
            if (textLen % 160 == 0) {
                --text_lines;
            }

            boxHeight = text_lines * DrawUtil.lineAdvance + 20;
        }

        GameMain.assets.drawPanel(g, boxX, 20, boxWidth, boxHeight);

        DrawUtil.drawPagedText(g, text, boxX + 20, 30, boxWidth - 40, boxHeight, DrawUtil.colorE, 1, 0);

        // Expiry is checked only while drawing, so the text hides on the first draw after
        // textDuration.
        if (System.currentTimeMillis() - this.textStartTime >= this.textDuration) {
            this.textVisible = false;
        }
    }

    private final void resetTextTimer() {
        this.textVisible = true;
        this.textStartTime = System.currentTimeMillis();
    }

    public final boolean onKey(int key) {
        // Keys -1 and -2 are accepted without hiding the text.
        if (key == -1 || key == -2) {
            return true;
        }

        this.textVisible = false;
        // Any other key hides the text; with no key expected it is accepted.
        if (this.pendingKey == 0) {
            return true;
        }

        if (key == this.pendingKey) {
            if (this.current != null) {
                this.setState(State_RunEvent);
            }

            this.pendingKey = 0;
            return true;
        } else {
            // A wrong key shows the text again for a fresh textDuration and is rejected.
            this.resetTextTimer();
            return false;
        }
    }

    public final void draw(Graphics g) {
        if (this.imageVisible) {
            g.drawImage(this.image, this.imageX, this.imageY, 0);
        }
        if (this.textVisible) {
            this.drawText(g);
        }
    }

    /**
     * Called each tick; State_Null and State_Paused do nothing.
     */
    public final void run() {
        switch (this.state) {
            case State_Null:
                break;
            case State_RunEvent:
                System.out.println("runRoot               State_RunEvent");
                this.runCurrent();
                System.out.println("runRoot               end state=" + this.state);
                break;
            case State_Paused: // pause
                break;
            case State_System:
                // State_System scrolls one step per run and resumes the script once the target is
                // reached.
                if (this.checkStep()) {
                    this.setState(State_RunEvent);
                }
                break;
        }
    }

    /**
     * Commands that return true finish at once and are skipped past. The first command that
     * returns false pauses the script in State_Paused and moves past that command, so
     * State_RunEvent later resumes with the next one. When stopped is set, the pointer is not
     * moved.
     */
    private final void runCurrent() {
        if (this.current.hasMore()) {
            while (this.current.runCurrent()) {
                System.out.println("runRoot true");
                this.current.skip(1);

                // Finishing right after the last command means the next run does not start on an
                // empty item.
                if (!this.current.hasMore()) {
                    this.finishItem();
                    return;
                }
            }
            System.out.println("runRoot break");
            this.setState(State_Paused);
            // With stopped set the pointer stays, so the paused command runs again on resume.
            if (this.stopped) return;
            this.current.skip(1);
        } else {
            this.finishItem();
        }
    }

    /**
     * Drops all scripts, images and the owner reference, so the controller is not usable
     * afterwards.
     */
    public final void release() {
        this.items.removeAllElements();
        this.items = null;

        if (this.imageCache != null) {
            this.imageCache.clear();
            this.imageCache = null;
        }
        this.game = null;
        this.stepParams = null;
        this.image = null;
        this.slotUsed = null;
    }

    public final void clearImage() {
        this.imageVisible = false;
        this.image = null;
        System.gc();
    }

    public final void showImage(String name, int x, int y) {
        this.imageVisible = true;
        this.image = null;

        if (this.imageCache != null) {
            this.image = (Image) imageCache.get(name);
        }
        // Cached images from preloadImage are used first; otherwise the PNG is loaded from /res/.
        if (this.image == null) {
            this.image = DrawUtil.loadImage("/res/" + name + ".png");
        }

        // -1 centres the image on the 240 by 320 screen, so an image 100 pixels wide gets x 70.
        if (x == -1) {
            this.imageX = 240 - this.image.getWidth() >> 1;
        } else {
            this.imageX = x;
        }

        if (y == -1) {
            this.imageY = 320 - this.image.getHeight() >> 1;
        } else {
            this.imageY = y;
        }
        System.gc();
    }

    public final void preloadImage(String name) {
        // The cache is created on first use.
        if (this.imageCache == null) this.imageCache = new Hashtable();
        this.imageCache.put(name, DrawUtil.loadImage("/res/" + name + ".png"));
    }

    // release item after end
    private final void finishItem() {
        // Looping items free their slot so they can trigger again; others keep it blocked.
        if (this.current.loop) {
            this.slotUsed[this.current.trigger] = false;
        } else {
            this.slotUsed[this.current.trigger] = true;
        }

        this.current.reset();
        // The trigger is read before current is cleared because onScriptEnd() runs after all the
        // cleanup.
        int trigger = this.current.trigger;
        this.current = null;
        this.active = false;
        this.talking = false;
        PlayTimer.setPaused(false);
        // Paused, so run does nothing until the next activate.
        setState(State_Paused);
        this.game.onScriptEnd(trigger);
    }

    public final void setState(byte state) {
        System.out.println("setState" + state);
        this.state = state;
    }

    public final void update() {
        System.out.println("endTalk");
        // Resumes only when no key is awaited; otherwise onKey resumes on the right key.
        if (this.pendingKey == 0) {
            this.setState(State_RunEvent);
        }
    }
}
