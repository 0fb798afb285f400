/*
 * Describes the latest published app version and decides when to show the update prompt. The
 * prompt's state is stored in the "campaign" preferences under a key built from the latest version
 * code. A newer latest version therefore starts again with no stored state, which reads as
 * UPDATE_LAYER_STATUS_SHOW.
 */
package net.daum.android.solmail.model;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.CommonUtils;
import net.daum.android.solmail.util.PreferenceUtils;

public class VersionInfo {
	public static final int UPDATE_LAYER_STATUS_SHOW = 0; //보여짐
    public static final int UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION = 1; // 이전에는 보여주지 않고, 최신 버전에 대해서만 보여줌
    public static final int UPDATE_LAYER_STATUS_DONTSHOW = 2; // 최신버전에 보여줬음. 두번다시는 보여주지 않음

	private String updateUrl;
	private String updateWebUrl;
	private int lastestVersionCode;
	private String lastestVersionString;
	private boolean criticalUpdate;
	private String availableMarkets;
	private String updateList;
	private String shareScript;
	private String updateTitle;

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUpdateWebUrl() {
		return updateWebUrl;
	}

	public String getLastestVersionString() {
		return lastestVersionString;
	}

	public int getLastestVersionCode() {
		return lastestVersionCode;
	}

	@Deprecated
	public boolean isCriticalUpdate() {
		return criticalUpdate;
	}

	public String getAvailableMarkets() {
		return availableMarkets;
	}

	public String getUpdateList() {
		return updateList;
	}

	public String getShareScript() {
		return shareScript;
	}

	public String getUpdateTitle() {
		return updateTitle;
	}

	/**
	 * This acts as a small state machine. With no state or SHOW stored, it returns true, and if
	 * CommonUtils.isCurrentVersion() holds it also stores DONTSHOW, so this is the last time. With
	 * DONTSHOW_FOR_PREV_VERSION, it shows and stores DONTSHOW only when isCurrentVersion() holds,
	 * and otherwise returns false. With DONTSHOW stored, it always returns false.
	 */
	public boolean shouldShowUpdateLayer() {
        boolean show = true;

        String prefKey = "version_" + getLastestVersionCode();
        int status = PreferenceUtils.getIntegerSharedPreference(MailApplication.getInstance(), "campaign", prefKey, UPDATE_LAYER_STATUS_SHOW);

        if (status == UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION) {
            if (CommonUtils.isCurrentVersion())
                setUpdateLayerStatus(UPDATE_LAYER_STATUS_DONTSHOW);
            else
                show = false;
        } else if (status == UPDATE_LAYER_STATUS_DONTSHOW) {
            show = false;
        } else {
            if (CommonUtils.isCurrentVersion())
                setUpdateLayerStatus(UPDATE_LAYER_STATUS_DONTSHOW);
        }

        return show;
    }

    /**
     * The key depends on the latest version code, so the status applies only to that version; for
     * example, version 130 uses "version_130".
     */
    public void setUpdateLayerStatus(int status) {
        String prefKey = "version_" + getLastestVersionCode();
        PreferenceUtils.putSharedPreference(MailApplication.getInstance(), "campaign", prefKey, status);
    }
}
