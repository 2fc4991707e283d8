/*
 * Holds one gallery entry: the link opened for it, a token read after opening, an icon image and
 * its URL, and text fields with a timestamp.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MediaItem {
    private String url;
    private String title;
    private String summary;
    private String subtitle;
    private long timestamp;
    private String token;
    private String iconUrl;
    private Image icon;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Image getIcon() {
        return this.icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Only the icon is drawn, centred on (x, y). With no icon nothing is drawn, and the text
     * fields take no part.
     */
    public void draw(Graphics g, int x, int y) {
        if (this.icon != null) {
            g.drawImage(this.icon, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * GalleryCanvas keeps this after opening the item and reloads when the value is
     * "update-stream".
     */
    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
