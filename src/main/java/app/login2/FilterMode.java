/*
 * Three distinct FilterMode constants with no fields, so they differ only by reference identity.
 */
package app.login2;

public final class FilterMode extends FilterBase {
    public static final FilterMode ALL = new FilterMode();
    public static final FilterMode UNREAD = new FilterMode();
    public static final FilterMode FLAGGED = new FilterMode();
}
