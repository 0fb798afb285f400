/*
 * Response listing blocked addresses as plain strings under the JSON key addresses, with error
 * handling inherited from the base response.
 */
package net.daum.android.solmail.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CinnamonBlockAdrressRspType extends CinnamonRspType {

	@SerializedName(value = "addresses")
	List<String> addresses;

	public CinnamonBlockAdrressRspType(String resp) {
		super(resp);
	}

	public List<String> getAddresses() {
		return addresses;
	}
}
