package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * An entry of the Options menu: choosing it fires its command through the
 * screen that owns the menu.
 */
public class CommandItem extends LabelItem {

    private Command command;
    private ItemContainer menu;

    public CommandItem(Command command, ItemContainer menu, AttributeSet style) {
        super(null, command.getLabel(), style);
        this.command = command;
        this.menu = menu;
        focusable = 1;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (gameAction != Canvas.FIRE) {
            return false;
        }
        menu.getViewport().fireCommand(command);
        return true;
    }

    public boolean handlePointerReleased(int x, int y) {
        menu.getViewport().fireCommand(command);
        return true;
    }
}
