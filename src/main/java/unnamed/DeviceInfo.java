package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Device and network data, read from the platform's system properties. A value the device does
 * not tell is null.
 */
public class DeviceInfo {

    public static String getImsi() {
        return System.getProperty("com.nokia.mid.imsi");
    }

    /**
     * The full locale, such as "en-GB".
     */
    public static String getLocale() {
        return System.getProperty("microedition.locale");
    }

    /**
     * The locale's language part: "en" for "en-GB".
     */
    public static String getLocaleId() {
        String locale = getLocale();
        if (locale == null || locale.indexOf('-') == -1) {
            return locale;
        }
        return locale.substring(0, locale.indexOf('-'));
    }

    public static String getUuid() {
        return System.getProperty("com.nokia.mid.imei");
    }

    public static String getNetworkAccess() {
        return System.getProperty("com.nokia.network.access");
    }

    public static String getBearerType() {
        return getNetworkAccess();
    }

    /**
     * The MCC is the IMSI's first three digits and the MNC the two after them.
     */
    public static String getSimMcc() {
        return digits(getImsi(), 0, 3);
    }

    public static String getSimMnc() {
        return digits(getImsi(), 3, 5);
    }

    /**
     * The network id starts with the network's MCC and MNC, as an IMSI does.
     */
    public static String getNetworkMcc() {
        return digits(System.getProperty("com.nokia.mid.networkid"), 0, 3);
    }

    public static String getNetworkMnc() {
        return digits(System.getProperty("com.nokia.mid.networkid"), 3, 5);
    }

    public static String getCellId() {
        return System.getProperty("com.nokia.mid.cellid");
    }

    public static String getLac() {
        return System.getProperty("com.nokia.mid.lac");
    }

    /**
     * Returns {width, height}: the full screen, or with window the normal window that leaves room
     * for the title and soft keys.
     */
    public static int[] getScreenSize(boolean window) {
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        canvas.setFullScreenMode(!window);
        return new int[]{canvas.getWidth(), canvas.getHeight()};
    }

    private static String digits(String value, int start, int end) {
        if (value == null || value.length() < end) {
            return null;
        }
        return value.substring(start, end);
    }
}
