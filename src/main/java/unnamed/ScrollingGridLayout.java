/*
 * Adds a slide-in animation to the grid: content starts shifted down by its full height and moves
 * up to its laid-out position. markDirty, or a measure after the layout was marked dirty, calls
 * startScroll, which sets the offset to contentHeight and records the start time. Each animate
 * call computes the next offset, has the container redraw the affected region and stops once the
 * offset reaches 0. While the offset is non-zero, painting shifts the children down by it and
 * clips to the part already shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Grid layout that scrolls its content into view after it has been marked
 * dirty.
 */
public class ScrollingGridLayout extends GridLayout {
    // Animation stuff.

    private int scrollOffset;
    private long scrollStartTime;
    /**
     * Once set, animate only delegates to the superclass.
     */
    private boolean scrollFinished;
    /**
     * Time limit in milliseconds, measured from scrollStartTime; -1 disables it.
     */
    private int scrollDuration = 1600;
    private int minScrollStep = 2;
    /**
     * Cap on the step per call; -1 means no cap.
     */
    private int maxScrollStep = -1;

    public void animate(long now, Painter painter) {
        super.animate(now, painter);
        if (scrollFinished) {
            return;
        }

        // The target offset 0 is the laid-out position.
        int ys = computeScrollStep(scrollOffset, 0, now, contentHeight);

        // Redraws from the new offset down, with 2 pixels of padding on each side.
        container.renderRegion(painter, -2, ys - 2,
                container.getWidth() + 4, container.getHeight() - ys + 4);

        scrollOffset = ys;
        if (ys == 0) {
            scrollFinished = true;
        }
    }

    /**
     * Moves currentOffset toward targetOffset by a third of the distance, at least minScrollStep
     * and at most maxScrollStep when set, without overshooting. With a time limit, elapsed time
     * also caps the result, and the target is returned once the limit passes. Example: offset 90,
     * target 0, height 90 and 800 of 1600 ms elapsed give a step to 60 and a time cap of 90 - 45 =
     * 45, so the result is 45.
     */
    protected int computeScrollStep(int currentOffset, int targetOffset, long now,
            int height) {
        int ys = 0;

        boolean goingDown = currentOffset > 0 || targetOffset > 0;

        if (goingDown) {
            ys = Math.max(minScrollStep, currentOffset / 3);
        } else {
            ys = Math.max(minScrollStep, -currentOffset / 3);
        }

        if (maxScrollStep != -1 && ys > maxScrollStep) {
            ys = maxScrollStep;
        }

        boolean downwards = targetOffset < currentOffset;
        int next;
        if (downwards) {
            next = currentOffset - ys;
            if (next < targetOffset) {
                next = targetOffset;
            }
        } else {
            next = currentOffset + ys;
            if (next > targetOffset) {
                next = targetOffset;
            }
        }

        if (scrollDuration != -1) {
            long duration = now - scrollStartTime;
            if (duration > scrollDuration) {
                // Completed! :)
                next = targetOffset;
            } else {
                // Ok, not yet...
                int offset = (int) (duration * height / scrollDuration);
                if (downwards) {
                    if (height - offset < next) {
                        next = height - offset;
                    }
                } else if (offset - height > next) {
                    next = offset - height;
                }
            }
        }
        return next;
    }

    /**
     * Clears dirty so that the next measure does not restart the scroll.
     */
    protected void startScroll() {
        scrollOffset = contentHeight;
        dirty = false;
        scrollFinished = false;
        scrollStartTime = System.currentTimeMillis();
    }

    public void markDirty() {
        super.markDirty();
        // With contentHeight 0 no scroll starts here; dirty stays set, so the next measure starts
        // it.
        if (contentHeight != 0) {
            startScroll();
        }
    }

    protected void measure(Area parent, int hint, int width) {
        super.measure(parent, hint, width);
        if (dirty) {
            startScroll();
        }
    }

    protected void paintChildren(ItemContainer grid, Area[] items, int x,
            int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipW, int clipH,
            Graphics g) {
        // Clips first to the content box, then to the area below the shifted top, so children show
        // only where they have scrolled in; the original clip is restored afterwards.
        boolean scrolling = scrollOffset != 0;
        if (scrolling) {
            int height = contentHeight;

            g.clipRect(x - 1, y - 1, rightBorder - leftBorder + 2, height + 2);

            // Shift the children down and clip to the part already scrolled in.
            y += scrollOffset;
            height -= scrollOffset;
            g.clipRect(clipX, y - 2, clipW, height + 4);
        }
        super.paintChildren(grid, items, x, y, leftBorder, rightBorder, clipX, clipY, clipW, clipH, g);
        if (scrolling) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public void paintScrolled(Drawable parent, int x, int y, int w, int h,
            Graphics g) {
        // Shifts scrolled painting down by the current offset and reduces the height by the same
        // amount.
        super.paintScrolled(parent, x, y + scrollOffset, w, h - scrollOffset, g);
    }

    public void paintScrolled(ScrollableItem parent, int x, int y, int w, int h,
                              Graphics g) {
        super.paintScrolled(parent, x, y + scrollOffset, w, h - scrollOffset, g);
    }

    protected void applyAttributes(AttributeSet style) {
        super.applyAttributes(style);
    }
}
