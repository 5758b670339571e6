package unnamed;

/**
 * The details of a place: its photo, then labels and texts below each other.
 */
public class DetailForm extends ScreenCanvas {

    public DetailForm(String title, AttributeSet style) {
        super(title, style, true);
    }

    public void addItem(LabelItem item, AttributeSet style) {
        item.applyStyle(style);
        content.add(item);
    }

    public void addText(String text, AttributeSet style) {
        content.add(new LabelItem(null, text, style));
    }

    /** The photo goes above everything else. */
    public void setPhoto(PhotoItem photo) {
        content.insert(0, photo);
    }

    protected String getScreenId() {
        return "detail";
    }
}
