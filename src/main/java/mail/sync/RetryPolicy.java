/*
 * Enum with a single constant, SYNC_RETRY, and no other members.
 */
package mail.sync;

public enum RetryPolicy {
    SYNC_RETRY;
}
