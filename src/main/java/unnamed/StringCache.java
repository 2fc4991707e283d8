package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The app's texts, read once from /strings.txt: one entry a line, entry i on line i + 1.
 */
public class StringCache {
    private static String[] strings = null;

    public static String getString(int index) {
        return getStrings()[index];
    }

    /**
     * Puts args[k] in place of each "{k}" of entry index. A null args gives the entry as it is.
     */
    public static String getFormattedString(int index, String[] args) {
        String text = getString(index);
        if (args != null) {
            for (int k = 0; k < args.length; k++) {
                text = StringUtil.replaceAll(text, "{" + k + "}", args[k], true, false);
            }
        }
        return text;
    }

    private static synchronized String[] getStrings() {
        if (strings == null) {
            Vector lines = new Vector();
            try {
                InputStream in = StringCache.class.getResourceAsStream("/strings.txt");
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                while ((c = reader.read()) != -1) {
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            strings = new String[lines.size()];
            lines.copyInto(strings);
        }
        return strings;
    }
}
