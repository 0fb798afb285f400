package net.daum.android.solmail.util;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.daum.android.mail.appwidget.MailWidgetProviderBlack;
import net.daum.android.mail.appwidget.MailWidgetProviderWhite;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.appwidget.MailListWidgetProviderBlack;
import net.daum.android.solmail.appwidget.MailListWidgetProviderWhite;
import net.daum.android.solmail.appwidget.MailWidgetProviderOneByOne;
import net.daum.android.solmail.db.AbstractMessageDAO;
import net.daum.android.solmail.db.FolderDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.ThreadMessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;
import net.daum.android.solmail.model.folder.InboxFolder;
import net.daum.android.solmail.model.folder.SentFolder;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.model.folder.daum.DaumUnreadFolder;
import net.daum.android.solmail.widget.TextBuilder;

/**
 * 
 * 이곳에서 정의된 URL에 대해서만 위젯은 동작한다.
 * 
 * 1. 최상단 : daummail://widget/
 *    - PendingIntent 기본값으로 무의미하지만 설정이 필요한 부분.
 * 2. 계정선택 : daummail://widget/{appWidgetId}/{accountId}
 *    - {appWidgetId}번 위젯의 현재 사용중인 계정을 {accountId}로 변경
 * 3. 새로고침 : daummail://widget/{appWidgetId}/{accountId}/{page}
 *    - {appWidgetId}번 위젯의 현재 {accountId}의 새로운 메일로 동기화 및 위젯을 갱신
 * 4. 메일작성 버튼 : daummail://widget/
 *                    daummail://widget/{appWidgetId}/{accountId}
 *    - 메일작성화면 호출하고, 특정계정을 선택해 놓는다.
 * 5. 메일 제목 : daummail://widget/{accountId}/{folderId}/{folderType}
 *    - 계정 {accountId}의 {folderType}폴더 {folderId} 화면으로 간다.
 * 6. 메일 3줄(제목,보낸사람,날짜)  : daummail://widget/{accountId}/{folderId}/{folderType}/{messageId}
 *    - {accountId}의 {folderType}폴더 {messageId}에 해당하는 메일을 연다.
 * 7. 위젯 애플리케이션 시작 : daummail://widget/
 *    - 애플리케이션이 시작되게 한다.
 * 8. 페이지 변경 : daummail://widget/{appWidgetId}/{accountId}/{page}
 *    - 위젯이 {appWidgetId}이며, {accountId}인 경우 {page}로 갱신
 */
public class MailWidgetUtils {

	private static final String logTag = MailWidgetUtils.class.getSimpleName();

    /**
     * Provider classes that widgetUpdate(Context, long) queries for live instances; a provider
     * missing from this list receives no update broadcast from that method. It is filled by an
     * instance initializer of an anonymous ArrayList subclass, which is why the serial warning is
     * suppressed.
     */
    @SuppressWarnings("serial")
    private static ArrayList<Class<? extends AppWidgetProvider>> widgetProviders = 
        new ArrayList<Class<? extends AppWidgetProvider>>() {
            {
                add(MailWidgetProviderBlack.class);
                add(MailWidgetProviderWhite.class);
                add(MailWidgetProviderOneByOne.class);
                add(MailListWidgetProviderBlack.class);
                add(MailListWidgetProviderWhite.class);
            }
        };
	
    /**
     * Normal render with the reload button shown; only the WIDGET_RELOAD branch of resolveIntent
     * renders with isFetching set to true.
     */
    public static RemoteViews getView(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long accountId, int currentPage) {
        return buildWidgetViews(context, appWidgetManager, appWidgetId, accountId, currentPage, false);
    }

