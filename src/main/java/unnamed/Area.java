package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every item that a screen shows. An item is laid out for a width,
 * then painted between a left and a right border; its style gives its font,
 * padding and background.
 */
public abstract class Area implements Renderable {

    public ScreenCanvas owner;
    /** Position in the parent, and size. */
    public int x, y, width, height;
    /** Where the parent last painted it: pointer positions are taken from here. */
    public int offsetX, offsetY;
    /** Where it was last painted. */
    public int originX, originY;
    /** 0 when the item cannot take the focus. */
    public int focusable;
    public int preferredWidth, measuredHeight;
    public int anchorMode = -9999, anchorY, anchorHeight;
    public boolean laidOut, layoutDirty, measured;
    /** The item after this one in its container. */
    public Area next;
    public AttributeSet style;

    private int lineWidth;

    /**
     * Lays the item out when it is not laid out for these widths yet, and
     * returns its height.
     */
    public int measure(int firstLineWidth, int lineWidth) {
        if (!laidOut || !measured || layoutDirty || lineWidth != this.lineWidth) {
            layout(firstLineWidth, lineWidth);
        }
        return height;
    }

    public int measureWidth(int firstLineWidth, int lineWidth) {
        measure(firstLineWidth, lineWidth);
        return width;
    }

    public int measureHeight(int firstLineWidth, int lineWidth) {
        return measure(firstLineWidth, lineWidth);
    }

    public void layout(int firstLineWidth, int lineWidth) {
        int side = style == null ? 0 : style.sidePadding;
        layoutContent(firstLineWidth - 2 * side, lineWidth - 2 * side);
        width += 2 * side;
        preferredWidth += 2 * side;
        if (style != null) {
            height += style.topPadding + style.bottomPadding;
        }
        measuredHeight = height;
        this.lineWidth = lineWidth;
        laidOut = true;
        measured = true;
        layoutDirty = false;
    }

    /** Sets width, preferredWidth and height of the content, padding aside. */
    protected abstract void layoutContent(int firstLineWidth, int lineWidth);

    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        originX = x;
        originY = y;
        if (style == null) {
            paintContent(x, y, leftBorder, rightBorder, g);
            return;
        }
        if (style.background != null) {
            paintBackground(style.background, leftBorder, y, rightBorder - leftBorder, height, g);
        }
        if (style.border != null) {
            paintBackground(style.border, leftBorder, y, rightBorder - leftBorder, height, g);
        }
        int side = style.sidePadding;
        paintContent(x + side, y + style.topPadding, leftBorder + side, rightBorder - side, g);
    }

    protected void paintBackground(Drawable background, int x, int y, int w, int h, Graphics g) {
        background.paint(x, y, w, h, g);
    }

    protected abstract void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g);

    public void render(long time, Painter painter) {
    }

    /** Marks the item, moved by dx and dy, for repainting. */
    public void draw(Painter painter, int x, int y, int dx, int dy) {
        painter.fillRect(x + dx, y + dy, width, height);
    }

    public void applyStyle(AttributeSet style) {
        this.style = style;
        laidOut = false;
    }

    /**
     * Takes on the look of the given style, the focused style of the same
     * metrics, and returns the style it had.
     */
    public AttributeSet applyAttributes(AttributeSet style, int direction) {
        AttributeSet previous = this.style;
        if (style != null) {
            this.style = style;
        }
        return previous;
    }

    public boolean handleKey(int keyCode, int gameAction) {
        return false;
    }

    public boolean handleCommand(Command c) {
        return false;
    }

    public boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public boolean handlePointerReleased(int x, int y) {
        return false;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    protected Font getFont() {
        if (style == null || style.font == null) {
            return Font.getDefaultFont();
        }
        return style.font;
    }

    protected int getTextColor() {
        return style == null ? 0 : style.getTextColor();
    }
}
