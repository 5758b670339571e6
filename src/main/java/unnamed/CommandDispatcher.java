package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Hands the commands fired on a screen to the screen itself.
 */
public class CommandDispatcher implements CommandListener {

    private ScreenCanvas screen;

    public CommandDispatcher(ScreenCanvas screen) {
        this.screen = screen;
    }

    public void commandAction(Command c, Displayable d) {
        screen.dispatchCommand(c);
    }
}
