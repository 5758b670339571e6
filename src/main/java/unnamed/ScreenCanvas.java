/*
 * Abstract full-screen MIDP canvas that draws a title, an optional ticker and secondary label, a
 * scrolling content container, and a bottom soft-key bar whose left key opens an options menu
 * built from the added commands. Sizes are computed lazily: layout runs on the first showNotify or
 * paint, or after sizeChanged, and ends in layoutContent, which places the content below the
 * title, ticker and secondary rows; paint then draws everything and hands the content to
 * paintContent. Key and pointer events go first to the open menu or to the content, then fall back
 * to soft-key handling that fires commands through a CommandDispatcher. The lock object serializes
 * render, paint, keyPressed and keyReleased, and inputInProgress turns repaint requests made
 * during an input event into one repaint at its end. Commands live in two parallel lists,
 * commandList and the menu container, kept in the same order so one index addresses both.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Subclasses must supply getScreenId, which is used to look up a style when none was passed in;
 * they may override getItems and the key and pointer hooks to add their own items and input
 * handling.
 */
public abstract class ScreenCanvas extends Canvas implements Renderable {

    /**
     * Current attribute set; applyStyle releases the previous one when a different style replaces
     * it.
     */
    protected AttributeSet style;
    /**
     * Created by setTitleWithStyle; null means no title, and titleHeight is then zero.
     */
    protected Area titleItem;
    /**
     * Re-measured in layout, layoutContent, applyStyle, setTitleWithStyle and, when shrinking
     * width, in paint.
     */
    protected int titleHeight;

    protected Drawable background;
    /**
     * Its borderWidth is always subtracted twice, once for each side.
     */
    protected ScrollableItem border;

    /**
     * Only created when the constructor's createContent is true, so every use checks for null.
     */
    protected ItemContainer content;
    /**
     * Derived from style.layoutFlags in applyStyle; the shrink flags make paint size the window to
     * the measured content.
     */
    private boolean shrinkWidth, shrinkHeight, centerHorizontally, alignRight, alignBottom, centerVertically;

    /**
     * Set at the end of layout; render does nothing and paint runs layout until it is true.
     */
    boolean initialized;
    private boolean titleHidden;
    private boolean shifted;

    /**
     * Content rectangle computed by layoutContent; contentHeight is the height above the soft-key
     * bar, or the full screen height after setFullScreenMode(true).
     */
    protected int contentX, contentY, contentWidth, contentHeight, contentLayoutHeight;
    /**
     * screenHeight is the full canvas height, normalHeight the part above the soft-key bar, width
     * the canvas width.
     */
    protected int screenHeight, normalHeight, width;

    /**
     * Font height plus two pixels, set in layout.
     */
    protected int softKeyBarHeight;

    /**
     * False after setFullScreenMode(true); while false, the title and soft-key bar are not painted
     * unless the menu is open.
     */
    private boolean windowed = true;

    /**
     * Set from the style's paddings; left and right both come from sidePadding.
     */
    private int leftInset, rightInset, topInset, bottomInset;

    private CommandDispatcher actionListener;
    /**
     * Bound directly to the left soft key while the menu holds exactly one command; otherwise null
     * and the left key opens the menu instead.
     */
    private Command defaultCommand;

    /**
     * OK-type command with the lowest priority value, fired when an unhandled FIRE is released.
     */
    private Command okCommand;
    /**
     * BACK, CANCEL or EXIT command shown on the right soft key; a command of another type never
     * lands here.
     */
    private Command rightCommand;

    /**
     * Created lazily by the first addCommandWithStyle, together with commandList; entry i in one
     * matches entry i in the other.
     */
    private ItemContainer menu;
    private CommandList commandList;

    private boolean menuOpen;

    private LabelItem secondaryItem;

    private Area ticker;

    /**
     * Soft-key label font, taken from the default style or a bold medium system font.
     */
    private Font font;

    /**
     * Subtracted from the space above the content in layoutContent.
     */
    protected int secondaryHeight, tickerHeight;
    /**
     * A backgroundColor of -1 skips filling the soft-key bar.
     */
    private int textColor = 0, backgroundColor = 0xffffff;

    /** Screenlistener will be notified when changes occur */
    protected ScreenListener screenListener;

    /**
     * Keeps notifyListener from calling the listener more than once per key or pointer press;
     * cleared in the finally blocks of keyPressed and pointerPressed.
     */
    private boolean repaintPending;

    protected Visitor itemCallback;

    private String leftLabel, rightLabel;
    /**
     * Pointer hit limits on the soft-key bar: a release at x <= leftLabelX hits the left label, at
     * x >= rightLabelX the right one.
     */
    private int leftLabelX, rightLabelX;

    /**
     * Commands that setItemCommands added for the focused item, so removeItemCommands drops only
     * those and not the screen's own.
     */
    private CommandList addedCommands;
    /**
     * Receives commands in dispatchCommand that the content or focused item did not handle.
     */
    private CommandListener commandListener;

    private boolean arrowUp, arrowDown, arrowVisible;
    /**
     * The arrow box is centred horizontally on the soft-key bar, arrowSize wide and 2 *
     * arrowRadius + 1 tall.
     */
    private int arrowColor, arrowX, arrowY, arrowSize, arrowRadius;

    /**
     * contentDirty asks paint to rerun layoutContent; needsRepaint records a repaint requested
     * while inputInProgress is set, so the input handler repaints once at its end.
     */
    protected boolean contentDirty, needsRepaint, inputInProgress;

    protected long lastInputTime;

    /**
     * Final but assigned last in the constructor, so sizeChanged can see it null while
     * construction is still running.
     */
    private final Object lock;

    /**
     * Owner of the item commands; getFocusedItem and dispatchCommand fall back to it when there is
     * no content.
     */
    Area focusItem;
    /**
     * paint returns immediately while hidden is set; showNotify clears it.
     */
    private boolean hidden, secondaryShown;
    /**
     * From style.id, or from getScreenId when no style was given.
     */
    protected String screenId;

