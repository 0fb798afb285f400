/*
 * Models one update-notice layer and decides whether it should be shown. The companion function
 * scans AppInfo's list and passes the first entry that passes shouldShowUpdateLayer to a
 * caller-supplied callback. That gate checks the SDK level range, then the app version-code range,
 * then a persisted status keyed by latestVersionCode, then the in-memory temporaryShown flag.
 * setUpdateLayerStatus writes the same status that doNotShowCheck reads. Nothing in this class
 * sets temporaryShown, so the caller must set it to stop a repeat within this instance.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import android.os.Build

import app.folder.AppUtils
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2

import com.google.gson.annotations.SerializedName

data class UpdateLayerInfo(
    @SerializedName("latestVersionCode")
    val latestVersionCode: Int = 0,
    @SerializedName("updateTitle")
    private val updateTitle: LangCaseUpdateList = LangCaseUpdateList(),
    @SerializedName("updateLists")
    private val updateLists: LangCaseUpdateList = LangCaseUpdateList(),
    @SerializedName("criticalUpdate")
    val criticalUpdate: Boolean = false,
    @SerializedName("newTargetAPIRange")
    val newTargetAPIRange: String = "",
    @SerializedName("newTargetVersionCodeRange")
    val newTargetVersionCodeRange: String = "",
    @SerializedName("updateUrl")
    val updateUrl: String = ""
) : BaseAppInfo() {

    companion object {
        const val TAG = "UpdateLayer"

        /**
         * These values are stored as the persisted status for a given latestVersionCode.
         */
        const val UPDATE_LAYER_STATUS_SHOW = 0 // show normal
        const val UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION = 1
        const val UPDATE_LAYER_STATUS_DONTSHOW = 2 // dont show, because clicked do not show

        /**
         * find keeps list order, so only the first matching entry reaches process. An empty list
         * or no match returns false without calling process.
         */
        fun showUpdateLayerIfNeed(appInfo: AppInfo, process: (UpdateLayerInfo) -> Boolean): Boolean {
            val selected = appInfo.updateLayerInfoList.find { updateLayerInfo ->
                updateLayerInfo.shouldShowUpdateLayer()
            } ?: return false

            return process(selected)
        }
    }

    val title: String
        get() = updateTitle.get()
    val content: String
        get() = updateLists.get()

    // 1회성 show
    var temporaryShown = false

    private fun checkAndroidVersion(): Boolean {
        return checkRange(newTargetAPIRange, Build.VERSION.SDK_INT)
    }

    private fun checkAppVersion(): Boolean {
        return checkRange(newTargetVersionCodeRange, AppUtils.getAppVersionCode())
    }

    private fun doNotShowCheck(): Boolean {
        // Status 1 defers to AppUtils.isUpdateRequired for this layer, status 2 always hides it,
        // and any other value, including 0, allows display.
        return when (PreferenceUtils.getInt(MailUtils.getApplicationInstance(), UPDATE_LAYER_STATUS_SHOW, "campaign", preferenceKey())) {
            UPDATE_LAYER_STATUS_DONTSHOW_FOR_PREV_VERSION -> AppUtils.isUpdateRequired(this)
            UPDATE_LAYER_STATUS_DONTSHOW -> false // 보지않기 체크시
            else -> true
        }
    }

    private fun preferenceKey(): String {
        // The key embeds latestVersionCode, so with 512 it ends in "info512". A dismissal saved
        // for one version does not hide a layer for a different version.
        return "do_not_show_notice_version_info$latestVersionCode"
    }

    /**
     * Uses the same file name and key as doNotShowCheck, so any instance with the same
     * latestVersionCode reads the new state.
     */
    fun setUpdateLayerStatus(newState: Int) {
        PreferenceUtils.putInt(MailUtils.getApplicationInstance(), newState, "campaign", preferenceKey())
    }

    /**
     * A true result does not change state. Showing the layer and setting temporaryShown are left
     * to the caller.
     */
    fun shouldShowUpdateLayer(): Boolean {
        if (!checkAndroidVersion()) {
            Logger2.info(TAG, "[APPINFO][updatelayer] sdk version fail $newTargetAPIRange current:${Build.VERSION.SDK_INT}")
            return false
        }

        if (!checkAppVersion()) {
            Logger2.info(TAG, "[APPINFO][updatelayer] app version fail $newTargetVersionCodeRange current:${AppUtils.getAppVersionCode()}")
            return false
        }

        // 보지 않기를 체크한 경우는 중요업데이트라도 볼 필요가없다.
        if (!doNotShowCheck()) {
            // isUpdateRequired appears here only in the log. It affects the outcome only when the
            // stored status is 1.
            Logger2.info(TAG, "[APPINFO][updatelayer] do not show isLatestVersion=${AppUtils.isUpdateRequired(this)} lastestVersion:$latestVersionCode / appVersion:${AppUtils.getAppVersionCode()}")
            return false
        }

        // 1회 뿌리기 여부
        if (temporaryShown) {
            // This check comes after the persisted checks, so a layer hidden by preference never
            // gets this far.
            Logger2.info(TAG, "[APPINFO][updatelayer] temporary shown already")
            return false
        }

        return true
    }
}
