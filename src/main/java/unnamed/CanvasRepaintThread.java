/*
 * Repaints the canvas every 100 ms while its loading flag stays true, and ends once another thread
 * clears that flag.
 */
package unnamed;

class CanvasRepaintThread extends Thread {

    private final GalleryCanvas canvas;

    CanvasRepaintThread(GalleryCanvas c) {
        this.canvas = c;
    }

    public void run() {
        while (canvas.loading) {
            try {
                canvas.repaint();
                Thread.sleep(100L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
