/*
 * Holds an email address split at "@" into a user part and a host part, each never null when built
 * by parse.
 */
package net.daum.android.solmail.account;

import android.text.TextUtils;

public class EmailAddress {

	private final String userId;
	private final String host;

	public EmailAddress(String userId, String host) {
		this.userId = userId;
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public String getUserid() {
		return userId;
	}

	public static EmailAddress parse(String email) {
		if (TextUtils.isEmpty(email)) {
			return new EmailAddress("", "");
		}

		String[] tokens = email.split("@");
		int length = tokens.length;
		if (length > 0) {
			String userId = tokens[0];
			String host = (length > 1) ? tokens[1] : "";
			return new EmailAddress(userId, host);
		}
		return new EmailAddress("", "");
	}
}
