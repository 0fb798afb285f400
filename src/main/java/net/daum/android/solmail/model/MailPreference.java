/*
 * A key and value pair for one mail preference, plus a numeric id.
 */
package net.daum.android.solmail.model;

public class MailPreference {
	private long id;
	private String prefKey;
	private String prefValue;

	public MailPreference() {
	}

	public MailPreference(String key, String value) {
		this.prefKey = key;
		this.prefValue = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPrefKey() {
		return prefKey;
	}

	public void setPrefKey(String prefKey) {
		this.prefKey = prefKey;
	}

	public String getPrefValue() {
		return prefValue;
	}

	public void setPrefValue(String prefValue) {
		this.prefValue = prefValue;
	}

	@Override
	public String toString() {
		// Includes only the parts that are non-null. For example, a key with a null value prints
		// as MailPreference [prefKey=key], and when both are null it prints the EMPTY text.
		String strVal = "";
		if (prefKey != null && prefValue != null) {
			strVal = "MailPreference [prefKey=" + prefKey + ", prefValue=" + prefValue + "]";
		} else if (prefKey != null && prefValue == null) {
			strVal = "MailPreference [prefKey=" + prefKey + "]";
		} else if (prefKey == null && prefValue != null) {
			strVal = "MailPreference [prefValue=" + prefValue + "]";
		} else {
			strVal = "MailPreference is EMPTY";
		}
		return strVal;
	}
}
