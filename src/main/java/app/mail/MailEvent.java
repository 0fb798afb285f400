/*
 * Mail UI events; each constant owns one listener map kept in insertion order.
 */
package app.mail;

import java.util.LinkedHashMap;

public enum MailEvent {

    EVENT_FOLDER_CHANGED,
    EVENT_ACCOUNT_CHANGED,
    EVENT_PROGRESS_START,
    EVENT_PROGRESS_END,
    EVENT_FOLDER_LIST_MODE,
    EVENT_ACCOUNT_LIST_MODE,
    EVENT_NOP;

    public final LinkedHashMap listeners = new LinkedHashMap();
}
