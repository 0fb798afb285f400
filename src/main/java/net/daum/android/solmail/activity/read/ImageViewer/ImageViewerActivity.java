/*
 * Shows a swipeable full-screen pager over a message's image attachments that are already
 * downloaded, starting at the attachment id given in the intent. onCreate filters the message's
 * attachments into imageList, finds the page for the requested id and hands the list to
 * ImageViewerAdapter. The header shows the current page's name and size, and onPageSelected keeps
 * it current. Tapping an image toggles the header and full-screen mode. The save icon runs
 * getThemeResId, which downloads the current attachment behind a loading dialog and refreshes the
 * page when an event arrives. imageList and currentPosition are shared by these handlers and line
 * up with the adapter's copy of the list.
 */
package net.daum.android.solmail.activity.read.ImageViewer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.BaseSyncFragmentActivity;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.model.SMessage;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.widget.ImageViewerPager;
import net.daum.android.solmail.widget.LoadingDialog;
import net.daum.android.solmail.widget.pagerTransform.DepthPageTransformer;

public class ImageViewerActivity extends BaseSyncFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String KEY_MESSAGE = "currentMessage";
	public static final String KEY_CURRENT = "currentIndex";
	public static final String KEY_ATTACHMENTS = "attachments";

	Unbinder binder;

	String transitionName;

	SMessage message;
	@BindView(R.id.icon_save) ImageView mSaveIcon;
	@BindView(R.id.file_name) TextView mFileNameText;
	@BindView(R.id.file_size) TextView mFileSizeText;
	@BindView(R.id.icon_prev) ImageView mPrevIcon;
	@BindView(R.id.pager) ImageViewerPager mPager;
	@BindView(R.id.image_viewer_layer) ViewGroup mRoot;
	@BindView(R.id.header_layer) ViewGroup mHeaderLayer;
	ImageViewerAdapter adapter;

	List<DAttachment> imageList = new ArrayList<>();
	int currentPosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		binder = ButterKnife.bind(this);

		Intent intent = getIntent();
		if(intent != null) {
			// The message feeds the attachment query below and every later download in
			// getThemeResId.
			message = (SMessage) intent.getSerializableExtra(KEY_MESSAGE);
			transitionName = intent.getStringExtra("transition_anim_name");
			List<DAttachment> attachments = MessageDAO.getInstance().getAttachments(this, message);
			int index = 0;
			// The requested id arrives as a long and is cast to int before comparing. With no
			// match, currentPosition stays 0, the first image.
			int currentId = (int)intent.getLongExtra(KEY_CURRENT, 0);

			// index counts only kept images, so it equals the pager position. Attachments [pdf,
			// image id 7, image id 9] with currentId 9 give imageList [7, 9] and currentPosition
			// 1.
			for (DAttachment attachment : attachments) {
				if (attachment.isImage() && DAttachment.isDownloaded(this, attachment)) {
					imageList.add(attachment);
					if (attachment.getId() == currentId) {
						currentPosition = index;
					}
					++index;
				}
			}

			// With no downloaded image there is nothing to page through, so the activity closes
			// before the adapter or header is touched.
			if (imageList.isEmpty()) {
				finish();
				return;
			}
			adapter = new ImageViewerAdapter(this, mPager, imageList);
			mPager.setAdapter(adapter);
			mPager.setPageTransformer(true, new DepthPageTransformer());
			mPager.addOnPageChangeListener(this);

			mFileNameText.setText(SStringUtils.normalizeToNFC(imageList.get(currentPosition).getFilename()));
			// The size is formatted with the current account and placed into the
			// image_viewer_size_template string.
			mFileSizeText.setText(SStringUtils.getTemplateMessage(this, R.string.image_viewer_size_template, FileUtils.fromBase64FileFormattedSize(getAccount(), imageList.get(currentPosition).getSize())));

			mSaveIcon.setOnClickListener(this);
			mPrevIcon.setOnClickListener(this);
			mPager.setCurrentItem(currentPosition);
			// The adapter reports taps on an image through this listener with position -1.
			adapter.setOnItemSelectListener(this::handleItemSelect);
		} else {
			finish();
		}
	}

	private void handleItemSelect(AdapterView<?> adapterView, View view, int position, long id) {
		// Position -1 means an image tap. It toggles between the header shown on white and full
		// screen on black, with a 500 ms colour change. Any other position downloads that page's
		// attachment.
		if (position == -1) {
			if (mHeaderLayer.getVisibility() == View.VISIBLE) {
				AnimUtils.collapse(mHeaderLayer);
				AnimUtils.changeColorAnim(mRoot, Color.WHITE, Color.BLACK, 500L);
				setStatusBarStyleLight(true);
				setFullScreen(true);
			} else {
				AnimUtils.changeColorAnim(mRoot, Color.BLACK, Color.WHITE, 500L);
				setFullScreen(false);
				setStatusBarStyleLight(false);
				AnimUtils.expand(mHeaderLayer,
						getResources().getDimensionPixelOffset(R.dimen.common_title_height_within_divider));
			}
		} else {
			getThemeResId(position);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loading dialog may still be showing if the activity closes during a download.
		LoadingDialog.hideLoading();
		if (binder != null) {
			binder.unbind();
		}
	}

	@Override public void onClick(View v) {
		if (v.equals(mSaveIcon)) {
			getThemeResId(mPager.getCurrentItem());
		} else if(v.equals(mPrevIcon)){
			onBackPressed();
		}
	}

	/**
	 * Downloads the attachment at position behind the loading dialog. The dialog is hidden on
	 * event 1, on events 2, 3, 6 and 8, or when onFail is called.
	 */
	private void getThemeResId(int position) {
		LoadingDialog.showLoading(this);
		AttachmentDownloader.getInstance().download(this, message, adapter.getItem(position), true, true, true, ImageViewerActivity::reverseTransition, new AttachDownloadListener(){
			@Override
			public void onEvent(Message msg) {
				// Event 1 lets the adapter reload the page and marks the attachment downloaded in
				// both lists. Events 2, 3, 6 and 8 only let the adapter refresh. Other codes leave
				// the dialog showing.
				switch(msg.what){
					case 1:
						adapter.updateView(position, true);
						imageList.get(position).setDownloaded(true);
						LoadingDialog.hideLoading();
						break;
					case 2:
					case 3:
					case 6:
					case 8:
						adapter.updateView(position, false);
						LoadingDialog.hideLoading();
						break;
				}
			}

			@Override
			public void preProcess(long bytes) {
			}

			@Override
			public void onFail(AttachmentDownloader.PreDownloadErrorCode code) {
				LoadingDialog.hideLoading();
			}
		});
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Keeps the header's name and size in step with the page the user moved to.
	 */
	@Override public void onPageSelected(int position) {
		currentPosition = position;
		mFileNameText.setText(SStringUtils.normalizeToNFC(imageList.get(currentPosition).getFilename()));
		mFileSizeText.setText(SStringUtils.getTemplateMessage(this, R.string.image_viewer_size_template, FileUtils.fromBase64FileFormattedSize(getAccount(), imageList.get(currentPosition).getSize())));
	}

	@Override public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		// If the viewer was opened with a shared-element transition name, it moves from the pager
		// to the current page's image view so the return animation starts at that image. This
		// applies on Lollipop and later only.
		if(!TextUtils.isEmpty(transitionName)) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mPager.setTransitionName("");
				adapter.getItemView(mPager.getCurrentItem()).setTransitionName(transitionName);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Passed as the callback argument of the download call; it always returns true.
	 */
	private static boolean reverseTransition(){
		return true;
	}
}
