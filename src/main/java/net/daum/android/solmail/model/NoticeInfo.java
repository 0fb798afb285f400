/*
 * Holds the last update time of the notice, as a string.
 */
package net.daum.android.solmail.model;

public class NoticeInfo {
	private String updateDttm;

	public String getUpdateDttm() {
		return updateDttm;
	}
}
