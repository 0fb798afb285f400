/*
 * Supplies the rows of a mail-list home-screen widget to Android's RemoteViewsService collection
 * adapter. The constructor reads the widget id from the intent data and picks black or white row
 * layouts from the widget's initial layout. onDataSetChanged then looks up the stored account and
 * folder for that widget and loads the folder's messages into messageList. getCount and getViewAt
 * read that list and render one row per message plus a trailing "more" row. Each row carries a
 * fill-in intent whose data URI names the account and folder, plus the message id for message
 * rows.
 */
package net.daum.android.solmail.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.appwidget.data.WidgetInfo;
import net.daum.android.solmail.appwidget.data.WidgetPreference;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.util.DateUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.TextBuilder;

public class ListWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
   private static String logTag = "MailListWidgetProvider";
    /**
     * Widget id parsed in the constructor; it keys the stored WidgetInfo lookup in
     * onDataSetChanged.
     */
    private int appWidgetId = 0;

    /**
     * A list set here is replaced by a new one on the next onDataSetChanged call.
     */
    public void setMessageList(ArrayList<SMessage> messageList) {
        this.messageList = messageList;
    }

    private List<SMessage> messageList;
    private Context context;
    private long accountId;
    private SFolder folder;
    private int itemLayoutId;
    private int moreLayoutId;

    public ListWidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        // The intent's data URI carries the widget id as its scheme-specific part, so a part of
        // "42" gives id 42; a non-numeric part throws NumberFormatException.
        appWidgetId = Integer.valueOf(intent.getData().getSchemeSpecificPart());
        AppWidgetManager appManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appInfo =  appManager.getAppWidgetInfo(appWidgetId);
        LogUtils.d(logTag, "[list factory] mAppWidgetId:" + appWidgetId + " appInfo:" + appInfo);
        // Rows follow the widget's theme: only a widget whose initial layout is the black list
        // layout gets black rows, and missing provider info falls back to white.
        if(appInfo != null && appInfo.initialLayout == R.layout.widget_mail_list_black){
            LogUtils.d(logTag, "[list factory] black factory");
            itemLayoutId = R.layout.widget_mail_list_item_black;
            moreLayoutId = R.layout.widget_mail_list_more_black;
        } else {
            LogUtils.d(logTag, "[list factory] white factory");
            itemLayoutId = R.layout.widget_mail_list_item_white;
            moreLayoutId = R.layout.widget_mail_list_more_white;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // The list is reset first so that every failure branch below leaves the widget showing no
        // rows rather than stale ones.
        messageList = new ArrayList<SMessage>();
        WidgetInfo data = WidgetPreference.getWidgetInfo(context,
                WidgetPreference.WidgetType.LIST, appWidgetId);
        if(data != null){
            accountId = data.getAccountId();
            Account account = WidgetUtils.getAccount(accountId);
            LogUtils.d(logTag,"[list factory] onDataSetChanged mAppWidgetId:"+appWidgetId+" account:"+(account!=null?account.getDisplayName():"NULL"));
            if(account != null) {
                // fall back to the inbox when the stored folder is not found
                folder = WidgetUtils.getFolderForWidget(context, account, data.getFolderId());
                if (folder == null) folder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
                // The account id check stops a stored folder id that resolves to another account's
                // folder; a mismatch, or no folder at all, leaves the list empty.
                if (folder != null && folder.getAccountId() == accountId) {
                    LogUtils.d(logTag, "onDataSetChanged account: " + account.getEmail() + ", mAppWidgetId: " + appWidgetId + ", storedData=" + data + ", folder=" + folder.getDisplayName());
                    messageList = WidgetUtils.getMessageList(context, account, folder);
                } else {
                    messageList = new ArrayList<SMessage>();
                    LogUtils.e(logTag," no folder or not match account  fa:"+((folder!=null)?folder.getFolderId():"NULL")+" a:"+accountId);
                }
            }else{
                LogUtils.e(logTag," no account ");
            }
        }else{
            LogUtils.e(logTag," no widget info ");
        }
    }

    @Override
    public void onDestroy() {
    }

    // one extra row for the "more" item when the list is not empty
    @Override
    public int getCount() {
        // For example, 5 messages give 6 rows and an empty list gives 0, so the more row never
        // appears alone.
        return messageList != null? messageList.size() + (messageList.size() > 0 ? 1 : 0) : 0;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Positions past the end of the message list, and null messages, fall through to the more
        // row below.
        if(position<messageList.size()) {
            LogUtils.d(logTag, "[list factory] getViewAt:" + appWidgetId + " position:" + position);
            SMessage message = messageList.get(position);
            if (message != null) {
                RemoteViews rv = new RemoteViews(context.getPackageName(), itemLayoutId);

                boolean isRead = message.isSeen();
                if (EnvManager.getInstance().isThreadView() && message instanceof ThreadMessage) {
                    ThreadMessage tmessage = (ThreadMessage) message;
                    String unreadCount = String.valueOf(tmessage.getTotalThreadCount());
                    // The count badge is set only when the thread holds more than one message;
                    // otherwise the layout's default visibility stands.
                    if(tmessage.getTotalThreadCount() > 1){
                        rv.setTextViewText(R.id.list_widget_thread_message_count, unreadCount);
                        rv.setViewVisibility(R.id.list_widget_thread_message_count, View.VISIBLE);
                    }

                }

                if (message.hasAttachment()) {
                    rv.setViewVisibility(R.id.list_widget_attach_icon, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.list_widget_attach_icon, View.GONE);

                }

                // Read and unread rows use different sender and subject colors, taken from the
                // black or white palette to match the layout picked in the constructor.
                if(itemLayoutId==R.layout.widget_mail_list_item_black) {
                    rv.setTextColor(R.id.list_widget_item_sender, ResourcesCompat.getColor(context.getResources(), (isRead) ? R.color.list_widget_read_text_color_b : R.color.list_widget_unread_text_color_b, null));
                    rv.setTextColor(R.id.list_widget_item_subject, ResourcesCompat.getColor(context.getResources(), (!isRead) ? R.color.list_widget_unread_text_sub_color_b : R.color.list_widget_read_text_color_b, null));
                } else {
                    rv.setTextColor(R.id.list_widget_item_sender, ResourcesCompat.getColor(context.getResources(), (isRead) ? R.color.list_widget_read_text_color_w : R.color.list_widget_unread_text_color_w, null));
                    rv.setTextColor(R.id.list_widget_item_subject, ResourcesCompat.getColor(context.getResources(), (!isRead) ? R.color.list_widget_unread_text_sub_color_w : R.color.list_widget_read_text_color_w, null));
                }

                String sender = message.getDisplayFrom();
                long date = message.getReceivedDate();
                // In the sent folder the row shows the recipients and the sent date instead of the
                // sender and the received date.
                if (folder instanceof SentFolder){
                    sender = message.getDisplayTo();
                    date = message.getSentDate();
                }
                Calendar calendar = Calendar.getInstance();
                // Moves the calendar to January 1 of the current year at 00:00:00, giving the
                // cut-off that getDisplayDate compares against along with the start of today.
                calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                long thisYear = calendar.getTimeInMillis();
                long today = DateUtils.getToday().getTime();
                rv.setTextViewText(R.id.list_widget_item_subject, TextBuilder.getWidgetText(context, message.getDisplaySubject(), isRead));
                rv.setTextViewText(R.id.list_widget_item_sender, TextBuilder.getWidgetText(context, sender, isRead));
                rv.setTextViewText(R.id.list_widget_item_receive_date, WidgetUtils.getDisplayDate(date, thisYear, today));

                Intent i = new Intent();
                SMessage messageData = messageList.get(position);
                if (messageData != null) {
                    // Builds the click URI from the base url followed by the account id, folder
                    // id, folder type and message id, separated by slashes, so a click identifies
                    // that single message.
                    i.setData(Uri.parse(WidgetUtils.getUrl() + accountId + "/" + folder.getId() + "/" + SFolderFactory.getFolderType(folder) + "/" + String.valueOf(messageData.getId())));
                }
                rv.setOnClickFillInIntent(R.id.widget_mail_list_item_wrap, i);
                return rv;
            }
        }
        RemoteViews rv = new RemoteViews(context.getPackageName(), moreLayoutId);
        // The more row's URI stops at the folder type, so it points at the folder rather than at a
        // single message.
        Intent i = new Intent(context, context.getClass());
        i.setData(Uri.parse(WidgetUtils.getUrl() + accountId + "/" + folder.getId() + "/" + SFolderFactory.getFolderType(folder)));
        rv.setOnClickFillInIntent(R.id.widget_mail_4x2_wrap_more, i);
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the system show its default loading view while rows are built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Two row layouts are used: the message item and the more row.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions, so they change whenever the list shifts, and they are declared
        // unstable.
        return false;
    }
}
