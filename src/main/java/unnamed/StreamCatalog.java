/*
 * Produces the list of media items by parsing a channel page that is either cached in the
 * "bkm_cache" record store or fetched over HTTP. loadChannels chooses between them using the
 * page's expires meta tag and the locale stored beside it. fetchPage clears stored icons and
 * fetches from a URL whose placeholders buildUrl fills with device and network values, and
 * writeCache then persists the new page. The location area code goes into that URL only when the
 * bearer name contains none of the high-speed entries.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import com.nokia.mid.appl.hereandnow.AppNavigator;

public class StreamCatalog {

    // bearers on which the location area code is not sent
    private static String[] highSpeedBearers = {"umts", "UMTS", "HSDPA", "hsdpa", "FOMA", "foma", "HSUPA", "hsupa"};

    public static MediaItem[] loadChannels(boolean forceRefresh) {
        String page = "";
        String cachedLang = "";
        // With forceRefresh, the empty page alone forces the fetch below, so these initial values
        // are never tested.
        long expireMs = -1L;

        if (!forceRefresh) {
            // read from cache first
            page = readCacheRecord(2);
            // When record 2 is read, record 1 exists too, so cachedLang is non-null whenever the
            // checks below reach the equals call. The page null and empty tests must stay
            // ahead of it.
            cachedLang = readCacheRecord(1);
            expireMs = parseExpiry(page);
        }

        // fetch again if the cache is missing, expired or for another language
        if (page == null || page.length() == 0
                || expireMs < System.currentTimeMillis()
                || !cachedLang.equals(DeviceInfo.getLocale())) {
            // If the fetch fails, page becomes null and an empty array is returned, even when an
            // expired page was read from the cache.
            page = fetchPage();
            if (page != null) {
                writeCache(page);
            }
        }

        if (page != null) {
            return AdParser.parseAds(page);
        }
        return new MediaItem[0];
    }

    /**
     * Walks each "<meta " to "</meta>" span in order and returns the parsed time of the first span
     * that has http-equiv="expires" and a non-empty content attribute. A meta tag with no closing
     * "</meta>" ends the scan.
     */
    private static long parseExpiry(String pageData) {
        if (pageData == null || pageData.length() == 0) return 0L;

        // get meta header and obtain expire time
        int idx = pageData.indexOf("<meta ");
        while (idx >= 0) {
            int endIdx = pageData.indexOf("</meta>", idx);
            if (endIdx == -1) {
                // meta tag not closed, do not parse
                break;
            }
            String metaTag = pageData.substring(idx, endIdx);
            if (metaTag.indexOf("http-equiv=\"expires\"") != -1) {
                String timestamp = AdParser.extractAttribute(metaTag, "content");
                if (timestamp != null && timestamp.length() > 0) {
                    return AdParser.parseHttpDate(timestamp);
                }
            }
            idx = pageData.indexOf("<meta ", endIdx);
        }
        return 0L;
    }

    /**
     * writeCache puts the locale in record 1 and the page in record 2. Opening with create set to
     * false throws when the store is absent, and the silent catch turns that into null.
     */
    private static String readCacheRecord(int recordId) {
        RecordStore cacheStore = null;
        try {
            cacheStore = RecordStore.openRecordStore("bkm_cache", false);
            if (cacheStore != null && cacheStore.getNumRecords()
                    >= recordId) {

                return new String(cacheStore.getRecord(recordId));
            }
        } catch (Exception e) {
            //No previous cache
        } finally {
            try {
                if (cacheStore != null)
                    cacheStore.closeRecordStore();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
        }
        return null;
    }

    private static void writeCache(String contents) {
        RecordStore cacheStore = null;
        try {
            // drop the old cache, if any
            RecordStore.deleteRecordStore("bkm_cache");
        } catch (Exception e) {
        }
        try {
            cacheStore = RecordStore.openRecordStore("bkm_cache", true);
            if (cacheStore != null) {
                byte[] currentLang = DeviceInfo.getLocale().getBytes();
                cacheStore.addRecord(currentLang, 0, currentLang.length);
                byte[] contentBytes = contents.getBytes();
                cacheStore.addRecord(contentBytes, 0, contentBytes.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cacheStore != null) cacheStore.closeRecordStore();
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }

        }
    }

    /**
     * Stored icons are cleared even if the fetch then fails. On a null response, this shows an
     * alert over the current screen and returns null.
     */
    private static String fetchPage() {
        ImageCache.clearStoredImages();

        byte[] response = HttpFetcher.fetch(
                buildUrl("/ics/app?page=livestream/livestream&service=page&cmcc=*cmcc*&cmnc=*cmnc*&lac=*lac*&cid=*cid*&width=*width*&height=*height*&bear=*bear*&proid=1&browser=&uuid=*uuid*&lang=*lang*")
        );
        if (response == null) {
            Alert alert = new Alert(
                    StringCache.getString(27),
                    StringCache.getString(9),
                    null, AlertType.INFO
            );
            Command dismissCommand = new Command(
                    StringCache.getFormattedString(2, null),
                    Command.OK, 0
            );
            AlertScreen msgScr = new AlertScreen(alert, dismissCommand, AppNavigator.getDisplay().getCurrent(), 0);
            msgScr.show();

        } else {
            return new String(response);
        }
        return null;
    }

    /**
     * Replaces every occurrence of each placeholder in turn, matching case. StringUtil.replaceAll
     * leaves the text unchanged when the value is null or the placeholder is absent, so a null
     * device value keeps its placeholder in the URL.
     */
    public static String buildUrl(String pageTemplate) {
        String pageUrl = pageTemplate;

        pageUrl = StringUtil.replaceAll(pageUrl,
                "*uuid*", DeviceInfo.getUuid(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*bear*", DeviceInfo.getNetworkAccess(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*hmcc*", DeviceInfo.getSimMcc(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*hmnc*", DeviceInfo.getSimMnc(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*cmcc*", DeviceInfo.getNetworkMcc(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*cmnc*", DeviceInfo.getNetworkMnc(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*cid*", DeviceInfo.getCellId(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*lac*", getLac(), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*lang*", DeviceInfo.getLocaleId(), true, false);
        // Index 0 fills the width and index 1 the height. The second call, with true, fills the
        // *windw* and *windh* pair.
        int[] wh = DeviceInfo.getScreenSize(false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*width*", Integer.toString(wh[0]), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*height*", Integer.toString(wh[1]), true, false);

        wh = DeviceInfo.getScreenSize(true);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*windw*", Integer.toString(wh[0]), true, false);
        pageUrl = StringUtil.replaceAll(pageUrl,
                "*windh*", Integer.toString(wh[1]), true, false);

        return pageUrl;
    }


    /**
     * Returns "" when no code is available or the bearer is high speed, so "*lac*" is still
     * removed from the URL rather than left in place.
     */
    private static String getLac() {
        String lac = DeviceInfo.getLac();
        if (lac == null) {
            return "";
        }
        if (!isLacAllowed()) {
            return "";
        }
        return lac;
    }

    // the location area code is only sent when not on a high speed bearer
    private static boolean isLacAllowed() {
        // Matching is by substring and is case-sensitive, hence both cases in the list. "HSDPA" or
        // "umts" blocks the code, "Hsdpa" would not, and a null bearer allows it.
        String bearer = DeviceInfo.getBearerType();
        if (bearer != null) {
            for (int j = 0; j < highSpeedBearers.length; j++) {
                if (bearer.indexOf(highSpeedBearers[j]) != -1) {
                    return false;
                }
            }
        }
        return true;
    }
}
