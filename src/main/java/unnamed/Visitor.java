/*
 * Single-method callback that receives an Area as its root.
 */
package unnamed;

public interface Visitor {
     void visit(final Area root);
}
