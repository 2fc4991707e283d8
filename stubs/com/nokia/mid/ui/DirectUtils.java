/*
 * Stand-in for the device's Nokia UI API, which a phone supplies; only what the app calls. It is
 * compiled with the app for the emulator and left out of the MIDlet jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /**
     * The colour is set on g; its alpha is dropped, as MIDP colours have none.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xFFFFFF);
            }
        };
    }
}
