package notification2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import net.daum.android.mail.R
import net.daum.android.mail.StartActivity
import net.daum.android.mail.command.cinnamon.model.appInfo.NoticeNotificationInfo

/**
 * A notice from the app info, shown with its title and body and, when given, its icon.
 */
class NoticeNotification(context: Context, val info: NoticeNotificationInfo, val icon: Bitmap?) :
    BaseNotification(context, null) {

    override fun getDescription(): CharSequence? = info.getTitle()

    override fun getSubtitle(): CharSequence? = info.getBody()

    /** Without a ticker, the title and body are shown on two lines. */
    override fun getTitle(): CharSequence {
        val ticker = info.getTicker()
        if (!TextUtils.isEmpty(ticker)) {
            return ticker
        }
        return info.getTitle() + "\n" + info.getBody()
    }

    override fun getTarget(): NotificationCompat.Style {
        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(getDescription())
        style.setSummaryText(context.resources.getText(R.string.app_name))
        style.bigText(getSubtitle())
        return style
    }

    override fun getLargeIcon(): Bitmap? = icon

    /**
     * With a URL the tap opens it; otherwise it starts the app as the launcher does. Request code
     * 0: every notice shares one intent, replaced each time.
     */
    override fun getContentIntent(): PendingIntent {
        val intent: Intent
        if (!TextUtils.isEmpty(info.getUrl())) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()))
        } else {
            intent = Intent(context, StartActivity::class.java)
            intent.action = Intent.ACTION_MAIN
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("doNotShowSplash", true)
        return PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun getPriority(): Int = NotificationCompat.PRIORITY_MAX
}
