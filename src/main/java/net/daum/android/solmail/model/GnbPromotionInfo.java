/*
 * Adds an icon to a promotion and decides whether it may be shown in the navigation area.
 */
package net.daum.android.solmail.model;

import android.content.Context;

import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;

public class GnbPromotionInfo extends PromotionInfo {
	private String icon;

	public String getIcon() {
		return icon;
	}

	/**
	 * Uses the same tests as PromotionInfo.checkPromotion(): not shown yet, enabled, non-empty
	 * URL, in date range, matching version. It only reports the answer and launches nothing. A
	 * null promotion gives false.
	 */
	public static boolean checkPromotion(Context context, PromotionInfo promotionInfo) {
		boolean show = false;
		if (promotionInfo != null) {
			String url = promotionInfo.getUrl();

			// The "promotion_gnb_" prefix keeps this shown flag separate from the "promotion_"
			// flag for the same id.
			boolean shown = PreferenceUtils.getBooleanSharedPreference(context, "promotion_gnb_" + promotionInfo.getPromotionId(), false);

			show = !shown && promotionInfo.isEnabled() && !SStringUtils.isEmpty(url) && isValidateDuration(promotionInfo.getStartDate(), promotionInfo.getEndDate())
					&& isCorrectVersion(promotionInfo.getTargetVersion());
		}
		return show;
	}

	/**
	 * Writes the flag read by checkPromotion(); storing true hides the promotion from then on.
	 */
	public static void setShowingPromotion(Context context, String promotionId, boolean isShown) {
		PreferenceUtils.putSharedPreference(context, "promotion_gnb_" + promotionId, isShown);
	}

}
