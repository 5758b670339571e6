/*
 * Lays out the children of an ItemContainer either as one vertical stack or, when a column count
 * is set, as a grid of rows and columns, and moves focus among focusable children in response to
 * key directions. applyAttributes reads the column count and cell-size style into sizeMode and
 * columnWidths. measure then positions every child, fills columnWidths and rowHeights, and sets
 * contentWidth and contentHeight. Painting and navigation read those results, so measure must run
 * before them. Focus state is copied from the container in measure or set by restoreFocus, and a
 * chosen target goes back to the container through setFocus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Layout that places the children of an <code>ItemContainer</code> in a grid
 * when a column count is set, and below each other otherwise.
 *
 * @see ItemContainer
 */
public class GridLayout extends LayoutBase {

    /**
     * Navigation stuff.
     */
    protected transient ItemContainer container;
    /**
     * Index of the focused child, copied from the container in measure; -1 until then.
     */
    protected int focusIndex = -1;
    protected transient Area focusedItem;
    /**
     * Set by markDirty; ScrollingGridLayout clears it when it starts a scroll.
     */
    protected boolean dirty;

    /**
     * Layout parametres.
     */
    protected int sizeMode;
    /**
     * sizeMode is 0 without a column count, 1 for equal cells, 2 for columns fitted to their
     * widest item and 3 for explicit widths from the style; columns is the count set alongside it.
     */
    protected int columns;
    /**
     * Width per column; comes from the style in mode 3, otherwise measure rebuilds it.
     */
    protected int[] columnWidths;
    /**
     * Height of each full row as filled by measure; the height of a partial last row is not
     * stored.
     */
    protected int[] rowHeights;
    protected int rowCount;

    /**
     * Navigation stuff.
     */
    protected boolean wrapAround = true;
    protected boolean focusable = true;
    /**
     * True only in grid mode, where LEFT and RIGHT move focus.
     */
    protected boolean gridNavigable = true;
    /**
     * In grid mode this is true only when there is more than one row.
     */
    protected boolean verticalNavigable = true;
    protected boolean autoScroll = true;
    /** Set while canNavigate asks, so that no focus moves. */
    private boolean querying;

    protected boolean reversed;
    /**
     * Set by measure to 3 when at least one child is focusable, and to 0 otherwise.
     */
    protected int traversalFlags;

    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected GridLayout() {
    }

