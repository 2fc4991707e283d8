/*
 * Checks AdParser's static helpers against literal HTML and date strings. Setup installs the
 * emulated phone and initialises ImageCache once for the class, because parsed items get icon URLs
 * built on the server URL and a statistics link is requested from the server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdParserTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.install();
        ImageCache.init();
    }

    @Test
    public void parseAdsReadsEachEntryOutsideComments() throws Exception {
        // Two items are expected, because the entry inside the HTML comment is skipped. "&amp;" in
        // an href and in link text comes back as "&". A relative src like "img/n.png" ends up
        // under serverUrl + "/ics/", while "/ics/icon?id=sport" is appended straight to serverUrl.
        MediaItem[] items = AdParser.parseAds("<html><!-- <li><a href=\"x\" id=\"hidden\">Hidden</a></li> -->\n"
                + "<li><a ad_href=\"http://ad\" href=\"/ics/a?x=1&amp;y=2\" id=\"news\"><img src=\"img/n.png\">News &amp; more</a></li>\n"
                + "<li><a href=\"http://b\" id=\"update-stream\"><img src=\"/ics/icon?id=sport\">Sport</a></li></html>");
        assertEquals(2, items.length);
        assertEquals("news", items[0].getTitle());
        assertEquals("/ics/a?x=1&y=2", items[0].getUrl());
        assertEquals(Phone.serverUrl() + "/ics/img/n.png", items[0].getIconUrl());
        assertEquals("update-stream", items[1].getToken());
        assertEquals(Phone.serverUrl() + "/ics/icon?id=sport", items[1].getIconUrl());
        assertEquals(0, AdParser.parseAds("").length);

        // An li never closed still yields an item. The content of the "statistics" meta is
        // requested from the server, which is seen by polling its log.
        MediaItem[] unclosed = AdParser.parseAds("<html><meta name=\"statistics\" content=\"/ics/stats?page=ads\"/>"
                + "<li><a href=\"u\" id=\"solo\"><img src=\"/ics/icon?id=solo\"/></a></html>");
        assertEquals("solo", unclosed[0].getTitle());
        Phone.waitFor("statistics hit", () -> Phone.server.getLog().contains("/ics/stats?page=ads"));
    }

    @Test
    public void parseHttpDateReadsOnlyTheHttpForm() {
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        expected.clear();
        expected.set(2026, Calendar.DECEMBER, 7, 23, 5, 9);
        // Compared in whole seconds. The later cases expect -1 for a full month name, for minutes
        // that are not digits, and for null.
        assertEquals(expected.getTimeInMillis() / 1000, AdParser.parseHttpDate("Mon, 7 Dec 2026 23:05:09 GMT") / 1000);
        assertEquals(-1, AdParser.parseHttpDate("Mon, 7 December 2026 23:05:09 GMT"));
        assertEquals(-1, AdParser.parseHttpDate("Mon, 7 Dec 2026 23:xx:09 GMT"));
        assertEquals(-1, AdParser.parseHttpDate(null));
    }

    @Test
    public void extractAttributeNeedsAClosedDoubleQuotedValue() {
        // Only a double-quoted value with its closing quote is returned; otherwise null.
        assertEquals("x", AdParser.extractAttribute("<a id=\"x\">", "id"));
        assertNull(AdParser.extractAttribute("<a id=\"x>", "id"));
        assertNull(AdParser.extractAttribute("<a id='x'>", "id"));
    }
}
