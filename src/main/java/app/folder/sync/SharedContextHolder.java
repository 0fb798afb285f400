/*
 * Holds one volatile, replaceable HistoryActionHandler, created with argument 0 at class
 * initialization.
 */
package app.folder.sync;

public abstract class SharedContextHolder {
    public static volatile HistoryActionHandler instance = new HistoryActionHandler(0);
}
