/*
 * Builds draft mail entities for two shared-intent flows: a quick reply to a stored message, and a
 * memo addressed to the sender's own account from shared text and files. The reply path picks a
 * sender account, for Daum accounts may swap the From for a matching alias from the remote basic
 * settings, then fills body, subject, attachments, recipient and command mode. The memo path
 * attaches streamed URIs without duplicates and checks their sizes against the account's limit.
 * Sending checks connectivity and, when attachments exist, may ask about mobile data or non-Wi-Fi
 * use; paths that go ahead end in sendMail, while declines and errors report false through
 * IResultSend.
 */
package net.daum.android.solmail.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.activity.write.NewWriteActivity;
import net.daum.android.solmail.activity.write.SenderItem;
import net.daum.android.solmail.address.BubbleAddressItem;
import net.daum.android.solmail.api.model.CinnamonSenderItem;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.db.WriteEntityDAO;
import net.daum.android.solmail.exception.FileSizeExceedException;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.FileAttachInfo;
import net.daum.android.solmail.model.FileItem;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.model.WriteEntity;
import net.daum.android.solmail.service.SendMessageService;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.MailToast;
import net.daum.android.solmail.widget.NewMailDialog;

import org.apache.commons.lang.StringUtils;

public class SendAPI {

	private final static String TAG = "SendAPI";

	/**
	 * The holder class below is only initialized on the first call here, so the single instance is
	 * created lazily by the JVM's class-initialization rules.
	 */
	public static SendAPI getInstance() {
		return InstanceHolder.instance;
	}

	public interface IResultSend {
		void sendCallback(Activity activity, boolean isSuccess);
	}

	static final class InstanceHolder {
		static volatile SendAPI instance = new SendAPI();
	}

	/**
	 * Converts attachments to FileItems in input order, skipping any item equal to one already
	 * added by FileItem.equals; an empty list gives an empty result. Each size passes through
	 * FileUtils.fromBase64FileSize before use.
	 */
	private static ArrayList<FileItem> toFileItems(List<DAttachment> attachs) {
		ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
		if (attachs.size() > 0) { // 파일이 있으면 중복 없이 넣어줌.
			for (DAttachment at : attachs) {

				FileItem f = new FileItem(at.getFilename(), FileUtils.fromBase64FileSize(at.getSize()),
					at.getMessageId(), at.getId());

				f.setDownloaded(at.isDownloaded());
				f.setCinnamonFilePath(at.getCinnamonFilePath());
				f.setCidFilePath(at.getContentId());
				f.setFileType(at.getFileType());

				if (!fileItems.contains(f)) {
					fileItems.add(f);
				}
			}
		}
		return fileItems;
	}

	public WriteEntity makeSimpleReplyWriteEntity(Context context, Intent itt, long messageId) {
		// 메일 쓰기 메일대화 답장을 설정한다.
		SMessage message = MessageDAO.getInstance().getMessage(context, messageId);

		// Account 객체 찾기
		Account account = null;
		// The message's own account is used when its id is not -1 and the lookup finds it;
		// otherwise the default account is used.
		if (message.getAccountId() != -1L) {
			account = AccountManager.getInstance().getAccount(message.getAccountId());
		}

		if (account == null) {
			account = AccountManager.getInstance().getAccount();
		}
		LogUtils.v(TAG, "message account:" + account.getDisplayName());

		// A combined account is replaced by the default sender account, and when there is none the
		// reply cannot be built, so null is returned.
		if (account != null && account.isCombined()) {
			account = AccountManager.getInstance().getDefaultSenderAccount();
			if (account == null) {
				return null;
			}
			LogUtils.v(TAG, "default sender account:" + account.getDisplayName());
		}

		WriteEntity entity = new WriteEntity();
		SenderItem senderItem = new SenderItem(account, account.getName(), account.getEmail());
		entity.setAccountId(senderItem.getAccount().getId());
		entity.setFrom(senderItem.toEntityString());

		// Both branches end in buildReplyEntity; only Daum accounts first go through the alias
		// lookup, which may overwrite the From set just above.
		if (!account.isDaum()) {
			return buildReplyEntity(context, itt, messageId, message, account, entity);
		}

		applyDaumSenderFrom(message, account, entity);

		return buildReplyEntity(context, itt, messageId, message, account, entity);
	}

