/*
 * Shows each attachment row's download state on the read screen. Download calls hand requests to
 * the shared AttachmentDownloader and record the row's view in viewsByKey under a key built from
 * message id and attachment id. onEvent maps each download message back to its row by the ids in
 * the bundle, then shows the spinner or progress or restores the phone button. downloadPhone and
 * downloadAndOpen record a row only once the downloader reports a start. _downloadAll records rows
 * up front and drops them again on a failed precheck.
 */
package net.daum.android.solmail.activity.read.attachment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.LogUtils;

/**
 * Read Attach List 모드에서 사용되는 첨부 컨트롤러. Phone 다운로드를 처리한다.
 *
 */
public class AttachmentListModeController implements AttachDownloadListener {
	/**
	 * Row views of downloads in progress. Entries are removed on terminal events, on a failed
	 * precheck in _downloadAll, and on cancel.
	 */
	HashMap<String, View> viewsByKey = new HashMap<String, View>();
	
	AttachmentModel model;
	AttachmentView attachmentView;
	
	/**
	 * Held weakly; getHostActivity returns null once the reference is cleared.
	 */
	private WeakReference<ReadFragment> fragmentRef;
	
	public AttachmentListModeController(ReadFragment fragment, AttachmentModel model, AttachmentView view) {
		fragmentRef = new WeakReference<ReadFragment>(fragment);
		this.model = model;
		this.attachmentView = view;
	}


    private Activity getHostActivity() {
		if(fragmentRef.get() == null) {
		    return null;
        }
		return fragmentRef.get().getActivity();
    }

