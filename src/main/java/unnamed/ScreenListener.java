package unnamed;

/**
 * Told when the user has changed a screen.
 */
public interface ScreenListener {
    void onScreenChanged(ScreenCanvas screen);
}
