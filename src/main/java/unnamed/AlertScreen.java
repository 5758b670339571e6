package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A message over the current screen; once its timeout has passed, the screen
 * it covered is shown again.
 */
public class AlertScreen extends ScreenCanvas {

    private Displayable previous;
    private int timeout;
    private long shownAt;

    /** The type only names the kind of message: the alert plays no sound. */
    public AlertScreen(String title, String text, Image image, AlertType type) {
        super(title, null, true);
        previous = Navigator.display.getCurrent();
        if (image != null) {
            content.add(new PhotoItem(null, image, 0, null));
        }
        content.add(new LabelItem(null, text, Navigator.textStyle));
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    protected String getScreenId() {
        return "alert";
    }

    public void showNotify() {
        shownAt = System.currentTimeMillis();
        super.showNotify();
    }

    public void render(long time, Painter painter) {
        super.render(time, painter);
        if (timeout > 0 && time - shownAt >= timeout) {
            Navigator.show(Navigator.display, previous);
        }
    }
}
