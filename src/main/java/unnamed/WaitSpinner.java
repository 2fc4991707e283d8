/*
 * Busy animation of ten frames, loaded from resources once in a shared instance created on first
 * use. Each draw call paints the current frame and moves to the next, so the spin speed follows
 * how often the screen is repainted.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WaitSpinner {

    private static WaitSpinner instance = null;
    private Image[] frames;
    private int frameIndex;

    public static WaitSpinner getInstance() {
        if (instance == null)
            instance = new WaitSpinner();

        return instance;
    }

    public void draw(Graphics g, int x, int y) {
        if ((frames == null) || (frames[frameIndex] == null) || (g == null))
            return;

        // (x, y) is the centre of the frame.
        g.drawImage(frames[frameIndex], x, y, Graphics.HCENTER | Graphics.VCENTER);

        // After the tenth frame, index 9, the index wraps back to the first.
        if (frameIndex < 9)
            frameIndex++;
        else
            frameIndex = 0;
    }

    private WaitSpinner() {
        this.frames = new Image[10];
        frameIndex = 0;
        for (int i = 0; i < this.frames.length; i++)
            try {
                // Frame numbers have two digits: i 0 gives "_01.png" and i 9 gives "_10.png".
                if (i + 1 == 10)
                    frames[i] = loadImage(new StringBuffer().append("/qgn_graf_ring_wait_").append(i + 1).append(".png").toString());
                else
                    frames[i] = loadImage(new StringBuffer().append("/qgn_graf_ring_wait_0").append(i + 1).append(".png").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Returns null when the image can't be read, which leaves that frame empty.
     */
    private Image loadImage(String filename) {
        try {
            return Image.createImage(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
