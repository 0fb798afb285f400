/*
 * Supplies a single untyped object on each call to get.
 */
package app.ui;

public interface Provider {
    Object get();
}
