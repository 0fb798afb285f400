/*
 * Response to adding addresses: an overall result string plus the failed and succeeded entries,
 * each holding name, email, the two sequence values and a phone number.
 */
package net.daum.android.solmail.api.response;

import java.util.List;

public class CinnamonAddAddressRspType extends CinnamonRspType {

	private String result;
	private List<AddressBookType> fail;
	private List<AddressBookType> success;

	public CinnamonAddAddressRspType(String resp) {
		super(resp);
	}

	public String getResult() {
		return result;
	}

	public List<AddressBookType> getFail() {
		return fail;
	}

	public List<AddressBookType> getSuccess() {
		return success;
	}

	public static class AddressBookType {
		private String name;
		private String email;
		private String addrsseq;
		private String grpseq;
		private String cphone;
	}
}
