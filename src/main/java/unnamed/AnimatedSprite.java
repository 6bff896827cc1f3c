/*
 * Decodes a binary animation description from a byte buffer into short arrays, then plays and
 * draws it. load fills sourceRects with image rectangles, frames with per-frame bounds and parts,
 * and actions with the frames each action steps through, plus optional timing and a transform
 * flag. update passes the wall clock to advance, which moves sequenceIndex with nextFrame or
 * prevFrame and waits for each frame's duration when the action is timed; setAction and
 * setSequence reset that position and restart the timer through dirty. drawFrames resolves the
 * current frame through getCurrentFrame and draws each part from image, combining the part's
 * transform with the action flag. When mode is not 0, actions[0], actions[1] and actions[2] are
 * read instead as a frame order, durations and one rectangle, and released makes most getters
 * return fallback values.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {
    /**
     * Four shorts per image rectangle, in x, y, width, height order, so rectangle n starts at n *
     * 4. Stays null when load gets a null image.
     */
    public short[] sourceRects;
    /**
     * Number of frames read by load; also the length reported by getCurrentLength and
     * getActionLength outside mode 0 or after release.
     */
    public int frameCount;
    /**
     * One short array per frame: [0] total length, [1] source-rect count, [2] relative-rect count,
     * [3] rect-data count, [4..7] top, bottom, left, right, then the three blocks in that order
     * with 4, 4 and 2 shorts per entry.
     */
    public short[][] frames;
    /**
     * One short array per action: [0] length, [1] frame count, [2] 1 when timed, [3] transform
     * flag, then per frame either three shorts (frame index and two duration slots) or one frame
     * index. Outside mode 0, index 0 holds a frame order, 1 durations and 2 one rectangle.
     */
    public short[][] actions;
    public int actionCount;
    /**
     * Current action; changed only through setAction in mode 0.
     */
    public int actionIndex;
    /**
     * Position within the current action in mode 0; in the other mode it holds the value taken
     * from actions[0] at sequenceStep.
     */
    public int sequenceIndex;
    private byte mode; // 0=actions,1=sequence
    /**
     * Transform passed to the image drawing calls; drawFrames overwrites it for each part, and
     * drawSequence uses whatever value it holds.
     */
    private int flip;
    /**
     * Position within actions[0] when mode is not 0; nextFrame and prevFrame wrap it at
     * getCurrentLength.
     */
    private int sequenceStep;
    /**
     * A nonzero clipWidth makes drawFrames set a clip of clipWidth by clipHeight before each part.
     */
    private int clipWidth;
    private int clipHeight;
    /**
     * Passed through to DrawUtil.drawSpriteFrame by drawSequence.
     */
    private int frameDelay;
    /**
     * False means the frame timer has not started; advance then records lastTime before comparing,
     * so the new frame gets its full duration.
     */
    public boolean dirty;
    /**
     * When true, isActive is false and update and advance do nothing.
     */
    public boolean stopped;
    /**
     * When true, most getters return fallback values and setAction and prevFrame are ignored.
     */
    public boolean released;
    public Image image;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Time in ms when the current frame started, compared with the frame duration in advance.
     */
    public long lastTime;
    /**
     * Set only once load has read the whole buffer; draw does nothing until then.
     */
    public boolean loaded;
    /**
     * Set only by the string constructor, to the resource path joined with the image path; printed
     * on a bad action index.
     */
    public String name;
    // transform resulting from a part's transform combined with the action's transform
    public static final int[][] transforms = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4},
            {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};

    /**
     * Starts in mode 0 with no data and loaded false; load must run before draw shows anything.
     */
    public AnimatedSprite() {
        mode = 0;
        frameDelay = 20;
    }

    public AnimatedSprite(String resourcePath, String image) {
        this(DrawUtil.loadResource(resourcePath), DrawUtil.loadImage(image));
        this.name = resourcePath + image;
    }

    public AnimatedSprite(String resourcePath, Image image) {
        this(DrawUtil.loadResource(resourcePath), image);
    }

    /**
     * Same defaults as the no-argument constructor, then decodes buffer with the given image.
     */
    public AnimatedSprite(byte[] buffer, Image image) {
        mode = 0;
        frameDelay = 20;
        load(buffer, image);
    }

    /**
     * Reads the fields in stream order with DataInputStream, which is big-endian: a six-byte
     * header that is skipped, the source rectangles, the frames and the actions. Any exception is
     * printed and swallowed, leaving loaded false and the fields filled only as far as reading
     * got.
     */
    public final void load(byte[] buffer, Image image) {
        DataInputStream in = null;
        try {
            // A null buffer returns at once with loaded still false, so draw stays a no-op.
            if (buffer == null) return;
            in = DrawUtil.openDataStream(buffer);

            // Four bytes here and two below make up the six skipped header bytes.
            in.readInt(); // skip 4 bytes
            in.readByte(); // skip unused bytes
            in.readByte();

            // Counts are stored as ints but narrowed to short here.
            short numSrtRect = (short) in.readInt();

            // With no image the rectangles are still read, which keeps the stream aligned;
            // sourceRects then stays null and drawFrames falls back to a 1 by 1 rectangle at 0, 0.
            if (image != null) {
                this.image = image;
                this.sourceRects = new short[numSrtRect * 4];

                int j = 0;
                for (short i = 0; i < numSrtRect; i++) {
                    this.sourceRects[j + 0] = in.readShort();
                    this.sourceRects[j + 1] = in.readShort();
                    this.sourceRects[j + 2] = in.readShort();
                    this.sourceRects[j + 3] = in.readShort();
                    j += 4;
                }
            } else {
                for (short i = 0; i < numSrtRect; i++) {
                    in.readShort();
                    in.readShort();
                    in.readShort();
                    in.readShort();
                }
            }

            // Narrowed to byte, so a stored count above 127 turns negative and the array
            // allocation throws into the catch.
            this.frameCount = (byte) in.readInt();
            this.frames = new short[this.frameCount][];

            for (short i = 0; i < this.frameCount; i++) {
                short numSrcRect = (short) in.readInt();
                short numRelRect = (short) in.readInt();
                short numRectData = (short) in.readInt();

                // Eight header shorts plus the three blocks; for example 2 source rects, 1
                // relative rect and 3 rect-data entries give 8 + 8 + 4 + 6 = 26 shorts.
                short frameLength = (short) (8 + numSrcRect * 4 + numRelRect * 4 + numRectData * 2);

                this.frames[i] = new short[frameLength];
                this.frames[i][0] = frameLength;
                this.frames[i][1] = numSrcRect; // srcRects
                this.frames[i][2] = numRelRect; // relRects
                this.frames[i][3] = numRectData; // rectData
                this.frames[i][4] = in.readShort(); // top
                this.frames[i][5] = in.readShort(); // bottom
                this.frames[i][6] = in.readShort(); // left
                this.frames[i][7] = in.readShort(); // right

                // Write position for the blocks, starting right after the eight header shorts.
                short main_idx = 8;

                for (short j = 0; j < numSrcRect; j++) { // src rects
                    this.frames[i][0 + main_idx] = in.readShort();
                    this.frames[i][1 + main_idx] = in.readShort();
                    this.frames[i][2 + main_idx] = in.readShort();
                    this.frames[i][3 + main_idx] = in.readShort();
                    main_idx += 4;
                }

                for (short j = 0; j < numRelRect; j++) { // relative rects
                    this.frames[i][0 + main_idx] = in.readShort();
                    this.frames[i][1 + main_idx] = in.readShort();
                    this.frames[i][2 + main_idx] = in.readShort();
                    this.frames[i][3 + main_idx] = in.readShort();
                    main_idx += 4;
                }

                for (short j = 0; j < numRectData; j++) { // rect data
                    this.frames[i][0 + main_idx] = in.readShort();
                    this.frames[i][1 + main_idx] = in.readShort();
                    main_idx += 2;
                }
            }

            // Narrowed to byte like the frame count.
            this.actionCount = (byte) in.readInt();
            this.actions = new short[this.actionCount][];

            for (short i = 0; i < actionCount; i++) {
                byte actionFrameAmount = (byte) in.readInt(); // amount of frames of this action

                byte sequenceFrames = in.readByte(); // 1 = 3 entries per frame (frame index and duration), else 1 entry per frame
                short length;
                if (sequenceFrames == 1) {
                    // Three slots per frame plus the four-short header; 5 timed frames give 4 + 15
                    // = 19.
                    length = (short) (4 + actionFrameAmount * 3);
                } else {
                    length = (short) (4 + actionFrameAmount); // + frame_index
                }
                this.actions[i] = new short[length];
                this.actions[i][0] = length; // written as a short-value
                this.actions[i][1] = actionFrameAmount;
                this.actions[i][2] = sequenceFrames;
                // Transform flag for the whole action, read as an int and narrowed to byte;
                // drawFrames uses it as the column index into transforms.
                this.actions[i][3] = (byte) in.readInt();

                short main_idx = 4;
                if (sequenceFrames == 1) { // read frame index and duration
                    for (short j = 0; j < actionFrameAmount; j++) {
                        // Only a frame index and one duration are read; the stride of 3 leaves the
                        // third slot at zero, so the two-slot sum in getFrameDuration equals this
                        // second short.
                        this.actions[i][main_idx] = in.readShort();
                        this.actions[i][main_idx + 1] = in.readShort();
                        main_idx += 3;
                    }
                } else {
                    for (short j = 0; j < actionFrameAmount; j++) { // just read frame index
                        // Frame index narrowed to byte.
                        this.actions[i][main_idx] = (byte) in.readShort();
                        main_idx++;
                    }
                }
            }
            // Reached only after every action is read, and set before the stream is closed.
            this.loaded = true;
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final boolean isActive() {
        if (!this.stopped) return true;

        return false;
    }

    /**
     * Ignored outside mode 0 or after release.
     */
    public final void setAction(int action) {
        if (this.mode != 0 || this.released) return;

        if (action < 0 || action >= this.actionCount) {
            System.out.println("actionCount" + this.actionCount);
            throw new IndexOutOfBoundsException();
        }

        // Only a different action resets the position, so calling this every tick with the same
        // action does not restart the animation; clearing dirty restarts the frame timer.
        if (action != this.actionIndex) {
            this.actionIndex = action;
            this.sequenceIndex = 0;
            this.dirty = false;
        }
    }

    /**
     * Jumps to a position in the current action, checked against getCurrentLength; sequenceStep is
     * reset as well and dirty cleared so the new frame gets its full duration.
     */
    public final void setSequence(int seq_index) {
        if (seq_index < 0 || seq_index >= getCurrentLength()) {
            System.out.println("sequenceIndex" + seq_index);
            throw new IndexOutOfBoundsException();
        }
        this.sequenceIndex = seq_index;
        this.sequenceStep = 0;
        this.dirty = false;
    }

    /**
     * Released sprites report 0, meaning no transform in drawFrames.
     */
    private final int getActionFlags() {
        if (this.released) return 0;

        return this.actions[this.actionIndex][3];
    }

    /**
     * In mode 0, or when there is no frame order, steps sequenceIndex and wraps it: with a length
     * of 4, index 3 becomes 0. Otherwise steps sequenceStep and reads the frame from actions[0].
     * Clearing dirty restarts the timer in advance.
     */
    public final void nextFrame() {
        if (this.mode == 0 || this.actions[0] == null) {
            this.sequenceIndex = (this.sequenceIndex + 1) % getCurrentLength();
            this.dirty = false;
        } else {
            this.sequenceStep = (this.sequenceStep + 1) % this.getCurrentLength();
            this.sequenceIndex = this.actions[0][this.sequenceStep];
            this.dirty = false;
        }
    }

    /**
     * Mirror of nextFrame, wrapping from 0 to the last position instead of using a modulo; it does
     * nothing after release.
     */
    public final void prevFrame() {
        if (this.released) return;

        if (this.mode == 0 || this.actions[0] == null) {
            if (this.sequenceIndex == 0) {
                this.sequenceIndex = this.getCurrentLength() - 1;
            } else {
                --this.sequenceIndex;
            }
            this.dirty = false;
        } else {
            if (this.sequenceStep == 0) {
                this.sequenceStep = this.getCurrentLength() - 1;
            } else {
                --this.sequenceStep;
            }
            this.sequenceIndex = this.actions[0][this.sequenceStep];
            this.dirty = false;
        }
    }

    /**
     * Moves one frame forward when dir is 0, otherwise backward. For timed actions the first call
     * after a change only starts the timer, and later calls step once the elapsed time reaches the
     * duration; with duration 100 and lastTime 1000, a call at 1250 steps once and sets lastTime
     * to 1250, so at most one frame is taken per call. Untimed actions step on every call.
     */
    private final void advance(long curTime, int dir) {
        if (this.isActive() && !this.released) {
            if (this.hasFrameSequence()) {
                if (!this.dirty) {
                    this.dirty = true;
                    this.lastTime = curTime;
                }

                int time = this.getCurrentDuration();
                if (curTime - this.lastTime >= time) {
                    if (dir == 0) {
                        this.nextFrame();
                    } else {
                        this.prevFrame();
                    }
                    this.lastTime = curTime;
                }

            } else {
                if (dir == 0) {
                    this.nextFrame();
                } else {
                    this.prevFrame();
                }
            }
        }
    }

    /**
     * Drives forward playback from the system clock, so it is expected to run once per tick.
     */
    public final void update() {
        if (this.isActive() && !this.released) {
            this.advance(System.currentTimeMillis(), 0);
        }
    }

    /**
     * Maps a position within an action to a frame index, reading the three-slot or one-slot layout
     * as hasSubFrames reports. Returns 0 outside mode 0 or after release.
     */
    private final int getSequenceFrame(int action, int frameIndex) {
        if (this.mode != 0 || this.released) return 0;

        int frame;
        if (this.hasSubFrames(action)) {
            if (action >= this.actions.length || action < 0) {
                System.out.println("actionIndex" + action + this.name);
            }

            // Timed actions store the frame index in the first of three slots.
            frame = this.actions[action][4 + frameIndex * 3];
        } else {
            frame = this.actions[action][4 + frameIndex];
        }
        return frame;
    }

    /**
     * Frame index for the current position, or -1 outside mode 0 or after release.
     */
    private final int getCurrentFrame() {
        if (this.mode == 0 && !this.released) {
            if (this.hasFrameSequence()) {
                return this.actions[this.actionIndex][4 + this.sequenceIndex * 3];
            } else {
                return this.actions[this.actionIndex][4 + this.sequenceIndex];
            }
        }
        return -1;
    }

    /**
     * Frame count of the given action in mode 0, otherwise frameCount.
     */
    public final int getActionLength(int action) {
        if (this.mode == 0 && !this.released) {
            return this.actions[action][1];
        }

        return this.frameCount;
    }

    public final int getCurrentLength() {
        if (this.mode == 0 && !this.released) {
            return this.actions[this.actionIndex][1];
        }

        return this.frameCount;
    }

    /**
     * Outside mode 0 timing exists when actions[1] is present; in mode 0, slot 2 of the current
     * action must be 1.
     */
    private final boolean hasFrameSequence() { // check if current action has sub-frame sequences
        boolean result = false;
        if (this.mode != 0) {
            if (this.actions[1] != null) return true;

            return result;
        }

        if (this.actions[this.actionIndex][2] == 1) return true;

        return result;
    }

    /**
     * Same test as hasFrameSequence, but for a given action.
     */
    private final boolean hasSubFrames(int action) { // check if an action has sub-frame sequences
        boolean result = false;
        if (this.mode != 0) {
            if (this.actions[1] != null) return true;

            return result;
        }

        if (this.actions[action][2] == 1) return true;

        return result;
    }

    /**
     * Outside mode 0 the duration comes straight from actions[1]. In mode 0 untimed actions give
     * 0; timed ones sum the two slots after the frame index, so frameIndex 2 reads slots 11 and
     * 12.
     */
    public final int getFrameDuration(int action, int frameIndex) {
        if (this.mode != 0) return this.actions[1][frameIndex];

        if (!this.hasSubFrames(action)) return 0;

        return this.actions[action][4 + frameIndex * 3 + 1] + this.actions[action][4 + frameIndex * 3 + 2];
    }

    /**
     * Unlike getFrameDuration this does not test for timing, so its result holds only when
     * hasFrameSequence is true, as in advance.
     */
    private final int getCurrentDuration() {
        if (this.mode != 0) return this.actions[1][this.sequenceStep];

        return this.actions[this.actionIndex][4 + this.sequenceIndex * 3 + 1] + this.actions[this.actionIndex][4 + this.sequenceIndex * 3 + 2];
    }

    // subrect[part] offsets/dimensions
    private final int getPartX(int action, int part_index) {
        // The action argument is used as a frame index; callers pass the result of
        // getSequenceFrame.
        if (this.released) return 0;
        // Valid parts are those in the relative-rect block, counted in slot 2; others read as 0.
        if (part_index < 0 || part_index >= this.frames[action][2]) return 0;
        // Skips the header and the source-rect block: with 3 source rects, part 1 gives 8 + 12 + 4
        // = 24 for x, and 25, 26 and 27 for y, width and height.
        int index = 8 + this.frames[action][1] * 4 + part_index * 4;
        int value = this.frames[action][index];
        return value;
    }

    private final int getPartY(int action, int part_index) {
        if (this.released) return 0;
        if (part_index < 0 || part_index >= this.frames[action][2]) return 0;
        int index = 8 + this.frames[action][1] * 4 + part_index * 4 + 1;
        int value = this.frames[action][index];
        return value;
    }

    private final int getPartWidth(int action, int part_index) {
        if (this.released) return 0;
        if (part_index < 0 || part_index >= this.frames[action][2]) return 0;
        int index = 8 + this.frames[action][1] * 4 + part_index * 4 + 2;
        int value = this.frames[action][index];
        return value;
    }

    private final int getPartHeight(int action, int part_index) {
        if (this.released) return 0;
        if (part_index < 0 || part_index >= this.frames[action][2]) return 0;
        int index = 8 + this.frames[action][1] * 4 + part_index * 4 + 3;
        int value = this.frames[action][index];
        return value;
    }

    // returns srcRect[action][sequence][part] offsets and dimensions
    public final int getSourceX(int action, int seq_index, int part_index) {
        // Outside mode 0, one shared rectangle in actions[2] answers for every part, or 0 when it
        // is absent; in mode 0 the action and position pick a frame, and the part is read from
        // that frame's relative-rect block.
        if (this.released) return 0;

        int value;
        if (this.mode != 0) {
            if (this.actions[2] != null) {
                value = this.actions[2][0];
                return value;
            }

            value = 0;
            return value;
        }

        value = this.getSequenceFrame(action, seq_index);
        value = this.getPartX(value, part_index);
        return value;
    }

    public final int getSourceY(int action, int seq_index, int part_index) {
        if (this.released) return 0;

        int value;
        if (this.mode != 0) {
            if (this.actions[2] != null) {
                value = this.actions[2][1];
                return value;
            }

            value = 0;
            return value;
        }

        value = this.getSequenceFrame(action, seq_index);
        value = this.getPartY(value, part_index);
        return value;
    }

    public final int getSourceWidth(int action, int seq_index, int part_index) {
        if (this.released) return 0;

        int value;
        if (this.mode != 0) {
            if (this.actions[2] != null) {
                value = this.actions[2][2];
                return value;
            }

            // With no shared rectangle the width falls back to the sprite width.
            value = this.width;
            return value;
        }

        value = this.getSequenceFrame(action, seq_index);
        value = this.getPartWidth(value, part_index);
        return value;
    }

    public final int getSourceHeight(int action, int seq_index, int part_index) {
        if (this.released) return 0;

        int value;
        if (this.mode != 0) {
            if (this.actions[2] != null) {
                value = this.actions[2][3];
                return value;
            }

            value = this.height;
            return value;
        }

        value = this.getSequenceFrame(action, seq_index);
        value = this.getPartHeight(value, part_index);
        return value;
    }

    public final void move(int dx, int dy) {
        this.x += dx;
        this.y += dy;
    }

    /**
     * Slot 4 of the current frame; outside mode 0 or after release the box is 0, 0, width, height.
     */
    public final int getTop() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.frames[this.getCurrentFrame()][4];
            return value;
        }

        value = 0;
        return value;
    }

    public final int getBottom() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.frames[this.getCurrentFrame()][5];
            return value;
        }

        value = this.height;
        return value;
    }

    public final int getLeft() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.frames[this.getCurrentFrame()][6];
            return value;
        }

        value = 0;
        return value;
    }

    public final int getRight() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.frames[this.getCurrentFrame()][7];
            return value;
        }

        value = this.width;
        return value;
    }

    /**
     * Right minus left of the current frame, so left -12 and right 20 give 32.
     */
    public final int getWidth() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.getRight() - this.getLeft();
            return value;
        }

        value = this.width;
        return value;
    }

    /**
     * Bottom minus top of the current frame, with height as the fallback.
     */
    public final int getHeight() {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.getBottom() - this.getTop();
            return value;
        }

        value = this.height;
        return value;
    }

    /**
     * Bounds of the frame at a given action position; the frame comes from getSequenceFrame, which
     * gives frame 0 outside mode 0.
     */
    public final int getFrameTop(int action, int seq_index) {
        int value;
        value = this.getSequenceFrame(action, seq_index);
        value = this.frames[value][4];
        return value;
    }

    public final int getFrameBottom(int action, int seq_index) {
        int value;
        value = this.getSequenceFrame(action, seq_index);
        value = this.frames[value][5];
        return value;
    }

    public final int getFrameLeft(int action, int seq_index) {
        int value;
        value = this.getSequenceFrame(action, seq_index);
        value = this.frames[value][6];
        return value;
    }

    public final int getFrameRight(int action, int seq_index) {
        int value;
        value = this.getSequenceFrame(action, seq_index);
        value = this.frames[value][7];
        return value;
    }

    /**
     * Falls back to width outside mode 0 or after release, like getWidth.
     */
    public final int getFrameWidth(int action, int seq_index) {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.getFrameRight(action, seq_index) - this.getFrameLeft(action, seq_index);
            return value;
        }

        value = this.width;
        return value;
    }

    public final int getFrameHeight(int action, int seq_index) {
        int value;
        if (this.mode == 0 && !this.released) {
            value = this.getFrameBottom(action, seq_index) - this.getFrameTop(action, seq_index);
            return value;
        }

        value = this.height;
        return value;
    }

    // renders resource frames by drawing each part
    public final void drawFrames(Graphics g, int x, int y) {
        // Defaults used when sourceRects is null, drawing a 1 by 1 region at 0, 0.
        short sourceX;
        short sourceY;
        short imageWidth;
        short imageHeight;
        sourceX = 0;
        sourceY = 0;
        imageWidth = 1;
        imageHeight = 1;

        // Depends on mode 0, since the index comes from the current action and position.
        int curFrame = this.getCurrentFrame(); // frameIndex
        // Parts are the source-rect block, counted in slot 1; each 4-short entry holds source
        // index, x offset, y offset and transform.
        short numParts = this.frames[curFrame][1];
        int offset = 8;
        // The action flag applies to every part of the frame.
        int flags = this.getActionFlags();
        int frameX, frameY ;
        for (int i = 0; i < numParts; i++) {
            short sourceIndex = this.frames[curFrame][0 + offset];

            frameX = this.frames[curFrame][1 + offset] + x;
            frameY = this.frames[curFrame][2 + offset] + y;
            // Part transform, replaced below by its combination with the action flag.
            this.flip = this.frames[curFrame][3 + offset];
            // sourceRects[source_index][x,y,width,height] define rectangles on the sprite image for rendering
            if (sourceRects != null) {
                sourceX = this.sourceRects[sourceIndex * 4]; // source rect X
                sourceY = this.sourceRects[sourceIndex * 4 + 1]; // source rect Y
                imageWidth = this.sourceRects[sourceIndex * 4 + 2]; // source rect width
                imageHeight = this.sourceRects[sourceIndex * 4 + 3]; // source rect height
            }
            // flags = action flags
            int offsetX, offsetY;
            // Nonzero action flags mirror or rotate the whole frame around (x, y). offsetX holds x
            // - frameX and offsetY holds y - frameY. For example, with flag 2 a part at x offset
            // 10 and 30 wide moves to x - (30 - (-10)) = x - 40, so it covers x-40 to x-10, the
            // mirror of x+10 to x+40.
            if (flags != 0) {
                offsetX = x - frameX;
                offsetY = y - frameY;
                // Row is the part's transform, column the action flag.
                this.flip = AnimatedSprite.transforms[this.flip][flags];

                switch (flags) {
                    case 1: { // flip Y
                        frameY = y - (imageHeight - offsetY);
                        break;
                    }
                    case 2: { // flip X
                        frameX = x - (imageWidth - offsetX);
                        break;
                    }
                    case 3: { // flip both
                        frameX = x - (imageWidth - offsetX);
                        frameY = y - (imageHeight - offsetY);
                        break;
                    }
                    // Flags 4 to 7 swap axes: a part at offsets 10, 5 has offsetX -10 and offsetY
                    // -5, so case 4 draws it at x + 5, y + 10.
                    case 4: {
                        frameX = x - offsetY;
                        frameY = y - offsetX;
                        break;
                    }
                    case 5: {
                        frameX = x - (imageHeight - offsetY);
                        frameY = y - offsetX;
                        break;
                    }
                    case 6: {
                        frameX = x - offsetY;
                        frameY = y - (imageWidth - offsetX);
                        break;
                    }
                    case 7: {
                        frameX = x - (imageHeight - offsetY);
                        frameY = y - (imageWidth - offsetX);
                        break;
                    }
                }
            }

            // The clip uses the frame's left and top values as given, not offset by x and y, and
            // stays set on g after drawing.
            if (this.clipWidth != 0) {
                g.setClip(this.getLeft(), this.getTop(), this.clipWidth, this.clipHeight);
            }

            DrawUtil.drawImageRegion(g, this.image, sourceX, sourceY, imageWidth, imageHeight, this.flip, frameX, frameY);
            // Moves on to the next part entry.
            offset += 4;
        }
    }

    /**
     * Mode 0 draws the parts at x, y, mode 1 draws through drawSequence, and any other mode draws
     * nothing.
     */
    public final void draw(Graphics g) {
        if (!this.loaded) return;

        switch (this.mode) {
            case 0:
                this.drawFrames(g, this.x, this.y);
                break;
            case 1:
                this.drawSequence(g);
        }
    }

    // draws the current sequence frame of the image through DrawUtil
    private final void drawSequence(Graphics g) {
        DrawUtil.drawSpriteFrame(g, this.image, this.x, this.y, this.width, this.height, this.flip, this.sequenceIndex, this.frameDelay);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
