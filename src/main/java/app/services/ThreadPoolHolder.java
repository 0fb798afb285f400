/*
 * Holds a single SettingsItem, created at class load, for shared static access.
 */
package app.services;

import mail.core.SettingsItem;

public abstract class ThreadPoolHolder {
    public static final SettingsItem threadPool = new SettingsItem();
}
