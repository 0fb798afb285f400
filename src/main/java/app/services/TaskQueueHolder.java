/*
 * Holds a single FolderFilterModel, created at class load, for shared static access.
 */
package app.services;

import mail.core.FolderFilterModel;

public abstract class TaskQueueHolder {
    public static final FolderFilterModel taskQueue = new FolderFilterModel();
}
