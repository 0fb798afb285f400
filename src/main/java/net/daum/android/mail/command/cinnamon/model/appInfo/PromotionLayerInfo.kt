/*
 * Decides whether a one-off promotion layer may be shown, and opens it if so. The fields come in
 * as data. checkPromotion runs its gates in a fixed order: activity present, OS version, URL and
 * enabled flag, the in-memory shown flag, a persisted per-promotion opt-out, the date window and
 * the app version range. Only after all of them pass does it open the URL with the app's version
 * code appended. The shown flag lasts only as long as this instance, while the opt-out persists in
 * preferences under the promotion id.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import android.app.Activity
import android.net.Uri

import app.folder.AppUtils
import app.folder.DateFormats
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException

data class PromotionLayerInfo(
    val title: String = "",
    val url: String = "",
    val targetVersion: String = "",
    val startDate: String = "",
    val endDate: String = "",
    val enabled: Boolean = false, // promotion open state
    val promotionId: String = "",
    val showOSVersion: String = "0"
) : BaseAppInfo() {

    /**
     * Declared in the class body, not the constructor, so it is left out of equals, hashCode and
     * toString, and copy() starts it at false again.
     */
    private var temporaryShown = false // 1회성 show

    /**
     * Null bounds become empty strings before parsing. Both bounds are inclusive, and the
     * comparison uses the start of today rather than the current instant.
     */
    private fun isValidateDuration(startDate: String?, endDate: String?): Boolean {
        val sdfStart = DateFormats.parseDateMillis(startDate ?: "")
        val sdfEnd = DateFormats.parseDateMillis(endDate ?: "")
        val now = DateFormats.startOfToday().time
        return sdfStart <= now && now <= sdfEnd
    }

    /**
     * Returns true once every gate passes, even if opening the promotion then throws, because the
     * catch block only logs.
     */
    fun checkPromotion(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        if (!availableAndroidVersion(showOSVersion)) { // check os version
            Logger2.warn("[appinfo][PromotionInfo] osversion low $showOSVersion")
            return false
        }

        if (url.isEmpty() || !enabled) {
            Logger2.warn("[appinfo][PromotionInfo] url is empty or disable($enabled)")
            return false
        }

        // 1회 뿌리기 여부
        if (temporaryShown) {
            Logger2.warn("[appinfo][PromotionInfo] temporary already shown")
            return false
        }

        // Key is "promotion_" followed by promotionId. When nothing is stored, the default false
        // lets the check continue.
        if (PreferenceUtils.getBoolean(activity, "promotion_$promotionId", false)) {
            Logger2.warn("[appinfo][PromotionInfo] do not show $promotionId")
            return false // 보지 않기로 한 상태
        }

        if (!isValidateDuration(startDate, endDate)) { // check duration
            Logger2.warn("[appinfo][PromotionInfo] $startDate ~ $endDate is expired")
            return false
        }

        // targetVersion is checked against the current app version code, with "|" passed to
        // checkRange as its separator argument.
        if (!checkRange(targetVersion, AppUtils.getAppVersionCode(), "|")) {
            Logger2.warn("[appinfo][PromotionInfo] targetVersion check fail $targetVersion")
            return false
        }

        Logger2.info("[APPINFO][PromotionInfo] show promotion")
        try {
            val url = url
            val code = AppUtils.getAppVersionCode().toString()
            // Adds a "code" query parameter while keeping any existing query. For example, version
            // code 123 turns "?a=1" into "?a=1&code=123".
            val uri = code.let { Uri.parse(url).buildUpon().appendQueryParameter("code", it).build() }

            // temporaryShown is set only if this call returns normally, so a failed open leaves
            // the promotion eligible on the next check.
            AppUtils.openPromotion(activity, uri?.toString() ?: "", promotionId)
            // 1회만 뿌려
            temporaryShown = true
        } catch (e: Throwable) {
            // failures while opening the promotion are only logged
            if (e is NotModifiedException) {
                Logger2.info("extension", "tryOrNull ${e.localizedMessage}")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }

        return true
    }
}
