/*
 * Exposes one shared HistoryActionHandler in a volatile static field that any thread may replace.
 */
package mail.sync4;

import app.folder.sync.HistoryActionHandler;

public abstract class TaskHolder {
    public static volatile HistoryActionHandler threadPool = new HistoryActionHandler(1);
}
