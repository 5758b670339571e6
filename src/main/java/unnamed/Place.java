package unnamed;

/**
 * A place of the guide, read from an "item" element.
 */
public class Place {
    public String name;
    public String photoPath;
    public String address;
    public String addressPrefix;
    public String addressDetail;
    public String addressSuffix;
    public String phone;
    public String cell;
    public String fax;
    public String openHours;
    public String description;
    public String email;
    public String website;
}
