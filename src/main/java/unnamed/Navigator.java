/*
 * Builds, in a static initialiser, the fixed set of styles that screens and items are drawn with,
 * and keeps the shared display, MIDlet, animator and current screen in static fields. show hands a
 * screen to the display, and styleFor picks the alert style or the default style for a screen made
 * without its own.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the screens, and holds the styles they are drawn with.
 */
public class Navigator {

    public static Display display;
    public static MIDlet midlet;
    /** The screen shown; set by the screen itself. */
    public static ScreenCanvas current;
    public static Animator animator;

    public static AttributeSet defaultStyle, titleStyle, commandStyle;
    public static AttributeSet categoryListStyle, categoryItemStyle, listStyle, itemStyle;
    public static AttributeSet detailStyle, textStyle, spacerStyle;
    public static AttributeSet addressLabelStyle, phoneLabelStyle, hoursLabelStyle,
            descriptionLabelStyle, linkLabelStyle;
    private static AttributeSet alertStyle;

    static {
        Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // One highlight box is shared by the focused variants of the command, category and item
        // styles.
        ScrollableItem highlight = new ScrollableItem(1, 0x003366, 0x99ccff);

        // The soft-key bar, and the box of the Options menu.
        defaultStyle = new AttributeSet("default", null, 0x000000);
        defaultStyle.background = new ScrollableItem(1, 0x000000, 0xffffff);
        // Key 16 holds the colour of the soft-key bar.
        defaultStyle.put(16, new Integer(0xcccccc));

        titleStyle = padded("title", bold, 0xffffff, 2, new ScrollableItem(0, 0, 0x336699));
        commandStyle = padded("command", plain, 0x000000, 2, null);
        // The focused variant keeps the font, colour and padding and only adds the highlight box,
        // so taking the focus does not change an item's size.
        commandStyle.focused = padded("command", plain, 0x000000, 2, highlight);

        categoryListStyle = new AttributeSet("categories", null, 0x000000);
        // Key 4 sets two columns, and key 5 holds the string "equal" as the column widths.
        categoryListStyle.put(4, new Integer(2));
        categoryListStyle.put(5, "equal");
        categoryListStyle.layoutFlags = Item.LAYOUT_CENTER;
        categoryItemStyle = padded("category", plain, 0x000000, 4, null);
        categoryItemStyle.focused = padded("category", plain, 0x000000, 4, highlight);
        categoryItemStyle.layoutFlags = Item.LAYOUT_CENTER;

        listStyle = new AttributeSet("list", null, 0x000000);
        itemStyle = padded("item", plain, 0x000000, 2, null);
        itemStyle.focused = padded("item", plain, 0x000000, 2, highlight);

        detailStyle = new AttributeSet("detail", null, 0x000000);
        textStyle = padded("text", plain, 0x000000, 1, null);
        spacerStyle = padded("spacer", plain, 0x000000, 2, null);
        addressLabelStyle = padded("address", bold, 0x336699, 1, null);
        phoneLabelStyle = padded("phone", bold, 0x006600, 1, null);
        hoursLabelStyle = padded("hours", bold, 0x996600, 1, null);
        descriptionLabelStyle = padded("description", bold, 0x663399, 1, null);
        linkLabelStyle = padded("link", bold, 0x0000cc, 1, null);

        alertStyle = new AttributeSet("alert", null, 0x000000);
        // Alerts centre their content both horizontally and vertically.
        alertStyle.layoutFlags = Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER;
    }

    /**
     * The same padding goes on top, bottom and both sides, so a padding of 2 adds 4 to both width
     * and height in Area.layout.
     */
    private static AttributeSet padded(String id, Font font, int textColor, int padding,
            Drawable background) {
        AttributeSet style = new AttributeSet(id, font, textColor);
        style.topPadding = padding;
        style.bottomPadding = padding;
        style.sidePadding = padding;
        style.background = background;
        return style;
    }

    public static void show(Display display, Displayable next) {
        display.setCurrent(next);
    }

    /** The style of a screen made without one. */
    public static AttributeSet styleFor(ScreenCanvas screen) {
        // Every screen other than an AlertScreen gets defaultStyle.
        return screen instanceof AlertScreen ? alertStyle : defaultStyle;
    }
}
