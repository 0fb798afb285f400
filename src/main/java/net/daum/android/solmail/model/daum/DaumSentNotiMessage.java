/*
 * Adapts a sent message's check record (status code, check time, send time and recipient) to
 * SMessage so it can be handled like a message. Several SMessage getters fill in missing data
 * lazily: the id, the received date taken from sendTime, and the sender, shown as the recipient's
 * name or address. Server status names become single-character codes through
 * convertCheckStatusToCode, and canCancelSent reads that code.
 */
package net.daum.android.solmail.model.daum;

import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

import net.daum.android.solmail.api.model.CinnamonRecipient;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.SStringUtils;

public class DaumSentNotiMessage extends SMessage {
	private static final long serialVersionUID = -3365413916626448460L;
	private char checkCode;
	private String checkTime;
	private boolean daumMail;
	private String sendTime;
	private String toAddr;
	private String toName;
	
	private List<CinnamonRecipient> recipients;
	
	@Override
    public long getId() {
    	// A zero id is replaced once by the low 64 bits of a random UUID, so the same object keeps
    	// returning that id.
    	if (super.getId() == 0) {
    		setId(UUID.randomUUID().getLeastSignificantBits());
    	}
    	return super.getId();
    }
	
	public char getCheckCode() {
		return checkCode;
	}
	public void setCheckCode(char checkCode) {
		this.checkCode = checkCode;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public boolean isDaumMail() {
		return daumMail;
	}
	public void setDaumMail(boolean daumMail) {
		this.daumMail = daumMail;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getToAddr() {
		return toAddr;
	}
	public void setToAddr(String toAddr) {
		this.toAddr = toAddr;
	}
	public String getToName() {
		return toName;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	
	@Override
	public long getReceivedDate() {
    	// If sendTime does not parse, the date stays 0 and the conversion is retried on the next
    	// call.
    	if (super.getReceivedDate() == 0) {
    		try {
    			super.setReceivedDate(DateUtils.convertDateStringToLong(sendTime));
			} catch (NumberFormatException e) {
			}
    	}
    	return super.getReceivedDate();
    }
	
	@Override
	public String getDisplayFrom() {
    	if ( SStringUtils.isEmpty(toName)) {
    		return toAddr;
    	} else {
    		return toName;
    	}
    }

	/**
	 * -1 marks "not yet computed". Once computed, the value is cached, and later setCheckTime
	 * calls do not change it unless setCheckTimeLong resets it.
	 */
	private long checkTimeLong = -1;
	public long getCheckTimeLong() {
		if ( checkTimeLong == -1 ) {
			long frontLong = 0;
			try {
				// A null or non-numeric checkTime throws NumberFormatException and leaves
				// frontLong at 0; for example, "abc" and "0" both cache 0.
				frontLong = Long.parseLong(checkTime);
			} catch ( NumberFormatException e ) {}
			if ( frontLong == 0 ) {
				checkTimeLong = 0;
			} else {
				try {
					checkTimeLong = DateUtils.convertDateStringToLong(checkTime);
				} catch ( NumberFormatException e ) {
					checkTimeLong = 0;
				}
			}
		} 
			return checkTimeLong;
	}
	
	public void setCheckTimeLong ( long checkTimeLong ) {
		this.checkTimeLong = checkTimeLong; 
	}
	
	public boolean canCancelSent() {
		// Only a status of 'N' on Daum mail can be cancelled.
		return getCheckCode() == 'N' && isDaumMail() ? true : false;
	}

	@Override
	public long getUid(boolean ignorePrefix) {
		return super.getUid(ignorePrefix);
	}

	@Override
	public long getUid() {
		return super.getUid();
	}

	public List<CinnamonRecipient> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<CinnamonRecipient> recipients) {
		this.recipients = recipients;
	}
	
	public static char convertCheckStatusToCode( String checkStatus ) {
		//N:New, V:Viewed, C:Canceled, B:Rejected, F:Failed   "NEW", "VIEWED", "CANCELED", "REJECTED", "FAILED" 
		if (TextUtils.isEmpty(checkStatus)) {
			// Char 0 signals an empty or unrecognized status; matching ignores case, so "viewed"
			// gives 'V'.
			return 0;
		}
		
		if ( checkStatus.equalsIgnoreCase("NEW")) {
			return 'N';
		} else if ( checkStatus.equalsIgnoreCase("VIEWED")) {
			return 'V';
		} else if ( checkStatus.equalsIgnoreCase("CANCELED")) {
			return 'C';
		} else if ( checkStatus.equalsIgnoreCase("REJECTED")) {
			return 'B';
		} else if ( checkStatus.equalsIgnoreCase("FAILED")) {
			return 'F';
		}
		return 0;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
    
}
