/*
 * Predicate interface that decides whether a given SyncRequest matches.
 */
package mail.sync;

public interface SyncFilter {
    boolean matches(SyncRequest syncRequest);
}