    /**
     * Only sets fields: geometry waits for layout, because the canvas size may not be known yet.
     */
    public ScreenCanvas(String title, AttributeSet style, boolean createContent) {
        if (createContent) {
            content = new ItemContainer(true);
            content.owner = this;
            content.fullScreen = true;
        }

        this.style = style;

        actionListener = new CommandDispatcher(this);

        // Calls the Canvas method, not this class's override, so windowed stays true and
        // contentHeight is not touched before layout has run.
        super.setFullScreenMode(true);
        // initialized is still false here, so setTitleWithStyle creates the label but does no
        // measuring or relayout.
        setTitle(title);
        // Assigned after the setFullScreenMode call so that an early sizeChanged finds it null and
        // returns.
        lock = new Object();
    }

    /**
     * Computes all screen geometry from the canvas size and styles, then lays out the content and
     * marks the screen initialized; a zero width or height leaves everything unset so a later call
     * can retry.
     */
    private void layout(int screenWidth, int screenHeight) {
        if (screenHeight == 0 || screenWidth == 0) {
            return;
        }

        this.screenHeight = screenHeight;
        contentHeight = screenHeight;
        normalHeight = screenHeight;
        width = screenWidth;

        boolean setAnimator = false;
        // The shared animator is created here only if none exists, and it is started at the end of
        // this call, after the screen is initialized.
        if (Navigator.animator == null) {
            Navigator.animator = new Animator();
            setAnimator = true;
        }

        if (style != null) {
            // Re-applying the same style does not release it, since applyStyle only releases a
            // different previous style.
            applyStyle(style);
        }

        if (style == null) {
            screenId = getScreenId();
            // Without a style of its own, the screen gets one from Navigator.styleFor and takes
            // its id from getScreenId.
            applyStyle(Navigator.styleFor(this));
        } else {
            screenId = style.id;
        }

        AttributeSet defaultStyle = Navigator.defaultStyle;

        if (defaultStyle != null) {
            Integer color = null;
            if (style != null) {
                // Attribute 16 from the screen's own style wins; the default style's value is used
                // only when the screen's is missing.
                color = style.getInteger(16);
            }
            if (color == null) {
                color = defaultStyle.getInteger(16);
            }
            if (color != null) {
                backgroundColor = color.intValue();
            }

            textColor = defaultStyle.getTextColor();

            if (defaultStyle.font != null) {
                font = defaultStyle.font;
            } else {
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            }
        } else {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }

        // Example: a 16-pixel font gives barHeight 18, arrowSize 18, arrowRadius 9 and arrowX =
        // screenWidth / 2 - 9, with the arrow box starting at the top of the soft-key bar.
        int barHeight = font.getHeight() + 2;

        int h2 = barHeight >> 1;

        arrowSize = barHeight;
        arrowRadius = h2;
        arrowX = screenWidth / 2 - barHeight / 2;
        arrowY = screenHeight - barHeight + (Math.max(0, barHeight - ((h2 << 1) + 1)) >> 1);
        softKeyBarHeight = barHeight;

        // Must run after font is set, because updateLabels measures the label widths with it.
        updateLabels();

        // keep the content area's distance to the soft key bar
        int heightGap = normalHeight - contentHeight;
        normalHeight = this.screenHeight - softKeyBarHeight;
        contentHeight = normalHeight - heightGap;

        if (content != null) {
            content.owner = this;
        }

        int usableWidth = width - leftInset + rightInset;

        if (border != null) {
            usableWidth -= (border.borderWidth << 1);
        }

        if (titleItem != null) {
            titleHeight = titleItem.measure(usableWidth, usableWidth);
        }
        if (secondaryItem != null) {
            // Measured against the full screen width, not the inset width; measuring it also turns
            // on painting of the secondary row.
            secondaryHeight = secondaryItem.measure(screenWidth, screenWidth);
            secondaryShown = true;
        }
        layoutContent(0, 0, width, contentHeight);
        initialized = true;

        // Only the call that created the animator starts it.
        if (setAnimator) {
            Navigator.animator.start();
        }

    }

    /**
     * Has an effect only when the style shrinks width or height; paint consumes the flag and
     * reruns layoutContent.
     */
    protected void markContentDirty() {
        if (shrinkWidth || shrinkHeight) {
            contentDirty = true;
        }
    }

    /**
     * During input handling the request is only recorded in needsRepaint, and the handler repaints
     * once when it finishes.
     */
    protected void requestRepaint() {
        if (inputInProgress) {
            needsRepaint = true;
        } else {
            super.repaint();
        }
    }

    /**
     * Unlike requestRepaint, a region repaint asked for during input is dropped, not deferred.
     */
    protected void repaintRegion(int x, int y, int width, int height) {
        if (!inputInProgress) {
            super.repaint(x, y, width, height);
        }
    }

    /**
     * Computes the content rectangle inside the insets and border and below the title, ticker and
     * secondary rows, then gives it to the content container. Example: width 240, height 302, side
     * insets 4, top and bottom insets 2, border 1, title 20 gives contentX 5, contentWidth 230,
     * contentY 23 and contentLayoutHeight 276.
     */
    protected void layoutContent(int x, int y, int width, int height) {
        // A non-positive size leaves the previous geometry in place.
        if (width < 1 || height < 1) {
            return;
        }

        int usableWidth = this.width - leftInset - rightInset;

        if (border != null) {
            usableWidth -= border.borderWidth << 1;
        }

        if (titleItem != null) {
            titleHeight = titleItem.measure(usableWidth, usableWidth);
        }

        if (ticker != null) {
            ticker.offsetX = leftInset;
            // Provisional position; paint moves offsetY to the row where the ticker is actually
            // drawn.
            ticker.offsetY = titleHeight;
            tickerHeight = ticker.measure(usableWidth, usableWidth);
        }

        int tempContentX = x + leftInset;
        int tempContentWidth = width - (leftInset + rightInset);

        int tempY = y + topInset;
        int tempHeight = height - (topInset + bottomInset);

        if (border != null) {
            int bw = border.borderWidth;
            tempContentWidth -= (bw << 1);
            tempHeight -= (bw << 1);
            tempContentX += bw;
            tempY += bw;
        }

        int topHeight = titleHeight + tickerHeight + secondaryHeight;
        int tempContentY = tempY + topHeight;
        int tempContentLayoutHeight = tempHeight - topHeight;

        this.contentX = tempContentX;
        this.contentY = tempContentY;
        this.contentWidth = tempContentWidth;
        this.contentLayoutHeight = tempContentLayoutHeight;

        if (content != null) {
            content.offsetX = tempContentX;
            content.offsetY = tempContentY;

            // The content's view height, which paintContent compares with the measured height to
            // decide on scroll arrows.
            content.setHeight(tempContentLayoutHeight);
        }
    }