    /**
     * Positions every child and computes the content size. Without columns, or with at most one
     * child, children are stacked top to bottom at x 0 with verticalGap between them. In grid mode
     * children fill rows left to right, and each row is as tall as its tallest item. Column widths
     * are then chosen by sizeMode before the final x positions are set.
     */
    protected void measure(Area source, int hint, int width) {
        final ItemContainer grid = (ItemContainer) source;
        focusIndex = grid.getFocusIndex();
        focusedItem = grid.getFocusedItem();
        // Wrap-around starts from the container's setting and is turned off if any later sibling
        // in the chain is a container with more than one column.
        wrapAround = grid.wrapEnabled;

        // Check for columns:
        Area next = grid.next;
        while (wrapAround && next != null) {
            // Cannot wrap if there are columns
            if (next instanceof ItemContainer
                    && ((ItemContainer) next).getColumnCount() > 1) {
                wrapAround = false;
                break;
            }
            next = next.next;
        }

        // Cached for painting and navigation, which read the children through it.
        container = grid;

        Area[] items = grid.getChildren();
        if (sizeMode == 0 || items.length <= 1) {
            gridNavigable = false;
            verticalNavigable = true;

            // Treat as flow layout:
            int widestItem = 0;
            int y = 0;
            boolean focusable = false;

            // When bit 0x400 of the container's flags is set, the focused child's width is left
            // out of the loop and measured separately below.
            boolean reversed = (grid.flags & 0x400) == 0x400;

            for (int i = 0; i < items.length; i++) {
                Area item = items[i];
                int itemWidth = item.measureWidth(hint, width);
                int itemHeight = item.measureHeight(hint, width);
                if (item.focusable != 0) {
                    focusable = true;
                }
                // TODO: Check RTL and remove this
                if (reversed && i == focusIndex) {
                    itemWidth = 0;
                }
                if (itemWidth > widestItem) {
                    widestItem = itemWidth;
                }
                item.y = y;
                item.x = 0;

                // Example: heights 20 and 30 with verticalGap 2 give item y values of 0 and 22,
                // and a final y of 54 that includes a trailing gap.
                y += itemHeight + verticalGap;
            }

            if (focusable) {
                traversalFlags = 3;

                if (reversed && focusedItem != null) {
                    Area focus = focusedItem;
                    focus.layoutDirty = false;

                    int focusWidth;

                    // If the item is already measured, its measured flag is cleared around a
                    // measureWidth call that uses the full width as the hint, and then set back.
                    // Otherwise the stored width is used.
                    if (focus.measured) {
                        focus.measured = false;
                        focusWidth = focus.measureWidth(width, width);
                        focus.layoutDirty = false;
                        focus.measured = true;
                    } else {
                        focusWidth = focus.width;
                    }

                    if (focusWidth > widestItem) {
                        widestItem = focusWidth;
                    }
                    // minSize is a lower bound on the content width, applied only in this reversed
                    // branch with a focused item.
                    if (grid.minSize != 0 && widestItem < grid.minSize) {
                        widestItem = grid.minSize;
                    }
                }
            } else {
                traversalFlags = 0;
            }

            contentHeight = y;
            contentWidth = widestItem;
        } else {
            gridNavigable = true;
            boolean fitColumns = sizeMode == 2;

            // Mode 3 keeps the widths from the style. Mode 2 starts each column at the whole width
            // minus gaps so that items measure at their natural width. Other modes split that
            // width evenly: width 100, 3 columns and gap 5 give 30 each.
            if (sizeMode != 3) {
                // Start with the same width for every column.
                int colWidth;
                if (fitColumns) {
                    colWidth = width - (columns - 1) * horizontalGap;
                } else {
                    colWidth = (width - (columns - 1) * horizontalGap) / columns;
                }
                columnWidths = new int[columns];
                for (int i = 0; i < columns; i++) {
                    columnWidths[i] = colWidth;
                }
            }
            // Rounds up, so 7 items in 3 columns give 3 rows.
            rowCount = items.length / columns;
            if (items.length % columns != 0) {
                rowCount++;
            }

            rowHeights = new int[rowCount];

            // Measure the rows/columns now!
            int rowHeight = 0;
            int col = 0;
            int row = 0;
            int widestItem = 0;

            int x = 0;
            int y = 0;
            boolean focusable = false;
            // Widest measured item per column, used only in mode 2.
            int[] optimals = null;

            if (fitColumns) {
                optimals = new int[columns];
            }

            for (int i = 0; i < items.length; i++) {
                Area item = items[i];
                int colWidth = columnWidths[col];
                int itemWidth = item.measureWidth(colWidth, colWidth);
                int itemHeight = item.measureHeight(colWidth, colWidth);
                if (item.focusable != 0) {
                    focusable = true;
                }

                if (itemHeight > rowHeight) {
                    rowHeight = itemHeight;
                }

                if (fitColumns && itemWidth > optimals[col]) {
                    optimals[col] = itemWidth;
                }
                if (itemWidth > widestItem) {
                    widestItem = itemWidth;
                }
                col++;

                // TODO: Check RTL?
                item.x = x;
                item.y = y;

                // Advances without horizontalGap; the final x positions are set again once the
                // widths are settled.
                x += colWidth;
                if (col == columns) {
                    col = 0;
                    x = 0;
                    rowHeights[row] = rowHeight;
                    y += rowHeight + verticalGap;
                    rowHeight = 0;
                    row++;
                }
            }

            if (focusable) {
                traversalFlags = 3;
            } else {
                traversalFlags = 0;
            }

            // Add the height of an unfinished last row.
            if (col != 0) {
                // Unlike full rows, a partial last row adds no trailing gap.
                y += rowHeight;
            }

            // If every column's widest item fits, those widths become the column widths. Otherwise
            // columns at or below the average keep their width, and the larger columns share the
            // rest equally; their items are re-measured and the rows rebuilt. Example: w 90, 3
            // columns, avg 30, optimals 20, 50 and 60 total 130, so the two large columns get
            // (90-20)/2 = 35 each.
            if (fitColumns) {
                int totalWidth = 0;
                int largeItems = columns;
                int totalOptimal = 0;

                int w = width - ((columns - 1) * horizontalGap);
                int avg = w / columns;

                for (int i = 0; i < optimals.length; i++) {
                    if (optimals[i] <= avg) {
                        totalWidth += optimals[i];
                        largeItems--;
                    }
                    totalOptimal += optimals[i];
                }

                if (totalOptimal <= w) {
                    columnWidths = optimals;
                } else {
                    // largeItems is at least 1 here, because optimals all at or below avg would
                    // sum to no more than w.
                    int largeWidth = (w - totalWidth) / largeItems;
                    // Update item widths and grid size...
                    // Fix grid heights:

                    int[] widths = new int[columns];

                    y = 0;
                    col = 0;
                    row = 0;
                    rowHeight = 0;

                    for (int i = 0; i < items.length; i++) {
                        Area item = items[i];
                        int itemWidth = item.width;
                        int itemHeight = item.height;
                        if (optimals[col] <= avg) {
                            widths[col] = optimals[col];
                        } else {
                            // Only items wider than largeWidth are re-measured; narrower ones keep
                            // their earlier size, and the column takes the widest result.
                            if (itemWidth > largeWidth) {
                                itemWidth = item.measureWidth(largeWidth, largeWidth);
                                itemHeight = item.measureHeight(largeWidth, largeWidth);
                            }
                            if (itemWidth > widths[col]) {
                                widths[col] = itemWidth;
                            }
                        }
                        col++;
                        if (itemHeight > rowHeight) {
                            rowHeight = itemHeight;
                        }
                        item.y = y;
                        if (col == columns) {
                            col = 0;
                            rowHeights[row] = rowHeight;
                            y += rowHeight + verticalGap;
                            rowHeight = 0;
                            row++;
                        }
                    }
                    if (col != 0) {
                        y += rowHeight;
                    }
                    columnWidths = widths;
                }
            } else if (sizeMode == 1 && !isFixedSize()) {
                // Equal mode gives every column the widest item's width, unless LAYOUT_EXPAND is
                // set, in which case the even split stays.
                for (int i = 0; i < columnWidths.length; i++) {
                    columnWidths[i] = widestItem;
                }
            }

            x = 0;
            col = 0;
            // Each column starts after the previous column widths plus horizontalGap.
            for (int i = 0; i < items.length; i++) {
                items[i].x = x;
                x += columnWidths[col] + horizontalGap;
                col++;
                if (col == columns) {
                    col = 0;
                    x = 0;
                }
            }

            // Finally, set the width:
            x = 0;
            // Counts a gap after every column, including the last, so widths 30, 30, 30 with gap 5
            // give 105.
            for (int i = 0; i < columnWidths.length; i++) {
                x += columnWidths[i] + horizontalGap;
            }

            verticalNavigable = rowCount > 1;

            contentWidth = x;
            contentHeight = y;
        }
    }

