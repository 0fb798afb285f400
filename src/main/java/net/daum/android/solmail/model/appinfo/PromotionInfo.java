/*
 * Holds one promotion's settings and decides, in checkPromotion, whether to open it now. The
 * promotion that checkPromotion actually checks and opens is the one held in the application's app
 * info, while the OS-version gate uses this instance's showOSVersion. It opens only when every
 * gate passes: a URL is set, application flag 4L is unset, no true "promotion_"+id preference is
 * stored, the promotion is enabled, today falls inside the date window and the version code
 * matches. Opening sets flag 4L, so later calls stop at that check.
 */
package net.daum.android.solmail.model.appinfo;

import android.app.Activity;

import java.net.URISyntaxException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;

public class PromotionInfo extends BaseAppInfo {
    
	private String title;
	private String url;
	/**
	 * Either "all" (exact and case-sensitive) or version codes joined by "|", matched in
	 * isCorrectVersion.
	 */
	private String targetVersion; 
	private String startDate;
	private String endDate;
	private boolean enabled;
	private String promotionId;
	/**
	 * When null, canShowPromotionInfo imposes no OS restriction.
	 */
	private String showOSVersion;
	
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

	public String getPromotionId () {
		return promotionId;
	}

    public String getshowOSVersion() {
        return showOSVersion;
    }
	
	/**
	 * Returns true only when the promotion was opened; every other path, including a malformed
	 * URL, logs and returns false.
	 */
	public boolean checkPromotion(Activity activity) {
		if ( MailApplication.getInstance().getAppInfo() != null && activity != null && canShowPromotionInfo() ) {
			PromotionInfo info = MailApplication.getInstance().getAppInfo().getPromotionInfo();
			
			if( info != null && info.getUrl() != null ) {
				if ( MailApplication.getInstance().isSetAppInfoFlag(4L) ) {
					LogUtils.i("[APPINFO][PromotionInfo] temporary already shown");
				} else {
					try {
						// Adds "code=<version code>" to the promotion URL; a malformed URL throws
						// URISyntaxException, caught below, so nothing opens.
						String uri = CommonUtils.appendUri(info.getUrl(), "code=" + MailApplication.getInstance().getVersionCode() ).toString();
						String promotionId = info.getPromotionId();
						// A promotion whose id already has a true preference is skipped; this
						// method reads that key but never writes it.
						boolean alreadyShown = PreferenceUtils.getBooleanSharedPreference(activity, "promotion_" + promotionId, false);
						if ( !alreadyShown && info.isEnabled() && !SStringUtils.isEmpty(uri)
								&& isValidateDuration( info.getStartDate(), info.getEndDate())
								&& isCorrectVersion(info.getTargetVersion()) ) {
							LogUtils.i("[APPINFO][PromotionInfo] show promotion");
							ActivityUtils.promotion(activity, uri, promotionId);
							// Set after opening so the flag check above short-circuits the next
							// call.
							MailApplication.getInstance().setAppInfoFlag(4L);
							return true;
						}
						LogUtils.v("[APPINFO][PromotionInfo] already processed");
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			} else {
				LogUtils.w("[APPINFO][PromotionInfo] no promotion info or url");
			}
		} else {
			LogUtils.w("[APPINFO][PromotionInfo] no appinfo or osversion low");
		}
		return false;
	}

	/**
	 * Both bounds are inclusive: today passes when it equals either the start or the end
	 * timestamp.
	 */
	protected static boolean isValidateDuration(String startDate, String endDate) {
		long startTimestamp = DateUtils.convertStringToTimestamp(startDate);
		long endTimestamp = DateUtils.convertStringToTimestamp(endDate);
		long todayTimestamp = DateUtils.getToday().getTime();
		return todayTimestamp >= startTimestamp && todayTimestamp <= endTimestamp;
	}

	protected static boolean isCorrectVersion(String targetVersion) {
		LogUtils.i("[APPINFO][PromotionInfo] targetVersion:" + targetVersion);
		if ( "all".equals(targetVersion) ) {
			return true;
		}
		// Example: "120|121" splits into ["120","121"]; with version code 121 the second token
		// matches and the result is true, while with 122 it is false.
		String[] tokens = targetVersion.split("\\|");
		for ( String version : tokens ) {
			if ( version.equals( String.valueOf(MailApplication.getInstance().getVersionCode()) ) ) {
				return true;
			}
		}
		return false;
	}

	public boolean canShowPromotionInfo(){
        if(showOSVersion != null) {
            return super.canShowInfo(showOSVersion);
        }
        return true;
    }
}
