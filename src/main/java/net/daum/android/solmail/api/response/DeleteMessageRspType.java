/*
 * Delete response splitting mail ids into succeeded and failed lists, next to the inherited error
 * code and message.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

public class DeleteMessageRspType extends CinnamonRspType {
	private List<String> succeeded;
	private List<String> failed;
	
	public DeleteMessageRspType(String resp){
		super(resp);
	}
	
	public List<String> getSucceeded(){
		return succeeded;
	}

	public List<String> getFailed(){
		return failed;
	}
}