	private static WriteEntity buildReplyEntity(Context context, Intent itt, long messageId, SMessage message,
		Account account, WriteEntity entity) {
		Bundle extras = itt.getExtras();
		CharSequence subject = extras.getCharSequence(Intent.EXTRA_SUBJECT);
		CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
		String quoted = MessageUtils.getText(context, message);

		// The body is the shared text followed by the account signature, converted to HTML and
		// font-resized; with no text the content is left unset.
		if (!TextUtils.isEmpty(text)) {
			String sText = text.toString();
			SpannableStringBuilder signText = MessageUtils.generateSign(context, account);
			signText.insert(0, sText);

			entity.setContent(SStringUtils.fontResizing(SStringUtils.toHtml(signText)));
		} else {
			LogUtils.w(TAG, "======== NO TEXT BODY !!!   url: ");
		}

		// 답장
		String replyPrefix = context.getString(R.string.write_subject_reply_prefix);

		// Subject setting
		if (!TextUtils.isEmpty(subject)) {
			entity.setSubject(replyPrefix + subject.toString());
		} else if (!TextUtils.isEmpty(text)) {
			// The fallback subject takes min(50, length - 1) characters, so a 5-character text
			// "Hello" gives "Hell" and a 100-character text gives its first 50.
			entity.setSubject(replyPrefix + text.subSequence(0, Math.min(50, text.length() - 1)).toString());
		} else {
			entity.setSubject(replyPrefix + context.getString(R.string.no_title));
		}

		// 파일 정보 설정
		List<DAttachment> attachs = MessageDAO.getInstance().getAttachments(context, message);

		ArrayList<DAttachment> deleteList;
		deleteList = new ArrayList<DAttachment>();
		try {
			// The quoted body and the message's attachments are passed in, and the attachments
			// collected into deleteList become the reply's files. On MessagingException only the
			// stack trace is printed, and whatever deleteList holds by then is used.
			MessageUtils.replaceCidToRealPath(context, account, message, quoted, attachs, false, deleteList);
		} catch (MessagingException e) {
			e.printStackTrace();
		}

		// 첨부파일 설정
		ArrayList<FileItem> fileItems = toFileItems(deleteList);
		// Files are set only when at least one exists, so otherwise the entity keeps its default
		// file list.
		if (fileItems.size() > 0) {
			entity.setFiles(fileItems);
		}

		// 메일 Message Id 설정
		List<Long> messageIds = new ArrayList<Long>();
		// The reply carries exactly one command message id, and the same id is used as the
		// attachment message id.
		messageIds.add(messageId);
		entity.setCommandMessageIds(messageIds);
		// 답장첨부 Message id 설정
		entity.setAttachMessageId((messageIds.get(0)));

		// 받은사람 설정
		BubbleAddressItem to = new BubbleAddressItem(message.getDisplayFrom(), message.getAddressFrom());
		// The reply is addressed to the original message's sender, using its display name and
		// address.
		entity.setTo(to.toFormattedString());

		// The reply path sets command mode 10; the memo path below sets 11.
		entity.setCommandTypeFromMode(10);

		return entity;
	}

	public static String getSenderName(CinnamonSenderItem si, Account account) {
		String senderName = si.getName();
		if (si.getType().equals("DAUM")) {
			if (si.getEmail().endsWith("@daum.net") || si.getEmail().endsWith("@hanmail.net")) {
				senderName = account.getName(); // 다음 계정 이메일이 daum.net, hanmail.net 인 경우 senderName
												// 을 대체
			}
		}
		return senderName;
	}

