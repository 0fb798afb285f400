/*
 * Builds the JSON body for adding one address: the caller's name and email plus fixed type and
 * group values, serialized by Gson.
 */
package net.daum.android.solmail.api.request;

import com.google.gson.Gson;

public class CinnamonAddAddressRequest {

	private String name;
	private String email;
	// TYPE : "addr"
	private String type;
	// NOTE: 새로등록은 항상 -1
	private String grpseq;

	public CinnamonAddAddressRequest(String name, String email) {
		this.name = name;
		this.email = email;
		type = "addr";
		grpseq = "-1";
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this).toString();
	}
}
