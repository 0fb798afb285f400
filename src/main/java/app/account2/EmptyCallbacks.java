/*
 * One shared AccountCallbacks implementation that adds no members of its own.
 */
package app.account2;

public final class EmptyCallbacks implements AccountCallbacks {
    public static final EmptyCallbacks instance = new EmptyCallbacks();
}
