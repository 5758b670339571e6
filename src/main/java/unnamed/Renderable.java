package unnamed;

/**
 * Something that the <code>Animator</code> lets move: it tells the painter
 * which region needs repainting.
 */
public interface Renderable {
    void render(long time, Painter painter);
}
