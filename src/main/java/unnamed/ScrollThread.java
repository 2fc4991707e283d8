/*
 * Animates the gallery slide: every 25 ms it asks the canvas for a step, moves currentPos that far
 * toward targetPos and repaints, until the two meet.
 */
package unnamed;

class ScrollThread extends Thread {
    private final GalleryCanvas canvas;

    ScrollThread(GalleryCanvas c) {
        this.canvas = c;
    }

    public void run() {
        this.canvas.animating = true;
        while (GalleryCanvas.getPos(this.canvas) != GalleryCanvas.getTarget(this.canvas)){
            this.canvas.updateStep();

            GalleryCanvas.advancePos(this.canvas,GalleryCanvas.getPos(this.canvas) < GalleryCanvas.getTarget(this.canvas) ? GalleryCanvas.getStep(this.canvas) : -GalleryCanvas.getStep(this.canvas));

            this.canvas.repaint();
            try {
                Thread.sleep(25L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example of the wrap below: with width 240 and 3 items, a slide right from the last item
        // ends at 720, which becomes 0.
        this.canvas.animating = false;

        // Wrap the settled position back into a single pass over the items
        GalleryCanvas.setPos(this.canvas,GalleryCanvas.setTarget(this.canvas, GalleryCanvas.getPos(this.canvas) % (GalleryCanvas.getItemWidth(this.canvas) * GalleryCanvas.getItems(this.canvas).length)));
    }
}
