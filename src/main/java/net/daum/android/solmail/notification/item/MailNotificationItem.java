/*
 * Builds the new-mail notification for one account from a list of messages, in one of two forms
 * chosen by the list size. With exactly one message, tapping opens that message, the style shows
 * the sender, subject and preview, and reply, read and delete actions are offered. With several
 * messages, tapping opens an unread folder, the style lists up to ten sender/subject lines, and no
 * actions are offered. When isShowPreview() is false, getStyle and getActions both return null.
 * Sound and vibration are fixed once in the constructor, and most getters call messages.get(0), so
 * the list must hold at least one message.
 */
package net.daum.android.solmail.notification.item;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.P;
import net.daum.android.solmail.R;
import net.daum.android.solmail.StartActivity;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.factory.SFolderFactory;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.folder.UnreadFolder;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.notification.NotificationAction;
import net.daum.android.solmail.notification.NotificationReceiver;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SFolderUtils;
import net.daum.android.solmail.util.SStringUtils;

public class MailNotificationItem extends NotificationItem {
	
	/**
	 * Badge count handed in by the caller and returned as is by getNumber; it is not derived from
	 * messages.size().
	 */
	private int  number;
  	private List<SMessage> messages;
  	
  	/**
  	 * A push type outside 0 to 3 matches no case, so neither setSound nor setVibrate is called and
  	 * whatever the base class holds stays in effect.
  	 */
  	public MailNotificationItem(Context context, Account account, List<SMessage> messages, int number) {
		this.context = context;
		this.account = account;
		this.messages = messages;
		this.number = number;
		
	    // 푸시 타입: 0 무음, 1 진동, 2 소리, 3 진동과 소리
	    switch (account.getSettings().getPushType()) {
	      case 1:
	        setSound(null);
	        setVibrate(true);
	        break;
	      case 3:
	        setSound(account.getSettings().getPushSoundUri());
	        setVibrate(true);
	        break;
	      case 2:
	        setSound(account.getSettings().getPushSoundUri());
	        setVibrate(false);
	        break;
	      case 0:
	        setSound(null);
	        setVibrate(false);
	        break;
	    }
	}
  	
  	/**
  	 * Joins the sender's display name and the subject with one space and bolds only the name. For
  	 * example, name "Sender" and subject "Hello" give "Sender Hello" with the bold span over 0..6.
  	 * An empty subject is replaced by the no_title string first.
  	 */
  	private SpannableString buildSenderSubjectText(SMessage message) {
		String fromName = SStringUtils.getEmailName(message.getDisplayFrom());

		String subject = message.getSubject();
		if(SStringUtils.isEmpty(subject)) {
			subject = context.getResources().getString(R.string.no_title);
		}
		
		SpannableString bigText = new SpannableString(fromName + " " + subject);
		int start = 0, end = fromName.length();
		bigText.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
		
		return bigText;
	}
	
	@Override
	public PendingIntent getContentIntent() {
		// More than one message opens a folder and exactly one opens that message; an empty list
		// fails at get(0).
		if(messages.size() > 1) {
			return makeContentIntentForMultiNotification(context, messages);
		} else {
			return makeContentIntentForSingleNotification(context, messages.get(0));
		}
	}
	
