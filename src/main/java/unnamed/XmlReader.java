/*
 * Reads the guide's XML data with a kXML pull parser. load opens a resource from the class path,
 * then parse walks every event and turns each start tag named as the constructor's element into a
 * Place when that name is "item", or into a Category otherwise. Only attributes are read; text
 * inside elements is ignored.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a data file of the guide: a <code>Category</code> for each "category"
 * element or a <code>Place</code> for each "item" element, in file order. The
 * attributes carry the fields under their own names.
 */
public class XmlReader {

    private String element;
    private InputStream input;

    public XmlReader(String element) {
        this.element = element;
    }

    public void load(String resource) {
        // Must run before parse; a missing resource leaves input null, and parse then returns an
        // empty vector.
        input = getClass().getResourceAsStream(resource);
    }

    public Vector parse() {
        Vector result = new Vector();
        if (input == null) {
            return result;
        }
        try {
            XmlPullParser parser = new KXmlParser();
            // The stream is always decoded as UTF-8.
            parser.setInput(input, "UTF-8");
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Other events and other tag names are skipped, so matching elements may sit at
                // any depth.
                if (event != XmlPullParser.START_TAG || !element.equals(parser.getName())) {
                    continue;
                }
                if ("item".equals(element)) {
                    result.addElement(readPlace(parser));
                } else {
                    result.addElement(readCategory(parser));
                }
            }
            input.close();
        } catch (Exception e) {
            // Any read or parse failure is printed, and the objects read so far are still
            // returned.
            e.printStackTrace();
        }
        return result;
    }

    private Category readCategory(XmlPullParser parser) {
        Category category = new Category();
        // An absent attribute leaves its field null.
        category.id = parser.getAttributeValue(null, "id");
        category.title = parser.getAttributeValue(null, "title");
        category.iconPath = parser.getAttributeValue(null, "iconPath");
        return category;
    }

    private Place readPlace(XmlPullParser parser) {
        Place place = new Place();
        // Each field takes the attribute of the same name.
        place.name = parser.getAttributeValue(null, "name");
        place.photoPath = parser.getAttributeValue(null, "photoPath");
        place.address = parser.getAttributeValue(null, "address");
        place.addressPrefix = parser.getAttributeValue(null, "addressPrefix");
        place.addressDetail = parser.getAttributeValue(null, "addressDetail");
        place.addressSuffix = parser.getAttributeValue(null, "addressSuffix");
        place.phone = parser.getAttributeValue(null, "phone");
        place.cell = parser.getAttributeValue(null, "cell");
        place.fax = parser.getAttributeValue(null, "fax");
        place.openHours = parser.getAttributeValue(null, "openHours");
        place.description = parser.getAttributeValue(null, "description");
        place.email = parser.getAttributeValue(null, "email");
        place.website = parser.getAttributeValue(null, "website");
        return place;
    }
}
