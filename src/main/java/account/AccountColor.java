/*
 * Immutable pairing of an account id with a colour index, alongside two shared static lists: one
 * of such pairs and one of standard colour values. Equality and hashing use both fields, so two
 * instances holding the same pair behave as the same key.
 */
package account;

import java.util.ArrayList;

public final class AccountColor {
    public static final ArrayList<AccountColor> cache = new ArrayList();
    /** The account colours of R.array.account_colors, filled once by MailBackgroundWork.getAccountColors(). */
    public static final ArrayList<Integer> standardColors = new ArrayList<>();
    public final long accountId;
    public final int colorIndex;

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccountColor)) {
            return false;
        }
        AccountColor accountColor = (AccountColor) other;
        if (this.accountId != accountColor.accountId) {
            return false;
        }
        return this.colorIndex == accountColor.colorIndex;
    }

    public final int hashCode() {
        // Computes 31 * hash(accountId) + colorIndex; for example, accountId 2 with colorIndex 3
        // gives 31*2+3 = 65.
        return Integer.hashCode(this.colorIndex) + (Long.hashCode(this.accountId) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AccountColor(accountId=");
        sb.append(this.accountId);
        sb.append(", colorIndex=");
        sb.append(this.colorIndex);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The constructor takes the colour index first and the account id second, which is the reverse
     * of the field order.
     */
    public AccountColor(int colorIndex, long accountId) {
        this.accountId = accountId;
        this.colorIndex = colorIndex;
    }
}
