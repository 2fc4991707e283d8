/*
 * Drives the whole MIDlet through Phone as a user would, one job per test. Each test starts with
 * install, which wipes the record stores and resets the device properties. Screens are recognised
 * by class name and commands by label. Results are read from the server's log, the URLs handed to
 * the platform, or what the gallery paints into the recording Screen. openGallery is the shared
 * start for gallery tests: it agrees to the terms and waits until all four items have icons, so
 * later steps don't race the icon fetches.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * One test a job, each from the MIDlet's own start.
 */
public class JobsTest {
    /**
     * These keep the host written in the jad; install rewrites that host only in the jad's
     * attributes. The terms links are expected with this host unchanged.
     */
    private static final String TERMS_URL = "http://ics.svc.example/ics/app?page=disclaimer/disclaimer&service=page";
    private static final String PRIVACY_URL = "http://ics.svc.example/ics/app?page=disclaimer/privacypolicy&service=page";

    @Test
    public void startShowsTermsUntilAgreedWithThisImsi() throws Exception {
        install();
        waitForScreen("TermsForm");
        command("Agree");
        waitForScreen("GalleryCanvas");
        // Agreeing leads to exactly one page request.
        waitFor("the gallery to load", () -> pageRequests().size() == 1);

        // restart keeps the stored data, so with the same IMSI the terms are skipped and the
        // gallery loads again, making a second request.
        restart();
        waitForScreen("GalleryCanvas");
        waitFor("the gallery to load again", () -> pageRequests().size() == 2);

        // An IMSI different from the one stored at agreement brings the terms back.
        System.setProperty("com.nokia.mid.imsi", "310150123456789");
        restart();
        waitForScreen("TermsForm");

        // A device that does not tell its IMSI gets the terms at every start, a resume too.
        System.clearProperty("com.nokia.mid.imsi");
        command("Agree");
        waitForScreen("GalleryCanvas");
        pauseAndResume();
        waitForScreen("TermsForm");
        command("Agree");
        waitForScreen("GalleryCanvas");
    }

    @Test
    public void termsLinksGoToThePlatformAndDisagreeQuits() throws Exception {
        install();
        waitForScreen("TermsForm");
        // link matches the start of the item's text, so on the terms form the visible label is
        // enough.
        link("Terms of Service");
        waitForPlatformUrl(TERMS_URL);
        link("Privacy Policy");
        waitForPlatformUrl(PRIVACY_URL);

        command("Disagree");
        // running turns false once the current MIDlet is no longer the app's class.
        waitFor("quit", () -> !running());
    }

    @Test
    public void galleryLoadsChannelsWithIconsFromTheServer() throws Exception {
        openGallery();
        // The first page request must carry the values setDevice sets. cmcc 244 and cmnc 91 are
        // split from networkid "24491", the screen is 176x220, uuid is the IMEI, lang is "en" cut
        // from "en-GB", and browser is empty.
        assertTrue(pageRequests().toString(), pageRequests().get(0).contains(
                "&cmcc=244&cmnc=91&lac=56&cid=1234&width=176&height=220&bear=pd.EDGE&proid=1&browser=&uuid=350000000000001&lang=en"));
        waitFor("statistics hit", () -> server.getLog().contains("/ics/stats?page=livestream"));
        List<String> stores = Arrays.asList(RecordStore.listRecordStores());
        // Expects the page cache store plus one "cimg_" store for each of the four channel titles.
        assertTrue(stores.toString(), stores.containsAll(Arrays.asList("bkm_cache", "cimg_news", "cimg_sport", "cimg_music", "cimg_update-stream")));
        // The counter reads position/count and is one-based.
        assertTrue(paint().texts.contains("1/4"));
    }

    @Test
    public void arrowsScrollAndWrapAtBothEnds() throws Exception {
        openGallery();
        // The counter is one-based and the item index zero-based. LEFT on the first item wraps to
        // 4/4 (index 3), and RIGHT on the last wraps back to 1/4.
        scroll(Canvas.RIGHT, "2/4", 1);
        scroll(Canvas.LEFT, "1/4", 0);
        scroll(Canvas.LEFT, "4/4", 3);
        scroll(Canvas.RIGHT, "1/4", 0);
    }

    @Test
    public void openHandsTheLinkToThePlatformAndUpdateStreamReloads() throws Exception {
        openGallery();
        command("Open");
        // The link is expected as serverUrl plus the item's path, with lang=en added.
        waitForPlatformUrl(serverUrl() + "/ics/app?page=channel/news&service=page&lang=en");
        returnToGallery();
        // Returning after opening an ordinary channel must not reload, so half a second later
        // there is still one page request.
        Thread.sleep(500);
        assertEquals(1, pageRequests().size());

        // Opening the last item and coming back must bring a second page request.
        scroll(Canvas.LEFT, "4/4", 3);
        command("Open");
        returnToGallery();
        waitFor("reload", () -> pageRequests().size() == 2);
    }

