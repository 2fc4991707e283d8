/*
 * Shows a form with a formatted text that includes the MIDlet-Version property; its single back
 * command returns to the gallery screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.nokia.mid.appl.hereandnow.AppNavigator;

public class AboutForm extends Form implements CommandListener {
    public static final Command backCommand = new Command(StringCache.getString(0), Command.BACK, 0);

    public AboutForm() {
        super(StringCache.getString(7));

        this.addCommand(backCommand);
        this.setCommandListener(this);

        // The MIDlet must already be set in the navigator, or getMidlet returns null and this line
        // fails.
        this.append(StringCache.getFormattedString(8, new String[]{AppNavigator.getMidlet().getAppProperty("MIDlet-Version")}));
    }

    public void commandAction(Command command, Displayable d) {
        if (command.equals(backCommand))
            AppNavigator.showGallery();
    }
}
