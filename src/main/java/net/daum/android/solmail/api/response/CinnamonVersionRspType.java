/*
 * Server version response: a version string and a commit identifier, plus the inherited error code
 * and message.
 */
package net.daum.android.solmail.api.response;

public class CinnamonVersionRspType extends CinnamonRspType {
	private String version;
	private String commit;
	
	public CinnamonVersionRspType(String resp){
		super(resp);
	}
	
	public String getVersion(){
		return version;
	}
	
	public String getCommit(){
		return commit;
	}
}