    @Test
    public void refreshReloadsFromTheServer() throws Exception {
        openGallery();
        command("Refresh");
        waitFor("second page request", () -> pageRequests().size() == 2);
    }

    @Test
    public void loadFailureShowsAnAlertThatQuits() throws Exception {
        openGallery();
        // With the server down, Refresh fails. The finally block restarts the server on the same
        // port so later tests and the jad's URL still reach it.
        stopServer();
        try {
            command("Refresh");
            waitFor("alert", () -> current() instanceof Alert);
            assertEquals("Error", current().getTitle());
            command("OK");
            waitFor("quit", () -> !running());
        } finally {
            startServer();
        }
    }

    @Test
    public void aboutShowsTheSuiteVersion() throws Exception {
        openGallery();
        command("About");
        waitForScreen("AboutForm");
        assertEquals("Live channels, version 1.0.0", ((StringItem) ((Form) current()).get(0)).getText());
        command("Back");
        waitForScreen("GalleryCanvas");
    }

    @Test
    public void settingsLinksGoToThePlatform() throws Exception {
        openGallery();
        command("Settings");
        waitForScreen("DisclaimerForm");
        // On the settings form, the links are found by their URL text.
        link(TERMS_URL);
        waitForPlatformUrl(TERMS_URL);
        link(PRIVACY_URL);
        waitForPlatformUrl(PRIVACY_URL);
        command("Back");
        waitForScreen("GalleryCanvas");
    }

    @Test
    public void exitQuits() throws Exception {
        openGallery();
        command("Exit");
        waitFor("quit", () -> !running());
    }

    /** A first start, agreed to, with every channel's icon in. */
    private static void openGallery() throws Exception {
        install();
        waitForScreen("TermsForm");
        command("Agree");
        waitForScreen("GalleryCanvas");
        // Reads the canvas's private "items" array and each item's "icon" field by reflection, and
        // waits until there are exactly four items, each with an icon.
        waitFor("four channels with icons", () -> {
            Object[] items = (Object[]) field(current(), "items");
            if (items == null || items.length != 4) {
                return false;
            }
            for (Object item : items) {
                if (field(item, "icon") == null) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void returnToGallery() throws Exception {
        // Leaving the gallery for About and coming back by Back is how the tests make the gallery
        // show again.
        command("About");
        waitForScreen("AboutForm");
        command("Back");
        waitForScreen("GalleryCanvas");
    }

    /** Presses the key, then waits for the scrolling to end on the counter and the item's icon in the middle. */
    private static void scroll(int gameAction, String counter, int item) throws Exception {
        key(gameAction);
        waitFor("scrolling to " + counter, () -> {
            Screen screen = paint();
            // Done only when the animation flag is off, currentPos equals targetPos, the counter
            // was drawn, and that item's icon was drawn at the centre x.
            return !(Boolean) field(current(), "animating") && field(current(), "currentPos").equals(field(current(), "targetPos"))
                    && screen.texts.contains(counter) && screen.centred.contains(field(((Object[]) field(current(), "items"))[item], "icon"));
        });
    }

    /** What the gallery draws. */
    private static Screen paint() throws Exception {
        // Centre x is half the canvas width; the canvas's own paint draws into this recorder.
        Screen screen = new Screen(current().getWidth() / 2);
        // paint is protected on Canvas, so it is reached by reflection with setAccessible.
        Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(current(), screen);
        return screen;
    }

    /**
     * Records drawn strings and centred images; the other overrides do nothing, so painting runs
     * without a real surface. translate is ignored and getTranslateX gives 0, so drawImage sees
     * the x the canvas passes as it is.
     */
    private static class Screen extends Graphics {
        final List<String> texts = new ArrayList<String>();
        final List<Image> centred = new ArrayList<Image>();
        private final int centreX;

        Screen(int centreX) {
            this.centreX = centreX;
        }

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            // Exact equality: an icon one pixel off centre, as during scrolling, is not counted.
            if (x == centreX) {
                centred.add(image);
            }
        }

        public void fillRect(int x, int y, int width, int height) {
        }

        public void setColor(int rgb) {
        }

        public void setFont(Font font) {
        }

        public void translate(int x, int y) {
        }

        public int getTranslateX() {
            return 0;
        }
    }
}
