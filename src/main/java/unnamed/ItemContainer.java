package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The content or the menu of a screen: holds its items, and lays them out,
 * paints them and moves the focus through its <code>GridLayout</code>, a
 * <code>ScrollingGridLayout</code> for a screen's content. Its own style
 * gives its background and layout; its items carry their own padding.
 */
public class ItemContainer extends Area {

    public boolean fullScreen;
    public int flags;
    public int focusIndex = -1;
    public Area focusedItem;
    /** How far the items are scrolled up: 0 or less. */
    public int scrollOffset;
    public int viewHeight;
    /** Set when the items are higher than the view. */
    public boolean scrollable;
    /** Index of the first item in view. */
    public int scrollStart;
    public int minSize;
    public boolean wrapEnabled = true;

    private Vector items = new Vector();
    private boolean focusFirst;
    private GridLayout gridLayout;
    private AttributeSet unfocusedStyle;

    public ItemContainer(boolean focusFirst) {
        this.focusFirst = focusFirst;
    }

    public ItemContainer(boolean focusFirst, AttributeSet style) {
        this(focusFirst);
        this.style = style;
    }

    /**
     * Made on first use, so fullScreen decides the layout kind only if it is set before anything
     * calls this.
     */
    private GridLayout getLayout() {
        if (gridLayout == null) {
            gridLayout = fullScreen ? new ScrollingGridLayout() : new GridLayout();
            gridLayout.container = this;
        }
        return gridLayout;
    }

    public void add(Area item) {
        insert(items.size(), item);
    }

    /**
     * Keeps focusIndex on the same item: with focus 2, inserting at 2 moves the focus to 3.
     */
    public void insert(int index, Area item) {
        items.insertElementAt(item, index);
        if (index <= focusIndex) {
            focusIndex++;
        }
        invalidate();
    }

    public void removeAt(int index) {
        // Removing the focused item gives it back its unfocused style and leaves nothing focused.
        if (index == focusIndex) {
            focusedItem.applyAttributes(unfocusedStyle, 0);
            focusedItem = null;
            focusIndex = -1;
        } else if (index < focusIndex) {
            focusIndex--;
        }
        items.removeElementAt(index);
        invalidate();
    }

