package app.folder

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.dao.MailDao
import app.ui.Logger2
import app.update.EnvManager
import net.daum.android.mail.StartActivity
import net.daum.android.mail.legacy.model.folder.InboxFolder
import util.MailUtils

/**
 * The launcher's unread badge: the inbox unread counts of the accounts whose badge is on, sent in
 * the launchers' broadcast formats.
 */
object BadgeUtils {

    /** The content provider is tried until its first failure, then left alone for the process. */
    private var unreadCountSupported = true

    @JvmStatic
    fun updateBadge(context: Context) {
        var count = 0
        for (account in MailUtils.getAccountManager().getAccounts()) {
            if (!EnvManager.getInstance().isUnreadBadgeEnabled(account.id)) continue
            val inbox = MailDao.instance.getFolderByType(context, account.id, InboxFolder::class.java)
            if (inbox != null) count += inbox.unreadCount
        }
        badgeNumber(context, context.packageName, StartActivity::class.java.name, count)
    }

    private fun badgeNumber(context: Context, pkgName: String, className: String, count: Int) {
        var intent = Intent("com.kakao.home.action.KAKAO_HOME_BADGE")
        intent.putExtra("PackageName", pkgName)
        intent.putExtra("ClassName", className)
        intent.putExtra("BadgeCount", count)
        context.sendBroadcast(intent)

        intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", pkgName)
        intent.putExtra("badge_count_class_name", className)
        context.sendBroadcast(intent)

        intent = Intent("com.sec.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", pkgName)
        intent.putExtra("badge_count_class_name", className)
        context.sendBroadcast(intent)

        if (unreadCountSupported) {
            val contentValues = ContentValues()
            contentValues.put("tag", "$pkgName/$className")
            contentValues.put("count", count)
            try {
                context.contentResolver.insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues)
            } catch (e: Exception) {
                Logger2.error("BadgeUtils", "badgeNumber", e)
                unreadCountSupported = false
            }
        }
    }
}
