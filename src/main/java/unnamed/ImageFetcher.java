package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Fetches the icons queued in ImageCache, oldest first, stores each and sets it on its item. Ends
 * when the queue is empty; the next requestImage starts it again.
 */
class ImageFetcher implements Runnable {

    public void run() {
        while (true) {
            MediaItem item;
            // Taking an item and ending are locked with startWorker, so no queued item is left
            // without a worker.
            synchronized (ImageCache.class) {
                Vector pending = ImageCache.getPendingImages();
                if (pending.isEmpty()) {
                    ImageCache.setRunning(false);
                    return;
                }
                item = (MediaItem) pending.elementAt(0);
                pending.removeElementAt(0);
            }

            byte[] data = HttpFetcher.fetch(item.getIconUrl());
            if (data != null) {
                try {
                    Image image = Image.createImage(data, 0, data.length);
                    ImageCache.storeImageFor(item.getTitle(), data);
                    ImageCache.deliverImageTo(item, image);
                } catch (Exception e) {
                    // A bad image leaves the item without an icon
                    e.printStackTrace();
                }
            }
        }
    }
}
