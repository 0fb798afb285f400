/*
 * Picks one of two constants, the first when debugForceLog is set.
 */
package app.uri;

import net.daum.android.mail.MailApplication;

public abstract class MailStrings {
    public static final int titleResource = MailApplication.debugForceLog ? 2131886710 : 2131886711;
}
