/*
 * Steps a GalleryCanvas by hand from position 0 to a target of 176 through its static accessors,
 * checking the step rule after each updateStep.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GalleryCanvasTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.install();
    }

    @Test
    public void scrollStepsGrowByAtMostFiveAndEndOnTheTarget() {
        GalleryCanvas canvas = new GalleryCanvas();
        GalleryCanvas.setTarget(canvas, 176);
        int last = 0;
        // Starting from last = 0, the first step must be 1 to 5 and each later step at most 5 more
        // than the one before. The position must never pass 176, and the loop ends only when it
        // equals the target.
        while (GalleryCanvas.getPos(canvas) != GalleryCanvas.getTarget(canvas)) {
            canvas.updateStep();
            int step = GalleryCanvas.getStep(canvas);
            assertTrue(step + " after " + last, step > 0 && step <= last + 5);
            GalleryCanvas.advancePos(canvas, step);
            assertTrue(GalleryCanvas.getPos(canvas) <= 176);
            last = step;
        }
        assertEquals(176, GalleryCanvas.getPos(canvas));
    }
}
