package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * A style: how a screen or an item looks and is laid out.
 */
public class AttributeSet {

    public String id;
    public Drawable background;
    public ScrollableItem border;
    public int topPadding, bottomPadding, sidePadding;
    /** Layout bits as in <code>Item</code>: 0x3 centre, 0x30 vertical centre. */
    public int layoutFlags;
    public Font font;
    /** The style an item takes while it has the focus. */
    public AttributeSet focused;

    private int textColor;
    private Hashtable values = new Hashtable();

    public AttributeSet(String id, Font font, int textColor) {
        this.id = id;
        this.font = font;
        this.textColor = textColor;
    }

    /** Keys: 4 column count, 5 column widths, 16 colour of the soft-key bar. */
    public void put(int key, Object value) {
        values.put(new Integer(key), value);
    }

    public Integer getInteger(int key) {
        return (Integer) values.get(new Integer(key));
    }

    public String getString(int key) {
        return (String) values.get(new Integer(key));
    }

    public int getTextColor() {
        return textColor;
    }

    /** Called when a screen gives up this style. */
    public void release() {
        if (background != null) {
            background.onDestroy();
        }
    }
}
