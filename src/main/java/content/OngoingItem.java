package content;

/**
 * A notification shown while an operation runs (the sending notification implements it; no members
 * are read through it).
 */
public interface OngoingItem {
}
