/*
 * Sizes and paints an image with an optional label, either stacked and centred between the borders
 * or side by side with a 4-pixel gap, both vertically centred in a shared row. layoutContent and
 * paintContent use the same layout test, so their geometry agrees.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * An image with an optional label: the label below the image when the layout
 * is <code>Item.LAYOUT_CENTER</code>, beside it otherwise. The image is always
 * there, so the alternative text is not shown.
 */
public class PhotoItem extends Area {

    private static final int GAP = 4;

    private String label;
    private Image image;
    private int layout;

    public PhotoItem(String label, Image image, int layout, String altText) {
        this.label = label;
        this.image = image;
        this.layout = layout;
    }

    private boolean isCentered() {
        // Every LAYOUT_CENTER bit must be set; a layout of 0 puts the label beside the image.
        return (layout & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
    }

    protected void layoutContent(int firstLineWidth, int lineWidth) {
        Font font = getFont();
        int labelWidth = label == null ? 0 : font.stringWidth(label);
        int labelHeight = label == null ? 0 : font.getHeight();
        if (isCentered()) {
            preferredWidth = Math.max(image.getWidth(), labelWidth);
            height = image.getHeight() + labelHeight;
        } else {
            // For example, a 40-pixel image and a 30-pixel label give 40 + 4 + 30 = 74.
            preferredWidth = image.getWidth() + (label == null ? 0 : GAP + labelWidth);
            height = Math.max(image.getHeight(), labelHeight);
        }
        // Width is capped at the line width, while preferredWidth keeps the full size.
        width = Math.min(preferredWidth, lineWidth);
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(getTextColor());
        if (isCentered()) {
            // Centred mode ignores x and centres on the midpoint of the borders.
            int center = (leftBorder + rightBorder) / 2;
            g.drawImage(image, center, y, Graphics.HCENTER | Graphics.TOP);
            if (label != null) {
                g.drawString(label, center, y + image.getHeight(), Graphics.HCENTER | Graphics.TOP);
            }
        } else {
            int rowHeight = Math.max(image.getHeight(), label == null ? 0 : font.getHeight());
            // For example, an image 10 high in a 16-pixel row starts 3 pixels down.
            g.drawImage(image, x, y + (rowHeight - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            if (label != null) {
                g.drawString(label, x + image.getWidth() + GAP, y + (rowHeight - font.getHeight()) / 2,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