    /**
     * Lays out on first show, tells each item it is shown, and re-lays out anything whose layout
     * was invalidated; failures in that part are swallowed so the screen is still registered as
     * current. When layout runs here it sets initialized, so the relayout block below runs in the
     * same call.
     */
    @Override
    public void showNotify() {
        try {
            // Re-asserts platform full-screen mode on every show.
            super.setFullScreenMode(true);
            if (!initialized) {
                layout(getCanvasWidth(), getCanvasHeight());
            }

            Area[] items = getItems();
            for (int i = 0; i < items.length; ++i) {
                items[i].owner = this;
                items[i].onShow();
            }

            if (content != null) {
                content.onShow();
            }

            if (titleItem != null) {
                titleItem.onShow();
            }

            if (initialized) {

                int usableWidth = width - (leftInset + rightInset);
                // Only the visible layer is laid out: the menu while it is open, otherwise the
                // content.
                if (menuOpen) {
                    if (!menu.laidOut) {
                        menu.layout(usableWidth, usableWidth);
                    }
                } else {
                    if (content != null) {
                        if (!content.laidOut) {
                            content.layout(usableWidth, usableWidth);
                        }
                    }
                }
                if (titleItem != null) {
                    if (!titleItem.laidOut) {
                        titleItem.layout(usableWidth, usableWidth);
                    }
                }
                layoutContent(0, 0, width, contentHeight);
            }
        } catch (Exception e) {
        }

        // Registers the canvas as the current screen even if the show steps above threw.
        Navigator.current = this;
        if (background != null) {
            background.onShow();
        }
        if (border != null) {
            border.onShow();
        }

        lastInputTime = System.currentTimeMillis();
        hidden = false;
    }

    /**
     * Mirror of showNotify: unregisters the canvas only if it is still current, then tells every
     * item, the background and the border that they are hidden.
     */
    @Override
    public void hideNotify() {
        if (Navigator.current == this) {
            Navigator.current = null;
        }
        Area[] items = getItems();
        for (int i = 0; i < items.length; ++i) {
            items[i].onHide();
        }
        if (content != null) {
            content.onHide();
        }

        if (titleItem != null) {
            titleItem.onHide();
        }

        if (background != null) {
            background.onHide();
        }
        if (border != null) {
            border.onHide();
        }
    }