	/**
	 * Scans the sender items from the account's basic settings for a DAUM or KAIROS item whose
	 * address matches, ignoring case, the address in the message's To. A match not starting with
	 * "+" sets From to "name,email"; a later match overwrites an earlier one. On
	 * MessagingException the error is logged and the From set by the caller stays.
	 */
	private static WriteEntity applyDaumSenderFrom(SMessage message, Account account, WriteEntity entity) {
		// 다음,카이로스 계정의 답장인 경우
		try {
			List<CinnamonSenderItem> senderItems = CinnamonAPIManager
				.getInstance()
				.getBasicSetting(account)
				.getAccounts();
			if (senderItems != null) {
				for (CinnamonSenderItem si : senderItems) {
					if (si.getType().equals("DAUM")
						|| si.getType().equals("KAIROS")) {
						if (si.getEmail().equalsIgnoreCase(SStringUtils.getEmailAddress(message.getTo()))) {
							if (!si.getEmail().startsWith("+")) {
								entity.setFrom(getSenderName(si, account) + "," + si.getEmail());
							}
						}
					}
				}
			}
		} catch (MessagingException e) {
			LogUtils.exception(e);
		}
		return entity;
	}

	public WriteEntity makeMemoWriteEntity(Context context, Intent intent) throws FileSizeExceedException {

		// The default sender account is preferred, then the default account; with neither, no
		// entity can be built.
		Account senderAccount = AccountManager.getInstance().getDefaultSenderAccount();

		if (senderAccount == null) {
			senderAccount = AccountManager.getInstance().getAccount();
		}

		if (senderAccount == null) {
			// 메일계정이 없는 상황
			return null;
		}

		WriteEntity entity = new WriteEntity();
		SenderItem senderItem = new SenderItem(senderAccount, senderAccount.getName(), senderAccount.getEmail());
		// The memo is addressed to the sending account itself, which matches setToMe(true) further
		// down.
		BubbleAddressItem to = new BubbleAddressItem(senderItem.getName(), senderItem.getEmail());

		entity.setAccountId(senderItem.getAccount().getId());
		entity.setFrom(senderItem.toEntityString());
		entity.setTo(to.toFormattedString());

		Bundle extras = intent.getExtras();
		CharSequence subject = extras.getCharSequence(Intent.EXTRA_SUBJECT);
		CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);

		String quoted = "";

		if (!TextUtils.isEmpty(text)) {
			quoted = text.toString();
		}

		// Unlike the reply path, the signature is always added even when there is no text, and the
		// HTML is not font-resized.
		SpannableStringBuilder signText = MessageUtils.generateSign(context, senderAccount);
		signText.insert(0, quoted);
		entity.setContent(SStringUtils.toHtml(signText));

		// The same 50-character fallback as the reply path applies, without the reply prefix; a
		// first attached file's name later replaces this subject.
		if (!TextUtils.isEmpty(subject)) {
			entity.setSubject(subject.toString());
		} else if (!TextUtils.isEmpty(text)) {
			entity.setSubject(text.subSequence(0, Math.min(50, text.length() - 1)).toString());
		} else {
			entity.setSubject(context.getString(R.string.no_title));
		}

		ArrayList<FileItem> files = new ArrayList<FileItem>();

