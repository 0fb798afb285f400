package content;

/**
 * A notification shown while a foreground service runs (the foreground download notification
 * implements it; no members are read through it).
 */
public interface ForegroundNotificationInfo {
}
