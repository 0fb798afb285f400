package app.account2;

import app.mail.display.FeatureFlags;

public final class AccountStateOption extends FeatureFlags {
    /**
     * Three instances with no state of their own, told apart only by identity.
     */
    public static final AccountStateOption DEFAULT_OPTION = new AccountStateOption();
    public static final AccountStateOption LOCAL_OPTION = new AccountStateOption();
    public static final AccountStateOption REMOTE_OPTION = new AccountStateOption();
}