    protected boolean isFixedSize() {
        return (layoutFlags & Item.LAYOUT_EXPAND) == Item.LAYOUT_EXPAND;
    }

    /**
     * Uses the container cached by measure and passes the current Graphics clip for culling.
     */
    protected void paintContent(Area parent, int x, int y, int leftBorder, int rightBorder,
            Graphics g) {
        Area[] items = container.getChildren();
        paintChildren(container, items, x, y, leftBorder, rightBorder, g.getClipX(),
                g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
    }

    /**
     * The focused child is skipped in the loop and painted last, so it draws over its neighbours.
     * In grid mode each item's borders are its cell, from its x to x plus its column width, and
     * the focused item keeps its own cell. In stack mode every item gets the borders passed in.
     */
    protected void paintChildren(ItemContainer grid, Area[] items, int x,
            int y, int leftBorder, int rightBorder, int clipX, int clipY, int clipW, int clipH,
            Graphics g) {
        int focusLeft = leftBorder;
        int focusRight = rightBorder;

        if (sizeMode != 0 && items.length != 1) {
            // First paint everything but focus.
            int col = 0;
            for (int i = 0; i < items.length; i++) {
                Area item = items[i];
                int iX = x + item.x;
                int iY = y + item.y;
                int colW = columnWidths[col];

                int right = iX + colW;

                if (i == focusIndex) {
                    focusLeft = iX;
                    focusRight = right;
                } else {
                    paintItem(item, i, iX, iY, iX, right,
                            clipX, clipY, clipW, clipH, g);
                }

                col++;
                if (col == columns) {
                    col = 0;
                }
            }
        } else {
            for (int i = 0; i < items.length; i++) {
                if (i != focusIndex) {
                    Area item = items[i];
                    paintItem(item, i, x + item.x, y + item.y, leftBorder, rightBorder, clipX, clipY,
                            clipW, clipH, g);
                }
            }
        }

        if (focusedItem != null) {
            paintItem(focusedItem, focusIndex, x + focusedItem.x, y
                    + focusedItem.y, focusLeft, focusRight, clipX, clipY,
                    clipW, clipH, g);
        }
    }

    /**
     * Paints only when the item overlaps the clip. Vertically, either its box or, when anchorMode
     * is not -9999, the band from anchorY to anchorY plus anchorHeight must intersect;
     * horizontally, its box must intersect.
     */
    protected void paintItem(Area item, int index, int x, int y, int leftBorder,
            int rightBorder, int clipX, int clipY, int clipW, int clipH,
            Graphics g) {
        if ((y < (clipY + clipH) && (y + item.height) > clipY)
                || (item.anchorMode != -9999
                && y + item.anchorY < clipY + clipH && y
                + item.anchorY + item.anchorHeight > clipY)) {
            if (x < (clipX + clipW) && (x + item.width) > clipX) {
                item.paint(x, y, leftBorder, rightBorder, g);
            }
        }
    }

    /**
     * RIGHT or DOWN search forward and LEFT or UP search backward, unless the key code is the
     * matching number key 6, 8, 4 or 2. In grid mode UP and DOWN start columns-1 cells away so
     * that the one-step search lands a full row away. For example, focus 1 with 3 columns moves
     * DOWN to 4. Returns null when no direction applies.
     */
    protected Area navigate(int keyCode, int navDirection) {
        Area[] items = container.getChildren();
        if ((gridNavigable && navDirection == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6)
                || (verticalNavigable && navDirection == Canvas.DOWN && keyCode != Canvas.KEY_NUM8)) {
            if (navDirection == Canvas.DOWN && sizeMode != 0) {
                return findNeighbor(true, columns - 1, items);
            }
            return findNeighbor(true, 0, items);
        } else if ((gridNavigable && navDirection == Canvas.LEFT && keyCode != Canvas.KEY_NUM4)
                || (verticalNavigable && navDirection == Canvas.UP && keyCode != Canvas.KEY_NUM2)) {
            if (navDirection == Canvas.UP && sizeMode != 0) {
                return findNeighbor(false, -(columns - 1), items);
            }
            return findNeighbor(false, 0, items);
        }

        return null;
    }

    /**
     * Finds a neighbour on the grid...
     */
    protected Area findNeighbor(boolean next, int offset, Area[] items) {
        boolean wrapAround = this.wrapAround;
        if (!wrapAround && next && offset != 0 && isInLastRow(focusIndex)) {
            return null;
        }

        int index = focusIndex + offset;
        if (offset != 0) {
            if (!next) {
                if (index < 0) {
                    if (!wrapAround) {
                        return null;
                    }
                    index += items.length;
                }
            } else {
                index %= items.length;
                if (index >= items.length) {
                    if (!wrapAround) {
                        return null;
                    }
                    index -= items.length;
                }
            }
        }

        Area nxt = null;

        do {
            if (next) {
                index++;
                if (index >= items.length) {
                    if (!wrapAround) {
                        break;
                    }
                    // Clearing the local copy allows only one wrap, so a list without focusable
                    // children ends the loop instead of cycling.
                    wrapAround = false;
                    index = 0;
                }
            } else {
                index--;
                if (index < 0) {
                    if (!wrapAround) {
                        break;
                    }
                    wrapAround = false;
                    index = items.length - 1;
                }
            }

            nxt = items[index];
            if (nxt.focusable != 0) {
                break;
            }
        } while (true);

        // A forward target is accepted only if its y plus the container's view height is at most
        // the viewport's contentLayoutHeight. A backward target, or any target when there is no
        // viewport or no current focus, is accepted, and focus moves unless canNavigate is
        // querying.
        if (nxt != null && nxt.focusable != 0 && nxt != focusedItem) {
            // TODO: Optimize this somehow!
            ScreenCanvas viewport = getViewport();
            if (viewport == null || focusedItem == null || index <= focusIndex
                    || nxt.y - focusedItem.y + (focusedItem.y + container.getViewHeight()) <= viewport.contentLayoutHeight) {
                if (!querying) {
                    focusItem(index, nxt);
                }
                return nxt;
            }
        }
        return null;
    }

    /**
     * In grid mode the row index / columns is compared with the last row, so index 7 with 3
     * columns and 3 rows is in the last row. Otherwise only the final child counts.
     */
    protected boolean isInLastRow(int index) {
        if (sizeMode != 0 && container.getItemCount() > 1) {
            return index / columns == (rowCount - 1);
        } else {
            return index == (container.getItemCount() - 1);
        }
    }

    /**
     * Passes DOWN to the container for a higher index, UP for a lower one and 0 for the same
     * index.
     */
    protected void focusItem(int index, Area item) {
        int direction = 0;

        if (focusIndex < index) {
            direction = Canvas.DOWN;
        } else if (focusIndex == index) {
            direction = 0;
        } else {
            direction = Canvas.UP;
        }

        moveFocus(index, item, direction);
    }

    protected void moveFocus(int index, Area item, int direction) {
        container.setFocus(index, item, direction);
    }

    /**
     * Records the focus the container reports and returns what the item's applyAttributes yields
     * for the style and direction; focusedItem must not be null.
     */
    public AttributeSet restoreFocus(int focusIndex, Area focusedItem,
            int direction, AttributeSet style) {
        this.focusIndex = focusIndex;
        this.focusedItem = focusedItem;
        return focusedItem.applyAttributes(style, direction);
    }

    protected ScreenCanvas getViewport() {
        return container.getViewport();
    }

    /**
     * With querying set, findNeighbor reports a target without calling focusItem.
     */
    public boolean canNavigate(int keyCode, int direction) {
        querying = true;
        Area nxt = navigate(keyCode, direction);
        querying = false;
        if (nxt != null) {
            return true;
        }
        return false;
    }

    protected boolean acceptsItem(Area item, AttributeSet style) {
        return item instanceof ItemContainer;
    }

    /**
     * Attribute 4 is the column count and attribute 5 the cell size; without a count, sizeMode
     * stays as it was. A count alone gives mode 2, "equal" gives 1 and "normal" keeps 2. A
     * comma-separated list gives mode 3 only with one entry per column, otherwise 2, so columns 3
     * with "40,60,80" give widths 40, 60 and 80. A non-numeric entry makes parseInt throw
     * NumberFormatException.
     */
    protected void applyAttributes(AttributeSet style) {
        super.applyAttributes(style);

        Integer cols = style.getInteger(4);

        if (cols != null) {
            columns = cols.intValue();
            sizeMode = 2;
            final String cellSize = style.getString(5);
            if (cellSize != null) {
                if ("equal".equals(cellSize)) {
                    sizeMode = 1;
                } else if ("normal".equals(cellSize)) {
                    // Columns fit their items.
                } else {
                    String[] widths = StringUtil.split(cellSize, ',');
                    if (widths.length != columns) {
                        sizeMode = 2;
                    } else {
                        sizeMode = 3;
                        columnWidths = new int[columns];
                        for (int i = 0; i < widths.length; i++) {
                            columnWidths[i] = Integer.parseInt(widths[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * ScrollingGridLayout reads the flag set here in measure.
     */
    public void markDirty() {
        dirty = true;
        super.markDirty();
    }
}
