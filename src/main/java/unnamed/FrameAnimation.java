/*
 * Draws one frame at a time from a horizontal strip cut from an image, advancing it on a
 * wall-clock delay that is checked during drawing. The constructor splits the image into w columns
 * and h rows to get the frame size, keeps w as the frame count and starts playback. drawFrame
 * advances at most one frame per call, once more than frameDelayMs has passed, so frames move only
 * while something keeps drawing. A repeat of -1 loops, and any other value stops after one pass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Plays a strip of frames cut from one image.
 */
public final class FrameAnimation {
  
    private Image image;
    private int rows;
    /**
     * Steps taken in the current pass; reset to 0 whenever a pass ends.
     */
    private int counter; 
    private int repeat; 
  
    /**
     * Number of columns in the strip, taken from the w argument.
     */
    private int frameCount;
     
    private int startFrame;
    private int frameIndex; //current
     
    private boolean playing;
    private boolean active;
     
    public  int   frameWidth, frameHeight;  
    public  boolean visible;
         
    private int     drawX, drawY;
     
    /**
     * Starts at 0, so the first check in tickIfDue passes at once.
     */
    private long lastTickTime;
    /**
     * A frame advances only when strictly more than this many milliseconds have passed.
     */
    private int frameDelayMs = 200; 

    

    public FrameAnimation(Image img, int w, int h, int r)
    {
        if(img != null){
             
            this.image  = img; 
            // A zero column or row count makes the whole width or height one frame; e.g. a
            // 96-pixel-wide image with w 4 gives 24-pixel frames.
            if (w != 0)
                this.frameWidth    = img.getWidth() / w;
            else
               this.frameWidth    = img.getWidth(); 
             
            if (h != 0)
                this.frameHeight   = img.getHeight() / h;
            else
               this.frameHeight    = img.getHeight(); 
             
             
            this.repeat = r;
             
            if(repeat != 0){
                playing = true;
            }
             
            this.frameCount = w;
            this.rows       = h;
             
            start();
             
        }
    }

    /**
     * Leaves image null, so drawFrame draws nothing.
     */
    public FrameAnimation() 
    {

    }

    //advance current frame of animation. 
    private final void tickIfDue()
    {
        if( (System.currentTimeMillis() - lastTickTime) > frameDelayMs ){
            lastTickTime = System.currentTimeMillis();
            advanceFrame();
        }
    }
     
     
    private final void advanceFrame() {
         
         
        // With rows set, each step only counts toward rows and holds frameIndex at startFrame, and
        // the pass ends when counter reaches rows.
        if(rows != 0){
             
            if(counter < rows){
                counter++;
                if(startFrame < frameCount)
                    frameIndex = startFrame;
            }
             
             
            if(counter == rows){
                if(repeat == -1){
                    counter = 0;
                }else{
                    active=false;
                    playing = false; 
                    counter = 0; 
                }
            }
             
             
        }else{
             
            // Without rows, frames play from 0 to frameCount - 1; e.g. with frameCount 3 the step
            // that shows frame 2 makes counter 3, and the pass then loops or stops with frame 2
            // still shown.
            if(counter < frameCount){ 
                frameIndex =  counter;
                counter++;
            }
              
            if(counter == frameCount){ 
                if(repeat == -1){ 
                    counter = 0;
                }else{
                    active=false;
                    playing = false; 
                    counter = 0; 
                }  
            }
             
        } 
    }
     
     
    public final void setPosition(int x, int y)
    {
        drawX   = x;
        drawY   = y; 
    }

    public final void drawFrame(Graphics g)
    {
        if(visible == false || image == null)
            return;
        
        if (active && playing) 
            tickIfDue();
        
        // Only column frameIndex of the top row is drawn, whatever rows is.
        g.drawRegion(
        image, 
        frameIndex * frameWidth, 0, 
        frameWidth, frameHeight, 
        0, 
        drawX, drawY, 
        Graphics.TOP | Graphics.LEFT); 
    }
     
    public final void drawFrames(Graphics g, int x, int y)
    {
        setPosition(x,y);
        drawFrame(g);
    }   
     


    /**
     * Makes the animation visible and lets drawFrame advance it; counter and frameIndex keep their
     * current values.
     */
    public final void start()
    { 
        active = true;
        playing = true;
        visible = true;
    }

}
