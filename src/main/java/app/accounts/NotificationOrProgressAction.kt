/*
 * Packs one of three deferred actions into a no-argument function. Kind 0 cancels an account's
 * sync notification, kind 1 posts a notice notification, and any other kind forwards a WebView's
 * progress to a WebViewProgressProxy. The meaning of target, payload and notificationId depends on
 * kind. The WebView constructor fixes kind to 2, and invoke just calls run, so the object fits
 * wherever a () -> Unit is expected.
 */
package app.accounts

import android.util.Log
import android.graphics.Bitmap
import android.webkit.WebView
import app.mail.util.MailUtils as AppMailUtils
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.util.MailUtils
import app.webview4.WebViewProgressProxy
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeNotificationInfo
import net.daum.android.mail.legacy.model.Account
import notification2.NoticeNotification
import unnamed.CommonUtils

class NotificationOrProgressAction : () -> Unit {

    val kind: Int
    val target: Any?
    val payload: Any?
    val notificationId: Int

    /**
     * helper is stored in target and account in payload. Kind 0 needs payload to be an Account.
     * Kind 1 needs target to be a NoticeNotificationInfo and payload to be a Bitmap or null.
     */
    constructor(helper: Any?, account: Any?, number: Int, kind: Int) {
        this.kind = kind
        this.target = helper
        this.payload = account
        this.notificationId = number
    }

    /**
     * In this form, notificationId holds workId, which run compares against the proxy's current
     * progress.
     */
    constructor(proxy: WebViewProgressProxy, workId: Int, view: WebView?) {
        kind = 2
        target = proxy
        this.notificationId = workId
        payload = view
    }

    fun run() {
        when(kind) {
            0 -> {
                Logger2.printLog(Log.INFO, "AbsCoroutineWorker",
                    "[AllSyncWorker] AllSync step(sync) cancel notification ${CommonUtils.maskEmail(payload as Account, "account.email")} notiId:$notificationId")
                MailUtils.cancelNotification(notificationId)
            }
            1 -> (target as NoticeNotificationInfo).also { info ->
                val bitmap = payload as Bitmap?
                Logger2.info("[appinfo][noticeNotification] notify $info icon:$bitmap index:$notificationId")
                // Only ids other than this literal get a campaign flag keyed by the id.
                if (info.getId() != "99999999") {
                    PreferenceUtils.putBoolean(AppMailUtils.getApplicationInstance(), "campaign", "notification_campaign_${info.getId()}", true)
                }
                val applicationContext = AppMailUtils.getApplicationInstance().applicationContext
                val noticeNotification = NoticeNotification(applicationContext, info, bitmap)
                val notificationDefaults = MailUtils.createNotification(noticeNotification)
                // Example: notificationId 123456 gives 123456 % 10000 + 40000 = 43456. For
                // non-negative ids, the posted id stays within 40000..49999.
                val id = notificationId % 10000 + 40000
                MailUtils.getNotificationManager().notify(id, notificationDefaults)
            }
            else -> (target as WebViewProgressProxy).run {
                // Progress is forwarded only while the page is not loaded and workId exceeds the
                // proxy's progress. A null view reports 0.
                if (webView.state.isLoaded.not() && notificationId > progress) {
                    onProgress((payload as WebView?)?.progress ?: 0)
                }
                else {
                    Logger2.printLog(Log.WARN, "WebViewProgressProxy",
                        "[webView/progress] ${settings.getKey()} progress ignored" +
                                " (state=${webView.state} changed=${notificationId > progress})")
                }
            }
        }
    }

    override fun invoke() {
        run()
    }
}
