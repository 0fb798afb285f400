/*
 * Response carrying favicon entries read from the JSON key appInfo and returned by getFaviconInfo.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

import net.daum.android.solmail.api.model.FaviconInfo;

public class FaviconInfoRspType extends CinnamonRspType {
	private List<FaviconInfo> appInfo;
	
	public FaviconInfoRspType(String resp){
		super(resp);
	}
	
	public List<FaviconInfo> getFaviconInfo(){
		return appInfo;
	}
}
