/*
 * Message list response with a total count; unlike ListRspType, the total is returned without the
 * 1500 cap.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

import net.daum.android.solmail.api.model.CinnamonCmailMessage;

public class CmailListRspType extends CinnamonRspType {
	private long total;
	private List<CinnamonCmailMessage> cmails;

	public CmailListRspType(String resp) {
		super(resp);
	}
	
	public List<CinnamonCmailMessage> getCMails(){
		return cmails;
	}
	
	public long getTotal(){
		return total;
	}

}