    public int size() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }

    public Area[] getChildren() {
        Area[] children = new Area[items.size()];
        items.copyInto(children);
        return children;
    }

    public Area[] getItemArray() {
        return getChildren();
    }

    public int getFocusIndex() {
        return focusIndex;
    }

    public Area getFocusedItem() {
        return focusedItem;
    }

    public void setFocus(int index) {
        setFocus(index, (Area) items.elementAt(index), 0);
    }

    public void setFocus(int index, Area item, int direction) {
        // The old item must get back its style before unfocusedStyle is replaced by the new
        // item's.
        if (focusedItem != null) {
            focusedItem.applyAttributes(unfocusedStyle, 0);
        }
        focusIndex = index;
        focusedItem = item;
        AttributeSet focusStyle = item.style == null ? null : item.style.focused;
        unfocusedStyle = getLayout().restoreFocus(index, item, direction, focusStyle);

        // Bring the focused item into view.
        if (viewHeight > 0) {
            // An item above the view, or taller than it, is aligned to the top. An item below the
            // view is aligned to the bottom: with viewHeight 100, y 150, height 30 and offset 0,
            // the offset becomes 100 - 150 - 30 = -80.
            if (item.y + scrollOffset < 0 || item.height > viewHeight) {
                scrollTo(-item.y);
            } else if (item.y + item.height + scrollOffset > viewHeight) {
                scrollTo(viewHeight - item.y - item.height);
            }
        }
    }

    /**
     * Returns false when nothing moves, so a key is then reported as not handled.
     */
    private boolean scrollTo(int offset) {
        // Keeps the offset between viewHeight - height and 0: height 300 with view 100 gives
        // -200..0; content that fits always gets 0.
        offset = Math.max(Math.min(0, viewHeight - height), Math.min(0, offset));
        if (offset == scrollOffset) {
            return false;
        }
        scrollOffset = offset;
        scrollStart = 0;
        // Stops at the last item, so scrollStart is always a valid index; with no items it stays
        // 0.
        while (scrollStart < items.size() - 1) {
            Area item = (Area) items.elementAt(scrollStart);
            if (item.y + item.height + offset > 0) {
                break;
            }
            scrollStart++;
        }
        return true;
    }

    public int getColumnCount() {
        return getLayout().columns;
    }

    public ScreenCanvas getViewport() {
        return owner;
    }

    /** Where the view stands over the items: the scroll offset, 0 or less. */
    public int getViewHeight() {
        return scrollOffset;
    }

    /** How far the items are scrolled: 0 or less. */
    public int getScrollHeight() {
        return scrollOffset;
    }

    public void setHeight(int height) {
        viewHeight = height;
        scrollable = this.height > viewHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return viewHeight;
    }

    public void invalidate() {
        layoutDirty = true;
        getLayout().markDirty();
    }

    protected void layoutContent(int firstLineWidth, int lineWidth) {
        Area[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            // Each child is linked to the next, the last to null, before the layout measures.
            children[i].next = i + 1 < children.length ? children[i + 1] : null;
        }
        GridLayout layout = getLayout();
        layout.measure(this, firstLineWidth, lineWidth);
        width = lineWidth;
        preferredWidth = layout.contentWidth;
        height = layout.contentHeight;
    }

    protected void paintBackground(Drawable background, int x, int y, int w, int h, Graphics g) {
        getLayout().paintScrolled(background, x, y, w, h, g);
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        // A negative scrollOffset paints the items higher up.
        getLayout().paintContent(this, x, y + scrollOffset, leftBorder, rightBorder, g);
    }

    public void render(long time, Painter painter) {
        getLayout().animate(time, painter);
    }

    /** Marks a region of the container for repainting. */
    public void renderRegion(Painter painter, int x, int y, int w, int h) {
        painter.fillRect(offsetX + x, offsetY + y, w, h);
    }

    public void applyStyle(AttributeSet style) {
        super.applyStyle(style);
        getLayout().applyAttributes(style);
        invalidate();
    }

    /**
     * Applies a style; the style of a screen lays out its content, and the
     * screen itself paints its background and padding.
     */
    public void applyStyle(AttributeSet style, boolean screenStyle) {
        if (!screenStyle) {
            applyStyle(style);
            return;
        }
        getLayout().applyAttributes(style);
        invalidate();
    }

    public void onShow() {
        // Only a first showing with nothing focused picks the first focusable item; a focus kept
        // from before stays.
        if (focusFirst && focusIndex == -1) {
            for (int i = 0; i < items.size(); i++) {
                if (((Area) items.elementAt(i)).focusable != 0) {
                    setFocus(i);
                    break;
                }
            }
        }
    }

    public boolean handleCommand(Command c) {
        return focusedItem != null && focusedItem.handleCommand(c);
    }

    /** Moves the focus, or scrolls when no item in view can take it. */
    public boolean handleKey(int keyCode, int gameAction) {
        // The focused item gets the key first, then the layout's navigation, and only then does
        // the view scroll.
        if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction)) {
            return true;
        }
        if (items.size() > 0 && getLayout().navigate(keyCode, gameAction) != null) {
            return true;
        }
        // A quarter of the view: 200 pixels scroll by 50.
        int step = viewHeight / 4;
        if (gameAction == Canvas.UP) {
            return scrollTo(scrollOffset + step);
        } else if (gameAction == Canvas.DOWN) {
            return scrollTo(scrollOffset - step);
        }
        return false;
    }

    public boolean handleKeyRepeat(int keyCode, int gameAction) {
        // FIRE is not repeated, so holding it acts only once.
        return gameAction != Canvas.FIRE && handleKey(keyCode, gameAction);
    }

    /** Items act when a key is pressed, not when it is released. */
    public boolean handleKeyReleased(int keyCode, int gameAction) {
        return false;
    }

    /** Focuses the item under the pointer. */
    public boolean handlePointerPressed(int x, int y) {
        int focus = focusIndex;
        // True only when the focus moved to another item.
        return focusAt(x, y) != null && focus != focusIndex;
    }

    /** Lets the item under the pointer act; false when there is none. */
    public boolean handlePointerReleased(int x, int y) {
        Area item = focusAt(x, y);
        if (item == null) {
            return false;
        }
        // The item gets coordinates relative to its own top left, with the scroll taken out.
        item.handlePointerReleased(x - item.x, y - scrollOffset - item.y);
        return true;
    }

    private Area focusAt(int x, int y) {
        // y is in view coordinates, so points outside the view never focus.
        if (y < 0 || y >= viewHeight) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            Area item = (Area) items.elementAt(i);
            // Later matches overwrite earlier ones, and x is only checked against the left edge,
            // so in a row the rightmost item starting at or before x wins.
            if (x >= item.x && y - scrollOffset >= item.y && y - scrollOffset < item.y + item.height) {
                index = i;
            }
        }
        // A tap on an item that cannot take focus changes nothing.
        if (index == -1 || ((Area) items.elementAt(index)).focusable == 0) {
            return null;
        }
        if (index != focusIndex) {
            setFocus(index);
        }
        return focusedItem;
    }
}