    /**
     * VISIBLE shows an indeterminate spinner at zero and hides the phone button layer; any other
     * state reverses this. A null view is ignored, but a non-null view must contain all three
     * children.
     */
    private static void updateProgressState(final View view, final int state) {
        if(view != null) {
            CircularProgressView progressBar = (CircularProgressView) view.findViewById(R.id.read_attachment_download_progress);
            View progressLayer = view.findViewById(R.id.read_attachment_download_progress_layer);
            if (state == View.VISIBLE) {
                progressBar.setIndeterminate(true);
                progressBar.setProgress(0.0f);

                progressLayer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                View phoneLayer = view.findViewById(R.id.read_attachment_download_phone_layer);
                phoneLayer.setVisibility(View.GONE);
            } else {
                View phoneLayer = view.findViewById(R.id.read_attachment_download_phone_layer);
                phoneLayer.setVisibility(View.VISIBLE);

                progressLayer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Starts every entry where isAttachment is true, with notification, external copy and toast
	 * on, and skips the network check through a policy that returns false. Since copySdcard is
	 * true, the permission check still runs. The spinner is shown before the prechecks, so the
	 * onFail override must reset the row and drop its key.
	 */
	public void _downloadAll(AttachDownloadListener listener) {
		List<DAttachment> attachList = model.getAttachList(false);
		
		if(attachList != null) {
			for(final DAttachment attachment: attachList) {
                if(attachment.isAttachment()) {
					final View targetView = attachmentView.getView(attachment.getId());
					updateProgressState(targetView, View.VISIBLE);
					viewsByKey.put(getKey(attachment.getMessageId(), attachment.getId()), targetView);
					AttachmentDownloader.getInstance().download(getHostActivity(), model.getMessage(), attachment, true, true, true, ()-> false, new AttachmentDownloader.DownloadListenerIntercepter(listener) {
						@Override
						public void onFail(AttachmentDownloader.PreDownloadErrorCode errorCode) {
							viewsByKey.remove(getKey(attachment.getMessageId(), attachment.getId()));
							updateProgressState(targetView, View.GONE);

							if(delegate != null)
								delegate.onFail(errorCode);
						}
					});
                }
			}
		}
	}

	/**
	 * For example, message 12 and attachment 5 give "12-5"; onEvent rebuilds the same key from the
	 * bundle's ids.
	 */
	public static String getKey(long messageId, long attachmentId) {
		StringBuilder builder = new StringBuilder("");
		builder.append(messageId);
		builder.append("-");
		builder.append(attachmentId);
		return builder.toString();
	}
	
	/**
	 * phone 버튼적인 의미의 다운로드. (첨부 버튼 클릭)
	 * @param attachment
	 * @param targetView
	 * @param save
	 * @param copyExternal
	 */
	public void downloadPhone(final DAttachment attachment, final View targetView, boolean save, boolean copyExternal, AttachDownloadListener listener) {
		// save and copyExternal become useNotification and copySdcard. The row is recorded only in
		// preProcess, which the downloader calls after startDownload succeeds, so a refused or
		// duplicate request leaves the row unchanged.
		AttachmentDownloader.getInstance().download(getHostActivity(), model.getMessage(), attachment, save, copyExternal, true, null, new AttachmentDownloader.DownloadListenerIntercepter(listener) {
			@Override
			public void preProcess(long attachmendId) {
				viewsByKey.put(getKey(attachment.getMessageId(), attachment.getId()), targetView);
				updateProgressState(targetView, View.VISIBLE);

				if(delegate != null)
					delegate.preProcess(attachmendId);
			}
		});
	}

	/**
	 * view open 버튼
	 * @param attachment
	 * @param targetView
	 */
	public void downloadAndOpen(final DAttachment attachment, final View targetView, AttachDownloadListener listener) {

		// All three flags are off, so an attachment not yet on the device gets a network check but
		// no permission check.
		AttachmentDownloader.getInstance().download(getHostActivity(), model.getMessage(), attachment, false, false, false, null, new AttachmentDownloader.DownloadListenerIntercepter(listener) {
			@Override
			public void preProcess(long attachmendId) {
				viewsByKey.put(getKey(attachment.getMessageId(), attachment.getId()), targetView);
				updateProgressState(targetView, View.VISIBLE);

				if(delegate != null)
					delegate.preProcess(attachmendId);
			}
		});
	}
	
	/**
	 * The key is dropped before the cancel goes out. Any event for this attachment that reaches
	 * onEvent afterwards, including the synthetic cancel event, finds no row and changes nothing.
	 */
	public void cancel(final DAttachment a, final View targetView) {
        fragmentRef.get().sendClick("download cancel");
		viewsByKey.remove(getKey(a.getMessageId(), a.getId()));
		targetView.findViewById(R.id.read_attachment_download_progress_layer).setVisibility(View.GONE);
		targetView.findViewById(R.id.read_attachment_download_phone_layer).setVisibility(View.VISIBLE);
		updateProgressState(targetView, View.GONE);

		LogUtils.i("AttachmentListModeController", String.format("cancelDownload (%s, %s, %s)", "" + model.getMessage().getAccountId(), LogUtils.getMaskedString(model.getMessage().getSubject()), a.getFilename()));
		AttachmentDownloader.getInstance().cancelAttachDownload(getHostActivity(), model.getMessage(), a);
	}
	
	public void clear() {
	}
	
	/**
	 * Points later events for this attachment at the given view instead of the one recorded
	 * before.
	 */
	public void updateTargetView(final DAttachment a, View targetView) {
		viewsByKey.put(getKey(a.getMessageId(), a.getId()), targetView);
	}
	
	public boolean isDownloadingAttachment(final DAttachment a) {
		return AttachmentDownloader.getInstance().isDownloading(a);
	}
	
	/**
	 * Events whose ids have no recorded row, or that arrive after the fragment or its activity is
	 * gone, are only logged.
	 */
	@Override
	public void onEvent(Message msg) {
		Bundle b = msg.getData();
		
		long attachmentId = b.getLong("attachmentId");

		String currentKey = getKey(b.getLong("messageId"), attachmentId);
		View targetView = viewsByKey.get(currentKey);
		
		if(targetView != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
			LogUtils.v("AttachmentListModeController", "download currentKey:" + currentKey + " what:" + msg.what );	
			switch(msg.what) {
			case 2:
			case 3:
			case 6:
			case 8:
				LogUtils.i("AttachmentListModeController", "[attachment] download fail:" + msg.what);
				// fall through: failures also refresh and reset the view
			case 1:
				// Success and failure both reload the list and restore the phone button, then drop
				// the row so further events for this key are ignored.
				model.refreshAttachList();
				updateProgressState(targetView, View.GONE);
				viewsByKey.remove(currentKey);
				break;
			case 5:
				updateProgressState(targetView, View.VISIBLE);
				break;
			case 4:
				updateProgressState(targetView, View.VISIBLE);
				Bundle extra = msg.getData();
					
				// Gives the percentage of fileSize received: 250 of 1000 bytes gives 25. A result
				// of 0, or 100 and above, falls back to the indeterminate spinner.
				long downloadByte = extra.getLong("downloadSize", 0);
				long totalByte = extra.getLong("fileSize", 100);
				int progress =  (int) ( (double)downloadByte * 100 / totalByte );
			
				final CircularProgressView progressBar = (CircularProgressView) targetView.findViewById(R.id.read_attachment_download_progress);

				if(progress > 0 && progress < 100) {
					progressBar.setIndeterminate(false);
					progressBar.setProgress(progress);
				} else {
					progressBar.setIndeterminate(true);
					progressBar.setProgress(0.0f);
				}
				
				break;
			}
		} else {
			LogUtils.w("AttachmentListModeController", "null view or null fragment " + fragmentRef.get());
		}
	}


	/**
	 * Precheck failures are ignored here, because each download call resets its own rows.
	 */
	@Override
	public void onFail(AttachmentDownloader.PreDownloadErrorCode errorCode) {

	}

	/**
	 * Nothing to do here; downloadPhone and downloadAndOpen record their rows in their own
	 * preProcess overrides.
	 */
	@Override
	public void preProcess(long attachmendId) {

	}
}
