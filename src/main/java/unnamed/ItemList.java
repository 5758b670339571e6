package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A list of entries, each an icon with a text; choosing an entry fires
 * <code>selectItemCommand</code>.
 */
public class ItemList extends ScreenCanvas {

    /**
     * One static instance, so every list fires the same command.
     */
    public static Command selectItemCommand = new Command("Select", Command.ITEM, 1);

    /** Only implicit lists are made: the list type is not kept. */
    public ItemList(String title, int listType, AttributeSet style) {
        super(title, style, true);
    }

    /** The entry's layout is the layout of its style. */
    public void addItem(int index, String text, Image icon, AttributeSet itemStyle) {
        // itemStyle must not be null: its layoutFlags are read.
        PhotoItem item = new PhotoItem(text, icon, itemStyle.layoutFlags, null);
        item.applyStyle(itemStyle);
        // Marks the entry focusable so that showing the list and taps can focus it.
        item.focusable = 1;
        content.insert(index, item);
    }

    public int getSelectedIndex() {
        return content.getFocusIndex();
    }

    protected String getScreenId() {
        return "list";
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        // With no focused entry, FIRE goes on to the base handling.
        if (gameAction == Canvas.FIRE && content.focusedItem != null) {
            fireCommand(selectItemCommand);
            return true;
        }
        return super.handleKey(keyCode, gameAction);
    }

    protected boolean pointerOnContentReleased(int x, int y) {
        // Fires only when the base handling accepted the tap on an item.
        if (!super.pointerOnContentReleased(x, y)) {
            return false;
        }
        fireCommand(selectItemCommand);
        return true;
    }
}
