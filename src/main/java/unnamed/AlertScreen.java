/*
 * Shows an Alert that leads back to a given screen. When a dismiss command is given, the alert
 * waits for it and runs the action chosen by actionType.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.nokia.mid.appl.hereandnow.AppNavigator;

public class AlertScreen implements CommandListener {
    private Command dismissCommand = null;
    private Displayable returnTo = null;
    private int actionType = -1;
    private Alert alert = null;

    public AlertScreen(Alert alert, Command dismissCommand, Displayable returnTo, int actionType) {
        // A null alert or return screen leaves every field unset, so show later does nothing.
        if ((alert == null) || (returnTo == null)) {
            return;
        }
        this.alert = alert;
        this.dismissCommand = dismissCommand;

        if (this.dismissCommand != null) {
            // The alert stays up until the dismiss command is chosen.
            alert.setTimeout(Alert.FOREVER);
            alert.addCommand(this.dismissCommand);
            alert.setCommandListener(this);
        }
        this.returnTo = returnTo;
        this.actionType = actionType;
    }

    public void show() {
        if ((this.alert == null) || (this.returnTo == null)) {
            return;
        }
        // Without a dismiss command the alert keeps its own timeout, and the display then moves to
        // returnTo.
        AppNavigator.getDisplay().setCurrent(this.alert, this.returnTo);
    }

    public void commandAction(Command command, Displayable d) {
        if (command.equals(this.dismissCommand))
            switch (this.actionType) {
                // Action 0 exits the application; any other value does nothing here.
                case 0:
                    AppNavigator.quit();
                    break;
                default:
            }
    }
}