	/**
	 * The template account is the one AccountManager currently returns if it is combined, and
	 * otherwise this item's own account. A combined template leads to the combined unread folder,
	 * while a single account leads to the folder the message is stored in. The account id cast to
	 * int is the request code, so PendingIntents for different accounts stay separate.
	 */
	protected PendingIntent makeContentIntentForSingleNotification(Context context, SMessage message) {
		Account templateAccount = AccountManager.getInstance().getAccount();
		if(templateAccount == null || !templateAccount.isCombined()) {
			templateAccount = account;
		}
		
		SFolder unreadFolder = null;
		if(templateAccount.isCombined()) {
			// 통합계정이면 통합 안 읽은 함.
			unreadFolder = SFolderUtils.getVirtualOrCombinedFolder(context, templateAccount, UnreadFolder.class);
		} else {
			// 일반 계정이면 해당 메일함으로 이동.
			unreadFolder = SFolderUtils.getFolder(context, message.getFolderId());
		}
		
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(P.getMessageUri(templateAccount.getId(), unreadFolder.getId(), SFolderFactory.getFolderType(unreadFolder), message.getId()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

	    return PendingIntent.getActivity(context, (int) account.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}
	 
	/**
	 * Always targets the unread folder of the template account, picked by the same combined-or-own
	 * rule as the single-message path. The intent asks to skip the splash screen and, unlike the
	 * single-message intent, does not add FLAG_ACTIVITY_CLEAR_TASK.
	 */
	protected PendingIntent makeContentIntentForMultiNotification(Context context, List<SMessage> messages) {
		Account templateAccount = AccountManager.getInstance().getAccount();
		if(templateAccount == null || !templateAccount.isCombined()) {
			templateAccount = account;
		}
		
		SFolder unreadFolder = SFolderUtils.getVirtualOrCombinedFolder(context, templateAccount, UnreadFolder.class);
		
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(P.getFolderUri(templateAccount.getId(), unreadFolder.getId(), SFolderFactory.getFolderType(unreadFolder)));
		intent.putExtra("doNotShowSplash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    return PendingIntent.getActivity(context, (int) account.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	  /**
	   * Broadcast to NotificationReceiver carrying only the accountId extra. It uses the same
	   * per-account request code as the content intent, which does not clash because one is a
	   * broadcast and the other an activity PendingIntent.
	   */
	  @Override
	  public PendingIntent getDeleteIntent() {
	    Intent intent = new Intent(context, NotificationReceiver.class);
	    intent.setAction("net.daum.android.mail.notification.MAIL_NOTIFICATION_DELETE");
	    intent.putExtra("accountId", account.getId());
	    return PendingIntent.getBroadcast(context, (int) account.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	  }

	  /**
	   * The subject is used only on Android N or later, with exactly one message, a non-empty
	   * subject and preview enabled. In every other case the title is the plural count string. For
	   * example, three messages give the quantity string for 3 formatted with 3, and a single
	   * message without a usable subject gives the form for 1.
	   */
	  @Override
	  public CharSequence getContentTitle() {
	    final int unreadCount = messages.size();
	    SMessage message = messages.get(0);
	    CharSequence subject;
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && unreadCount == 1 && null != message) {
	      if (!TextUtils.isEmpty(message.getSubject()) && isShowPreview()) {
	        subject = message.getSubject();
	      } else{
	    	  subject = String.format(
			          context.getResources().getQuantityString(R.plurals.notification_new_message_count_format, 1),
			          1);
	      }
	    } else {
	      subject = String.format(
	        context.getResources().getQuantityString(R.plurals.notification_new_message_count_format, unreadCount),
	        unreadCount);
	      
	    }
	    return subject;
	  }

	  /**
	   * On N or later with one message, an empty preview text gives the empty-content string
	   * whatever the preview setting is. A hidden preview gives the account's display name, and
	   * otherwise the preview text is shown. Below N, or with several messages, the first
	   * message's subject is shown when preview is on and it is non-empty, and otherwise the
	   * display name.
	   */
	  @Override
	  public CharSequence getContentText() {
	    final int unreadCount = messages.size();
	    CharSequence contentText;
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && unreadCount == 1) {
	      SMessage details = messages.get(0);
	      if (TextUtils.isEmpty(details.getPreviewText())) {
	        contentText = context.getString(R.string.message_list_content_empty);
	      } else {
	        if (!isShowPreview()) {
	        	contentText = account.getDisplayName();
	        } else {
	          contentText = details.getPreviewText();
	        }
	      }
	    } else {
	      SMessage message = messages.get(0);
	      if (null != message && !TextUtils.isEmpty(message.getSubject()) && isShowPreview()) {
	        contentText = message.getSubject();
	      } else {
	        contentText = account.getDisplayName();
	      }
	    }

	    return contentText;
	  }

	  @Override
	  public CharSequence getContentInfo() {
	    return null;
	  }

	  @Override
	  public CharSequence getTicker() {
	    // The ticker reuses the content title, so both follow the same version and count rules.
	    return getContentTitle();
	  }

	  @Override
	  public long getWhen() {
	    // The current time at each call, not the time the message was received.
	    return System.currentTimeMillis();
	  }

	  /**
	   * With several messages an InboxStyle is built. The title comes from getContentTitle, the
	   * summary is the account's email, and one bold sender/subject line is added per message.
	   */
	  @Override
	  public NotificationCompat.Style getStyle() {
	    if (!isShowPreview()) {
	      return null;
	    }

	    if (messages.size() > 1) {
	      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
	      inboxStyle.setBigContentTitle(getContentTitle());
	      inboxStyle.setSummaryText(account.getEmail());

	      // At most ten lines are added. For example, 15 messages give lines for indexes 0 to 9
	      // and the other five are not listed.
	      final int MAX_BODY_COUNT = 10;
	      for (int i = 0; i < Math.min(messages.size(), MAX_BODY_COUNT); i++) {
	        SpannableString bigText = buildSenderSubjectText(messages.get(i));
	        inboxStyle.addLine(bigText);
	      }
	      
	      return inboxStyle;
	    }

	    SMessage messageDetails = messages.get(0);
	    SpannableString bigText = buildSenderSubjectText(messageDetails);

	    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
	    bigTextStyle.setBigContentTitle(getContentTitle());
	    bigTextStyle.setSummaryText(account.getEmail());
	    // A null preview text leaves only the sender/subject line. Otherwise TextUtils.concat
	    // keeps the bold span, and the preview follows on a new line.
	    if (null != messageDetails && null != messageDetails.getPreviewText() && isShowPreview()) {
	      bigTextStyle.bigText(new SpannedString(TextUtils.concat(bigText, "\n", messageDetails.getPreviewText())));
	    } else {
	      bigTextStyle.bigText(new SpannedString(bigText));
	    }

	    return bigTextStyle;
	  }

	  @Override
	  public int getPriority() {
	    return NotificationCompat.PRIORITY_HIGH;
	  }
	  
	@Override
	public Bitmap getLargeIcon() {
		 return getLargeIconBitmap(this, context, account);
	}

	  @Override
	  public int getProgress() {
	    return 0;
	  }

	  @Override
	  public int getSmallIconResourceId() {
	    return R.drawable.ico_notification_small;
	  }

	@Override
	public int getNumber() {
		return number;
	}


	/**
	 * Returns null when preview is hidden or when there is more than one message. A single message
	 * gets three actions in this order: reply, which opens an activity, then read and delete,
	 * which are broadcasts.
	 */
	@Override
	public List<NotificationAction> getActions() {
		if (!isShowPreview()) {
		      return null;
		 }
		
		if(messages.size() == 1) {
			SMessage message = messages.get(0);
			List<NotificationAction> actions = new ArrayList<>();
			
		    String replyTitle = context.getResources().getString(R.string.reply);
		    Intent replyActivityIntent = new Intent(context, StartActivity.class);
		    replyActivityIntent.setAction(Intent.ACTION_VIEW);
		    replyActivityIntent.setData(P.getReplyUri(message.getId()));
		    replyActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    replyActivityIntent.putExtra("doNotShowSplash", true);
		    // The request code is the message's own account id, not this item's account id.
		    PendingIntent replyIntent = PendingIntent.getActivity(context, (int) message.getAccountId(), replyActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
		    NotificationAction replyAction = new NotificationAction(R.drawable.icon_m_reply, replyTitle, replyIntent);
		    actions.add(replyAction);
		    
		    String readTitle = context.getResources().getString(R.string.read);
		    PendingIntent readIntent = makeActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_READ", message);
		    NotificationAction readAction = new NotificationAction(R.drawable.icon_m_read, readTitle, readIntent);
		    actions.add(readAction);
		    
		    String deleteTitle = context.getResources().getString(R.string.delete);
		    PendingIntent deleteIntent = makeActionIntent("net.daum.android.mail.notification.MAIL_NOTIFICATION_ACTION_DELETE", message);
		    NotificationAction deleteAction = new NotificationAction(R.drawable.icon_m_remove, deleteTitle, deleteIntent);
		    actions.add(deleteAction);
		    
		    return actions;
		} else {
			return null;
		}
		
	}
	
	/**
	 * Broadcast to NotificationReceiver with the message's account id and message id.
	 * PendingIntent matching ignores extras, so a later call for the same account and action
	 * string cancels the earlier one and the new messageId is the one delivered.
	 */
	private PendingIntent makeActionIntent(String actionString, SMessage message) {
	    Intent intent = new Intent(context, NotificationReceiver.class);
	    intent.setAction(actionString);
	    intent.putExtra("accountId", message.getAccountId());
	    intent.putExtra("messageId", message.getId());
	    LogUtils.d("NotificationReceiver - message.getId()="+message.getId());

	    return PendingIntent.getBroadcast(context, (int) message.getAccountId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
	  }

	/**
	 * Heads-up is used only when the account is non-null and its settings enable heads-up
	 * notifications.
	 */
	@Override
	public boolean useHeadUpNotification() {
		// HeadUp Noti 사용
		return account != null && account.getSettings().isShowHeadsUpNotification();
	}

	/**
	 * The channel is per account. For example, a prefix "p" gives "p_new_mail_channel_id".
	 */
	@Override
	public String getNotificationChannelId() {
		return account.getChannelGroupPrefix() + "_new_mail_channel_id"; 
	}
}
