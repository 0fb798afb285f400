/*
 * Enum of the three action kinds a move can carry.
 */
package app.move;

public enum ActionKind {
    MOVE,
    SPAM,
    CANCEL_SPAM
}
