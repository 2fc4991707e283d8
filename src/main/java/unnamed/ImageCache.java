/*
 * Supplies icons for media items, first from per-title record stores and otherwise by queuing the
 * item for a background worker. All state is static. init creates the queue and the worker, and
 * requestImage fills the queue and starts at most one worker thread while running is set. The
 * package accessors at the end expose the queue, the running flag, the icon setter and the store
 * writer. Each icon lives in a store named "cimg_" plus the item title, so items that share a
 * title share one stored image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ImageCache {

    /**
     * Built once in init and used as the Runnable of every thread that startWorker creates.
     */
    private static ImageFetcher worker = null;
    private static boolean stopped;
    /**
     * Set by startWorker and otherwise changed only through setRunning. While it is true,
     * requestImage queues items without starting another thread.
     */
    private static boolean running;
    private static Vector pendingImages;
    private static ImageCache instance;

    private ImageCache() {
        if (pendingImages == null) {
            pendingImages = new Vector();
        }
    }

    /**
     * Must run before requestImage, which calls pendingImages.contains and would fail on a null
     * queue. Repeated calls keep the existing instance and worker.
     */
    public static void init() {
        if (instance == null) {
            instance = new ImageCache();
        }
        if (worker == null) {
            worker = new ImageFetcher();
        }
    }

    /**
     * Synchronized so that two callers cannot both see running as false and start two threads on
     * the same worker.
     */
    private static synchronized void startWorker() {
        if (!running) {
            stopped = false;
            running = true;
            new Thread(worker).start();
        }
    }

    /**
     * Items with no icon URL or with an icon already are ignored. A stored icon is set at once;
     * otherwise the item is queued once, going by Vector.contains, and the worker is started.
     */
    public static void requestImage(MediaItem item) {
        if (item == null || item.getIconUrl() == null) return;

        if (item.getIcon() == null) {
            // when image is in storage, set it now, don't store in temporary
            if (hasStoredImage(item.getTitle())) {
                deliverImage(item, loadStoredImage(item.getTitle()));
                return;
            } else if (!pendingImages.contains(item)) {
                pendingImages.addElement(item);
                startWorker();
            }
        }
    }

    /**
     * Looks for an exact "cimg_" plus title match among the names of all record stores. A null
     * list or any exception counts as not stored.
     */
    private static boolean hasStoredImage(String title) {
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores == null) return false;
            for (int i = 0; i < stores.length; i++) {
                String name = stores[i];
                if (name.equals("cimg_" + title)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when no store matches or reading fails.
     */
    private static Image loadStoredImage(String title) {
        RecordStore store = null;
        try {
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; i < stores.length; i++) {
                String name = stores[i];
                if (name.equals("cimg_" + title)) {
                    store = RecordStore.openRecordStore(name, false);
                    // Reads record 1, the only record storeImage writes, and decodes it as an
                    // image. The finally block still closes the store on this early return.
                    byte[] data = store.getRecord(1);
                    return Image.createImage(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void deliverImage(MediaItem item, Image img) {
        // set image now
        item.setIcon(img);
    }

    /**
     * Deletes the old store, then writes data as record 1 of a new one, which loadStoredImage
     * reads.
     */
    private static void storeImage(String title, byte[] data) {
        if (title == null || data == null) return;

        RecordStore store = null;
        try {
            String[] stores = RecordStore.listRecordStores();
            // delete old stored image, if any
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    String name = stores[i];
                    if (name.equals("cimg_" + title)) {
                        // A new store numbers its first record 1, so the old store is removed
                        // instead of being appended to.
                        RecordStore.deleteRecordStore(name);
                        break;
                    }
                }
            }
            store = RecordStore.openRecordStore("cimg_" + title, true);
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every store whose name starts with "cimg_" and leaves other stores, such as
     * "bkm_cache", alone. StreamCatalog.fetchPage calls this before each network fetch.
     */
    public static void clearStoredImages() {
        try {
            String[] stores = RecordStore.listRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    String name = stores[i];
                    if (name.startsWith("cimg_")) {
                        RecordStore.deleteRecordStore(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Accessors for the image fetcher
    static Vector getPendingImages() { return pendingImages; }
    /**
     * Returns the value it assigns, so a caller can set and test the flag in one expression.
     */
    static boolean setRunning(boolean b) { return running = b; }
    static void deliverImageTo(MediaItem item, Image img) { deliverImage(item, img); }
    static void storeImageFor(String name, byte[] data) { storeImage(name, data); }
}
