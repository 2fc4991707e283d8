/*
 * Stand-in for the device's Nokia UI API, which a phone supplies; only what the app calls. It is
 * compiled with the app for the emulator and left out of the MIDlet jar.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {

    void setARGBColor(int argb);
}
