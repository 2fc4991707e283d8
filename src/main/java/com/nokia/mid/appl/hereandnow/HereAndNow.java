/*
 * MIDlet entry point: each startApp registers this instance with the navigator and starts the
 * startup thread.
 */
package com.nokia.mid.appl.hereandnow;

import javax.microedition.midlet.MIDlet;

public class HereAndNow extends MIDlet {
    protected void pauseApp() {
    }
    
    protected void destroyApp(boolean unconditional) {
    }

    protected void startApp() {
        AppNavigator.setMidlet(this);
        AppNavigator.runStartup();
    }    
}
