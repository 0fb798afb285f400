/*
 * Exposes an enabled flag and a string label.
 */
package content;

public interface Selectable {

    boolean isEnabled();

    String getLabel();
}
