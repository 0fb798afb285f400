/*
 * Decides whether a notice layer should be shown and keeps track of whether the user dismissed it.
 * The companion scans an AppInfo's notice list for the first entry that passes
 * shouldShowNoticeUpdateLayer. It hands that entry to the caller's process callback and returns
 * the callback's result, or false when no entry qualifies. The checks run in this order: Android
 * SDK range, app version code range, a stored do-not-show flag per noticeId, then the in-memory
 * temporaryShown flag. Title and content are read from the two LangCaseUpdateList fields.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import android.os.Build
import app.folder.AppUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import com.google.gson.annotations.SerializedName

data class NoticeLayerInfo
constructor(
        @SerializedName("noticeId")
        val noticeId: String = "",
        @SerializedName("noticeTitle")
        private val noticeTitle: LangCaseUpdateList = LangCaseUpdateList(),
        @SerializedName("noticeLists")
        private val noticeLists: LangCaseUpdateList = LangCaseUpdateList(),
        @SerializedName("newTargetNoticeAPIRange")
        val newTargetNoticeAPIRange: String = "",
        @SerializedName("newTargetNoticeVersionCodeRange")
        val newTargetNoticeVersionCodeRange: String = "",
        @SerializedName("noticeUrlButtonTitle")
        val noticeUrlButtonTitle: String = "",
        @SerializedName("noticeUrl")
        val noticeUrl: String = "") : BaseAppInfo() {
    // Held only in memory and never written to preferences, so it hides this instance just while
    // the object lives. Nothing in this class sets it, so the caller has to set it after showing
    // the layer.
    var temporaryShown: Boolean = false

    companion object {
        const val TAG = "NoticeVersionInfo"

        fun showNoticeLayerIfNeed(
                appInfo: AppInfo,
                process: (NoticeLayerInfo) -> Boolean
        ): Boolean {
            // find stops at the first qualifying entry, so the order of the list decides which
            // notice wins and later ones wait.
            val noticeVersionInfo = appInfo.noticeLayerInfo.find {
                it.shouldShowNoticeUpdateLayer()
            }

            // Returns false both when no notice qualifies and when process itself returns false.
            return noticeVersionInfo?.let {
                process(it)
            } ?: false
        }
    }

    private fun checkAndroidVersion(): Boolean {
        return checkRange(newTargetNoticeAPIRange, Build.VERSION.SDK_INT)
    }

    private fun checkAppVersion(): Boolean {
        return checkRange(newTargetNoticeVersionCodeRange, AppUtils.getAppVersionCode())
    }

    private fun doNotShowCheck(): Boolean {
        val context = MailApplication.getInstance().applicationContext
        return PreferenceUtils.getBoolean(context, preferenceKey(), false)
    }

    private fun preferenceKey(): String {
        // Appending noticeId gives each notice its own flag, so dismissing one notice leaves the
        // others showable.
        return "do_not_show_about_notice_layer$noticeId"
    }

    // Writes the flag that doNotShowCheck reads, so true makes shouldShowNoticeUpdateLayer reject
    // this noticeId on every later check.
    fun setDoNotShow(value: Boolean) {
        val context = MailApplication.getInstance().applicationContext
        PreferenceUtils.putBoolean(context, preferenceKey(), value)
    }

    val content: String
        get() = noticeLists.get()

    val title: String
        get() = noticeTitle.get()

    // Each failed check logs its reason and returns false at once, so only the first failing
    // condition is logged. The preference is read only after both version ranges pass.
    fun shouldShowNoticeUpdateLayer(): Boolean {
        if (!checkAndroidVersion()) {
            Logger2.warn(
                    "UpdateLayer",
                    "[APPINFO][notice] sdk version fail " +
                    newTargetNoticeAPIRange + " " +
                    "current:" + Build.VERSION.SDK_INT)
            return false
        }

        if (!checkAppVersion()) {
            Logger2.warn(
                    "UpdateLayer",
                    "[APPINFO][notice] app version fail " +
                    newTargetNoticeVersionCodeRange + " " +
                    "current:" + AppUtils.getAppVersionCode())
            return false
        }

        if (doNotShowCheck()) {
            Logger2.warn(
                    "UpdateLayer",
                    "[APPINFO][notice] do not show $noticeId")
            return false
        }

        if (temporaryShown) {
            Logger2.warn(
                    "UpdateLayer",
                    "[APPINFO][notice] temporary shown already")
            return false
        }

        return true
    }
}
