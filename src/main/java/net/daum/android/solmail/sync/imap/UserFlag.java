/*
 * Holds the IMAP keyword string used to mark messages as spam.
 */
package net.daum.android.solmail.sync.imap;

public class UserFlag {
    public final static String SPAM = "Spam"; // spam
}
