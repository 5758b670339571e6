/*
 * Accumulates one bounding rectangle over all regions reported during a render pass; setClip and
 * fillRect both only grow it.
 */
package unnamed;

/**
 * Gathers the region of the screen that needs repainting while screens
 * animate.
 */
public class Painter {

    int left, top, right, bottom;

    public void setClip(int x, int y, int w, int h) {
        fillRect(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // right <= left marks an empty region, so the first rectangle replaces it instead of being
        // united with it.
        if (right <= left) {
            left = x;
            top = y;
            right = x + w;
            bottom = y + h;
        } else {
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x + w);
            bottom = Math.max(bottom, y + h);
        }
    }
}
