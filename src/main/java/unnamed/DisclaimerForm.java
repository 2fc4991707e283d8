/*
 * Builds a read-only form of localized disclaimer and privacy text with two hyperlink items that
 * show and open their own URLs. The constructor creates nine string items in a small system font,
 * each set to end its line, and appends them with extra line-break strings between most of them.
 * The form listens to its back command and the two link items listen to a shared link command. The
 * screen-level handler returns to the gallery, and the item-level handler opens the URL belonging
 * to whichever item fired.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import com.nokia.mid.appl.hereandnow.AppNavigator;

public class DisclaimerForm extends Form implements CommandListener, ItemCommandListener {

    /**
     * Added to both link items. commandAction(Command, Item) ignores which command fired and
     * checks only the item.
     */
    Command linkCommand;

    Font font;	
	
    private String disclaimerUrl = "http://ics.svc.example/ics/app?page=disclaimer/disclaimer&service=page";
    private String privacyUrl = "http://ics.svc.example/ics/app?page=disclaimer/privacypolicy&service=page";

    StringItem headingItem;
    StringItem paragraphItem;
    StringItem noticeItem;
    StringItem subtitleItem;
    StringItem summaryItem;
    StringItem spacerItem;
    StringItem disclaimerLinkItem;
    StringItem policyTextItem;
    StringItem privacyLinkItem;
	
    /**
     * Static, so every instance shares it. commandAction compares against it to detect the back
     * action.
     */
    public static final Command backCommand = new Command(
		StringCache.getString(0),
		Command.BACK, 0);

    public DisclaimerForm() {
        super(StringCache.getString(19));
        this.linkCommand = new Command(StringCache.getString(5), Command.ITEM, 0);
		this.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
		
        this.headingItem = new StringItem(null, StringCache.getString(22), Item.PLAIN);
        this.paragraphItem = new StringItem(null, StringCache.getString(26), Item.PLAIN);
        this.noticeItem = new StringItem(null, StringCache.getString(21), Item.PLAIN);
        this.subtitleItem = new StringItem(null, StringCache.getString(23), Item.PLAIN);
        this.summaryItem = new StringItem(null, StringCache.getString(20), Item.PLAIN);
        // Strings 25 and 24 are formatted with a single space argument rather than read plainly.
        this.spacerItem = new StringItem(null, StringCache.getFormattedString(25, new String[]{" "}), Item.PLAIN);
        // The hyperlink text is the URL itself, so the user sees the same address that
        // commandAction later opens.
        this.disclaimerLinkItem = new StringItem(null, this.disclaimerUrl, Item.HYPERLINK);
        this.policyTextItem = new StringItem(null, StringCache.getFormattedString(24, new String[]{" "}), Item.PLAIN);
        this.privacyLinkItem = new StringItem(null, this.privacyUrl, Item.HYPERLINK);
		
		this.addCommand(this.backCommand);
		this.disclaimerLinkItem.addCommand(this.linkCommand);
		this.privacyLinkItem.addCommand(this.linkCommand);
        this.privacyLinkItem.setItemCommandListener(this);
		this.disclaimerLinkItem.setItemCommandListener(this);
		this.headingItem.setFont(this.font);
        headingItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        paragraphItem.setFont(this.font);
        paragraphItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        noticeItem.setFont(this.font);
        noticeItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        subtitleItem.setFont(this.font);
        subtitleItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        summaryItem.setFont(this.font);
        summaryItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        spacerItem.setFont(this.font);
        spacerItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        disclaimerLinkItem.setFont(this.font);
        disclaimerLinkItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        policyTextItem.setFont(this.font);
        policyTextItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        privacyLinkItem.setFont(this.font);
        privacyLinkItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        // Each appended "\n" becomes a separate text item holding a line break. The two links need
        // none before them, because the item ahead of each already has LAYOUT_NEWLINE_AFTER.
        this.append(this.headingItem);
		this.append("\n");
        this.append(this.paragraphItem);
		this.append("\n");
        this.append(this.noticeItem);
		this.append("\n");
        this.append(this.subtitleItem);
		this.append("\n");
        this.append(this.summaryItem);
		this.append("\n");
        this.append(this.spacerItem);
        this.append(this.disclaimerLinkItem);
		this.append("\n");
        this.append(this.policyTextItem);
        this.append(this.privacyLinkItem);
        this.setCommandListener(this);
    }
	
    public void commandAction(Command c, Displayable s) {
        // Only the back command is handled. Any other screen command is ignored.
        if (c.equals(DisclaimerForm.backCommand)) {
			AppNavigator.showGallery();
            return;
        }
    }

    /**
     * Compares the firing item with the two link fields and opens the matching URL through
     * AppNavigator.openUrl. A ConnectionNotFoundException is printed and the form stays as it is.
     */
    public void commandAction(Command c, Item i) {
        if(i.equals(this.disclaimerLinkItem)) {
            try {
                
                AppNavigator.openUrl(disclaimerUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if(i.equals(this.privacyLinkItem)) {
            try {
                AppNavigator.openUrl(privacyUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
