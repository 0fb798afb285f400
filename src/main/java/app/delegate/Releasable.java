/*
 * Declares cancel and release, two no-argument actions that each implementer must provide.
 */
package app.delegate;

public interface Releasable {
    void cancel();
    void release();
}
