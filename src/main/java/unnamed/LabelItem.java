/*
 * Wraps a label and its text into lines during layout and paints them top to bottom.
 * layoutContent, reached through Area.layout, refills the lines vector and sets width to the
 * widest line, preferredWidth to the unwrapped width and height to the line count times the font
 * height. paintContent only draws the stored lines, so nothing shows until layout has run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text, wrapped at spaces and line breaks to the width it is given.
 */
public class LabelItem extends Area {

    private String label;
    private String text;
    private Vector lines = new Vector();

    public LabelItem(String label, String text) {
        this(label, text, null);
    }

    public LabelItem(String label, String text, AttributeSet style) {
        this.label = label;
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    protected void layoutContent(int firstLineWidth, int lineWidth) {
        Font font = getFont();
        // A label is joined to the text by one space, and carriage returns become spaces, so only
        // newlines start paragraphs.
        String s = (label == null ? text : label + " " + text).replace('\r', ' ');
        lines.removeAllElements();
        width = 0;
        String[] paragraphs = StringUtil.split(s, '\n');
        // An empty string adds no line and leaves height at zero, while an empty paragraph inside
        // the text still adds one empty line.
        for (int p = 0; p < paragraphs.length && s.length() > 0; p++) {
            String[] words = StringUtil.split(paragraphs[p], ' ');
            String line = "";
            for (int i = 0; i < words.length; i++) {
                // Only the first line of the whole item uses firstLineWidth; every later line, in
                // any paragraph, uses lineWidth.
                int maxWidth = lines.size() == 0 ? firstLineWidth : lineWidth;
                String longer = line.length() == 0 ? words[i] : line + " " + words[i];
                // Empty words, from two spaces in a row, join without a width check.
                if (words[i].length() == 0 || font.stringWidth(longer) <= maxWidth) {
                    line = longer;
                    continue;
                }
                if (line.length() > 0) {
                    addLine(line, font);
                }
                line = words[i];
                // Cut a word longer than the line.
                while (line.length() > 1 && font.stringWidth(line) > lineWidth) {
                    int end = line.length() - 1;
                    while (end > 1 && font.substringWidth(line, 0, end) > lineWidth) {
                        end--;
                    }
                    addLine(line.substring(0, end), font);
                    line = line.substring(end);
                }
            }
            addLine(line, font);
        }
        preferredWidth = font.stringWidth(s);
        height = lines.size() * font.getHeight();
    }

    private void addLine(String line, Font font) {
        lines.addElement(line.trim());
        width = Math.max(width, font.stringWidth(line.trim()));
    }

    protected void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        Font font = getFont();
        g.setFont(font);
        g.setColor(getTextColor());
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }
}
