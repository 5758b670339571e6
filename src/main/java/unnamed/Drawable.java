/*
 * Base class for screen content: render draws only when isVisible is true, and renderContent then
 * either draws the root area shifted against its origin or, with no root, fills the canvas's
 * available height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
     public int state = 0;

     public Drawable() {}

     public void render(final ScreenCanvas owner, final Area root, final long time, final Painter painter)
     {
          if (this.isVisible())
               this.renderContent(painter, owner, root, 0, 0, 0, 0);
     }

     protected void renderContent(final Painter painter, final ScreenCanvas owner, final Area root, final int x, final int xOffset, final int y, final int yOffset)
     {
          if (root != null)
               root.draw(painter, x, y, root.originX - x + xOffset, root.originY - y + yOffset);
          else
               painter.fillRect(0, 0, owner.getWidth(), owner.getAvailableHeight());
     }

     public boolean isVisible()
     {
          // Returning false by default makes render draw nothing unless a subclass overrides this.
          return false;
     }

     public abstract void paint(final int x, final int y, final int width, final int height, final Graphics g);

     public void onShow() {}

     public void onHide() {}

     public void onDestroy() {}
}
