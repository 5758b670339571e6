package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box: filled with a colour unless it is -1, and framed by a border of
 * <code>borderWidth</code> pixels.
 */
public class ScrollableItem extends Drawable {

    public int borderWidth;
    private int color, fillColor;

    public ScrollableItem(int borderWidth, int color, int fillColor) {
        this.borderWidth = borderWidth;
        this.color = color;
        this.fillColor = fillColor;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }
        g.setColor(color);
        for (int i = 0; i < borderWidth; i++) {
            g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
    }
}
