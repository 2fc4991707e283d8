/*
 * Reloads the channel list while bypassing the cache and hands it to the canvas. An empty result
 * clears loading, which ends CanvasRepaintThread's loop, and shows an error.
 */
package unnamed;

class RefreshThread extends Thread {

    private final GalleryCanvas canvas;

    RefreshThread(GalleryCanvas c) {
        this.canvas = c;
    }

    public void run() {
        MediaItem[] itms = StreamCatalog.loadChannels(true);
        canvas.setItems(itms);
        canvas.refreshing = false;
        if (itms == null || itms.length == 0) {
            canvas.loading = false;
            canvas.showError();
        }
        canvas.repaint();
    }
}
