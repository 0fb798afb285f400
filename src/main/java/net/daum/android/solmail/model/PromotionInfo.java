/*
 * Describes a promotion and decides whether to open it. checkPromotion() takes the promotion from
 * the app configuration and applies the tests. It checks a per-id shown flag in preferences, the
 * enabled switch, the URL, the date window via isValidateDuration() and the app version via
 * isCorrectVersion(). When all pass, it launches the promotion page.
 */
package net.daum.android.solmail.model;

import android.app.Activity;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;

public class PromotionInfo {
	private boolean enabled;
	private String title;
	private String url;
	private String targetVersion;
	private String startDate;
	private String endDate;
	private String promotionId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(String targetVersion) {
		this.targetVersion = targetVersion;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	/**
	 * Returns false when the configuration, the activity or the promotion is null. Otherwise it
	 * returns whether the promotion was launched.
	 */
	public static boolean checkPromotion(Activity activity) {
		boolean show = false;
		if (MailApplication.getInstance().getAppInfo() != null && activity != null) {
			PromotionInfo promotionInfo = MailApplication.getInstance().getAppInfo().getPromotionInfo();
			if (promotionInfo != null) {
				String url = promotionInfo.getUrl();
				// The version code is appended only to a non-empty URL, so an empty URL stays
				// empty and fails the check below. For example, version 121 turns "...?a=1" into
				// "...?a=1&code=121".
				url = SStringUtils.isEmpty(url) ? url : url + ("&code=" + MailApplication.getInstance().getVersionCode());
				String promotionId = promotionInfo.getPromotionId();
				// This flag is only read here. Setting it is left to the launched page or its
				// caller.
				boolean shown = PreferenceUtils.getBooleanSharedPreference(activity, "promotion_" + promotionId, false);

				show = !shown && promotionInfo.isEnabled() && !SStringUtils.isEmpty(url) && isValidateDuration(promotionInfo.getStartDate(), promotionInfo.getEndDate())
						&& isCorrectVersion(promotionInfo.getTargetVersion());

				if (show) {
					ActivityUtils.promotion(activity, url, promotionId);
				}
			}
		}
		return show;
	}

	/**
	 * Both ends are inclusive: the promotion is valid when start <= today and end >= today. With
	 * an end equal to today it still passes; with an end before today it fails.
	 */
	protected static boolean isValidateDuration(String startDate, String endDate) {
		long startStamp = DateUtils.convertStringToTimestamp(startDate);
		long endStamp = DateUtils.convertStringToTimestamp(endDate);
		long todayStamp = DateUtils.getToday().getTime();
		
		if (startStamp <= todayStamp && !(endStamp < todayStamp)) {
			return true;
		}

		return false;
	}

	/**
	 * "all" matches every version and null matches none. Any other value is a "|"-separated list
	 * of version codes, so with version 121, "120|121" matches and "120" does not.
	 */
	protected static boolean isCorrectVersion(String targetVersion) {
		if ("all".equals(targetVersion)) {
			return true;
		} else if (targetVersion == null) {
			return false;
		} else {
			String[] targetVersions = targetVersion.split("\\|");
			for (String version : targetVersions) {
				// This is an exact string comparison, so an entry with spaces, such as " 121",
				// never matches.
				if (version.equals(String.valueOf(MailApplication.getInstance().getVersionCode()))) {
					return true;
				}
			}
			return false;
		}
	}
}
