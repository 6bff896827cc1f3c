/*
 * Contract for screens: press, release and repeat handlers, per-frame update, render, reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen
{
    boolean onPress(int condition);

    boolean onRelease(int condition);

    boolean onRepeat(int condition);

    void update();

    void render(Graphics g);

    void reset();
}
