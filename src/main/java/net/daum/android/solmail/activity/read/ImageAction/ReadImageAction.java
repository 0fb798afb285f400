/*
 * Carries out the image menu actions for a read screen: opening the URL in another app, copying
 * it, saving the image, or opening a matching attachment. The fragment is held only weakly, and
 * each action reaches the activity through getActivity(). Saving first passes
 * AttachmentDownloader's pre-processing. It then picks between a URL-only download and one tied to
 * a matched attachment id. Failures end in a snackbar or toast.
 */
package net.daum.android.solmail.activity.read.ImageAction;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.BaseFragment;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.MessageModel;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.activity.read.attachment.AttachmentModel;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.DownloadHelper;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.MailToast;

import org.apache.commons.lang.StringUtils;

public class ReadImageAction implements ImageAction {
	final static String TAG = ReadImageAction.class.getSimpleName();
	/**
	 * Weak so this object does not keep the fragment alive. getActivity() and snackbar()
	 * dereference it directly, so they need the fragment to still be reachable.
	 */
	WeakReference<BaseFragment> fragmentRef;
	MessageModel message;
	AttachmentModel attachments;
	public ReadImageAction(BaseFragment f, MessageModel message, AttachmentModel attachments){
		fragmentRef = new WeakReference<BaseFragment>(f);
		this.message = message;
		this.attachments = attachments;
	}

	public Activity getActivity(){
		return fragmentRef.get().getActivity();
	}

	public void snackbar(String main, String action, View.OnClickListener onClickListener) {
		MailSnackbar.getInstance().snackbar(fragmentRef.get().getActivity(), main, action, 0, onClickListener);
	}

	@Override
	public void openUrlNewWindow(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			getActivity().startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			snackbar(getActivity().getString(R.string.dialog_message_view_file), null, null);
		}
	}

	@Override
	public void copyClipboard(String url) {
		// Below API 11 only the text clipboard manager exists; newer versions take a ClipData
		// holding the URL as plain text.
		if(Build.VERSION.SDK_INT < 11) {
			android.text.ClipboardManager cb = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cb.setText(url);
		} else {
			android.content.ClipboardManager cb = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("copyClipboard", url);
			cb.setPrimaryClip(clip);
		}
		snackbar(getActivity().getString(R.string.copy_clipboard), null, null);
	}

	@Override
	public void downloadImage(final String url) {
		// The real download starts only in onSuccess, after the downloader's pre-processing
		// accepts the request.
		AttachmentDownloader.getInstance().preProcessForDownload(getActivity(), null, true,
				new AttachmentDownloader.PreProcessDownloadingPolicy() {
					@Override
					public void onSuccess() {
						try{
							// Online paths go straight to the URL-based download with no
							// attachment lookup.
							if(DownloadHelper.isOnlinePath(url)){
								AttachmentDownloader.getInstance().InlineImageDownload(getActivity(), message.getMessage(), url);
								return;
							}
							String fileName = Uri.parse(url).getLastPathSegment();

							// An empty last path segment throws, landing in the catch below, which
							// logs a crash report and shows the no-filename snackbar.
							if(StringUtils.isEmpty(fileName)) {
								throw new Exception("No filename");
							}

							// the last attachment whose sequence matches the file name's third part wins
							DAttachment attachment = null;
							if (!TextUtils.isEmpty(fileName)) {
								// Searches the name for digits_text_digits. For a name containing
								// 12_abc_34, group 3 is 34, which is compared with each
								// attachment's sequence.
								Pattern pattern = Pattern.compile("([0-9]+)_([^_]+)_([0-9]+)");
								Matcher matcher = pattern.matcher(fileName);
								if (matcher.find()) {
									// A digit run beyond int range makes parseInt throw, which is
									// handled by the same catch.
									long messageId = Integer.parseInt(matcher.group(3));
									for (DAttachment at : attachments.getAttachList(true)) {
										if (at.getSeq() == messageId) {
											attachment = at;
										}
									}
								}
							}

							// With a match the download also carries the attachment id; otherwise
							// it falls back to the URL-only call.
							if (attachment != null) {
								AttachmentDownloader.getInstance().InlineImageDownload(getActivity(),
										message.getMessage(),
										attachment.getId(),
										url);
							} else {
								AttachmentDownloader.getInstance().InlineImageDownload(getActivity(), message.getMessage(), url);
							}
						} catch(Exception e){
							LogUtils.makeCrashReport(TAG, "Download fail", e);
							snackbar(getActivity().getString(R.string.download_image_fail_no_filename), null, null);
						}

					}

					@Override
					public void onFail(AttachmentDownloader.PreDownloadErrorCode errorCode) {
						// Duplicate or cancelled requests end silently; every other error code
						// shows the generic failure snackbar.
						if (errorCode != AttachmentDownloader.PreDownloadErrorCode.FAIL_DUPLICATION_REQUEST
								&& errorCode != AttachmentDownloader.PreDownloadErrorCode.FAIL_CANCEL) {
							snackbar(getActivity().getString(R.string.download_fail), null, null);
						}
					}
		});
	}

	@Override
	public void downloadImageAndView(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "image/*");
		try {
			getActivity().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			snackbar(getActivity().getString(R.string.dialog_message_view_file), null, null);
		}
	}

	@Override
	public void openApp(String url) {
		boolean exist = false;
		// Opens every attachment whose local path ends the URL; the loop does not stop at the
		// first match.
		for (DAttachment at : attachments.getAttachList(true)) {
			if (url.endsWith(at.getPath(getActivity()))) {
				exist = true;
				ActivityUtils.openApp(getActivity(), at.getAttachUri(), at.getContentType());
			}
		}

		// With no attachment path matching the URL's end, the same unsupported-method toast as the
		// offline menu is shown.
		if (!exist) {
			MailToast.makeText(MailApplication.getInstance().getApplicationContext(), R.string.sync_error_not_supported_method, Toast.LENGTH_SHORT).show();
		}
	}


}
