/*
 * Full-screen gallery that shows one item icon at a time and slides sideways between items.
 * Positions are pixel offsets in which each item takes one screen width, so an index is pos /
 * width % items.length. Key presses move targetPos, and a ScrollThread moves currentPos toward it
 * through the static accessors at the end. startLoading sets the flags that paint reads to choose
 * between spinner, blank and items.
 */
package unnamed;

import com.nokia.mid.appl.hereandnow.AppNavigator;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GalleryCanvas extends Canvas implements CommandListener {
    public final static Font smallFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final static Command exitCommand = new Command(StringCache.getString(1), Command.EXIT, 0);
    public final static Command openCommand = new Command(StringCache.getString(3), Command.ITEM, 0);
    public final static Command refreshCommand = new Command(StringCache.getString(13), Command.HELP, 0);

    public final static Command settingsCommand = new Command(StringCache.getString(12), Command.HELP, 1);

    public final static Command aboutCommand = new Command(StringCache.getString(4), Command.HELP, 2);
    /**
     * Holds the ITEM slot while there are no items; setItems swaps it with openCommand.
     */
    private final static Command placeholderCommand = new Command((new String(new byte[]{(byte) 160})), Command.ITEM, 0);
    private int width;
    private int centerX;
    private MediaItem[] items;
    private int currentPos;
    private int targetPos;
    private int stepSize = 5;
    private int maxStep;
    private int labelWidth;
    private Image leftArrow;
    private Image rightArrow;
    boolean loading = false;
    boolean refreshing = false;
    RefreshThread refresher = null;
    CanvasRepaintThread repainter = null;
    boolean animating;
    private String pendingToken;

    public GalleryCanvas() {
        this.addCommand(placeholderCommand);
        this.addCommand(exitCommand);
        this.addCommand(refreshCommand);
        this.addCommand(aboutCommand);
        this.addCommand(settingsCommand);

        setCommandListener(this);

        // The width is read once here, so every later position uses the size the canvas had when
        // it was built.
        this.width = getWidth();
        this.centerX = (this.width / 2);
        // If an arrow image fails to load, that field stays null.
        try {
            this.leftArrow = Image.createImage(getClass().getResourceAsStream("/arrow_left.png"));
            this.rightArrow = Image.createImage(getClass().getResourceAsStream("/arrow_right.png"));
        } catch (Exception e) {
        }
    }

    public void commandAction(Command command, Displayable d) {
        if (command == null) {
            return;
        }
        if (command.equals(exitCommand)) {
            AppNavigator.quit();
        } else if ((command.equals(openCommand)) && (this.items.length > 0)) {
            // The item chosen is the one being scrolled to, not the one drawn. Example: width 240,
            // 3 items and targetPos 480 give 480 / 240 % 3 = 2, the third item.
            int pos = this.targetPos / this.width % this.items.length;
            try {
                AppNavigator.openUrl(this.items[pos].getUrl());
                // The token is kept only when openUrl returns without an exception, so showNotify
                // can act on it when the canvas comes back.
                this.pendingToken = this.items[pos].getToken();
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
                // A failed open is tried once more; a second failure is only printed.
                try {
                    AppNavigator.openUrl(this.items[pos].getUrl());
                    this.pendingToken = this.items[pos].getToken();
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (command.equals(refreshCommand)) {
            startLoading();
        } else if (command.equals(aboutCommand)) {
            AppNavigator.showAbout();
        } else if (command.equals(settingsCommand)) {
            AppNavigator.showSettings();
        }
    }

    public void setItems(MediaItem[] items) {
        if (items == null) {
            return;
        }
        if (items.length > 0) {
            addCommand(openCommand);
            removeCommand(placeholderCommand);
        } else {
            addCommand(placeholderCommand);
            removeCommand(openCommand);
        }
        this.items = items;

        this.currentPos = 0;
        this.targetPos = 0;

        // Room for the counter: two numbers as wide as the item count, a slash, and one square of
        // font height for each arrow. Example: 12 items give four digit widths plus the slash plus
        // two font heights.
        this.labelWidth = (smallFont.stringWidth("0") * Integer.toString(this.items.length).length() * 2 + smallFont.stringWidth("/") + 2 * smallFont.getHeight());

        repaint();
    }

    public void paint(Graphics g) {
        // With no items, or while refreshing, only the spinner (while loading) or a blank is
        // drawn.
        if ((this.items == null) || (this.items.length <= 0) || (this.refreshing)) {
            if (this.loading) {
                WaitSpinner.getInstance().draw(g, getWidth() / 2, getHeight() / 2);
            } else {
                g.drawString(" ", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
            }
            return;
        }

        int pos = this.currentPos / this.width % this.items.length;
        if ((this.loading) && (this.items[pos].getIcon() == null)) {
            WaitSpinner.getInstance().draw(g, getWidth() / 2, getHeight() / 2);
            return;
        }

        this.loading = false;

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // Java's remainder keeps the sign of the dividend, so a negative position would give a
        // negative index; adding the length brings it into range.
        if (pos < 0) pos += this.items.length;

        int nextPos = (pos + 1) % this.items.length;

        // The next item is placed one full width to the right of the centre.
        int offset = this.width + this.centerX;

        // Shifting left by the offset within the current slot slides both items together. Example:
        // width 240 and currentPos 300 draw index 1 at x 60 and index 2 at x 300.
        g.translate(-this.currentPos % this.width, 0);

        if (nextPos != -1) {
            this.items[nextPos].draw(g, offset, getHeight() / 2);
        }

        this.items[pos].draw(g, this.centerX, getHeight() / 2);

        // The counter shows the target, so it changes at the key press rather than at the end of
        // the slide.
        int stripePos = this.targetPos / this.width % this.items.length;

        if (stripePos < 0) stripePos += this.items.length;

        g.translate(-g.getTranslateX(), 0);

        // Page counter with arrows in the top right corner
        if ((this.items != null) && (this.items.length > 1)) {
            // A half-transparent black backing.
            dg.setARGBColor(0x80000000);
            g.fillRect(this.width - this.labelWidth, 0, this.labelWidth, smallFont.getHeight());
            g.drawImage(this.leftArrow, this.width - this.labelWidth + smallFont.getHeight() / 2, smallFont.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            // White text.
            g.setColor(0xFFFFFF);
            g.setFont(smallFont);
            g.drawString((stripePos + 1) + "/" + this.items.length, getWidth() - this.labelWidth / 2, -1, Graphics.TOP | Graphics.HCENTER);

            g.drawImage(this.rightArrow, this.width - smallFont.getHeight() / 2, smallFont.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        if ((this.items == null) || (this.items.length <= 1))
            return;
        int action = getGameAction(keyCode);

        handleKey(action);
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    private void handleKey(int action) {
        if ((action != RIGHT) && (action != LEFT)) {
            return;
        }
        switch (action) {
            case RIGHT:
                // RIGHT may push targetPos beyond one pass; ScrollThread reduces it modulo the
                // total width when the slide ends.
                this.targetPos += this.width;
                break;
            case LEFT:
                this.targetPos -= this.width;
                if (this.targetPos >= 0) break;
                // Going left from the first item moves both positions up by one full pass, so the
                // shown index stays the same and the slide runs downward to the last item.
                // Example: width 240 and 3 items turn 0 and 0 into 480 and 720.
                this.targetPos += this.width * this.items.length;
                this.currentPos += this.width * this.items.length;
                break;
        }

        // A running ScrollThread reads the target on every frame, so a further key press only
        // moves the target.
        if (!this.animating)
            new ScrollThread(this).start();
    }

    /**
     * The step grows by stepSize from 1 while the summed steps stay under the remaining distance,
     * and stops once it passes the previous step. The slide therefore speeds up by at most
     * stepSize per frame and slows near the end. Example: distance 240 and last step 6 give 11,
     * after trying 1 and 6. The clamp to the distance lets the position land exactly on the
     * target.
     */
    protected void updateStep() {
        int diff = Math.abs(this.targetPos - this.currentPos);
        int n = 1;
        for (int s = 0; s + n < diff; n += this.stepSize) {
            if (n > this.maxStep) {
                break;
            }
            s += n;
        }

        if (n > diff) {
            n = diff;
        }

        this.maxStep = n;
    }

    protected void showNotify() {
        super.showNotify();

        // An item opened with the token "update-stream" triggers a reload when this canvas is
        // shown again; any pending token is cleared either way.
        if ((this.pendingToken != null) && (this.pendingToken.equals("update-stream"))) {
            startLoading();
        }

        this.pendingToken = null;
    }

    public void startLoading() {
        // refreshing blocks a second start, so only one load-and-refresh pair of threads is
        // started.
        if (this.refreshing) {
            return;
        }
        this.refreshing = true;

        this.loading = true;
        this.repainter = new CanvasRepaintThread(this);
        this.repainter.start();

        this.refresher = new RefreshThread(this);
        this.refresher.start();
    }

    public void showError() {
        String prompt = StringCache.getString(27);
        String alertText = StringCache.getString(9);
        Alert alert = new Alert(prompt, alertText, null, AlertType.INFO);

        Command dismissCommand = new Command(StringCache.getFormattedString(2, null), Command.OK, 0);

        Displayable returnTo = AppNavigator.getDisplay().getCurrent();

        new AlertScreen(alert, dismissCommand, returnTo, 0).show();
    }

    /**
     * These static accessors give ScrollThread read and write access to the private scroll state.
     */
    static int getPos(GalleryCanvas canvas){
        return canvas.currentPos;
    }

    static int getTarget(GalleryCanvas canvas){
        return canvas.targetPos;
    }

    static int advancePos(GalleryCanvas canvas, int step) {
        return canvas.currentPos += step;
    }

    static int getStep(GalleryCanvas canvas) {
        return canvas.maxStep;
    }

    static int setPos(GalleryCanvas canvas, int pos) {
        canvas.currentPos = pos;
        return pos;
    }

    static int setTarget(GalleryCanvas canvas, int target) {
        canvas.targetPos = target;
        return target;
    }

    static int getItemWidth(GalleryCanvas canvas) {
        return canvas.width;
    }

    static MediaItem[] getItems(GalleryCanvas canvas) {
        return canvas.items;
    }
}
