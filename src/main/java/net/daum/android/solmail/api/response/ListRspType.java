/*
 * Message list response built only from a code and message; no constructor sets mails or total,
 * and getTotal caps the count at 1500.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

import net.daum.android.solmail.api.model.CinnamonMessageCommon;

public class ListRspType extends CinnamonRspType {
	
	public ListRspType(String code, String message) {
		super(code, message);
	}
	
	private List<CinnamonMessageCommon> mails;
	private long total;

	public long getTotal() {
		return Math.min(total, 1500L);
	}

	public List<CinnamonMessageCommon> getMails() {
		return mails;
	}
}