		// EXTRA_STREAM may hold a single Uri or a list of them; isImage comes from the intent's
		// MIME type starting with "image/".
		if (intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {

			boolean isImage = false;
			String type = intent.getType();
			if (!SStringUtils.isEmpty(type) && type.startsWith("image/")) {
				isImage = true;
			}

			Object object = intent.getExtras().get(Intent.EXTRA_STREAM);

			try {
				if (object instanceof Uri) {
					// attachData hands back items through the callback, which adds each one only
					// once.
					FileAttachInfo.attachData(context, (Uri) object, isImage, item -> addFileToList(files, item));
				} else if (object instanceof List<?>) {
					files.addAll(attachFilesFromUris(context, (List<?>) object, isImage));
				}

			} catch (RuntimeException e) {
				LogUtils.d(TAG, "[makeMemoWriteEntity] RuntimeException " + " attachData failed!!! ");
				return null;
			}

			// A stream that was present but yielded no attached file stops building; a key whose
			// value is null does not trigger this.
			if (object != null && files.size() == 0) {
				// 첨부파일이 있었는데 하나도 첨부에 성공하지 못한 경우 fragment생성 중지.
				return null;
			}
		}

		long attachSize = 0;
		int maxAttachsize = (int)NewWriteActivity.getMaximumAttachSize(senderAccount.getEmail());
		String strMaxAttachsize = NewWriteActivity.getStringMaximumAttachSize(senderAccount.getEmail());

		// 허용 파일 용량을 넘었는지 확인
		for (FileItem item : files) {
			// Each file is checked alone and against the running total of accepted files. With a
			// limit of 10 and files of 6 and 5, the first is accepted (total 6) and the second
			// fails since 6 + 5 = 11. A non-Daum account then shows a toast and throws; a Daum
			// account marks the file big and leaves it out of the total.
			if (item.getSize() > maxAttachsize || (attachSize + item.getSize()) > maxAttachsize) {
				if (!senderAccount.isDaum()) {
					MailToast.makeText(
						context,
						String.format(context.getString(R.string.write_dialog_exceed_attach_size_format),
							strMaxAttachsize), Toast.LENGTH_SHORT, 1).show();
					throw new FileSizeExceedException();
				} else {
					item.setBig(true);
				}
			} else {
				attachSize += item.getSize();
			}
		}

		LogUtils.i(TAG, "[makeMemoWriteEntity] files.size() : " + files.size());

		// When files exist, the subject becomes the first file's name if that name is not null.
		if (files.size() > 0) {
			entity.setFiles(files);
			if (files.get(0).getName() != null) {
				entity.setSubject(files.get(0).getName());
			}
		}

		entity.setCommandTypeFromMode(11);
		entity.setToMe(true);
		return entity;
	}

	private static void addFileToList(ArrayList<FileItem> files, FileItem item) {
		if (!files.contains(item)) {
			files.add(item);
		}
	}

