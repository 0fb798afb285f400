/*
 * Enumerates 23 events: configuration and header changes, per-message seen, star and reminder
 * flags, body filtering stages, web view image, refresh and loading outcomes, a reminder dialog,
 * sender, SSL and spam notices, a load error and a none value. toString gives each a text label,
 * and EventMapping numbers its cases in the same order.
 */
package app.read2;

import kotlin.NoWhenBranchMatchedException;

public enum EventType {
    EVENT_CONFIGURATION_CHANGED,
    EVENT_HEADER_UPDATE,
    EVENT_SMESSAGE_SEEN_MODIFIED,
    EVENT_SMESSAGE_STAR_MODIFIED,
    EVENT_SMESSAGE_REMINDER_MODIFIED,
    EVENT_VIEW_RESUMED,
    EVENT_RELATED_MESSAGE_UPDATED,
    EVENT_MAIL_BODY_FILTERING_START,
    EVENT_MAIL_BODY_PRE_FILTERING_DONE,
    EVENT_MAIL_BODY_FILTERING_DONE,
    EVENT_WEBVIEW_IMAGE_LONG_CLICK,
    EVENT_WEBVIEW_REFRESH_CHANGE_HEIGHT,
    EVENT_WEBVIEW_REFRESH_CAUSED_BY_ALLOW_IMAGE,
    EVENT_WEBVIEW_REFRESH_CAUSED_BY_DISALLOW_IMAGE,
    EVENT_WEBVIEW_LOADING_DONE,
    EVENT_WEBVIEW_LOADING_TIMEOUT,
    EVENT_REMINDER_DIALOG_OPENED,
    EVENT_SPF_FAIL_MESSAGE,
    EVENT_SSL_ERROR_MESSAGE,
    EVENT_EXIST_SPAM_URL,
    EVENT_WHY_SPAM,
    EVENT_LOAD_ERROR,
    EVENT_NONE;

    EventType() {
    }

    /**
     * Labels mostly equal name(), but three differ. CONFIGURATION_CHANGED prints
     * EVENT_TOOLBAR_UPDATE, PRE_FILTERING_DONE prints EVENT_MAIL_BODY_FILTERING_PRE_DONE, and
     * REMINDER_DIALOG_OPENED prints EVENT_REMINDER_DIALOG_OPEN. As a result, valueOf(toString())
     * throws IllegalArgumentException for those three.
     */
    @Override
    public final String toString() {
        switch (this) {
            case EVENT_CONFIGURATION_CHANGED:
                return "EVENT_TOOLBAR_UPDATE";
            case EVENT_HEADER_UPDATE:
                return "EVENT_HEADER_UPDATE";
            case EVENT_SMESSAGE_SEEN_MODIFIED:
                return "EVENT_SMESSAGE_SEEN_MODIFIED";
            case EVENT_SMESSAGE_STAR_MODIFIED:
                return "EVENT_SMESSAGE_STAR_MODIFIED";
            case EVENT_SMESSAGE_REMINDER_MODIFIED:
                return "EVENT_SMESSAGE_REMINDER_MODIFIED";
            case EVENT_RELATED_MESSAGE_UPDATED:
                return "EVENT_RELATED_MESSAGE_UPDATED";
            case EVENT_MAIL_BODY_FILTERING_START:
                return "EVENT_MAIL_BODY_FILTERING_START";
            case EVENT_MAIL_BODY_PRE_FILTERING_DONE:
                return "EVENT_MAIL_BODY_FILTERING_PRE_DONE";
            case EVENT_MAIL_BODY_FILTERING_DONE:
                return "EVENT_MAIL_BODY_FILTERING_DONE";
            case EVENT_WEBVIEW_IMAGE_LONG_CLICK:
                return "EVENT_WEBVIEW_IMAGE_LONG_CLICK";
            case EVENT_WEBVIEW_REFRESH_CHANGE_HEIGHT:
                return "EVENT_WEBVIEW_REFRESH_CHANGE_HEIGHT";
            case EVENT_WEBVIEW_LOADING_DONE:
                return "EVENT_WEBVIEW_LOADING_DONE";
            case EVENT_WEBVIEW_LOADING_TIMEOUT:
                return "EVENT_WEBVIEW_LOADING_TIMEOUT";
            case EVENT_REMINDER_DIALOG_OPENED:
                return "EVENT_REMINDER_DIALOG_OPEN";
            case EVENT_VIEW_RESUMED:
                return "EVENT_VIEW_RESUMED";
            case EVENT_WEBVIEW_REFRESH_CAUSED_BY_ALLOW_IMAGE:
                return "EVENT_WEBVIEW_REFRESH_CAUSED_BY_ALLOW_IMAGE";
            case EVENT_WEBVIEW_REFRESH_CAUSED_BY_DISALLOW_IMAGE:
                return "EVENT_WEBVIEW_REFRESH_CAUSED_BY_DISALLOW_IMAGE";
            case EVENT_SPF_FAIL_MESSAGE:
                return "EVENT_SPF_FAIL_MESSAGE";
            case EVENT_SSL_ERROR_MESSAGE:
                return "EVENT_SSL_ERROR_MESSAGE";
            case EVENT_EXIST_SPAM_URL:
                return "EVENT_EXIST_SPAM_URL";
            case EVENT_WHY_SPAM:
                return "EVENT_WHY_SPAM";
            case EVENT_LOAD_ERROR:
                return "EVENT_LOAD_ERROR";
            case EVENT_NONE:
                return "EVENT_NONE";
            // Each of the 23 constants has a case above, so this branch is reached only if a
            // constant is added without one.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
