package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the layouts that place the items of an <code>ItemContainer</code>.
 */
public abstract class LayoutBase {

    /** Size of the laid out items. */
    protected int contentWidth, contentHeight;
    /** Space between columns and between rows. */
    protected int horizontalGap, verticalGap;
    protected int layoutFlags;

    protected void applyAttributes(AttributeSet style) {
        layoutFlags = style.layoutFlags;
    }

    /** The items have changed and must be laid out again. */
    public void markDirty() {
    }

    /** Moves what the layout animates and tells the painter what changed. */
    public void animate(long now, Painter painter) {
    }

    /** Paints the background of the container where its content stands. */
    public void paintScrolled(Drawable parent, int x, int y, int w, int h, Graphics g) {
        parent.paint(x, y, w, h, g);
    }
}
