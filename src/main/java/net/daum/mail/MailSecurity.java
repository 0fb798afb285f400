/*
 * Security modes chosen for an IMAP connection, each tied to the lowercase text used to select it.
 */
package net.daum.mail;

public enum MailSecurity {
	SSL("ssl"),
	TLS("tls"),
	OAUTH2("oauth2");

	private String value = null;

	private MailSecurity(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}

	/**
	 * Matching is exact and case-sensitive; null or unknown text returns null, meaning no
	 * security.
	 */
	public static MailSecurity parse(String value) {
		if ( SSL.getValue().equals(value) ) {
			return SSL;
		} else if ( TLS.getValue().equals(value) ) {
			return TLS;
		} else if ( OAUTH2.getValue().equals(value) ) {
			return OAUTH2;
		}

		return null;
	}
}