    /**
     * Copies background, border, insets and layout flags from the style, which must not be null,
     * and re-measures the title if it had already been laid out.
     */
    public void applyStyle(AttributeSet style) {
        if (style != this.style && this.style != null) {
            this.style.release();
        }
        this.style = style;

        background = style.background;
        border = style.border;

        topInset = style.topPadding;
        bottomInset = style.bottomPadding;
        leftInset = style.sidePadding;
        rightInset = style.sidePadding;

        if (content != null) {
            content.applyStyle(style, true);
        }

        // LAYOUT_VCENTER is the union of the LAYOUT_TOP and LAYOUT_BOTTOM bits, so a vcenter style
        // also passes the bottom test; the negation keeps the two alignments exclusive.
        centerVertically = ((style.layoutFlags & Item.LAYOUT_VCENTER) == Item.LAYOUT_VCENTER);
        alignBottom = !centerVertically && ((style.layoutFlags & Item.LAYOUT_BOTTOM) == Item.LAYOUT_BOTTOM);
        // The same applies horizontally: LAYOUT_CENTER contains the LAYOUT_RIGHT bit, so right
        // alignment is set only when not centred.
        centerHorizontally = (style.layoutFlags & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
        alignRight = !centerHorizontally && (style.layoutFlags & Item.LAYOUT_RIGHT) == Item.LAYOUT_RIGHT;
        shrinkWidth = (style.layoutFlags & Item.LAYOUT_SHRINK) == Item.LAYOUT_SHRINK;
        shrinkHeight = (style.layoutFlags & Item.LAYOUT_VSHRINK) == Item.LAYOUT_VSHRINK;

        // Only a title that was already laid out is re-measured, and only after layout has set the
        // width.
        if (this.titleItem != null && this.titleItem.laidOut) {
            this.titleItem.laidOut = false;
            if (initialized) {
                int w = width - (leftInset + rightInset);
                titleHeight = this.titleItem.measure(w, w);
            }
        }

    }

    /**
     * Animation path: draws background, border, the menu or the content, then the title through
     * the Painter, under lock so it cannot interleave with paint or key handling; any exception
     * ends the frame silently.
     */
    public void render(long t, Painter painter) {
        if (!initialized) {
            return;
        }
        synchronized (lock) {
            try {
                if (shouldClearBackground()) {
                    painter.setClip(0, 0, width, screenHeight);
                }
                if (background != null) {
                    background.render(this, null, t, painter);
                }
                if (border != null) {
                    border.render(this, null, t, painter);
                }
                if (menuOpen) {
                    menu.render(t, painter);
                } else if (content != null) {
                    content.render(t, painter);
                }
                if (titleItem != null) {
                    titleItem.render(t, painter);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hook for subclasses; when it returns true, render clips the painter to the whole screen
     * first.
     */
    public boolean shouldClearBackground() {
        return false;
    }

    /**
     * Full repaint: works out the window rectangle (shrunk and aligned when the style asks), then
     * draws background, title, ticker, content, secondary row, border, the open menu, the soft-key
     * bar and the scroll arrows, in that order, so later parts draw over earlier ones.
     */
    public void paint(Graphics g) {
        if (hidden) {
            return;
        }

        if (!initialized) {
            layout(getCanvasWidth(), getCanvasHeight());
        } else if (contentDirty) {

            layoutContent(0, 0, width, contentHeight);
            contentDirty = false;
        }

        synchronized (lock) {
            int borderWidth = 0;
            if (border != null) {
                borderWidth = border.borderWidth;
            }

            int usableWidth = width - leftInset - rightInset - (borderWidth << 1);
            int realX = leftInset + borderWidth;
            // Example: width 240, side insets 4, border 1 gives usableWidth 230, realX 5 and
            // realXRight 234.
            int realXRight = realX + usableWidth - borderWidth;

            int usableHeight = screenHeight - topInset - bottomInset - (borderWidth << 1);
            int realY = topInset + borderWidth;

            if (shrinkWidth) {
                int realWidth = contentWidth;

                if (content != null) {
                    // The window width becomes the content's own measured width; a title wider
                    // than that is re-measured to wrap into it.
                    realWidth = content.measureWidth(usableWidth, usableWidth);
                    if (titleItem != null) {
                        if (titleItem.preferredWidth > realWidth) {
                            titleHeight = titleItem.measure(realWidth, realWidth);
                        }
                    }
                }

                usableWidth = realWidth;
                if (alignRight) {
                    realX = realXRight - realWidth;
                } else if (centerHorizontally) {
                    // Centring splits the slack evenly: with realX 5, realXRight 234 and realWidth
                    // 100, w is 64, so the window runs from 69 to 170.
                    int w = (realXRight - realX - realWidth) >> 1;
                    realX += w;
                    realXRight -= w;
                } else {
                    realXRight = realX + realWidth;
                }

            }
            if (shrinkHeight) {
                int realHeight = contentLayoutHeight;
                if (content != null) {
                    // The content's measured height is capped at the available layout height, and
                    // the title height is added on top.
                    int compH = content.measure(usableWidth, usableWidth);
                    if (compH < realHeight) {
                        realHeight = compH;
                    }
                }
                realHeight = realHeight + titleHeight;
                usableHeight = realHeight;
                if (alignBottom) {
                    realY = contentHeight - (bottomInset + usableHeight + 1);
                } else if (centerVertically) {
                    // Example: contentHeight 302, top and bottom insets 2 and usableHeight 120
                    // give realY (302 - 124) >> 1 = 89.
                    realY = (contentHeight - (bottomInset + topInset + usableHeight)) >> 1;
                }
            }

            // Read before any drawing, so the title is skipped when the clip starts below it.
            int clipY = g.getClipY();

            int uh = usableHeight - (borderWidth << 1);
            int uy = realY + borderWidth;
            if (!titleHidden && bottomInset == 0) {
                // With no bottom inset, the background extends down over the soft-key bar area.
                uh += softKeyBarHeight;
            }

            if (shifted) {
                uh -= titleHeight;
                uy += titleHeight;
            }

            if (background != null) {
                background.paint(realX, uy, usableWidth, uh, g);

            } else {
                g.setColor(0xffffff);
                g.fillRect(realX, uy, usableWidth, uh);
            }

            // Running y of the rows above the content: title first, then ticker.
            int tempTitleY = realY;

            if (titleItem != null && windowed) {
                if (clipY < realY + titleHeight) {
                    titleItem.paint(realX, realY, realX, realXRight, g);
                }
                tempTitleY += titleHeight;
            }

            if (ticker != null) {
                ticker.paint(realX, tempTitleY, realX, realXRight, g);
                // Records where the ticker was drawn so pointer coordinates can be translated into
                // its space.
                ticker.offsetY = tempTitleY;
                tempTitleY += tickerHeight;
            }

            int realContentY = tempTitleY;

            // Uses the rectangle from layoutContent, not the realX and realY computed above.
            paintContent(g);

            if (secondaryShown) {
                secondaryItem.paint(leftInset, realContentY, leftInset, realXRight, g);
            }

            if (border != null) {
                // The border rectangle grows by borderWidth on each side around the usable area.
                border.paint(realX - borderWidth, realY - borderWidth, usableWidth + (borderWidth << 1), usableHeight + (borderWidth << 1), g);
            }

            int labelX = 0;
            int labelXRight = width;
            int labelY = contentHeight;

            // Menu overlay, drawn after paintContent so that its arrow state replaces the
            // content's while it is open.
            if (menuOpen) {
                int menuTop = tempTitleY - secondaryHeight;
                int menuHeight = menu.measure(width, width);
                // The menu sits just above the soft-key bar: normalHeight 302 and menuHeight 100
                // give menuY 201; if that would rise above menuTop it is pinned there and the
                // scroll arrows appear.
                int menuY = normalHeight - (menuHeight + 1);
                if (menuY < menuTop) {
                    arrowVisible = true;
                    arrowUp = menu.scrollOffset != 0;
                    arrowDown = menu.focusIndex != menu.size() - 1 && menu.scrollOffset + menuHeight > normalHeight - menuTop;
                    menuY = menuTop;
                } else {
                    arrowVisible = false;
                }
                menu.setHeight(normalHeight - menuY);
                // The clip is narrowed to the menu band while the menu paints, then reset to the
                // whole screen.
                g.setClip(0, menuTop, width, normalHeight - menuTop);
                menu.paint(labelX, menuY, labelX, (labelX + width), g);
                // Stored so that pointer events can be translated into menu coordinates.
                menu.offsetY = menuY;
                menu.offsetX = labelX;
                g.setClip(0, 0, width, screenHeight);
            }

            if (windowed || menuOpen) {

                // The bar is filled at contentHeight across the full width.
                if (backgroundColor != -1) {
                    g.setColor(backgroundColor);
                    g.fillRect(labelX, labelY, labelXRight, softKeyBarHeight);
                }

                g.setColor(textColor);
                g.setFont(font);

                String left = leftLabel;

                if (left != null) {
                    labelX += 2;
                    g.drawString(left, labelX, normalHeight + 2, Graphics.LEFT | Graphics.TOP);
                }

                String right = rightLabel;

                if (right != null) {
                    g.drawString(right, labelXRight, normalHeight + 2, Graphics.RIGHT | Graphics.TOP);
                    // Recomputed from the drawn string, so pointer hit-testing matches what is on
                    // screen.
                    rightLabelX = labelXRight - font.stringWidth(right);
                }
            }

            if (arrowVisible) {
                g.setColor(arrowColor);
                int x = arrowX;
                int y = arrowY;
                int h = arrowSize;
                int h2 = h / 2;
                if (arrowUp) {
                    // The up triangle points up from y + h2 - 1 and the down triangle down from y
                    // + h2 + 1; with h 18 they span y to y + 8 and y + 10 to y + 18, leaving a
                    // two-pixel gap.
                    g.fillTriangle(x, y + h2 - 1, x + h, y + h2 - 1, x + h2, y);
                }
                if (arrowDown) {
                    g.fillTriangle(x, y + h2 + 1, x + h, y + h2 + 1, x + h2, y + h);
                }
            }
        }
    }

    /**
     * Paints the content inside its rectangle, aligned vertically when it fits and horizontally by
     * its preferred width, and sets the scroll-arrow flags. Requires content to be non-null, and
     * restores the caller's clip at the end.
     */
    protected void paintContent(Graphics g) {

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int gap;

        int tempX = contentX;
        int tempY = contentY;
        int usableWidth = contentWidth;
        int tempHeight = contentLayoutHeight;

        int realWidth = usableWidth;
        int realHeight = tempHeight;

        int compHeight = content.measure(usableWidth, usableWidth);

        // Intersects the caller's clip with the content rectangle; if nothing of it is left
        // vertically, the content is not painted.
        g.clipRect(tempX, tempY, realWidth, realHeight);

        if (g.getClipHeight() > 0) {
            int cp = tempY;

            arrowVisible = false;

            // Content taller than its view scrolls and shows arrows; the down arrow needs either
            // focus before the last item or a focused item taller than the view, plus more content
            // below the scroll position.
            if (compHeight > content.viewHeight) {
                arrowVisible = true;
                arrowUp = content.scrollOffset != 0;
                arrowDown = (content.focusIndex != content.size() - 1 || content.focusedItem != null && content.focusedItem.measuredHeight > content.viewHeight) && content.getScrollHeight() + compHeight > content.viewHeight;
                cp = tempY;
            } else {
                if (centerVertically) {
                    // Example: realHeight 276 and compHeight 100 shift the content down by 88 when
                    // centred, or by 176 when bottom-aligned.
                    gap = realHeight - compHeight;
                    cp += (gap >> 1);
                } else if (alignBottom) {
                    gap = realHeight - compHeight;
                    cp += gap;
                }
            }

            realWidth = content.preferredWidth;
            tempX = contentX;

            if (centerHorizontally) {
                // Example: usableWidth 230 and preferredWidth 150 give gap 80, so centring moves x
                // by 40 and narrows the painted width to 150.
                gap = usableWidth - realWidth;
                tempX += (gap >> 1);
                usableWidth = usableWidth - gap;
            } else if (alignRight) {
                gap = usableWidth - realWidth;
                tempX += gap;
                usableWidth = usableWidth - gap;
            }

            // Stored so pointer handlers can convert screen coordinates into content coordinates.
            content.offsetX = tempX;
            content.offsetY = cp;

            content.paint(tempX, cp, tempX, tempX + usableWidth, g);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Hook for extra items; showNotify makes this screen their owner and notifies them together
     * with hideNotify.
     */
    protected Area[] getItems() {
        return new Area[0];
    }

    protected abstract String getScreenId();

    /**
     * Returns text only when the title is a LabelItem; any other title item gives null.
     */
    public String getTitle() {
        if (titleItem == null) {
            return null;
        }
        if (!(titleItem instanceof LabelItem)) {
            return null;
        }
        return ((LabelItem) titleItem).getText();
    }

    /**
     * Set the title
     */
    public void setTitle(String title) {
        setTitleWithStyle(title, null);
    }

    /**
     * Replaces the title with a new LabelItem in Navigator.titleStyle, optionally overridden by
     * style; a null title removes it. Remeasuring and relayout happen at once only when the screen
     * is initialized and shown, otherwise layout or showNotify pick it up later.
     */
    public void setTitleWithStyle(String title, AttributeSet style) {
        if (title != null) {
            titleItem = new LabelItem(null, title, Navigator.titleStyle);
            titleItem.owner = this;
            if (style != null) {
                titleItem.applyStyle(style);
            }
        } else {
            titleItem = null;
            titleHeight = 0;
        }
        if (initialized && super.isShown()) {
            int w = width - leftInset - rightInset;
            if (titleItem != null) {
                if (border != null) {
                    w -= (border.borderWidth << 1);
                }
                titleHeight = titleItem.measure(w, w);
            }
            layoutContent(0, 0, width, contentHeight);
            requestRepaint();
        }
    }

    /**
     * Handles a key press under lock: the content gets the key first unless the menu is open, then
     * soft keys fire commands or open the menu, and other keys go to the open menu. Every return
     * path passes the finally block, which clears inputInProgress and repaintPending.
     */
    public void keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        synchronized (lock) {
            try {
                inputInProgress = true;
                int gameAction;
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                    // -1 matches no game action, so only the raw key code is then used.
                    gameAction = -1;
                }

                boolean modified = false;

                if (!menuOpen) {
                    modified = handleKey(keyCode, gameAction);
                }

                if (!modified) {

                    if (isLeftSoftKey(keyCode, gameAction)) {
                        if (defaultCommand != null) {
                            fireCommand(defaultCommand);
                            return;
                        } else if (menuOpen || menu == null || menu.size() == 0) {
                            gameAction = Canvas.FIRE;
                        } else {
                            setMenuOpen(true);
                            repaint();
                            return;
                        }
                    } else if (isRightSoftKey(keyCode, gameAction)) {
                        if (!menuOpen && rightCommand != null) {
                            fireCommand(rightCommand);
                            repaint();
                            return;
                        }
                    }

                    boolean nav = isLeftSoftKey(keyCode, gameAction) || isRightSoftKey(keyCode, gameAction);

                    if (menuOpen) {
                        if (isRightSoftKey(keyCode, gameAction)) {
                            int focus = menu.getFocusIndex();
                            // In the open menu the right key is sent as LEFT; the menu closes when
                            // it does not handle LEFT or when its focus index moves.
                            if (!menu.handleKey(0, Canvas.LEFT) || focus != menu.getFocusIndex()) {
                                setMenuOpen(false);
                            }
                        } else {
                            menu.handleKey(keyCode, gameAction);
                        }
                        repaint();
                        return;
                    } else if (nav) {
                        return;
                    }

                }

                // Also flushes a repaint deferred by requestRepaint while the handler ran.
                if (modified || needsRepaint) {
                    needsRepaint = false;
                    notifyListener();
                    repaint();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                inputInProgress = false;
                repaintPending = false;
            }
        }
    }

    /**
     * Repeat events go to the open menu or to the content hook, without taking lock.
     */
    public void keyRepeated(int keyCode) {
        try {
            inputInProgress = true;
            lastInputTime = System.currentTimeMillis();
            int gameAction;
            try {
                gameAction = getGameAction(keyCode);
            } catch (Exception e) {
                gameAction = 0;
            }

            if (menuOpen && menu != null) {
                if (menu.handleKeyRepeat(keyCode, gameAction)) {
                    repaint();
                }
            } else {
                boolean repaint = handleKeyRepeat(keyCode, gameAction) || needsRepaint;
                if (repaint) {
                    needsRepaint = false;
                    repaint();
                }
            }
        } finally {
            inputInProgress = false;
        }
    }

    /**
     * Under lock, a release goes to the open menu, where the left soft key counts as FIRE, or to
     * the content; an unhandled FIRE from any key other than KEY_NUM5 fires the OK command.
     */
    public void keyReleased(int keyCode) {
        int gameAction = 0;
        try {
            synchronized (lock) {
                inputInProgress = true;
                lastInputTime = System.currentTimeMillis();
                try {
                    gameAction = getGameAction(keyCode);
                } catch (Exception e) {
                    gameAction = 0;
                }
                if (isMenuOpen() && menuOpen && menu != null) {

                    if (isLeftSoftKey(keyCode, gameAction)) {
                        gameAction = Canvas.FIRE;
                    }
                    if (menu.handleKeyReleased(keyCode, gameAction)) {
                        repaint();
                    }
                } else {
                    boolean handled = handleKeyReleased(keyCode, gameAction);

                    if (!handled && gameAction == Canvas.FIRE && keyCode != KEY_NUM5 && !isMenuOpen()) {
                        if (okCommand != null) {
                            fireCommand(okCommand);
                            handled = true;
                        }
                    }

                    if (handled || needsRepaint) {
                        needsRepaint = false;
                        repaint();
                    }
                }
            }
        } finally {
            inputInProgress = false;
        }
    }

    /**
     * Default hooks forward to the content and report false when there is none.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        return content == null ? false : content.handleKey(keyCode, gameAction);
    }

    protected boolean handleKeyRepeat(int keyCode, int gameAction) {
        return content == null ? false : content.handleKeyRepeat(keyCode, gameAction);
    }

    protected boolean handleKeyReleased(int keyCode, int gameAction) {
        return content == null ? false : content.handleKeyReleased(keyCode, gameAction);
    }

    /**
     * Calls the listener at most once until keyPressed or pointerPressed clears repaintPending; a
     * call outside those handlers leaves the flag set until the next press.
     */
    public void notifyListener() {
        if (screenListener != null && !repaintPending) {
            repaintPending = true;
            screenListener.onScreenChanged(this);
        }
    }

    /**
     * Set the CommandListener which will receive menu and item commands.
     */
    public void setCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    /**
     * Chooses the soft-key labels: left shows Select while the menu is open, the default command's
     * label when there is one, otherwise Options; right shows Cancel while the menu is open,
     * otherwise the right command's label. Widths are updated only once font is set.
     */
    private void updateLabels() {
        String l = null, r = null;
        int x = 0;
        int w = width;

        if (menu != null && menu.size() > 0) {
            if (menuOpen) {
                l = "Select";
            } else {
                if (defaultCommand != null) {
                    l = defaultCommand.getLabel();
                } else {
                    l = "Options";
                }
            }
            if (font != null) {
                leftLabelX = x + font.stringWidth(l);
            }
            if (menuOpen) {
                r = "Cancel";
            }
        }

        if (rightCommand != null && !menuOpen) {
            r = rightCommand.getLabel();
            if (font != null) {
                rightLabelX = w - font.stringWidth(r);
            }
        }

        leftLabel = l;
        rightLabel = r;
    }

    /**
     * Opening focuses the first menu item and calls onShow, closing calls onHide; nothing fires if
     * the state does not change, but the labels are always refreshed.
     */
    private void setMenuOpen(boolean s) {
        if (!s && menuOpen) {
            menu.onHide();
        } else if (s && !menuOpen) {
            menu.setFocus(0);
            menu.onShow();
        }
        menuOpen = s;
        updateLabels();
    }

    /**
     * Add an item or menu command
     */
    public void addCommand(Command c) {
        addCommandWithStyle(c, Navigator.commandStyle);
    }

    /**
     * Files a command in one of three places: the OK slot (in addition), the right soft key, or
     * the menu sorted by ascending priority. Example: BACK priority 1 takes the right key; CANCEL
     * priority 2 goes into the menu because 2 >= 1; EXIT priority 0 then takes the right key and
     * BACK moves to the menu.
     */
    public void addCommandWithStyle(Command c, AttributeSet cs) {

        int type = c.getCommandType();

        // A lower priority value replaces the current OK command; equal values keep the first one.
        if (type == Command.OK && (okCommand == null || okCommand.getPriority() > c.getPriority())) {
            okCommand = c;
        }

        // The command list and the menu container are created together, so the menu exists
        // whenever commandList does.
        if (commandList == null) {

            commandList = new CommandList(6, 50);

            menu = new ItemContainer(true, Navigator.defaultStyle);
            menu.owner = this;
            if (menu.style != null) {
                menu.applyStyle(menu.style);
            }

            menu.flags |= 0x400;
        }

        if (c == defaultCommand || c == rightCommand) {
            return;
        }

        if (commandList.contains(c)) {
            return;
        }

        // Non-back commands always go to the menu; back, cancel and exit commands do too unless
        // there is no right command yet or they have a lower priority value than the current one.
        if ((type != Command.BACK && type != Command.CANCEL && type != Command.EXIT) || rightCommand != null && c.getPriority() >= rightCommand.getPriority()) {

            CommandItem o = new CommandItem(c, menu, cs);
            o.owner = this;

            // A single menu command becomes the default for the left key; adding a second clears
            // it, so the left key opens the menu.
            if (commandList.size() == 0) {
                commandList.add(c);
                menu.add(o);
                defaultCommand = c;
            } else {
                defaultCommand = null;

                int cop;

                int priority = c.getPriority();
                Command[] ca = commandList.toArray(new Command[commandList.size()]);

                boolean inserted = false;

                for (int i = 0; i < ca.length; ++i) {
                    Command t = ca[i];
                    if (c == t) {
                        return;
                    }
                    cop = t.getPriority();

                    // Inserts before the first entry with a larger priority value, so equal
                    // priorities keep insertion order; both lists are updated at the same index.
                    if (cop > priority) {
                        this.commandList.insert(i, c);
                        menu.insert(i, o);
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    this.commandList.add(c);
                    menu.add(o);
                }
            }
            updateLabels();
            requestRepaint();
        } else {

            // The displaced right command is appended to the end of the menu without sorting.
            if (rightCommand != null) {
                CommandItem o = new CommandItem(rightCommand, menu, cs);
                o.owner = this;
                menu.add(o);
                if (menu.size() == 1) {
                    defaultCommand = rightCommand;
                } else {
                    defaultCommand = null;
                }
                commandList.add(rightCommand);
            }
            rightCommand = c;
            updateLabels();
            requestRepaint();
        }
    }

    /**
     * Clears the OK slot if it matches; removing the right command promotes the first BACK or
     * CANCEL found in the menu to the right key, otherwise the command is removed from both lists
     * at the same index.
     */
    public void removeCommand(Command c) {

        if (okCommand == c) {
            okCommand = null;
        }

        if (rightCommand == c) {
            rightCommand = null;

            if (commandList != null) {
                Object[] o = commandList.toArray();
                for (int i = 0; i < o.length; ++i) {
                    Command cmp = (Command) o[i];
                    if (cmp == null) {
                        break;
                    }
                    int type = cmp.getCommandType();
                    if (type == Command.BACK || type == Command.CANCEL) {

                        commandList.removeAt(i);
                        menu.removeAt(i);
                        rightCommand = cmp;
                        break;
                    }
                }
            }
            updateLabels();
            requestRepaint();
            return;
        }

        if (commandList == null) {
            return;
        }

        int index = commandList.indexOf(c);
        if (index == -1) {
            return;
        }

        commandList.removeAt(index);

        if (defaultCommand == c) {
            defaultCommand = null;
            menu.removeAt(index);
        } else {
            menu.removeAt(index);
        }

        updateLabels();
        requestRepaint();
    }

    /**
     * Adds the focused item's commands to the screen, first removing the ones added for the
     * previous item, and records only those not already present. A null list only empties the
     * tracking list, leaving commands already added on the screen.
     */
    protected void setItemCommands(CommandList c, Area owner) {
        focusItem = owner;
        if (c != null) {
            Object[] o = c.toArray();
            if (addedCommands == null) {
                addedCommands = new CommandList(o.length);
            } else {
                if (addedCommands.size() > 0) {
                    removeItemCommands(owner);
                    // removeItemCommands clears focusItem when the owner matches, so it is set
                    // again here.
                    focusItem = owner;
                }
                addedCommands.clear();
            }
            for (int i = 0; i < o.length; ++i) {
                Command cmp = (Command) o[i];

                // Stops at the first null entry.
                if (cmp == null) {
                    return;
                }

                boolean add = commandList == null || !commandList.contains(cmp);

                if (add) {
                    addCommand(cmp);
                    addedCommands.add(cmp);
                }
            }
        } else if (addedCommands != null) {
            addedCommands.clear();
        }
    }

    /**
     * Removes every tracked command from the screen; the tracking list itself is emptied by
     * setItemCommands.
     */
    protected void removeItemCommands(Area owner) {
        if (addedCommands != null) {
            Object[] o = addedCommands.toArray();
            for (int i = 0; i < o.length; ++i) {
                Command cmp = (Command) o[i];
                if (cmp == null) {
                    break;
                }
                removeCommand(cmp);
            }
        }
        if (focusItem == owner) {
            focusItem = null;
        }
    }

    /**
     * Closes the menu first so the labels revert, then dispatches; an exception thrown by the
     * handler is swallowed so the caller's finally block still runs.
     */
    protected void fireCommand(Command c) {
        setMenuOpen(false);
        if (actionListener != null) {
            try {
                actionListener.commandAction(c, this);
            } catch (Exception e) {
            }
        }

    }

    /**
     * A tap on the scroll-arrow box becomes an UP or DOWN key for the menu or content; otherwise
     * the open menu, then the ticker, then the content get the press in their own coordinates.
     */
    public void pointerPressed(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        try {
            inputInProgress = true;
            if (arrowVisible) {
                if (x > arrowX && y > arrowY && x < arrowX + arrowSize && y < arrowY + (arrowRadius << 1) + 1) {
                    // Example: with arrowY 302 and arrowRadius 9, a tap at y 305 is in the upper
                    // half (<= 311) and gives UP when the up arrow shows; a lower tap, or any tap
                    // with no down arrow, gives the other direction.
                    int gameAction = (arrowUp && y <= arrowY + arrowRadius) || !arrowDown ? Canvas.UP : Canvas.DOWN;
                    if (menuOpen) {
                        menu.handleKey(0, gameAction);
                    } else {
                        handleKey(0, gameAction);
                    }
                    repaint();
                    return;
                }
            }

            // Presses on the soft-key bar are ignored while the menu is open.
            if (menuOpen && y <= contentHeight) {
                if (menu.handlePointerPressed(x - menu.offsetX, y - menu.offsetY)) {
                    repaint();
                }
            } else if (ticker != null) {
                if (ticker.handlePointerPressed(x - ticker.offsetX, y - ticker.offsetY)) {
                    repaint();
                } else if (handlePointerOnContent(x, y) || needsRepaint) {
                    needsRepaint = false;
                    notifyListener();
                    repaint();
                }
            } else if (handlePointerOnContent(x, y) || needsRepaint) {
                needsRepaint = false;
                notifyListener();
                repaint();
            }

        } catch (Exception e) {
        } finally {
            inputInProgress = false;
            repaintPending = false;
        }
    }

    /**
     * Only toggles inputInProgress; drags are otherwise ignored.
     */
    public void pointerDragged(int x, int y) {
        try {
            inputInProgress = true;
        } finally {
            inputInProgress = false;
        }
    }

    /**
     * Releases on the soft-key bar act like the soft keys, the right region tested first; a
     * release inside the open menu that the menu does not handle closes it; otherwise the ticker
     * and then the content get the release.
     */
    public void pointerReleased(int x, int y) {
        try {
            inputInProgress = true;
            lastInputTime = System.currentTimeMillis();
            if (y > contentHeight) {
                // A rightLabelX of zero is treated as no right label.
                if (x >= rightLabelX && rightLabelX != 0) {
                    if (menuOpen) {
                        setMenuOpen(false);
                    } else if (rightCommand != null) {
                        fireCommand(rightCommand);
                    }
                    repaint();
                    return;
                } else if (x <= leftLabelX) {
                    if (menuOpen) {
                        // Selects the focused menu item through FIRE before closing the menu.
                        menu.handleKey(0, Canvas.FIRE);
                        setMenuOpen(false);
                    } else if (defaultCommand != null) {
                        fireCommand(defaultCommand);
                    } else {
                        setMenuOpen(true);
                    }
                    repaint();
                    return;
                }

            } else if (menuOpen) {
                if (!menu.handlePointerReleased(x - menu.offsetX, y - menu.offsetY)) {
                    setMenuOpen(false);
                }
                repaint();
                return;
            }

            if (ticker != null && ticker.handlePointerReleased(x - ticker.offsetX, y - ticker.offsetY)) {
                repaint();
                return;
            }

            if (pointerOnContentReleased(x, y) || needsRepaint) {
                needsRepaint = false;
                repaint();
            }
        } finally {
            inputInProgress = false;
        }
    }

    /**
     * Converts to content coordinates with the offsets that paintContent stored.
     */
    protected boolean handlePointerOnContent(int x, int y) {
        if (content == null) {
            return false;
        }
        return content.handlePointerPressed(x - content.offsetX, y - content.offsetY);
    }

    protected boolean pointerOnContentReleased(int x, int y) {
        if (content == null) {
            return false;
        }
        return content.handlePointerReleased(x - content.offsetX, y - content.offsetY);
    }

    /**
     * The content, or the focused item when there is no content, gets the command first, then the
     * command listener; false only when neither takes it. markContentDirty runs even if a handler
     * throws.
     */
    protected boolean dispatchCommand(Command c) {
        try {
            Area item = content == null ? getFocusedItem() : content;
            if (item != null) {
                if (item.handleCommand(c)) {
                    return true;
                }
            }
            if (commandListener == null) {
                return false;
            }
            commandListener.commandAction(c, this);
        } finally {
            markContentDirty();
        }
        return true;
    }

    /**
     * Only changes this class's drawing: hiding the title and soft-key bar and letting the content
     * use the full height; the platform canvas stays in the full-screen mode set in the
     * constructor and in showNotify.
     */
    public void setFullScreenMode(boolean state) {
        windowed = !state;

        if (state) {
            contentHeight = screenHeight;
        } else {
            contentHeight = normalHeight;
        }
        requestRepaint();
    }

    /**
     * On a real size change, clears the content and title layouts and reruns layout, which
     * recomputes the bar height and every height derived from it.
     */
    public void sizeChanged(int screenWidth, int screenHeight) {
        // may be called before the constructor has finished
        if (lock == null) {
            return;
        }
        boolean differs = (screenWidth != width || screenHeight != this.screenHeight);

        if (differs) {
            this.screenHeight = screenHeight;
            // Provisional, based on the previous bar height; layout recomputes it below.
            contentHeight = screenHeight - softKeyBarHeight;
            normalHeight = contentHeight;
            width = screenWidth;
        }

        if (differs) {
            if (content != null) {
                content.invalidate();
            }
            if (titleItem != null) {
                titleItem.laidOut = false;
            }
            layout(screenWidth, screenHeight);
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Height of the screen above the soft-key bar. */
    public int getAvailableHeight() {
        return normalHeight;
    }

    /**
     * For scrollable content, the first focusable item at or after scrollStart; otherwise the
     * content's focused item, or focusItem when there is no content.
     */
    public Area getFocusedItem() {
        if (content != null) {
            if (content.scrollable) {
                Area[] items = content.getItemArray();
                for (int i = 0; i < items.length; ++i) {
                    if (i >= content.scrollStart && items[i].focusable != 0) {
                        return items[i];
                    }
                }
            }
            return content.focusedItem;
        } else {
            return focusItem;
        }
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Errors from the callback are swallowed so they cannot interrupt the caller.
     */
    protected void notifyItemChanged(Area item) {
        if (itemCallback != null) {
            try {
                itemCallback.visit(item);
            } catch (Exception e) {
            }
        }
    }

    protected int getExtraHeight() {
        return 0;
    }

    public int getCanvasHeight() {
        return this.getHeight();
    }

    public int getCanvasWidth() {
        return this.getWidth();
    }

    /**
     * Same test that keyReleased uses before firing the OK command.
     */
    public boolean isBackKey(int keyCode, int gameAction) {
        return gameAction == Canvas.FIRE && keyCode != KEY_NUM5;
    }

    // -6 is the usual key code of the left soft key
    public final boolean isLeftSoftKey(int keyCode, int gameAction) {
        // Directional game actions take precedence, so a key code the device maps to a direction
        // never counts as a soft key.
        if (!(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
            return (keyCode == -6);
        } else {
            return false;
        }

    }

    // -7 is the usual key code of the right soft key
    public final boolean isRightSoftKey(int keyCode, int gameAction) {
        // Same precedence rule as isLeftSoftKey.
        if (!(gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.UP || gameAction == Canvas.DOWN)) {
            return (keyCode == -7);
        } else {
            return false;
        }
    }
}
