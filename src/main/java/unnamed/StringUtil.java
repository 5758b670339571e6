/*
 * Splits a string at every separator character and keeps empty pieces: "a  b" split at spaces
 * gives "a", "", "b", and an empty string gives one empty piece.
 */
package unnamed;

import java.util.Vector;

public class StringUtil {

    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
