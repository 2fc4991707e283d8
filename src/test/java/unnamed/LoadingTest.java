/*
 * Exercises StreamCatalog, HttpFetcher and ImageCache directly against the local content server,
 * with the emulated phone installed once for the class. After each test, setDevice puts back any
 * device property a test changed or cleared. The tests cover URL placeholders, when the cached
 * page is reused, HTTP status and redirects, and stored icons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.pageRequests;
import static unnamed.Phone.server;
import static unnamed.Phone.serverUrl;

import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The page, its cache and the icons, as the gallery loads them.
 */
public class LoadingTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.install();
        ImageCache.init();
    }

    @After
    public void resetDevice() {
        Phone.setDevice();
    }

    @Test
    public void buildUrlFillsEachPlaceholderItKnows() {
        // With the cell id cleared, "*cid*" is expected to stay in the URL as written.
        System.clearProperty("com.nokia.mid.cellid");
        String url = StreamCatalog.buildUrl("u=*uuid*&b=*bear*&h=*hmcc**hmnc*&c=*cmcc**cmnc*&cid=*cid*&lac=*lac*&l=*lang*&s=*width*x*height*&w=*windw*x*windh*");
        // hmcc/hmnc come from the IMSI "244051234567890" as 244 and 05, and cmcc/cmnc from
        // networkid "24491" as 244 and 91. The windowed height is only checked to be below 220,
        // since the window leaves room for the title and soft keys.
        String screen = "u=350000000000001&b=pd.EDGE&h=24405&c=24491&cid=*cid*&lac=56&l=en&s=176x220&w=176x";
        assertTrue(url, url.startsWith(screen));
        assertTrue(url, Integer.parseInt(url.substring(screen.length())) < 220);
    }

    @Test
    public void lacIsLeftOutOnHighSpeedBearersAndWhenUnknown() {
        // On an HSDPA bearer the LAC is left empty, and so is an unknown LAC.
        System.setProperty("com.nokia.network.access", "pd.HSDPA");
        assertEquals("lac=", StreamCatalog.buildUrl("lac=*lac*"));
        Phone.setDevice();
        System.clearProperty("com.nokia.mid.lac");
        assertEquals("lac=", StreamCatalog.buildUrl("lac=*lac*"));
    }

    @Test
    public void cachedPageServesUntilItExpiresOrTheLocaleChanges() throws Exception {
        // The log is cleared so pageRequests counts only this test's requests. Passing true forces
        // a fetch, and false then serves the cached page, so there is still one request.
        server.getLog().clear();
        StreamCatalog.loadChannels(true);
        assertEquals(4, StreamCatalog.loadChannels(false).length);
        assertEquals(1, pageRequests().size());

        // A different locale from the cached one makes a second request.
        System.setProperty("microedition.locale", "fi-FI");
        StreamCatalog.loadChannels(false);
        assertEquals(2, pageRequests().size());

        // Builds the cache by hand: the locale as the first record and the page as the second. The
        // locale matches, but the page's expires meta still makes loadChannels fetch, giving a
        // third request.
        RecordStore.deleteRecordStore("bkm_cache");
        RecordStore cache = RecordStore.openRecordStore("bkm_cache", true);
        byte[] locale = "fi-FI".getBytes();
        byte[] page = "<meta http-equiv=\"expires\" content=\"Thu, 01 Jan 2026 00:00:00 GMT\"></meta>".getBytes();
        cache.addRecord(locale, 0, locale.length);
        cache.addRecord(page, 0, page.length);
        cache.closeRecordStore();
        assertEquals(4, StreamCatalog.loadChannels(false).length);
        assertEquals(3, pageRequests().size());
    }

    @Test
    public void fetchGivesTheBodyOnlyFor200AndFollowsRedirects() throws Exception {
        // A second server on a free port, where /moved answers 302 to the real page and /loop
        // answers 302 to itself.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String movedUrl = "http://127.0.0.1:" + moved.getAddress().getPort();
        moved.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", serverUrl() + "/ics/app?page=livestream/livestream");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        moved.createContext("/loop", exchange -> {
            exchange.getResponseHeaders().set("Location", movedUrl + "/loop");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        moved.start();
        try {
            // A bare path is fetched from the server URL, and a redirect is followed to the page.
            // A non-200 answer gives null, and so does a redirect loop, instead of hanging.
            assertTrue(new String(HttpFetcher.fetch("/ics/app?page=livestream/livestream")).contains("<li>"));
            assertTrue(new String(HttpFetcher.fetch(movedUrl + "/moved")).contains("<li>"));
            assertNull(HttpFetcher.fetch(serverUrl() + "/ics/unknown"));
            assertNull(HttpFetcher.fetch(movedUrl + "/loop"));
        } finally {
            // stop(0) frees the port at once, even when an assertion failed.
            moved.stop(0);
        }
    }

    @Test
    public void storedIconIsReusedAndFetchedAgainOnceCleared() throws Exception {
        String request = "/ics/icon?id=news&width=40&height=40";
        String icon = serverUrl() + request;
        // The icon's bytes are stored under "news" before the log is cleared. requestImage then
        // sets the icon at once, with no request reaching the server.
        ImageCache.storeImageFor("news", HttpFetcher.fetch(icon));
        server.getLog().clear();
        MediaItem stored = item("news", icon);
        ImageCache.requestImage(stored);
        assertNotNull(stored.getIcon());
        assertFalse(server.getLog().contains(request));

        // With the stored icons cleared, "gone" is queued first and its fetch fails, leaving no
        // icon. "news" behind it is still fetched and stored again as "cimg_news", so a failed
        // item does not stop the worker.
        ImageCache.clearStoredImages();
        MediaItem missing = item("gone", serverUrl() + "/ics/icon?id=gone");
        MediaItem fetched = item("news", icon);
        ImageCache.requestImage(missing);
        ImageCache.requestImage(fetched);
        Phone.waitFor("the icon", () -> fetched.getIcon() != null);
        assertNull(missing.getIcon());
        assertTrue(server.getLog().contains(request));
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("cimg_news"));
    }

    /**
     * A bare item with only the title, which names its stored icon, and the icon URL set.
     */
    private static MediaItem item(String title, String icon) {
        MediaItem item = new MediaItem();
        item.setTitle(title);
        item.setIconUrl(icon);
        return item;
    }
}
