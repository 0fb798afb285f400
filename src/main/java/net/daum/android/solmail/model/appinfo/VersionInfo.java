/*
 * Describes the newest app release (URL, version code, localized change list and title) and
 * decides whether to show the update layer. shouldShowUpdateLayer first requires both the
 * API-level and app-version-code ranges to pass. It then reads a status stored in the "campaign"
 * preferences under "version_" plus the latest version code, so each new latest version starts
 * again at status 0. setUpdateLayerStatus writes that same key, which is how a layer shown once is
 * suppressed on later calls.
 */
package net.daum.android.solmail.model.appinfo;

import android.os.Build;
import android.text.TextUtils;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.PreferenceUtils;

public class VersionInfo extends BaseAppInfo {
	private static final String TAG = "VersionInfo";
	private String updateUrl;
	private int latestVersionCode;
	private LangCaseUpdateList updateLists;
	private String shareScript;
	private LangCaseUpdateList updateTitle;
	private boolean criticalUpdate;
	private String newTargetAPIRange;
	private String newTargetVersionCodeRange;
	
	/**
	 * Stored per latest version code; shouldShowUpdateLayer handles any stored value other than 1
	 * or 2 like SHOW.
	 */
	public static final int UPDATE_LAYER_STATUS_SHOW = 0;
	public static final int UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION = 1;
	
	public static final int UPDATE_LAYER_STATUS_DONTSHOW = 2;
	
	public String getUpdateUrl() {
		return updateUrl;
	}

	public int getLatestVersionCode() {
		return latestVersionCode;
	}

	public boolean isCriticalUpdate() {
		return criticalUpdate;
	}
	
	/**
	 * Picks the text for the app's current locale from the per-language list; getUpdateTitle does
	 * the same.
	 */
	public String getUpdateList() {
		return updateLists.get( MailApplication.getInstance().getAppLocale() );
	}
	
	public String getShareScript() {
		return shareScript;
	}
	
	public String getUpdateTitle() {
		return updateTitle.get( MailApplication.getInstance().getAppLocale() );
	}
	
	public boolean shouldShowUpdateLayer() {
		if ( !checkAPIVersion() ) {
			LogUtils.i(TAG, "[APPINFO][updatelayer] api version fail " + newTargetAPIRange);
			return false;
		}
		if ( !checkVersionCode() ) {
			LogUtils.i(TAG, "[APPINFO][updatelayer] app version fail " + newTargetVersionCodeRange);
			return false;
		}
		// Example: with latest version 300 this reads key "version_300", which defaults to 0 when
		// nothing was stored.
		int updateLayerStatus = PreferenceUtils.getIntegerSharedPreference(MailApplication.getInstance(), 
													"campaign", 
													"version_" + getLatestVersionCode(), 0);
		if ( updateLayerStatus == UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION ) { /* layer 가 보여진 이력이 있다면, 버전이 같으면 한번만 또 보여준다. */
			if ( CommonUtils.isSameVersion(this) ) {
				setUpdateLayerStatus(UPDATE_LAYER_STATUS_DONTSHOW);
				LogUtils.v(TAG, "[APPINFO][updatelayer] dontshow prev - same version show once.");
				return true;
			} else {
				LogUtils.v(TAG, "[APPINFO][updatelayer] dontshow prev");
			}
		} else if ( updateLayerStatus == UPDATE_LAYER_STATUS_DONTSHOW ){ /* layer 가 이미 보여가 있고,그럼에도 불구하고 이 상태로 들어왔다면, 무조건 보여주지 말자. */
			LogUtils.v(TAG, "[APPINFO][updatelayer] dontshow");
		} else {
			// Still returns true here; the stored status only blocks the next call.
			if ( CommonUtils.isCurrentVersion(this) ) { /* 현재 버전과 매칭이 되면 한번만 보여준다. */
				LogUtils.v(TAG, "[APPINFO][updatelayer] show but current show once.");
				setUpdateLayerStatus(UPDATE_LAYER_STATUS_DONTSHOW);
			}
			return true;
		}
		return false;
	}
	
	public void setUpdateLayerStatus(int updateLayerStatus) {
		PreferenceUtils.putSharedPreference(MailApplication.getInstance(), 
				"campaign", 
				"version_" + getLatestVersionCode(), updateLayerStatus);
	}
	
	/**
	 * An empty range fails the check, "all" in any case passes, and anything else goes to
	 * BaseAppInfo.checkCode with Build.VERSION.SDK_INT. checkVersionCode follows the same rules
	 * with the app's version code.
	 */
	public boolean checkAPIVersion() {
		if ( !TextUtils.isEmpty(newTargetAPIRange) ) {
			LogUtils.v(TAG, "[APPINFO][updatelayer] checkAPIVersion");
			if ( newTargetAPIRange.equalsIgnoreCase("all") ) {
				return true;
			} else {
				int thisApiVersion = Build.VERSION.SDK_INT;
				return checkCode(newTargetAPIRange, thisApiVersion);
			}
		} else {
			return false;	
		}
	}
	
	public boolean checkVersionCode() {
		if ( !TextUtils.isEmpty(newTargetVersionCodeRange) ) {
			LogUtils.v(TAG, "[APPINFO][updatelayer] checkVersionCode");
			if ( newTargetVersionCodeRange.equalsIgnoreCase("all") ) {
				return true;
			} else {
				int thisAppVersioncode = MailApplication.getInstance().getVersionCode();
				return checkCode(newTargetVersionCodeRange, thisAppVersioncode);
			}
		} else {
			return false;	
		}
	}
}
