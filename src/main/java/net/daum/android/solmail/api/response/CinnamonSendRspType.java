/*
 * Send response: the id under which the mail was saved, plus per-address succeeded and failed
 * entries; the constructor parses only the inherited error, so the other fields may be null.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

public class CinnamonSendRspType extends CinnamonRspType {

	private String savedMailId;
	private List<CinnamonSendAddressRspType> succeeded;
	private List<CinnamonSendAddressRspType> failed;
	
	public CinnamonSendRspType(String resp){
		super(resp);
	}
	
	public List<CinnamonSendAddressRspType> getSucceeded(){
		return succeeded;
	}
	
	public List<CinnamonSendAddressRspType> getFailed(){
		return failed;
	}
	
	public String getSavedMailId(){
		return savedMailId;
	}
}
