package com.nokia.mid.appl.hereandnow;

import unnamed.DeviceInfo;
import unnamed.ImageCache;
import unnamed.SettingsStore;

class StartupThread extends Thread {
    public void run() {
        ImageCache.init();

        // The terms screen comes first while it is still due or the stored IMSI differs from
        // the device's.
        if (SettingsStore.getInstance().getTermsDue() || !SettingsStore.getInstance().getImsi().equals(DeviceInfo.getImsi())) {
            AppNavigator.showTerms();
        } else {
            AppNavigator.showGallery();
        }
    }
}