	/**
	 * Elements that are not Uri are skipped, and a null list yields an empty result.
	 */
	private static ArrayList<FileItem> attachFilesFromUris(Context context, List<?> list, boolean isImage) {
		ArrayList<FileItem> files = new ArrayList<FileItem>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if (list.get(i) instanceof Uri) {
					FileAttachInfo.attachData(context, (Uri)list.get(i), isImage,
						item -> addFileItemToList(files, item));
				}
			}
		}
		return files;
	}

	private static void addFileItemToList(ArrayList<FileItem> files, FileItem item) {
		if (!files.contains(item))
			files.add(item);
	}

	public void checkNetworkStatusAndSendMail(final Activity activity, final WriteEntity data,
		@NonNull final IResultSend iResultSend) {
		// Without a connection the entity gets status 4 and still goes through sendMail instead of
		// being dropped.
		if (NetworkUtils.checkInternetConnectionAndShowToastIfNotConnected(activity)) {
			// Mail with no attachments or big attachments is sent at once without any network
			// prompt.
			if (StringUtils.isBlank(data.getAttachFiles()) && StringUtils.isBlank(data.getAttachBigFiles())) {
				sendMail(activity, data, iResultSend);
			} else {

				// With attachments, an activity that is null or finishing cannot host a dialog, so
				// failure is reported with a toast on the application context.
				if (activity != null && !activity.isFinishing()) {

					// When data network use is not yet allowed, a dialog asks first; confirming
					// calls setDataNetworkUse and then sends.
					if (!NetworkUtils.isDataNetworkUse(activity)) {
						new NewMailDialog.Builder(activity)
							.setTitle(activity.getString(R.string.write_dialog_datanetwork_title))
							.setDefaultButton()
							.setMessage(activity.getString(R.string.write_dialog_datanetwork_message))
							.setOnCancelListener(dialog -> onDataNetworkCancel(iResultSend, activity, dialog))
							.setOnButtonClickListener(
								(dialog, which) ->
									onDataNetworkDialogResult(activity, data, iResultSend, dialog, which))
							.create()
							.show();
					} else {
						// wifi가 아닌 경우 확인 창을 띄운다.
						if (!NetworkUtils.isWifiConnected(activity) || NetworkUtils.isMeteredNetwork(activity)) {
							new NewMailDialog.Builder(activity)
								.setTitle(activity.getString(R.string.write_dialog_wifi_title))
								.setDefaultButton()
								.setMessage(activity.getString(R.string.write_dialog_wifi_message))
								.setOnCancelListener(dialog -> onWifiCancel(iResultSend, activity, dialog))
								.setOnButtonClickListener(
									(dialog, which) ->
										onWifiDialogResult(activity, data, iResultSend, dialog, which))
								.create()
								.show();
						} else {
							sendMail(activity, data, iResultSend);
						}
					}
				} else {
					iResultSend.sendCallback(activity, false);
					MailToast.makeText(MailApplication.getInstance().getApplicationContext(),
						R.string.error_history, Toast.LENGTH_SHORT, 1).show();
				}
			}
		} else {
			// 네트워크 미연결 상태로 저장 후 전송 처리
			data.setStatus(4);
			sendMail(activity, data, iResultSend);
		}
	}

	private static void onDataNetworkCancel(@NonNull IResultSend iResultSend, Activity activity, DialogInterface d) {
		// 메일 저장 [취소]
		iResultSend.sendCallback(activity, false);
	}

	/**
	 * Any exception from enabling data use or sending is reported as failure, shown as a toast and
	 * sent as a crash report.
	 */
	private void onDataNetworkDialogResult(Activity activity, WriteEntity data,
		@NonNull IResultSend iResultSend, DialogInterface d, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 데이터 네트워크 사용 [확인]
			try {
				NetworkUtils.setDataNetworkUse(activity);
				sendMail(activity, data, iResultSend);
			} catch (Exception e) {
				iResultSend.sendCallback(activity, false);
				MailToast.makeText(MailApplication.getInstance().getApplicationContext(),
					R.string.error_history, Toast.LENGTH_SHORT, 1).show();
				LogUtils.makeCrashReport(TAG, "SENDMAIL_FAIL", e);
			}
		} else {
			// 데이터 네트워크 사용 [취소]
			iResultSend.sendCallback(activity, false);
		}
	}

	private static void onWifiCancel(@NonNull IResultSend iResultSend, Activity activity, DialogInterface d) {
		// 콜백
		iResultSend.sendCallback(activity, false);
	}

	private void onWifiDialogResult(Activity activity, WriteEntity data, @NonNull IResultSend iResultSend,
		DialogInterface d, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 메일 전송 [확인]
			sendMail(activity, data, iResultSend);
		} else {
			// 콜백
			iResultSend.sendCallback(activity, false);
		}
	}

	/**
	 * The entity is inserted before the send service starts, and the true reported to the callback
	 * only means these steps ran, not that the mail was delivered.
	 */
	public void sendMail(Activity activity, WriteEntity data, @NonNull final IResultSend iResultSend) {
		LogUtils.d(TAG, "============================== [sendMail]");
		WriteEntityDAO.getInstance().insert(activity, data);

		Intent intent = new Intent(activity, SendMessageService.class);
		ContextCompat.startForegroundService(activity, intent);

		iResultSend.sendCallback(activity, true);
	}
}
