/*
 * Keeps a screen's commands in one Vector, in the order they were added or inserted. insert places
 * a command at an index from 0 to size and shifts the later ones up. toArray copies the list into
 * a Command array, so changing that array leaves the list as it was.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The commands of a screen, in menu order.
 */
public class CommandList {

    private Vector commands;

    public CommandList(int capacity) {
        commands = new Vector(capacity);
    }

    public CommandList(int capacity, int increment) {
        commands = new Vector(capacity, increment);
    }

    public void add(Command c) {
        commands.addElement(c);
    }

    public void insert(int index, Command c) {
        commands.insertElementAt(c, index);
    }

    public void removeAt(int index) {
        commands.removeElementAt(index);
    }

    public int indexOf(Command c) {
        return commands.indexOf(c);
    }

    public boolean contains(Command c) {
        return commands.contains(c);
    }

    public int size() {
        return commands.size();
    }

    public void clear() {
        commands.removeAllElements();
    }

    /**
     * The returned array holds only Command objects, even though its declared type is Object[].
     */
    public Object[] toArray() {
        return toArray(new Command[commands.size()]);
    }

    /**
     * The given array must hold at least size() elements, or Vector.copyInto throws. Elements past
     * size() are left as they were.
     */
    public Command[] toArray(Command[] array) {
        commands.copyInto(array);
        return array;
    }
}
