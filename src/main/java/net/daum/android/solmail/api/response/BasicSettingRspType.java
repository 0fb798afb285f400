/*
 * Holds the basic account settings response: sender accounts, id, last login time and premium
 * info, each mapped by Gson from the JSON key named in its annotation, while the base class parses
 * the error part.
 */
package net.daum.android.solmail.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.daum.android.solmail.api.model.CinnamonPremiumInfo;
import net.daum.android.solmail.api.model.CinnamonSenderItem;

public class BasicSettingRspType extends CinnamonRspType {

	@SerializedName(value = "accounts")
	private List<CinnamonSenderItem> accounts;

	@SerializedName(value = "daumId")
	private String daumId;

	@SerializedName(value = "lastLoginTime")
	private String lastLoginTime;

	@SerializedName(value = "premium")
	private CinnamonPremiumInfo premium;

	public BasicSettingRspType(String resp) {
		super(resp);
	}

	public List<CinnamonSenderItem> getAccounts() {
		return accounts;
	}

	public String getDaumId() {
		return daumId;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	/**
	 * A missing premium object counts as not premium.
	 */
	public boolean isPremium() {
		if (premium == null)
			return false;
		return premium.isEnable();
	}

}
