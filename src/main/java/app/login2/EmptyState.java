/*
 * Defines a UiState subtype with no fields and one shared INSTANCE.
 */
package app.login2;

public final class EmptyState extends UiState {
    public static final EmptyState INSTANCE = new EmptyState();
}
