/*
 * Holds a single DialogBuilder, created at class load, for shared static access.
 */
package app.services;

import mail.core.DialogBuilder;

public abstract class EventBusHolder {
    public static final DialogBuilder eventBus = new DialogBuilder();
}
