/*
 * Three distinct AccountStateOption instances with no state of their own, so they can only be told
 * apart by identity.
 */
package app.account2;

public final class AccountStateOption {
    public static final AccountStateOption DEFAULT_OPTION = new AccountStateOption();
    public static final AccountStateOption LOCAL_OPTION = new AccountStateOption();
    public static final AccountStateOption REMOTE_OPTION = new AccountStateOption();
}
