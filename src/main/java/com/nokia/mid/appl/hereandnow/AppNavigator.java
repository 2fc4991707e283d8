/*
 * Static navigation hub for the MIDlet. It keeps the MIDlet reference that the other methods need,
 * switches the Display between screens, opens links through the platform and exits the
 * application. setMidlet must run first, because show, openUrl and quit do nothing while the
 * reference is null. The gallery and terms screens are built once and cached in static fields,
 * while the about and settings forms are made anew on each call.
 */
package com.nokia.mid.appl.hereandnow;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutForm;
import unnamed.DisclaimerForm;
import unnamed.GalleryCanvas;
import unnamed.StreamCatalog;
import unnamed.StringCache;
import unnamed.TermsForm;
import unnamed.SettingsStore;

public class AppNavigator {
    private static MIDlet midlet;
    
    private static GalleryCanvas galleryScreen;
    private static TermsForm termsScreen;

    public static Display getDisplay() {
        return (midlet == null) ? null : Display.getDisplay(midlet);
    }
    
    public static void setMidlet(MIDlet midlet) {
        AppNavigator.midlet = midlet;
    }
    
    public static MIDlet getMidlet() {
        return AppNavigator.midlet;
    }

    /**
     * Hands the link to the platform. A true result from platformRequest means the MIDlet must
     * exit before the request can be served, so it ends itself.
     */
    public static void openUrl(String url) throws ConnectionNotFoundException {
        if ((midlet != null) && (url != null) && (url.length() > 0)) {
            String buf = StreamCatalog.buildUrl(url);

            // Relative service paths are resolved against the configured server
            if (buf.startsWith("/ics")) {
                buf = new StringBuffer().append(SettingsStore.getServerUrl()).append(buf).toString();
            }
            
            if (midlet.platformRequest(buf)) {
                midlet.notifyDestroyed();
            }
        }
    }

    public static void runStartup() {
        new StartupThread().start();
    }

    public static void quit() {
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    /**
     * Loading starts only when the gallery is first built; later calls bring the same canvas back
     * without reloading.
     */
    public static void showGallery() {
        if (galleryScreen == null) {
            galleryScreen = new GalleryCanvas();
            
            show(galleryScreen);
            
            galleryScreen.startLoading();
        } else
            show(galleryScreen);
    }

    public static void showTerms() {
        if (termsScreen == null) {
            termsScreen = new TermsForm(StringCache.getString(16));
        }
        show(termsScreen);
    }

    public static void showAbout() {
        show(new AboutForm());
    }

    public static void showSettings() {
        show(new DisclaimerForm());
    }

    private static void show(Displayable displayable) {
        if ((midlet != null) && (displayable != null))
            getDisplay().setCurrent(displayable);
    }
}
