/*
 * Lists the mail service providers the app knows about, each tied to a string value that fromValue
 * maps back to its constant.
 */
package net.daum.android.mail.legacy.model;

import java.io.Serializable;

public enum MailServiceProvider implements Serializable {
    KAKAO ("KAKAO"),
    DAUM("DAUM"),
    GMAIL("GMAIL"),
    QQMAIL("QQMAIL"),
    ELSE("ELSE");

    MailServiceProvider(String value) {
        this.value = value;
    }

    private String value;

    /**
     * Scans every constant with a case-sensitive match on its value. An unknown string or null
     * gives null rather than an exception.
     */
    public static MailServiceProvider fromValue(String value) {
        for (MailServiceProvider e : MailServiceProvider.values()) {
            if (e.value.equals(value)) {
                return e;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
