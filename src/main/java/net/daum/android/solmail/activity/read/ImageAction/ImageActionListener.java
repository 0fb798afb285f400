/*
 * Turns a click in a four-entry image menu into an ImageAction call, logging the chosen entry
 * first. The clicked position indexes the items array. If the listener was built with onlineMode
 * false and that entry is marked online-only, the first switch handles it; otherwise the second
 * switch does. The dialog is dismissed only when an action ran, so an unsupported offline choice
 * leaves it open and shows a toast.
 */
package net.daum.android.solmail.activity.read.ImageAction;

import android.content.DialogInterface;
import android.widget.Toast;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ReadActivity;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.widget.MailToast;

public class ImageActionListener implements DialogInterface.OnClickListener {
	/**
	 * Order must match the dialog's list, because positions 0 to 3 are the case labels below. Save
	 * (position 2) is the only entry not marked online-only, so it always goes to the second
	 * switch.
	 */
	private ImageActionItem[] items = {
			new ImageActionItem(R.string.read_image_openurl, true),
			new ImageActionItem(R.string.read_image_copyurl, true),
			new ImageActionItem(R.string.read_image_save, false),
			new ImageActionItem(R.string.read_image_view, true),
	};

	private String url;
	private boolean onlineMode;
	private ImageAction action;

	public ImageActionListener(final String url, ImageAction action, boolean onlineMode) {
		this.url = url;
		this.onlineMode = onlineMode;
		this.action = action;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean close = false;
		// A which outside 0..3 throws ArrayIndexOutOfBoundsException here.
		ImageActionItem item = items[which];
		if (!onlineMode && item.isOnlineOnly()){
			switch(which){
				case 2:
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick DownloadInline");
					action.downloadImage(url);
					close = true;
				break;
				// Offline, viewing opens the matching stored attachment in an app instead of
				// downloading: which=3 with onlineMode false ends in action.openApp(url).
				case 3:
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick ShowImage");
					action.openApp(url);
					close = true;
				break;
				// Reached offline for positions 0 and 1 (open URL, copy URL), with close left
				// false so the dialog stays up.
				default:
					close = false;
					MailToast.makeText(MailApplication.getInstance().getApplicationContext(), R.string.sync_error_not_supported_method, Toast.LENGTH_SHORT).show();
				break;
			}
		} else {
			switch(which){
				case 0: // 새창 열기
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick OpenUrl");
					action.openUrlNewWindow(url);
					close = true;
				break;
				case 1: //복사하기
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick CopyUrl");
					action.copyClipboard(url);
					close = true;
				break;
				case 2: //Save
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick Download");
					action.downloadImage(url);
					close = true;
				break;
				case 3: //show
					TrackedLogManager.sendClick("MAIN_MANGO", ReadActivity.class.getSimpleName(), "readLongClick ShowImage");
					action.downloadImageAndView(url);
					close = true;
				break;
			}
		}
		if (close) dialog.dismiss();
	}
}
