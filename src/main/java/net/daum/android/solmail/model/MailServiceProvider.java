/*
 * Lists the mail providers this code recognises and maps a stored value or a server host name to
 * one of them.
 */
package net.daum.android.solmail.model;

import java.io.Serializable;
import java.util.Locale;

public enum MailServiceProvider implements Serializable {
	DAUM("DAUM"),
	GMAIL("GMAIL"),
	QQMAIL("QQMAIL");

	private MailServiceProvider(String value) {
		this.value = value;
	}

	private String value;

	/**
	 * Matches the stored value exactly and case-sensitively; an unknown or null value returns
	 * null.
	 */
	public static MailServiceProvider fromValue(String value) {
		for (MailServiceProvider serviceProvider : MailServiceProvider.values()) {
			if (serviceProvider.value.equals(value)) {
				return serviceProvider;
			}
		}

		return null;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Lowercases with a fixed English locale so the result does not change with the device locale.
	 * It then tests the substrings in order and returns the first match's value; a null or
	 * unmatched host gives an empty string.
	 */
	public static String valueOfHost(String host) {
		if (host != null) {
			host = host.toLowerCase(Locale.ENGLISH);

			if (host.contains(".daum.net") || host.contains(".hanmail.net")) {
				return DAUM.getValue();
			} else if (host.contains(".google.") || host.contains(".gmail.")
					|| host.contains(".googlemail.")) {
				return GMAIL.getValue();
			} else if (host.contains(".qq.com")) {
				return QQMAIL.getValue();
			}
		}
		return "";
	}
}
