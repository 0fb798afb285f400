/*
 * Links related messages into threads in the database and counts read entries. For one message,
 * findThread collects messages matched by In-Reply-To and by subject, sorts them with
 * MessageUtils, and rewrites every differing thread id to that of the last message in the sorted
 * list. The folder overload loads a page of messages and runs this for each one, last first.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.ThreadMessage;

public class ThreadUtils {
	
	public static void findThread(Context context, Account account, long folderId, int skip, int count) {
		SQLiteDatabase db = MessageDAO.getInstance().getReadableDatabase(context);
		// The DAO receives skip and skip + count as its two bounds; e.g. skip 20 and count 10 pass
		// 20 and 30.
		List<SMessage> messages = MessageDAO.getInstance().getMessages(db, account.getId(), folderId, skip, skip + count);
		
		for (int i = messages.size() - 1; i >= 0; i--) {
			findThread(context, account, messages.get(i));
		}
	}
	
	public static void findThread(Context context, Account account, SMessage message) {
		SQLiteDatabase db = MessageDAO.getInstance().getReadableDatabase(context);
		List<SMessage> relatedMessages = new ArrayList<SMessage>();
		
		if (!TextUtils.isEmpty(message.getInReplyTo())) {
			relatedMessages.addAll(MessageDAO.getInstance().getRelatedMessageListByMsgId(db, account.getId(), 
					message.getId(), message.getInReplyTo()));
		}
		
		relatedMessages.addAll(MessageDAO.getInstance().getRelatedMessageListBySubject(db, account.getId(), message));
		MessageUtils.sortMessageListByReceivedDateAndMailId(relatedMessages);
		
		// With one related message or none, there is nothing to merge.
		if (relatedMessages.size() > 1) {
			
			// 관련 메일들을 마지막 메일의 스레드 id로 업데이트하는 부분
			SMessage threadHeadMessage = relatedMessages.get(relatedMessages.size() - 1);
			for (int i = 0; i < relatedMessages.size(); i++) {
				SMessage msg = relatedMessages.get(i);
				// Rows that already carry the head's thread id are not written again.
				if (msg.getThreadId() != threadHeadMessage.getThreadId()) {
					msg.setThreadId(threadHeadMessage.getThreadId());
					MessageDAO.getInstance().updateThreadId(db, msg);
				}
			}
		}
		
	}
	
	public static int countRead(List<SMessage> data) {
		int read = 0;
		for (SMessage m : data) {
			if (m instanceof ThreadMessage) {
				ThreadMessage tm = (ThreadMessage) m;
				int readCount = tm.getSeenCount();
				int unreadCount = tm.getThreadCount() - readCount;
				
				// A thread counts as read only when every message is seen: 3 messages with 2 seen
				// leave 1 unread, so it is not counted. An empty list gives 0.
				if (unreadCount == 0) {
					++read;
				}
			} else {
				if (m.isSeen()) {
					++read;
				}
			}
		}
		
		return read;
	}
	
}