    /**
     * Builds the whole widget for one page of one account. A null account or a missing inbox gives
     * the login layout, and the password lock hides all mail content. Otherwise the rows, buttons
     * and page dots are bound. Every click URL built here is parsed by position in resolveIntent,
     * so the segment order on both sides must stay in step.
     */
    @SuppressWarnings("deprecation")
    private static RemoteViews buildWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long accountId, int currentPage, boolean isFetching) {
        
        String packageName = context.getPackageName();
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        
        RemoteViews appWidgetView = null;
        
        // widgetInfo 값이 없으나 다른 값들을 유지하기 위해 임의 적용한다.
        if (widgetInfo == null) {
            // With no provider info, a bare white 4x2 layout is returned without binding any
            // content or click handlers.
            appWidgetView = new RemoteViews(packageName, R.layout.widget_mail_4x2_white);
        
        } else {
            // The widget's own initial layout decides the theme. Only the white 4x2 layout counts
            // as white for the page-dot images; every other layout uses the black images.
            int layoutId = widgetInfo.initialLayout;
            
            boolean isMailWidgetWhite = false;
            if (layoutId == R.layout.widget_mail_4x2_white) {
                isMailWidgetWhite = true;
            }
            
            // The provider class name is later passed to createActionIntent to choose which
            // provider receives the click broadcasts.
            String className = widgetInfo.provider.getClassName();
            appWidgetView = new RemoteViews(packageName, layoutId);
            // A no-op intent for buttons that must stay inert, such as next and previous on the
            // first or last page.
            Intent emptyIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_EMPTY");
            
            emptyIntent.setData(Uri.parse(getUrl()));
    
            // Account ids 0 and -1 are special: 0 is the default account and -1 is the combined
            // account (see getAccount).
            Account account = getAccount(accountId);
            
            if (account == null) {
                // 로그인 되어 있지 않은 상태거나 비정상적인 상태. 로그인 메세지 출력하고, 프로그램 실행시 로그인 창으로 이동
                appWidgetView = buildLoginViews(context, appWidgetManager, className, appWidgetId);
            } else {
                // 계정이 1개일 경우 현재계정을 계속 유지하게 나머지는 다른 메일 계정 또는 빈값(계정 없음)
            	long startAccountId = account.getId();
                // A result of 0 means there is no other account to switch to, and the change
                // button is hidden below.
                long nextAccountId = getNextAccountId(startAccountId);
                
                SFolder mailFolder = null;
                // The combined account has no inbox row of its own, so its folder is resolved
                // through SFolderUtils with folder id 0. A single account looks up its stored
                // inbox instead.
                if(account.isCombined()){
                	mailFolder = SFolderUtils.getFolder(context, account, 0L, InboxFolder.class);
                }else{
                	mailFolder = FolderDAO.getInstance().getFolder(context, account.getId(), InboxFolder.class);
                }
               
                if (mailFolder == null) {
                    appWidgetView = buildLoginViews(context, appWidgetManager, className, appWidgetId);
                } else {
                	long mailFolderId = mailFolder.getId();
                	// The message list is indexed from 0; the current page selects the slice
                	// [page*3, page*3+3).
                	List<SMessage> messages = getMessageList(context, account, mailFolder);
                	
                	int messageSize = messages.size();
                	int messageStart = currentPage * 3;
                	int messageEnd = messageStart + 3;
                	// Page count is one more than the number of full groups of three, capped at
                	// four. For example, 7 messages give 7/3+1 = 3 pages, and 11 messages give
                	// min(4, 4) = 4.
                	int maxPage = Math.min((messageSize / 3) + 1, 4);
                    
                    // 메시지 뭉치도 다 초기화
                    appWidgetView.setViewVisibility(R.id.widget_mail_4x2_login_message, View.GONE);
                    appWidgetView.setViewVisibility(R.id.widget_mail_4x2_sync_message, View.GONE);
                    appWidgetView.setViewVisibility(R.id.widget_mail_4x2_empty_message, View.GONE);
                	
        			// 암호 잠금 사용 시 위젯 내용을 가린다
                    LogUtils.i(logTag, "4x2 Widget - #MailWidgetUtils getView: usePassword: "+EnvManager.getInstance().usePassword());
                	// With the app's password lock on, only the blinded header and message remain
                	// visible, and tapping either one opens the app.
                	if(EnvManager.getInstance().usePassword()){
                		appWidgetView.setViewVisibility(R.id.widget_mail_blinded_top, View.VISIBLE);
                		appWidgetView.setViewVisibility(R.id.widget_mail_4x2_blinded_message, View.VISIBLE);
                		
		                appWidgetView.setViewVisibility(R.id.widget_mail_top, View.GONE);
		                appWidgetView.setViewVisibility(R.id.widget_mail_4x2_cnt, View.GONE);
		                appWidgetView.setViewVisibility(R.id.widget_mail_4x2_sync_message, View.GONE);
		                appWidgetView.setViewVisibility(R.id.widget_mail_4x2_wrap, View.GONE);
		                appWidgetView.setViewVisibility(R.id.widget_side_bar, View.GONE);
		                
				        Intent startAppIntent = null;
				                
				        // Only the white provider is addressed directly. Every other provider
				        // class, including the 1x1 and list widgets, sends this intent to the
				        // black provider, the same rule createActionIntent applies.
				        if(MailWidgetProviderWhite.class.getName().equals(className)){
				        	startAppIntent = new Intent(context, MailWidgetProviderWhite.class);
				        }else{
				        	startAppIntent = new Intent(context, MailWidgetProviderBlack.class);
				        }
				        
				        startAppIntent.setAction("net.daum.android.mail.appwidget.WIDGET_START_APP");
				        startAppIntent.setData(Uri.parse(getUrl()));
				        
			            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_blinded_message, 
			            		getPendingIntent(context, startAppIntent));
			            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_blinded_top, 
			            		getPendingIntent(context, startAppIntent));
                	
			            
                	} else {
			            // The unlocked branch restores the normal header and side bar that the
			            // lock branch hides.
			            appWidgetView.setViewVisibility(R.id.widget_mail_top, View.VISIBLE);
			            appWidgetView.setViewVisibility(R.id.widget_mail_blinded_top, View.GONE);
                		appWidgetView.setViewVisibility(R.id.widget_mail_4x2_blinded_message, View.GONE);
                		
			            appWidgetView.setViewVisibility(R.id.widget_side_bar, View.VISIBLE);
			            
                        // 메시지 뭉치 보여줌
                        if (messageSize > 0) {
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_wrap, View.VISIBLE);
                            
                            // The loop always binds exactly three rows, numbered 1 to 3 by i -
                            // messageStart + 1. Indices past the end of the list pass a null
                            // message, which blanks the row or turns row 3 into the "more" link.
                            for (int i = messageStart; i < messageEnd; i++) {
                                if (i < messageSize) {
                                    // 메시지 갯수보다 인덱스가 작을경우 정상적인 row를 채워 넣는다
                                    fillMessageRow(context, className, packageName, appWidgetView, i - messageStart + 1, startAccountId, mailFolder, messages.get(i));
                                } else {
                                    // 기본값 세팅
                                    fillMessageRow(context, className, packageName, appWidgetView, i - messageStart + 1, startAccountId, mailFolder, null);
                                }
                            }
                        } else {
                        	
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_wrap, View.GONE);
                            
                            // With no rows loaded, the sync text is shown if the folder is the
                            // id-0 UnreadFolder or if the folder reports a nonzero total count.
                            // Otherwise the empty-mailbox text is shown.
                            boolean isShowMessage = ((mailFolderId == 0) && (mailFolder instanceof UnreadFolder)) || (mailFolder.getTotalCount() != 0);
                            if (isShowMessage) {
                                appWidgetView.setViewVisibility(R.id.widget_mail_4x2_sync_message, View.VISIBLE);
                            } else {
                                appWidgetView.setViewVisibility(R.id.widget_mail_4x2_empty_message, View.VISIBLE);
                            }
                        }
                        
                        // 메일 계정 변경 버튼 세팅
                        if (nextAccountId != 0L) {
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_change, View.VISIBLE);
                            Intent nextIdSettingIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_ACCOUNT_CHANGE");
                            nextIdSettingIntent.setData(Uri.parse(getUrl()+appWidgetId + "/" + nextAccountId));
                            
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_change, getPendingIntent(context, nextIdSettingIntent));  
                            
                        } else {
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_change, View.GONE);
                        }    
                        
                        // 새로고침 버튼 세팅
                        if (isFetching) {
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_progress, View.VISIBLE);
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_reload, View.GONE);
                        } else {
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_progress, View.GONE);
                            appWidgetView.setViewVisibility(R.id.widget_mail_4x2_reload, View.VISIBLE);
                            Intent reloadIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_RELOAD");
                            // The current page is carried in the reload URL so that the re-render
                            // after the sync request stays on the same page.
                            reloadIntent.setData(Uri.parse(getUrl()+appWidgetId+ "/" + startAccountId+ "/" + currentPage));
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_reload, getPendingIntent(context, reloadIntent));
                        }
                        
                        // 새메일 쓰기 버튼 세팅
                        Intent writeIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_WRITE");
                        // WIDGET_WRITE reads segment 1 of this path as the account to preselect in
                        // the composer.
                        writeIntent.setData(Uri.parse(getUrl()+appWidgetId+"/"+startAccountId));            
                        appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_write, getPendingIntent(context, writeIntent)); 
                        
                        // 계정 타이틀 세팅
                        appWidgetView.setTextViewText(R.id.widget_mail_4x2_title, account.getDisplayName());
                        
                        //위젯의 계정별 안읽은 메일 표시
                        if (mailFolder.getUnreadCount() > 0) {
                        	appWidgetView.setViewVisibility(R.id.widget_mail_4x2_cnt, View.VISIBLE);
                        	// The unread badge is formatted by SStringUtils.getMaxCount; the badge
                        	// is hidden when the count is zero or below.
                        	appWidgetView.setTextViewText(R.id.widget_mail_4x2_cnt, SStringUtils.getMaxCount(mailFolder.getUnreadCount()));
                        } else {
                        	appWidgetView.setViewVisibility(R.id.widget_mail_4x2_cnt, View.GONE);
                        }
                        
                        // 계정 타이틀 클릭시 받은메일함으로 이동
                        Intent openInboxIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_FOLDER");
                        // Three segments, account/folder/type, are parsed by the WIDGET_FOLDER
                        // branch of resolveIntent at positions 0, 1 and 2.
                        openInboxIntent.setData(Uri.parse(getUrl()+startAccountId+"/"+mailFolderId + "/" + SFolderFactory.getFolderType(mailFolder)));
                        appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_title_wrap, getPendingIntent(context, openInboxIntent));   
                        
                        // 페이지 표시에 사용할 이미지
                        int pagingOnResource;
                        int pagingOffResource;
                        if (isMailWidgetWhite) {
                        	pagingOffResource = R.drawable.widget_img_flicking_w;
                        	pagingOnResource = R.drawable.widget_img_flicking_w_on;
                        } else {
                        	pagingOffResource = R.drawable.widget_img_flicking_b;
                        	pagingOnResource = R.drawable.widget_img_flicking_b_on;
                        }
                        
                        // 페이지 표시 동그라미 
                        for (int i = 1; i <= 4; i++) {
                            int pageResourceId = getResourceId(context, packageName, "widget_mail_4x2_paging_"+i);
                            if (i <= maxPage && messageSize != 0) {
                                appWidgetView.setViewVisibility(pageResourceId, View.VISIBLE);
                                if (i == currentPage + 1) {
                                    appWidgetView.setImageViewResource(pageResourceId, pagingOnResource);
                                } else {
                                    appWidgetView.setImageViewResource(pageResourceId, pagingOffResource);
                                }
                            } else {
                                appWidgetView.setViewVisibility(pageResourceId, View.GONE);
                            }
                        }
                
                        // 페이지 넘기기
                        if (maxPage > currentPage + 1) {
                            Intent navigateIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_NAVIGATE");
                            navigateIntent.setData(Uri.parse(getUrl()+appWidgetId+"/"+startAccountId+"/"+String.valueOf(currentPage + 1)));
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_next, getPendingIntent(context, navigateIntent));
                            appWidgetView.setBoolean(R.id.widget_mail_4x2_next, "setEnabled", true);
                        } else {
                            // Disabled buttons still get the no-op intent, so a click on them
                            // sends nothing that changes the widget.
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_next, getPendingIntent(context, emptyIntent));
                            appWidgetView.setBoolean(R.id.widget_mail_4x2_next, "setEnabled", false);
                        }
                        
                        // Previous is enabled on every page after the first and links to
                        // currentPage - 1.
                        if (currentPage > 0) {
                            Intent navigateIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_NAVIGATE");
                            navigateIntent.setData(Uri.parse(getUrl()+appWidgetId+"/"+startAccountId+"/"+String.valueOf(currentPage - 1)));
                            appWidgetView.setBoolean(R.id.widget_mail_4x2_prev, "setEnabled", true);
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_prev, getPendingIntent(context, navigateIntent));
                        } else {
                            appWidgetView.setOnClickPendingIntent(R.id.widget_mail_4x2_prev, getPendingIntent(context, emptyIntent));
                            appWidgetView.setBoolean(R.id.widget_mail_4x2_prev, "setEnabled", false);
                        }
                	}
                }
            }
        }
        
        return appWidgetView;
    }
    
    /**
     * Maps widget account ids: 0 is the default account, -1 the combined account, and any other
     * value a specific account. The result may be null, which callers treat as not logged in.
     */
    public static Account getAccount(long accountId){
    	Account account = null;
    	if(accountId == 0){ // 기본계정
    		account = AccountManager.getInstance().getAccount();
    	}else if(accountId == -1){ // 통합계정
    		account = AccountManager.getInstance().getCombinedAccount();
    	}else{ // 특정계정
    		account = AccountManager.getInstance().getAccount(accountId);
    	}
    	return account;
    }
    
    /**
     * Binds one row, where index is 1 to 3. With a message, it shows the unread marker, sender or
     * recipient, subject, thread count, attachment icon and date, and a click opens the message.
     * Without a message, row 3 becomes the "more" link to the folder, and rows 1 and 2 are
     * blanked. Rows are filled in order 1 to 3, so the call for row 3 decides the final visibility
     * of the "more" view.
     */
    @SuppressWarnings("deprecation")
    private static void fillMessageRow(Context context, String className, String packageName, RemoteViews views, int index, long accountId, SFolder folder, SMessage message) {
        
        // The row views are found by name with the index as suffix, so the layout needs ids ending
        // in _1, _2 and _3 for each of these names.
        int unreadRowResId = getResourceId(context, packageName, "widget_mail_4x2_unread_"+index);
        int nameResId = getResourceId(context, packageName, "widget_mail_4x2_name_"+index);
        int subjectResId = getResourceId(context, packageName, "widget_mail_4x2_subject_"+index);
        int buttonResId = getResourceId(context, packageName, "widget_mail_4x2_wrap_"+index);
        int dateResId = getResourceId(context, packageName, "widget_mail_4x2_date_"+index);
        int threadCountId = getResourceId(context, packageName, "widget_mail_4x2_thread_count_"+index);
        int attachImageId = getResourceId(context, packageName, "widget_mail_4x2_row_attach_"+index);
    	
        if (message == null) {
        	
        	// Only row 3 turns into the "more" link; its normal row is removed with GONE so the
        	// link takes its place.
        	if(index == 3){
        		Intent moveToFolderIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_FOLDER");

        		moveToFolderIntent.setData(Uri.parse(getUrl() + accountId + "/"
        				+ folder.getId() + "/" + SFolderFactory.getFolderType(folder)));

                views.setViewVisibility(R.id.widget_mail_4x2_wrap_more, View.VISIBLE);
        		views.setViewVisibility(buttonResId, View.GONE);
        		
        		views.setOnClickPendingIntent(R.id.widget_mail_4x2_wrap_more,
                        getPendingIntent(context, moveToFolderIntent));
        		
        	}else{
        		// INVISIBLE rather than GONE keeps the empty row's space, so the remaining rows
        		// don't shift position.
        		views.setViewVisibility(buttonResId, View.INVISIBLE);
        		views.setViewVisibility(unreadRowResId, View.GONE);
        		
        		Intent emptyIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_EMPTY");
        		emptyIntent.setData(Uri.parse(getUrl()));
        		views.setOnClickPendingIntent(buttonResId, getPendingIntent(context, emptyIntent));
        	}
            
        } else {

            // Any filled row hides the "more" link; because row 3 is bound last, the link survives
            // only when row 3 is empty.
            views.setViewVisibility(R.id.widget_mail_4x2_wrap_more, View.GONE);
            views.setViewVisibility(buttonResId, View.VISIBLE);
        	views.setViewVisibility(threadCountId, View.GONE);
        	views.setViewVisibility(attachImageId, View.GONE); //첨부 아이콘
        	
            views.setViewVisibility(unreadRowResId, View.VISIBLE);
           	// The unread marker is first shown and then hidden again for messages already seen.
           	boolean isRead = message.isSeen();
           	if(isRead){
        		views.setViewVisibility(unreadRowResId, View.GONE);
        	}
            
            String displayName = message.getDisplayFrom();
            long date = message.getReceivedDate();
            
            // In the sent folder the row shows the recipient and the sent time instead of the
            // sender and the received time.
            if(folder instanceof SentFolder){
                displayName = message.getDisplayTo();
                date = message.getSentDate();
            }
            
            views.setTextViewText(nameResId, TextBuilder.getWidgetText(context, displayName, isRead));

            views.setTextViewText(subjectResId, message.getDisplaySubject());
            
            
            // In thread view, messages are cast to ThreadMessage. The label shows getThreadCount,
            // but only when getTotalThreadCount is above 1; otherwise it stays hidden as set
            // above.
            if(folder.isThreadView()){
	            String totalCount = String.valueOf(((ThreadMessage)message).getThreadCount());
	            if(((ThreadMessage)message).getTotalThreadCount() > 1){
	    	    	views.setTextViewText(threadCountId, totalCount);
	                views.setViewVisibility(threadCountId, View.VISIBLE);
	            }
            }
            
             if (message.hasAttachment()) views.setViewVisibility(attachImageId, View.VISIBLE);

            Calendar cal = Calendar.getInstance();
            // The calendar is set to January 1, 00:00:00 of the current year, which is the year
            // threshold passed to getDisplayDate.
            cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
            views.setTextViewText(dateResId, getDisplayDate(date,
                    cal.getTimeInMillis(), DateUtils.getToday().getTime()));
            
            Intent openMailIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_MESSAGE");
            // Four segments, account/folder/type/message, are parsed at positions 0 to 3 by the
            // WIDGET_MESSAGE branch.
            openMailIntent.setData(Uri.parse(getUrl() + accountId + "/"
            		+ folder.getId() + "/" + SFolderFactory.getFolderType(folder)
                    + "/" + String.valueOf(message.getId())));
            views.setOnClickPendingIntent(buttonResId,
                    getPendingIntent(context, openMailIntent));
        }
    }
      
    
    /**
     * Renders the logged-out state from the widget's own layout. It calls initialLayout on the
     * provider info without a null check; the only callers are in the branch of buildWidgetViews
     * where that info was already non-null.
     */
    @SuppressWarnings("deprecation")
    private static RemoteViews buildLoginViews(Context context, AppWidgetManager appWidgetManager, String className, int appWidgetId) {
        
        AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
        int layoutId = widgetInfo.initialLayout;
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, layoutId);
        
        // 로그인 안했을 경우 메세지 빼고 다 날린다.
        views.setViewVisibility(R.id.widget_mail_4x2_login_message, View.VISIBLE);
        views.setViewVisibility(R.id.widget_mail_4x2_sync_message, View.GONE);
        views.setViewVisibility(R.id.widget_mail_4x2_empty_message, View.GONE);
        views.setViewVisibility(R.id.widget_mail_4x2_change, View.GONE);
        views.setViewVisibility(R.id.widget_mail_4x2_wrap, View.GONE);
        views.setViewVisibility(R.id.widget_mail_4x2_cnt, View.GONE);
        
        // 기본 클릭 인텐트의 값을 세팅해 놓는다.
        Intent emptyIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_EMPTY");
        emptyIntent.setData(Uri.parse(getUrl()));
        
        // The title falls back to the app name because there is no account to display.
        views.setTextViewText(R.id.widget_mail_4x2_title, context.getString(R.string.app_name));
        
        // 페이지 표시 동그라미 전부 다 감춤 
        for (int i = 1; i <= 4; i++) {
            int pageResourceId = getResourceId(context, packageName, "widget_mail_4x2_paging_"+i);
            views.setViewVisibility(pageResourceId, View.GONE);
        }

        // Paging is disabled, and both arrows get the no-op intent.
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_next, getPendingIntent(context, emptyIntent));
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_prev, getPendingIntent(context, emptyIntent));
        views.setBoolean(R.id.widget_mail_4x2_next, "setEnabled", false);
        views.setBoolean(R.id.widget_mail_4x2_prev, "setEnabled", false);
        
        // 로그인 메시지, 새로고침, 타이틀 클릭 시 앱 실행
        Intent loginMoveIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_START_APP");
        loginMoveIntent.setData(Uri.parse(getUrl()));
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_login_message, getPendingIntent(context, loginMoveIntent));        
        // Reload and the title go to the app start instead of syncing, since there is no account
        // to sync.
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_reload, getPendingIntent(context, loginMoveIntent));
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_title_wrap, getPendingIntent(context, loginMoveIntent));
        
        // 작성 버튼 세팅
        Intent writeIntent = createActionIntent(context, className, "net.daum.android.mail.appwidget.WIDGET_WRITE");
        // The root URL has no path segments, so WIDGET_WRITE takes its size-0 branch and opens the
        // start screen rather than the composer.
        writeIntent.setData(Uri.parse(getUrl()));            
        views.setOnClickPendingIntent(R.id.widget_mail_4x2_write, getPendingIntent(context, writeIntent)); 
        
        // Lock-screen views are reset here too, so a widget that was showing the blinded state
        // returns to the normal header.
        views.setViewVisibility(R.id.widget_mail_top, View.VISIBLE);
        views.setViewVisibility(R.id.widget_mail_blinded_top, View.GONE);
        views.setViewVisibility(R.id.widget_mail_4x2_blinded_message, View.GONE);
        views.setViewVisibility(R.id.widget_side_bar, View.VISIBLE);

        return views;
    }
    
    /**
     * getIdentifier returns 0 when no id of that name exists in the package.
     */
    private static int getResourceId(Context context, String packgeName, String target){
        return context.getResources().getIdentifier(target, "id", packgeName);
    }
    
    /**
     * Root of every widget click URL. Callers append segments straight after it, so the trailing
     * slash is part of the contract.
     */
    public static String getUrl(){
        StringBuilder builder = new StringBuilder();
        builder.append("daummail://widget").append("/");
        return builder.toString();
    }
    
    /**
     * Builds an explicit broadcast to a provider. Only a className equal to the white provider
     * targets the white provider; any other name, including the 1x1 and list providers, targets
     * the black one.
     */
    private static Intent createActionIntent(Context context, String className, String action){
        Intent intent = null;
        
        if (MailWidgetProviderWhite.class.getName().equals(className)){
            intent = new Intent(context, MailWidgetProviderWhite.class);
        }else{
        	intent = new Intent(context, MailWidgetProviderBlack.class);
        }
        
        intent.setAction(action);
        return intent;
    }
    
    /**
     * Request code 0 and no flags: Android matches existing PendingIntents by action, component
     * and data but not extras. So the data URI on each intent is what keeps different buttons and
     * widgets from sharing one PendingIntent.
     */
    public static PendingIntent getPendingIntent(Context context, Intent intent) {
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
    
    /**
     * 위젯 전체 update 호출 메소드
     * @param context
     * @param accountId
     */
    public static void widgetUpdate(Context context, long accountId){
    	// Each provider with at least one placed instance gets one update broadcast listing its
    	// widget ids; providers with none are skipped.
    	for(Class<? extends AppWidgetProvider> clz : widgetProviders){
    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, clz);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            if(appWidgetIds.length == 0) continue;
    		widgetUpdate(context, clz, appWidgetIds, accountId);    		
    	}
    }
    
    /**
     * 위젯 update 호출 메소드
     * @param context
     * @param clz 대상 위젯 provider 클래스
     * @param appWidgetIds
     * @param accountId
     */
    public static void widgetUpdate(Context context,
    								Class<? extends AppWidgetProvider> clz,
    								int[] appWidgetIds,
    								long accountId) {
    	
    	// The accountId extra is read by the ACTION_APPWIDGET_UPDATE branch of resolveIntent, but
    	// only for widgets that have no saved account yet.
    	Intent intent = new Intent(context, clz);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.putExtra("accountId", accountId);
        context.sendBroadcast(intent);
    }
    
    
    /**
     * Dispatches a widget broadcast by its action. Path segments are read by position and parsed
     * as numbers, so a malformed URL throws a parsing or index exception out of this method. The
     * reload branch catches only PendingIntent.CanceledException.
     */
    public static void resolveIntent(Context context, Intent intent, AppWidgetManager appWidgetManager) {
        String action = intent.getAction();
        LogUtils.v(logTag, "Widget Action:" + action);
        if ("net.daum.android.mail.appwidget.WIDGET_NAVIGATE".equals(action)) {
            /**
             * 페이징 처리한다. (양옆 화살표)
             * 위젯 아이디, 현재 계정아이디, 해당 페이지로 위젯을 갱신한다.
             */
            List<String> segments = intent.getData().getPathSegments();
            // Segments are widget id, account id and target page, in the order buildWidgetViews
            // wrote them for the arrows.
            int appWidgetId = Integer.parseInt(segments.get(0));
            long accountId = Long.parseLong(segments.get(1));
            int page = Integer.parseInt(segments.get(2));

            appWidgetManager.updateAppWidget(appWidgetId, buildWidgetViews(context, appWidgetManager, appWidgetId, accountId, page, false));
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "navigate");
        } else if ("net.daum.android.mail.appwidget.WIDGET_RELOAD".equals(action)) {
            /**
             * "daummail://widget/{appWidgetId}/{accountId}/{page}"
             * 논리적인 위젯 아이디, 현재 계정아이디, 현재 페이지
             */
            try {
                List<String> segments = intent.getData().getPathSegments();
                int appWidgetId = Integer.parseInt(segments.get(0));
                long accountId = Long.parseLong(segments.get(1));
                int currentPage = Integer.parseInt(segments.get(2));
                
                // The sync request is an action-only intent carrying the accountId extra.
                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for it before this one is
                // sent.
                Intent sendIntent = new Intent("net.daum.android.mail.service.MAIL_SYNC_WIDGET");
                sendIntent.putExtra("accountId", accountId);
                
                PendingIntent.getService(context, 0, sendIntent, 
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT).send();
                
                // The widget is redrawn at once with the progress view in place of the reload
                // button.
                appWidgetManager.updateAppWidget(appWidgetId, buildWidgetViews(context, appWidgetManager, appWidgetId, accountId, currentPage, true));
                TrackedLogManager.sendClick("MAIN", "WIDGETS", "reload");
            } catch (PendingIntent.CanceledException ce) {
                // if pending intent is already canceled.
            }
        } else if ("net.daum.android.mail.appwidget.WIDGET_WRITE".equals(action)) {
            /**
             * daummail://widget/{appWidgetId}/{accountId}
             * 논리적인 위젯 아이디, 현재 계정아이디
             */
            List<String> segments = intent.getData().getPathSegments();
            // Either the URL has both widget id and account id, or it is the bare root. Segment 1
            // is read without checking that the size is at least 2.
            if (segments.size() > 0) {
                long accountId = Long.parseLong(segments.get(1));
                
                // REQUEST_PARAM is a static field that StartActivity's flow reads, so it must be
                // set before launchStartActivity is called. The chosen account also becomes the
                // default display account.
                MailApplication.REQUEST_PARAM = P.getWriteUri();
                EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
            } else {
                MailApplication.REQUEST_PARAM = P.getStartUri();
            }
            launchStartActivity(context, MailApplication.REQUEST_PARAM);
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "write");
        } else if ("net.daum.android.mail.appwidget.WIDGET_FOLDER".equals(action)) {
            List<String> segments = intent.getData().getPathSegments();
            long accountId = Long.parseLong(segments.get(0));
            // The folder id is parsed as an int and then widened to long.
            long folderId = Integer.parseInt(segments.get(1));
            int folderType = Integer.parseInt(segments.get(2));

            // If no account exists any more, the start screen opens and the default account is
            // reset instead of opening a stale folder.
            if(!AccountManager.getInstance().hasAccount()){ // 없을경우 시작페이지
                MailApplication.REQUEST_PARAM = P.getStartUri();
                EnvManager.getInstance().resetDefaultAccount();
            }else{ // 계정 정보 > 폴더 정보로 이동
            	MailApplication.REQUEST_PARAM = P.getFolderUri(accountId, folderId, folderType);
                EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
            }
            launchStartActivity(context, MailApplication.REQUEST_PARAM);
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "folder");
        } else if ("net.daum.android.mail.appwidget.WIDGET_MESSAGE".equals(action)) {
            List<String> segments = intent.getData().getPathSegments();
            long accountId = Long.parseLong(segments.get(0));
            // Unlike the WIDGET_FOLDER branch, the folder id stays an int here when passed to
            // P.getMessageUri.
            int folderId = Integer.parseInt(segments.get(1));
            int folderType = Integer.parseInt(segments.get(2));
            long messageId = Long.parseLong(segments.get(3));

            MailApplication.REQUEST_PARAM = P.getMessageUri(accountId, folderId, folderType, messageId);
            EnvManager.getInstance().setDefaultDisplayAccountID(accountId);
            launchStartActivity(context, MailApplication.REQUEST_PARAM);
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "message");
        } else if ("net.daum.android.mail.appwidget.WIDGET_START_APP".equals(action)) {
            // The start URI is stored in REQUEST_PARAM, and startApp then launches without data.
            MailApplication.REQUEST_PARAM = P.getStartUri();
            startApp(context);
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "startapp");
            
        } else if ("net.daum.android.mail.appwidget.WIDGET_ACCOUNT_CHANGE".equals(action)) {
        	/**
        	 * daummail://widget/{appWidgetId}/{accountId} 
        	 * {appWidgetId} 위젯의 현재 사용중인 계정을 {accountId}로 변경
        	 */
            List<String> segments = intent.getData().getPathSegments();
            int appWidgetId = Integer.parseInt(segments.get(0));
            long accountId = Long.parseLong(segments.get(1));
            LogUtils.v(logTag, "WIDGET_ACTION_CHANGE accountId:" + accountId);
            // The chosen account is persisted under this widget's key, so later
            // ACTION_APPWIDGET_UPDATE renders keep using it. The widget is redrawn from page 0.
            PreferenceUtils.putSharedPreference(context, "widget_default_" + appWidgetId, accountId);
            appWidgetManager.updateAppWidget(appWidgetId, buildWidgetViews(context, appWidgetManager, appWidgetId, accountId, 0, false));
            TrackedLogManager.sendClick("MAIN", "WIDGETS", "changeaccount");
        } else {
            // 디폴트 계정, 디폴트 폴더를 세팅하여 보여주도록 한다.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (appWidgetIds == null) {
                    appWidgetIds = new int[0];
                }
                long accountId = intent.getLongExtra("accountId", 0L);               
                for (int i = 0; i < appWidgetIds.length; i++) {
                    // -99 marks "no saved account". On a widget's first update, the broadcast's
                    // accountId is stored for it (0, the default account, when the extra is
                    // absent), and later broadcasts don't change it.
                    long savedAccountId = PreferenceUtils.getLongSharedPreference(context, "widget_default_" + appWidgetIds[i], -99L);
                    if (savedAccountId == -99){
                        PreferenceUtils.putSharedPreference(context, "widget_default_" + appWidgetIds[i], accountId);
                        savedAccountId = accountId;
                    }
                    LogUtils.v(logTag, "ACTION_APPWIDGET_UPDATE savedAccountId:" + savedAccountId);
                    appWidgetManager.updateAppWidget(appWidgetIds[i], buildWidgetViews(context, appWidgetManager, appWidgetIds[i], savedAccountId, 0, false));
                }
            }
        }
    }
    
    /**
     * Opens StartActivity, carrying the given URI as data when it is not null. The launch first
     * goes through a one-shot PendingIntent. If that is cancelled, the activity is started
     * directly with FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * activity.
     */
    private static void launchStartActivity(Context context, Uri uri){
    	Intent startAppIntent = new Intent(context, StartActivity.class);
    	
    	startAppIntent.setAction(Intent.ACTION_VIEW);
    	startAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	if(uri != null) {
    		startAppIntent.setData(uri);
    	}
    	
        try {
            PendingIntent.getActivity(context, 0, startAppIntent,
            		PendingIntent.FLAG_ONE_SHOT).send();
        } catch (PendingIntent.CanceledException e) {
            LogUtils.w(logTag, "MailWidgetUtils ############## startApp " + startAppIntent);
            startAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(startAppIntent);
        }
    }
    
    /**
     * With no data URI, what opens depends only on MailApplication.REQUEST_PARAM as left by the
     * caller.
     */
    public static void startApp(Context context){
    	launchStartActivity(context, null);
    }

    /**
     * 위젯에서 다음에 보여줄 계정 아이디를 구한다.
     * 계정이 1개 이하이면 0, 마지막 계정 다음은 통합계정(-1)을 돌려준다.
     * @param beforeAccountId 현재 계정 아이디
     * @return long 다음 계정 아이디
     */
    public static long getNextAccountId(long beforeAccountId) {
        long accountId = 0L;
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        int size = accounts.size();
        if (size > 1) {
            if (beforeAccountId == -1){
                accountId = accounts.get(0).getId();
            }else{
                int position = 0;
                for (int i = 0; i < size; i++) {
                    if (accounts.get(i).getId() == beforeAccountId) {
                        position = i;
                        break;
                    }
                }
                if (position + 1 < size) {
                    accountId = accounts.get(position + 1).getId();
                }else{
                    accountId = -1L;
                }
            }
        }
        return accountId;
    }
    
    /**
     * Picks a format by comparison: later than today gives the time, later than thisYear gives the
     * short date, and anything else gives the full date. Equality falls to the next, coarser
     * format.
     */
    public static String getDisplayDate(long current, long thisYear, long today) {
        String returnDate = null;
        if (current > today) { // 오늘보다 클경우 시간으로 표시한다.
            returnDate = DateUtils.convertSimpleTimeString(current);
        } else if (current > thisYear) {
            returnDate = DateUtils.convertSimpleShortDateString(current);
        } else {
            returnDate = DateUtils.convertSimpleDateString(current);
        }
        return returnDate;
    }
    
    /**
     * <pre>
     * 쓰레드/통합폴더를 구분하여 메세지 리스트를 가져온다.
     * @param context
     * @param account
     * @param mailFolder
     * @return List<SMessage>
     * </pre>
     */
    public static List<SMessage> getMessageList(Context context, Account account, SFolder mailFolder){
        
    	// Returns null if any argument is null. The DAO comes from the global thread-view setting.
    	// The combined account queries by folder object, unread folders query unread mail by
    	// account, and others query by account and folder id, all with the same (0, 11) arguments.
    	List<SMessage> messages = null; 
        if (context != null && account != null && mailFolder != null) {
        	AbstractMessageDAO messageDAO;
        	if (EnvManager.getInstance().isThreadView()) {
        		messageDAO = ThreadMessageDAO.getInstance();
            } else {
            	messageDAO = MessageDAO.getInstance();
            }
            
            if (account.isCombined()) {
            	messages = messageDAO.getMessages(context, mailFolder, 0, 11);
            } else if (mailFolder instanceof DaumUnreadFolder || mailFolder instanceof UnreadFolder) {
            	messages = messageDAO.getUnreadMessages(context, account.getId(), 0, 11);
            } else {
            	messages = messageDAO.getMessages(context, account.getId(), mailFolder.getId(), 0, 11);
            }
            
        }
        
        return messages;
    }
    
    /**
     * Daum accounts use the Daum-specific unread folder type, and all other providers use the
     * generic UnreadFolder. The result is null when the context or account is null.
     */
    public static SFolder getUnreadFolder(Context context, Account account){
        SFolder folder = null;
        if(context != null && account != null){
        	if(account.getServiceProvider() == MailServiceProvider.DAUM){
        		folder = SFolderUtils.getVirtualOrCombinedFolder(context, account, DaumUnreadFolder.class);
        	}else{
        		folder = SFolderUtils.getVirtualOrCombinedFolder(context, account, UnreadFolder.class);
        	}
        }
        return folder;
    }

}
