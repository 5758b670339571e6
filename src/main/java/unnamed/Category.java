package unnamed;

/**
 * A category of the guide, read from a "category" element.
 */
public class Category {
    /** Resource name of its list of subcategories or places. */
    public String id;
    public String title;
    public String iconPath;
}
