/*
 * Supplies the rows of a mail-list home-screen widget through the RemoteViewsFactory contract. The
 * constructor picks black or white row layouts from the widget's provider info. onDataSetChanged
 * reads the stored widget settings, resolves an account and a folder, and loads that folder's
 * messages into items. getCount and getViewAt then read items, folder and accountId from the last
 * refresh, turning each message into a styled row with a click fill-in intent and adding one
 * trailing "more" row that opens the folder.
 */
package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import account.AccountManager2
import widgetinfo.WidgetInfoStore
import app.folder.TimeZoneRefresher
import app.folder.DateFormats
import app.folder2.SFolderFactory
import app.mail.util.MailUtils
import app.notify2.MailRepository
import androidx.core.content.res.ResourcesCompat
import app.update.EnvManager
import app.dao.MailDao
import app.ui.Logger2
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.ThreadMessage
import net.daum.android.mail.legacy.model.folder.InboxFolder
import net.daum.android.mail.legacy.model.folder.SentFolder
import net.daum.android.mail.legacy.model.folder.base.SFolder
import net.daum.android.mail.widget.model.WidgetInfo
import java.util.ArrayList
import java.util.Calendar

class MailListWidgetFactory(val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Null entries are allowed; getViewAt renders a null message as a "more" row instead of a mail
     * row.
     */
    var items: List<SMessage?> = emptyList()
    /**
     * getViewAt dereferences this with !!; items only become non-empty in the refresh branch that
     * also sets a non-null folder.
     */
    var folder: SFolder? = null
    /**
     * In onDataSetChanged, 0 selects the default account and -1 the combined account; the value
     * also goes verbatim into click URIs.
     */
    var accountId: Long = 0
    /**
     * Falls back to INVALID_APPWIDGET_ID when the intent carries no widget id.
     */
    val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    /**
     * Set once in init; getViewAt compares it with the black item layout to choose the text colour
     * palette.
     */
    val itemLayoutId: Int
    val moreLayoutId : Int

    init {
        Logger2.debug(TAG, "[widget adapter] mAppWidgetId:" + this.appWidgetId)
        val appWidgetManager = AppWidgetManager.getInstance(this.context)
        val widgetInfo = appWidgetManager.getAppWidgetInfo(this.appWidgetId)

        Logger2.debug(TAG, "[widget adapter] appInfo:$widgetInfo")
        // Only a provider whose initial layout is the black list gets black rows; missing provider
        // info, for example for an invalid id, falls through to white.
        if (widgetInfo != null && widgetInfo.initialLayout == R.layout.widget_mail_list_black) {
            Logger2.debug(TAG, "[widget adapter] black factory")
            this.itemLayoutId = R.layout.widget_mail_list_item_black
            this.moreLayoutId = R.layout.widget_mail_list_more_black
        } else {
            Logger2.debug(TAG, "[widget adapter] white factory")
            this.itemLayoutId = R.layout.widget_mail_list_item_white
            this.moreLayoutId = R.layout.widget_mail_list_more_white
        }
    }

    /**
     * With 20 messages the count is 21 and position 20 is the "more" row; with no messages it is
     * 0, so no "more" row is shown either.
     */
    override fun getCount(): Int {
        val size: Int = this.items.size
        // one extra row for the "more" item
        return if (size > 0) size + 1 else size
    }

    /**
     * Positions double as ids, which is why hasStableIds reports false.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning null lets the widget host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    /**
     * Any position at or beyond items.size, and any null entry, falls through to the "more" row at
     * the end.
     */
    override fun getViewAt(position: Int): RemoteViews {
        Logger2.printLog(Log.DEBUG, TAG, "[widget adapter] getViewAt:" + this.appWidgetId + " position:" + position + " size=" + this.items.size)
        if (position < this.items.size) {
            val message: SMessage? = this.items[position]
            if (message != null) {
                val layout = this.itemLayoutId
                val rv = RemoteViews(this.context.getPackageName(), layout)
                val isSeen: Boolean = message.isSeen
                // Each call builds a fresh RemoteViews, so the count starts hidden and is shown
                // only with thread view on, a ThreadMessage and more than one message; a thread of
                // 1 stays hidden.
                rv.setViewVisibility(R.id.list_widget_thread_message_count, View.GONE)
                if (EnvManager.getInstance().isThreadView() && message is ThreadMessage) {
                    val messageCount = message.getTotalThreadCount().toString()
                    if (message.getTotalThreadCount() > 1) {
                        rv.setTextViewText(R.id.list_widget_thread_message_count, messageCount)
                        rv.setViewVisibility(R.id.list_widget_thread_message_count, View.VISIBLE)
                    }
                }
                if (message.hasAttachment()) {
                    rv.setViewVisibility(R.id.list_widget_attach_icon, View.VISIBLE)
                } else {
                    rv.setViewVisibility(R.id.list_widget_attach_icon, View.GONE)
                }
                // Read messages use one read colour for both sender and subject; unread ones use a
                // separate sender colour and subject colour, taken from the palette matching the
                // layout.
                if (layout == R.layout.widget_mail_list_item_black) {
                    val resources: Resources = this.context.getResources()
                    val colorRes = if (isSeen) R.color.list_widget_read_text_color_b else R.color.list_widget_unread_text_color_b
                    rv.setTextColor(R.id.list_widget_item_sender, ResourcesCompat.getColor(resources, colorRes, null))
                    rv.setTextColor(R.id.list_widget_item_subject, ResourcesCompat.getColor(this.context.getResources(), if (isSeen) R.color.list_widget_read_text_color_b else R.color.list_widget_unread_text_sub_color_b, null))
                } else {
                    val resources = this.context.getResources()
                    val colorRes = if (isSeen) R.color.list_widget_read_text_color_w else R.color.list_widget_unread_text_color_w
                    rv.setTextColor(R.id.list_widget_item_sender, ResourcesCompat.getColor(resources, colorRes, null))
                    rv.setTextColor(R.id.list_widget_item_subject, ResourcesCompat.getColor(this.context.getResources(), if (isSeen) R.color.list_widget_read_text_color_w else R.color.list_widget_unread_text_sub_color_w, null))
                }
                var senderText = message.getDisplayFrom()
                var `when` = message.getReceivedDate()
                // In a sent folder the row shows recipients and the sent date instead of the
                // sender and received date.
                if (this.folder is SentFolder) {
                    senderText = message.getDisplayTo()
                    `when` = message.sentDate
                }
                val thisYearCal = Calendar.getInstance()
                thisYearCal[thisYearCal.get(Calendar.YEAR), 0, 1, 0, 0] = 0
                thisYearCal.getTimeInMillis()
                // Dates after the start of today show time only; anything else, including exactly
                // midnight, uses the long date format. For example, 09:30 today shows the time,
                // while 23:50 yesterday shows the date.
                var todayDate = DateFormats.startOfToday().time
                rv.setTextViewText(R.id.list_widget_item_subject, MailUtils.createBoldText(message.getDisplaySubject(), isSeen))
                rv.setTextViewText(R.id.list_widget_item_sender, MailUtils.createBoldText(senderText, isSeen))
                val dateString: String?
                if (`when` > todayDate) {
                    dateString = DateFormats.formatLocked(DateFormats.timeOnlyFormat, TimeZoneRefresher(9), `when`)
                } else {
                    dateString = DateFormats.formatLocked(DateFormats.longDateFormat, TimeZoneRefresher(8), `when`)
                }
                rv.setTextViewText(R.id.list_widget_item_receive_date, dateString)
                // Only the package is set here; as a fill-in intent it is merged into the click
                // template that the widget's list uses.
                val item = Intent()
                item.setPackage(this.context.getPackageName())
                val clicked = this.items[position]
                if (clicked != null) {
                    // The URI path holds the account id, the folder id, the folder type id from
                    // SFolderFactory and then the message id.
                    val data = ("daummail://widget/" + this.accountId + "/" + this.folder!!.id + "/" + SFolderFactory.idOf(this.folder!!::class.java) + "/" + clicked.id)
                    item.setData(Uri.parse(data))
                }
                rv.setOnClickFillInIntent(R.id.widget_mail_list_item_wrap, item)
                return rv
            }
        }
        // The "more" row carries the same URI without a message id and targets the context's own
        // class as its component.
        val rv = RemoteViews(this.context.getPackageName(), this.moreLayoutId)
        val item = Intent(this.context, this.context::class.java)
        val data = ("daummail://widget/" + this.accountId + "/" + this.folder!!.id + "/" + SFolderFactory.idOf(this.folder!!::class.java))
        item.setData(Uri.parse(data))
        rv.setOnClickFillInIntent(R.id.widget_mail_4x2_wrap_more, item)
        return rv
    }

    /**
     * Two row layouts are in use: the message item and the "more" row.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Starts empty, so getCount is 0 until the first refresh loads messages.
     */
    override fun onCreate() {
        this.items = ArrayList<SMessage>()
    }

    override fun onDataSetChanged() {
        // Without stored settings for this widget id, nothing changes and the previous items and
        // folder stay in place.
        val storedData: WidgetInfo? = WidgetInfoStore.loadWidgetInfo(this.context, 4, this.appWidgetId)
        Logger2.printLog(Log.DEBUG, TAG, "[widget adapter] onDataSetChanged info=" + storedData)
        if (storedData != null) {
            this.accountId = storedData.accountId
            var account : Account?
            if (this.accountId == 0L) {
                account = AccountManager2.instance.getDefaultAccount()
            } else {
                if (this.accountId == -1L) {
                    account = AccountManager2.instance.createCombinedAccount()
                } else {
                    account = AccountManager2.instance.getAccountById(this.accountId)
                }
            }
            Logger2.printLog(Log.DEBUG, TAG, StringBuilder("[widget adapter] onDataSetChanged mAppWidgetId:").append(this.appWidgetId).append(" account:").append(if (account != null) account.displayName else "NULL").toString())
            if (account != null) {
                // If the stored folder can't be found, the account's inbox is used instead.
                this.folder = MailRepository.findFolder(this.context, account, storedData.folderId)
                if (this.folder == null) {
                    this.folder = MailDao.DEFAULT_INSTANCE.getFolderByType(this.context, account.id, InboxFolder::class.java)
                }
                // A folder whose account id differs from the resolved account's id clears the list
                // rather than showing another account's mail.
                if (this.folder == null || this.folder!!.getAccountId() != account.id) {
                    this.items = ArrayList()
                    Logger2.error(TAG, "[widget adapter] no folder or not match account  fa:" + this.folder?.getFolderId() + " a:" + this.accountId)
                } else {
                    Logger2.printLog(Log.DEBUG, TAG, "[widget adapter] onDataSetChanged account: " + account.email + ", mAppWidgetId: " + this.appWidgetId + ", storedData=" + storedData + ", folder=" + this.folder!!.displayName)
                    this.items = MailRepository.loadMessages(this.context, account, this.folder!!)
                }
            } else {
                // An unresolved account likewise leaves items and folder as they were.
                Logger2.error(TAG, "[widget adapter] no account ")
            }
        } else {
            Logger2.error(TAG, "[widget adapter] no widget info ")
        }
    }

    override fun onDestroy() {
    }

    companion object {
        private const val TAG = "MailListWidgetProvider"
    }
}
