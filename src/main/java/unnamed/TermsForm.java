/*
 * Shows the terms screen: a title, a localized sentence split around two hyperlink items, and
 * agree and disagree commands. The constructor formats a localized string with the two marker
 * keys. It puts the text before the first marker in bodyItem and the text between the markers in
 * betweenLinksItem, then appends the items in reading order. Agreeing shows the gallery, clears
 * the terms-due flag in SettingsStore and stores DeviceInfo.getImsi() there. Disagreeing quits.
 * The link items open their URLs through the midlet's platformRequest.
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

public class TermsForm extends Form implements CommandListener, ItemCommandListener {

    StringItem titleItem;
    StringItem disclaimerLinkItem;
    StringItem privacyLinkItem;
    StringItem bodyItem;
    StringItem betweenLinksItem;
    Font font;

    /**
     * Static, so all instances share them. commandAction compares against these fields to tell the
     * commands apart.
     */
    public static final Command agreeCommand = new Command(
            StringCache.getString(10),
            Command.OK, 0);
    public static final Command disagreeCommand = new Command(
            StringCache.getString(11),
            Command.CANCEL, 0);

    public static final Command linkCommand = new Command(
            StringCache.getString(5),
            Command.ITEM, 0);


    String disclaimerUrl = "http://ics.svc.example/ics/app?page=disclaimer/disclaimer&service=page";
    String privacyUrl = "http://ics.svc.example/ics/app?page=disclaimer/privacypolicy&service=page";

    /**
     * Markers passed into the formatted text so that it can be cut where the two links go.
     */
    String termsKey = "trmsfsrvc";
    String policyKey = "prvcplc";
	
    public TermsForm(String title) {
        super(title);
        this.titleItem = new StringItem(null, StringCache.getString(17),Item.PLAIN);
        this.bodyItem = new StringItem(null, "",Item.PLAIN);
        this.disclaimerLinkItem = new StringItem(null, StringCache.getString(15), Item.HYPERLINK);
        this.betweenLinksItem = new StringItem(null, "",Item.PLAIN);
        this.privacyLinkItem = new StringItem(null, StringCache.getString(14), Item.HYPERLINK);
        this.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.addCommand(agreeCommand);
        this.addCommand(disagreeCommand);

        //add command for both links
        this.disclaimerLinkItem.addCommand(linkCommand);
        this.privacyLinkItem.addCommand(linkCommand);

        //add itemlisteners
        this.disclaimerLinkItem.setItemCommandListener(this);
        this.privacyLinkItem.setItemCommandListener(this);

        //set font
        this.titleItem.setFont(this.font);
        this.bodyItem.setFont(this.font);
        this.disclaimerLinkItem.setFont(this.font);
        this.betweenLinksItem.setFont(this.font);
        this.privacyLinkItem.setFont(this.font);

        // For a formatted text such as "Accept trmsfsrvc and prvcplc now", bodyItem gets "Accept "
        // and betweenLinksItem gets " and ". The markers, and anything after "prvcplc" (here "
        // now"), are never shown.
        String input = StringCache.getFormattedString(18, new String[]{termsKey,policyKey});

        // bodyTxt[0] is null when termsKey is not in the text.
        String[] bodyTxt = StringUtil.splitAt(input, termsKey);
        String betweenLinksTxt = StringUtil.extractBetween(input, termsKey, policyKey);

        // extractBetween returns null when termsKey is absent, leaving the text between the links
        // empty.
        if(betweenLinksTxt != null) {
            this.betweenLinksItem.setText(betweenLinksTxt);
        }

        this.bodyItem.setText(bodyTxt[0]);

        // Body and links start new lines. betweenLinksItem does not, so it may follow the
        // disclaimer link on the same line.
        this.bodyItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        this.disclaimerLinkItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        this.privacyLinkItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);


        this.append(this.titleItem);
        this.append(this.bodyItem);
        this.append(this.disclaimerLinkItem);
        this.append(this.betweenLinksItem);
        this.append(this.privacyLinkItem);

        this.setCommandListener(this);

    }
	
    public void commandAction(Command c, Displayable s) {
        // A null command is ignored, and any command other than agree or disagree has no effect.
        if(c==null) return;
        if (c.equals(TermsForm.agreeCommand)) {
			AppNavigator.showGallery();
            // Settings change only on agree. Disagree quits without touching them.
            SettingsStore.getInstance().setTermsDue(false);
            SettingsStore.getInstance().setImsi(DeviceInfo.getImsi());
        } else if (c.equals(TermsForm.disagreeCommand)) {
			AppNavigator.quit();
        }
    }

    /**
     * Opens the URL for whichever link item fired, whatever the command. A
     * ConnectionNotFoundException is printed and nothing else happens.
     */
    public void commandAction(Command c, Item i) {

        if (i==null) {
            return;
        }

        //Check which item has fired an action
        if(i.equals(this.disclaimerLinkItem)) {

            try {
                AppNavigator.getMidlet().platformRequest(disclaimerUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (i.equals(this.privacyLinkItem)) {

            try {
                AppNavigator.getMidlet().platformRequest(privacyUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }
}
