/*
 * Every 40 milliseconds, renders whichever screen Navigator.current holds into a fresh Painter and
 * asks that screen to repaint only the bounding region gathered; an interrupt during the sleep
 * ends the thread.
 */
package unnamed;

/**
 * Keeps rendering the current screen and repaints what changed.
 */
public class Animator extends Thread {

    public Animator() {
        setDaemon(true);
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
            ScreenCanvas screen = Navigator.current;
            if (screen != null) {
                Painter painter = new Painter();
                screen.render(System.currentTimeMillis(), painter);
                // This is true only when something reported a rectangle of positive size.
                if (painter.right > painter.left) {
                    screen.repaintRegion(painter.left, painter.top,
                            painter.right - painter.left, painter.bottom - painter.top);
                }
            }
        }
    }
}
