/*
 * Builds and drives the attachment section of a read screen, showing a message's attachments
 * either as a horizontal grid backed by AttachmentGridAdapter or as a vertical list of inflated
 * rows managed with AttachmentListModeController. The chosen mode is kept in a shared preference,
 * reread on page selection and flipped by the toggle button, and each mode change goes through
 * refreshLayout, which swaps the visible layer, rebuilds the items and asks the web view control
 * to resize. Download events from the AttachmentDownloader singleton arrive through the
 * AttachDownloadListener callbacks and are routed to the grid adapter or the list controller
 * depending on the current mode. Item clicks open downloaded files after a permission check, or
 * start a download and open the result only if it is still the latest request, tracked in
 * pendingAttachment.
 */
package net.daum.android.solmail.activity.read.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.read.ReadFragment;
import net.daum.android.solmail.activity.read.adapter.AttachmentGridAdapter;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader.DownloadListener;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader.PreDownloadErrorCode;
import net.daum.android.solmail.activity.read.attachment.AttachmentDownloader.PreProcessDownloadingPolicy;
import net.daum.android.solmail.activity.read.module.ReadWebViewControl;
import net.daum.android.solmail.attachlist.AttachDownloadListener;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.dialog.AttachmentActionChooser;
import net.daum.android.solmail.loader.ImageFileLoader;
import net.daum.android.solmail.model.DAttachment;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.AnimUtils;
import net.daum.android.solmail.util.FileUtils;
import net.daum.android.solmail.util.FontUtils;
import net.daum.android.solmail.util.ImageUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MessageUtils;
import net.daum.android.solmail.util.NetworkUtils;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.HorizontalListView;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.android.sticker.utils.ResourceUtils;

/**
 * Receives download callbacks only between startListening and stopListening, which add and remove
 * this instance on the AttachmentDownloader singleton.
 */
public class AttachmentView implements AttachDownloadListener {
	private static final String TAG = "AttachmentView";

	/**
	 * Held weakly so this view does not keep the fragment from being collected.
	 */
	WeakReference<ReadFragment> fragmentRef;
	AttachmentModel model;
	View rootView;
	/**
	 * Set by show and reset by init; visible reports it even when the message has no attachments.
	 */
	boolean shown = false;
	HorizontalListView horizontalListView;
	LinearLayout listLayer;
	/**
	 * Non-null only while the grid is built; clearListView nulls it when leaving grid mode, which
	 * makes the download callbacks fall through to the list controller.
	 */
	AttachmentGridAdapter gridAdapter;
	ImageFileLoader imageLoader;
	TextView headerText;
	TextView toggleButton;
	ViewGroup hListLayer;
	LinearLayout listItemLayer;
	View expandButton;
	TextView expandText;
	ImageView expandImage;
	/**
	 * Row views of list mode keyed by attachment id, filled by showAttachmentItems and cleared at
	 * the start of each list rebuild; getView(long) reads it.
	 */
	private Map<Long, View> itemViews = new HashMap<>();
	private Map<String, View> namedViews = new HashMap<>();
	/**
	 * Replaced in the constructor by the stored preference.
	 */
	AttachmentViewType viewMode = AttachmentViewType.getDefault();
	AttachmentListModeController listModeController;
	/**
	 * Whether list mode shows rows beyond the third; flipped by the expand button and kept across
	 * list rebuilds.
	 */
	boolean listModeExpanded = false;
	ReadWebViewControl webViewControl;
	TextView downloadAllText;
	/**
	 * Attachment the user most recently asked to open after downloading; a finished download opens
	 * only if it is still this object, so an older request completing later is ignored.
	 */
	DAttachment pendingAttachment;
	
	WindowManager windowManager;
	int screenWidth;
	/**
	 * Pixel width given to a list row's title text, passed to makeAttachmentTitle.
	 */
	int titleWidth;

	/**
	 * Looks up every view once from rootView, so rootView must contain the attachment layout ids,
	 * and the fragment must already be attached because its activity is read here.
	 */
	public AttachmentView(AttachmentModel model, ReadFragment fragment, View rootView, ReadWebViewControl webViewControl) {
		this.fragmentRef = new WeakReference<ReadFragment>(fragment);
		this.webViewControl = webViewControl;
		this.model = model;
		viewMode = AttachmentViewType.GRID;
		this.rootView = rootView;
		headerText = (TextView) rootView.findViewById(R.id.read_attachment_header_text);
		downloadAllText = (TextView) rootView.findViewById(R.id.read_attachment_download_all);
		toggleButton = (TextView) rootView.findViewById(R.id.attach_toggle_btn);
		horizontalListView = (HorizontalListView) rootView.findViewById(R.id.read_attachment_h_listview);
		hListLayer = (ViewGroup) rootView.findViewById(R.id.read_attachment_hlist_layer);
		listLayer = (LinearLayout) rootView.findViewById(R.id.read_attachment_list_layer);
		listItemLayer = (LinearLayout) rootView.findViewById(R.id.read_attachment_list_item_layer);
		expandButton = rootView.findViewById(R.id.attach_expand_btn);
		expandText = (TextView) rootView.findViewById(R.id.attach_expand_txt);
		expandImage = (ImageView) rootView.findViewById(R.id.attach_expand_img);
		imageLoader = ImageFileLoader.createLoader(getContext());
		listModeController = new AttachmentListModeController(fragment, model, this);
		// The stored preference decides the starting mode, overriding the GRID value set above.
		viewMode = AttachmentViewType.getType(getContext());
		
		windowManager = getActivity3().getWindowManager();
		screenWidth = ImageUtils.getScreenWidth(fragment.getActivity());

        // Subtracts 108 dp from the screen width; for example a 1080 px screen at density 3 gives
        // 1080 - 324 = 756 px.
        titleWidth = screenWidth - UIUtils.convertDipToPx(getContext(), 108);
	}

	/**
	 * Chooses how to start downloading every attachment: proceeds at once when everything is
	 * already downloaded, warns when there is no connection, downloads at once on unmetered Wi-Fi,
	 * and otherwise asks for confirmation about mobile data first. The already-downloaded check
	 * comes first so no network is needed in that case.
	 */
	public void downloadAll() {
		if (model.isAttachmentAllDownloaded()) {
			LogUtils.i(TAG, getLogPrefix2() + " downloadAll already downloaded copy ~");
			downloadAllAttachments();
		} else if (!NetworkUtils.checkInternetConnection(getActivity3())) {
			LogUtils.i(TAG, getLogPrefix2() + " downloadAll no network ~");
			fragmentRef.get().snackbarWarn(R.string.error_network);
		} else if (NetworkUtils.isWifiConnected(getActivity3()) && !NetworkUtils.isMeteredNetwork(getActivity3())) {
			LogUtils.i(TAG, getLogPrefix2() + " downloadAll wifi ~");
			downloadAllAttachments();
		} else {
			LogUtils.i(TAG, getLogPrefix2() + " downloadAll metered network ~");
			new NewMailDialog.Builder(getActivity3())
					.setTitle(R.string.read_attachment_mobile_data_title)
					.setMessage(getActivity3().getString(R.string.read_attachment_mobile_data_message_download) + "\n" +
							getActivity3().getString(R.string.read_attachment_download_message))
					.setDefaultButton().setOnButtonClickListener((dialog1, which) -> onDownloadAllDialogResult(dialog1, which)).create().show();
		}
	}

	/**
	 * Only the positive button starts the downloads; any other button starts nothing.
	 */
	private void onDownloadAllDialogResult(DialogInterface dialog1, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			downloadAllAttachments();
		}
	}

	/**
	 * Delegates to whichever component owns the current mode and does nothing if that component
	 * has not been created yet, for instance in grid mode before showAttachmentItems built the
	 * adapter.
	 */
	private void downloadAllAttachments() {
		LogUtils.i(TAG, getLogPrefix2() + " _downloadAll listmode:" + viewMode);
		if (viewMode == AttachmentViewType.GRID) {
			if (gridAdapter != null) {
				gridAdapter.downloadAll();
			}
		} else {
			if (listModeController != null) {
				listModeController._downloadAll(null);
			}
		}
	}

	/**
	 * Both helpers return the fragment's current activity, so they must only be called while the
	 * fragment is attached and still referenced.
	 */
	private Context getContext() {
		return fragmentRef.get().getActivity();
	}

	final Activity getActivity3() {
		return fragmentRef.get().getActivity();
	}



	public void init() {
		shown = false;
	}

	/**
	 * Marks the view as shown even when the message has no attachments, but only touches the
	 * layout when there are some. Click listeners are reattached on each call and the header shows
	 * the count and formatted total size before refreshLayout builds the items.
	 */
	public void show() {
		shown = true;
		if (model.hasAttachments()) {
			if (fragmentRef.get() != null && fragmentRef.get().isVisibleFragment()) {
				fragmentRef.get().sendClick("attachViewMode " + viewMode.toString());
			}
			rootView.findViewById(R.id.read_attachment_wrap).setVisibility(View.VISIBLE);
			downloadAllText.setOnClickListener(view -> onDownloadAllClick(view));
			// Content descriptions prefix the visible text with an accessibility label so screen
			// readers announce the attachment context.
			downloadAllText.setContentDescription(getContext().getString(R.string.accessibility_read_attachment) + " " + downloadAllText.getText());
			if (headerText != null) {
				headerText.setText(SStringUtils.getTemplateMessage(getContext(), R.string.read_attachment_normal_template, String.valueOf(model.getAttachmentCount()),
						FileUtils.fromBase64FileFormattedSize(fragmentRef.get().getAccount(), model.getAttachmentSize())));
				headerText.setContentDescription(getContext().getString(R.string.accessibility_read_attachment) + " " + headerText.getText());
			}
			toggleButton.setOnClickListener(view -> toggleAttachMode(view));
			toggleButton.setContentDescription(getContext().getString(R.string.accessibility_read_attachment) + " " + toggleButton.getText());
			refreshLayout();
		}
	}

	/**
	 * Network is checked before the permission request so an offline user gets the warning without
	 * a permission prompt; downloadAll repeats the network check after the permission is granted.
	 */
	private void onDownloadAllClick(View v) {
		if(fragmentRef.get() != null) fragmentRef.get().sendClick("download all");
		if (!NetworkUtils.checkInternetConnection(getContext())) {
			fragmentRef.get().snackbarWarn(R.string.error_network);
		} else {
			ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){

				@Override
				public void onSuccess() {
					AttachmentView.this.downloadAll();
				}

				@Override
				public void onFail(PreDownloadErrorCode errorCode) {
					
				}
			});
		}
	}

	/**
	 * The layers are switched before the items are rebuilt, and the resize is posted to the
	 * application handler so it runs after the current call returns, once the new content is in
	 * place.
	 */
	private void refreshLayout() {
		showAttachLayer();
		showAttachmentItems();
		if (webViewControl != null) {
			MailApplication.getInstance().getApplicationHandler().post(() -> requestResize());
		}
	}

	private void requestResize() {
		webViewControl.requestResize(200);
	}

	/**
	 * Cross-fades between the two layers over 200 ms; the outgoing layer becomes GONE only when
	 * its fade ends. Leaving list mode removes its rows and leaving grid mode drops the grid
	 * adapter, so only the visible mode keeps item views.
	 */
	private void showAttachLayer() {
		LogUtils.i(TAG, getLogPrefix2() + " showAttachLayer mListMode:" + viewMode);
		if (viewMode == AttachmentViewType.GRID) {
			hListLayer.setVisibility(View.VISIBLE);
			AnimUtils.alphaAnim(hListLayer, 0f, 1f, 0, 200, null);
			AnimUtils.alphaAnim(listLayer, 1f, 0f, 0, 200, new AnimUtils.AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					listLayer.setVisibility(View.GONE);
				}
			});
			listItemLayer.removeAllViewsInLayout();
			toggleButton.setText(R.string.attach_mode_toggle_list);
		} else {
			AnimUtils.alphaAnim(hListLayer, 1f, 0f, 0, 200, new AnimUtils.AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					hListLayer.setVisibility(View.GONE);
				}
			});
			listLayer.setVisibility(View.VISIBLE);
			AnimUtils.alphaAnim(listLayer, 0f, 1f, 0, 200, null);
			clearListView();
			toggleButton.setText(R.string.attach_mode_toggle_grid);
		}
	}

	public void toggleAttachmentListView() {
	}

	/**
	 * Detaches the old adapter's listener and gives the horizontal list a new adapter built
	 * without the model; nulling gridAdapter then routes download callbacks to the list
	 * controller.
	 */
	private void clearListView() {
		LogUtils.i(TAG, getLogPrefix2() + " clearListview mListMode:" + viewMode);
		if (gridAdapter != null) {
			gridAdapter.setOnStateChangeListener(null);
			horizontalListView.setAdapter(new AttachmentGridAdapter(fragmentRef.get(), imageLoader));
			gridAdapter = null;
		}
	}

	/**
	 * Rebuilds the items of the current mode from scratch. In list mode it inflates one row per
	 * entry whose isAttachment is true, registers it in itemViews and with the list controller,
	 * and hides rows after the third unless expanded; in grid mode it creates a fresh adapter over
	 * the model.
	 */
	public void showAttachmentItems() {
		if (!model.hasAttachments())
			return;

		LogUtils.i(TAG, getLogPrefix2() + " showAttachmentItems listmode:" + viewMode);
		if (viewMode == AttachmentViewType.LIST) {
			itemViews.clear();
			listItemLayer.removeAllViewsInLayout();
			// The expand button appears only when the model reports more than three attachments,
			// matching the three rows left visible when collapsed.
			if (model.getAttachmentCount() > 3) {
				expandButton.setVisibility(View.VISIBLE);
				expandButton.setOnClickListener(v -> onExpandClick(v));
			} else {
				expandButton.setVisibility(View.GONE);
			}
            List<DAttachment> attachList = model.getAttachList(false);
            int itemCount = 0;
            String sizeString;
            SpannableStringBuilder tempWrapString;
            for (final DAttachment attachment : attachList) {

                // Entries that are not attachments are skipped and do not advance itemCount, so
                // the three-row limit counts attachments only.
                if (!attachment.isAttachment()) {
                    continue;
                }
                itemCount++;
				LogUtils.i(TAG, getLogPrefix2() + " make attach item:" + attachment.getFilename());
				View item = MailLayoutInflater.inflate(getActivity3(), R.layout.read_attachment_list_item, listItemLayer, false);
                TextView thumbnail = (TextView) item.findViewById(R.id.read_attachment_thumbnail);
                final TextView titleText = (TextView) item.findViewById(R.id.read_attachment_title_text);
				attachment.applyAttachIcon(thumbnail);

				String filename = SStringUtils.normalizeToNFC(attachment.getFilename());

                sizeString = SStringUtils.getTemplateMessage(getContext(), R.string.read_attachment_size_no_brace_template, FileUtils.fromBase64FileFormattedSize(fragmentRef.get().getAccount(), attachment.getSize())).toString() ;
                // The name is shortened with the size text already counted in its width, and the
                // same two-space separator is used when the pieces are joined below.
                String tmpTitle = makeAttachmentTitle(titleText, filename, "  "+sizeString, titleWidth, 0);
                tempWrapString = new SpannableStringBuilder(tmpTitle+"  "+sizeString);

                // The span covers only the size part: with a title of report.pdf (10 chars) and a
                // size string of 1.2 MB (6 chars) it runs from 12 to 18, just after the two-space
                // separator.
                tempWrapString.setSpan(new ForegroundColorSpan(
                                ResourcesCompat.getColor(getContext().getResources(),
                                R.color.read_attach_size_text_color, null)),
                        tmpTitle.length() + "  ".length(), tmpTitle.length() + sizeString.length()+"  ".length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

               // Size text is drawn at a fixed 12 dp regardless of the title's own text size.
               int sizePx = (int) ResourceUtils.convertDpToPixel(12, getContext());

               tempWrapString.setSpan(new AbsoluteSizeSpan(sizePx), tmpTitle.length() + "  ".length(),
						tmpTitle.length() + sizeString.length()+"  ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Ellipsizing is turned off because makeAttachmentTitle has already shortened the
                // name.
                titleText.setEllipsize(null);
				titleText.setText(tempWrapString);
				titleText.setContentDescription(getContext().getString(R.string.accessibility_read_attachment) + " " + titleText.getText());
				FontUtils.applyBold(titleText, false);
				View itemLayer = item.findViewById(R.id.read_attachment_item_layer);
				UIUtils.setRippleEfect(getContext(), itemLayer, false);
				AttachmentItemClickListener listener = new AttachmentItemClickListener(attachment, item);
				itemLayer.setOnClickListener(listener);
				item.findViewById(R.id.read_attachment_download_phone_layer).setOnClickListener(listener);
				item.findViewById(R.id.read_attachment_download_progress_layer).setOnClickListener(listener);
				// The controller gets the new row so progress for a download already running is
				// shown on the rebuilt view; the phone and progress layers then reflect whether
				// that download is in flight.
				listModeController.updateTargetView(attachment, item);
				if (listModeController.isDownloadingAttachment(attachment)) {
					item.findViewById(R.id.read_attachment_download_phone_layer).setVisibility(View.GONE);
					item.findViewById(R.id.read_attachment_download_progress_layer).setVisibility(View.VISIBLE);
				} else {
					item.findViewById(R.id.read_attachment_download_phone_layer).setVisibility(View.VISIBLE);
					item.findViewById(R.id.read_attachment_download_progress_layer).setVisibility(View.GONE);
				}
				itemViews.put(attachment.getId(), item);
				listItemLayer.addView(item);
				// itemCount is 1-based here, so the fourth and later attachments start hidden
				// while collapsed.
				if (!listModeExpanded && itemCount > 3) {
					item.setVisibility(View.GONE);
				}
                // The divider is removed from the last row only when there are at most three rows;
                // with more rows the last divider is left in place.
                if(item!=null && attachList!=null && itemCount==MessageUtils.getAttachmentCount(attachList) && itemCount<=3) {
                    item.findViewById(R.id.attach_list_item_divider).setVisibility(View.GONE);
                }
			}
		} else if (viewMode == AttachmentViewType.GRID) {
			// A new adapter is created on each rebuild; GridItemClickListener reads the current
			// gridAdapter field at click time.
			gridAdapter = new AttachmentGridAdapter(fragmentRef.get(), model, imageLoader);
			horizontalListView.setAdapter(gridAdapter);
			horizontalListView.setOnItemClickListener(new GridItemClickListener());
		}
	}

	private void onExpandClick(View v) {
		// Flipped before updating so updateAttachListView animates toward the new state.
		listModeExpanded = !listModeExpanded;
		LogUtils.i(TAG, getLogPrefix2() + " expand/collapse attachment listModeExpanded:" + listModeExpanded);
		updateAttachListView();
	}


	/**
	 * Acts only in list mode. Expanding fades in each hidden row; collapsing fades out rows at
	 * index 3 and beyond over 200 ms and sets them GONE when the fade ends, so they stay laid out
	 * until then. The arrow rotates over 450 ms to match.
	 */
	public void updateAttachListView() {
		if (viewMode == AttachmentViewType.LIST) {
			if (listModeExpanded) {
				for (int i = 0; i < listItemLayer.getChildCount(); i++) {
					View v = listItemLayer.getChildAt(i);
					if (v != null && v.getVisibility() == View.GONE) {
						v.setVisibility(View.VISIBLE);
						v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
					}
				}
				expandText.setText(R.string.attach_list_collapse_btn_text);
			} else {
				// the first three items always stay visible
				for (int i = 0; i < listItemLayer.getChildCount(); i++) {
					if (i <= 2)
						continue;
					final View v = listItemLayer.getChildAt(i);
					if (v != null) {
						Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
						anim.setDuration(200);
						anim.setAnimationListener(new AnimUtils.AnimationEndListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								v.setVisibility(View.GONE);
							}
						});
						v.startAnimation(anim);
					}
				}
				expandText.setText(R.string.attach_list_expand_btn_text);
			}
			AnimUtils.rotateAnimReverse(expandImage, listModeExpanded, 450);
		}
	}

    /**
     * Shortens the filename, appending "...", until it and the suffix fit into 85% of the available width.
     */
    public static String makeAttachmentTitle(TextView textView, String filename, String wrap, int areaWidth, int width) {
        // Starts without an ellipsis so a name that already fits is returned unchanged.
        String ellipsis = "";
        int fullWidth = 0;
        float factor = 0.85f;
        int reserved = width;
        // With width 0, as passed from showAttachmentItems, and an area of 756 px, the target is
        // (int)(756 * 0.85) = 642 px.
        int targetWidth = (int) ((areaWidth - reserved) * factor);

        fullWidth = MessageUtils.getTextWidth(filename+wrap, textView
                .getTextSize());

        // Each pass drops one trailing character and trims whitespace, then measures the name
        // together with the ellipsis and the suffix; the caller appends the suffix itself to the
        // returned name.
        while (fullWidth > targetWidth) {
            filename = filename.substring(0, filename.length() - 1)
                    .trim();

            fullWidth = MessageUtils.
                    getTextWidth(filename + "..." +wrap,
                            textView.getTextSize());

            ellipsis = "...";

        }
        return filename + ellipsis;
    }


    public boolean visible() {
		return shown;
	}

	/**
	 * Returns null for an attachment with no list-mode row.
	 */
	public View getView(long attachId) {
		return itemViews.get(attachId);
	}

	public View getView(String keyName) {
		return namedViews.get(keyName);
	}

	/**
	 * Must be paired with startListening so the downloader singleton stops calling back into this
	 * view.
	 */
	public void stopListening() {
		AttachmentDownloader.getInstance().removeGlobalAttachDownloadListener(this);
		LogUtils.i(TAG, getLogPrefix2() + " stopListening size:" + AttachmentDownloader.getInstance().getListenerSize());
	}

	public void startListening() {
		AttachmentDownloader.getInstance().addGlobalAttachDownloadListener(this);
		LogUtils.i(TAG, getLogPrefix2() + " startListening size:" + AttachmentDownloader.getInstance().getListenerSize());
	}

	/**
	 * Grid mode only refreshes the existing adapter, while list mode rebuilds each row so the
	 * download state shown on it is reread.
	 */
	public void onResume() {
		if (viewMode == AttachmentViewType.GRID) {
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
		} else {
			showAttachmentItems();
		}
	}

	@Override
	public void preProcess(long attachId) {
		// Grid mode needs an adapter; if grid mode is active but the adapter is null, the call
		// goes to the list controller instead. The same routing is used by onEvent and onFail
		// below.
		if (gridAdapter != null && viewMode == AttachmentViewType.GRID) {
			gridAdapter.preProcess(attachId);
		} else {
			listModeController.preProcess(attachId);
		}
	}

	@Override
	public void onEvent(Message msg) {
		if (gridAdapter != null && viewMode == AttachmentViewType.GRID) {
			gridAdapter.onEvent(msg);
		} else {
			listModeController.onEvent(msg);
		}
	}

	@Override
	public void onFail(PreDownloadErrorCode errorCode) {
		LogUtils.i(TAG, getLogPrefix2() + " download attachment fail:" + errorCode);
		if (gridAdapter != null && viewMode == AttachmentViewType.GRID) {
			gridAdapter.onFail(errorCode);
		} else {
			listModeController.onFail(errorCode);
		}
	}

	/**
	 * Rereads the stored mode because toggling on any instance writes the same preference; the
	 * layout is rebuilt only when the mode differs.
	 */
	public void onPageSelected() {
		AttachmentViewType vt = AttachmentViewType.getType(getContext());
		if (vt != viewMode) {
			viewMode = vt;
			refreshLayout();
		}
	}

	public void clear() {
		if (listModeController != null) {
			listModeController.clear();
		}
	}

	/**
	 * Stored by ordinal, so reordering GRID and LIST would change the meaning of saved
	 * preferences.
	 */
	public static enum AttachmentViewType {
		GRID, LIST;

		public static AttachmentViewType getDefault() {
			return LIST;
		}

		public static AttachmentViewType getType(Context context) {
			// Falls back to LIST, ordinal 1, when nothing was saved; the stored value is used
			// directly as an array index.
			int index = PreferenceUtils.getIntegerSharedPreference(context, "attch_view_mode", getDefault().ordinal());
			AttachmentViewType[] values = values();
			return values[index];
		}

		public static void setType(Context context, AttachmentViewType type) {
			LogUtils.i(TAG, "[read][attachment] setType:" + type);
			PreferenceUtils.putSharedPreference(context, "attch_view_mode", type.ordinal());
		}
	}

	/**
	 * Writes the new mode to the preference before rebuilding so other views pick it up in
	 * onPageSelected.
	 */
	private void toggleAttachMode(View v) {
		if (viewMode == AttachmentViewType.GRID) {
			viewMode = AttachmentViewType.LIST;
		} else {
			viewMode = AttachmentViewType.GRID;
		}
		AttachmentViewType.setType(getContext(), viewMode);
		LogUtils.i(TAG, getLogPrefix2() + " toggleAttachMode to listmode:" + viewMode);
		refreshLayout();
	}

	/**
	 * Downloaded images and attached messages open directly after a permission check; any other
	 * click shows a chooser offering open or save.
	 */
	final class GridItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			if (gridAdapter != null) {
				final DAttachment attachment = (DAttachment) gridAdapter.getItem(position);
				if (fragmentRef.get() != null) {
					if (DAttachment.isDownloaded(getContext(), attachment) &&
                            (attachment.isImage() ||
                                    attachment.isRfc822Message())) {
						fragmentRef.get().sendClick("download innerViewer");
						LogUtils.i(TAG, getLogPrefix2() + " click/grid/open image: " + attachment.getFilename());
						LogUtils.i(TAG, getLogPrefix2() + " open attach:" + attachment.getFilename());
						ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){
	
							@Override
							public void onSuccess() {
								ActivityUtils.openAttachment(getActivity3(), attachment, model.getMessage());
							}
	
							@Override
							public void onFail(PreDownloadErrorCode errorCode) {
								
							}
						});
					} else {
						fragmentRef.get().dialog = new AttachmentActionChooser(getActivity3(), view1 -> onChooserClick(attachment, view1));
						fragmentRef.get().dialog.show();
					}
				}
			}

		}

		/**
		 * Dismisses the chooser first. Open launches a downloaded file right away or starts a
		 * download that opens on success; save starts a download with the save flag and no
		 * listener.
		 */
		private void onChooserClick(final DAttachment attachment, View view2) {
			fragmentRef.get().dialog.dismiss();
			switch (view2.getId()) {
				case R.id.attach_chooser_click_open:
					fragmentRef.get().sendClick("download show");
					if (DAttachment.isDownloaded(getContext(), attachment)) {
						LogUtils.i(TAG, getLogPrefix2() + " click/grid/open: " + attachment.getFilename());
						LogUtils.i(TAG, getLogPrefix2() + " open attach:" + attachment.getFilename());
						ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){

							@Override
							public void onSuccess() {
								ActivityUtils.openAttachment(getActivity3(), attachment, model.getMessage());
							}

							@Override
							public void onFail(PreDownloadErrorCode errorCode) {
								
							}
						});
					} else {
						pendingAttachment = attachment;
						LogUtils.i(TAG, getLogPrefix2() + " click/grid/download: " + attachment.getFilename());
						gridAdapter.startDownload(attachment, false, new DownloadListener() {

							@Override
							protected void successProcess(Message msg) {
								// A result arriving after the fragment is hidden opens nothing.
								if (!fragmentRef.get().isVisible()) {
									return;
								}
								long attachId = msg.getData().getLong("attachmentId");

								// open only if this download is still the one the user last asked for
								if (attachment.getId() == attachId && attachment == pendingAttachment) {
									LogUtils.i(TAG, getLogPrefix2() + " click/grid/download/success: " + pendingAttachment.getFilename());
									// Copied to a final local so the permission callback opens
									// this attachment even if pendingAttachment changes before it
									// runs.
									final DAttachment selected = pendingAttachment;
									LogUtils.i(TAG, getLogPrefix2() + " open attach:" + selected.getFilename());
									ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){

										@Override
										public void onSuccess() {
											ActivityUtils.openAttachment(getActivity3(), selected, model.getMessage());
										}

										@Override
										public void onFail(PreDownloadErrorCode errorCode) {
											
										}
									});
								}
							}

							@Override
							protected void failProcess(PreDownloadErrorCode errorCode) {
								
							}
						});
					}
					break;
				case R.id.attach_chooser_click_save:
					fragmentRef.get().sendClick("download save");
					LogUtils.i(TAG, getLogPrefix2() + " click/download and save");
					gridAdapter.startDownload(attachment, true, null);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handles the three clickable parts of a list row: the row itself opens the file or downloads
	 * and then opens it, the phone layer downloads and saves, and the progress layer cancels a
	 * running download.
	 */
	final class AttachmentItemClickListener implements OnClickListener {
		final DAttachment attachment;
		View itemView;
        TextView thumbnailView;
		public AttachmentItemClickListener(DAttachment attachment, View itemView) {
			this.attachment = attachment;
			this.itemView = itemView;
            thumbnailView = (TextView) itemView.findViewById(R.id.read_attachment_thumbnail);
		}

		@Override
		public void onClick(View v) {
			// Clicks while the fragment reports an invalid scroll state are ignored.
			if (!fragmentRef.get().isValidScrollState()) {
				return;
			}

			switch (v.getId()) {
				case R.id.read_attachment_item_layer:
					if (attachment != null) {
						// The attachment is reread from the database only to confirm it still
						// exists; when it is gone a crash report is logged, the user is asked to
						// refresh, and nothing else happens.
						DAttachment updated = MessageDAO.getInstance().getAttachment(getContext(), attachment.getId());
						if (updated == null) {
							LogUtils.makeCrashReport(TAG, getLogPrefix2()+" [attachment] update.but.null "+attachment.getFilename(), new RuntimeException("AttachmentExistFailed1"));
							MailSnackbar.getInstance().snackbar(getActivity3(), getActivity3().getString(R.string.read_attachment_exist_fail_refresh), 1);
							break;
						}
					} else {
						LogUtils.makeCrashReport(TAG, getLogPrefix2() + " [attachment] null ", new RuntimeException("AttachmentExistFailed2"));
						MailSnackbar.getInstance().snackbar(getActivity3(), getActivity3().getString(R.string.read_attachment_exist_fail_refresh), 1);
						break;
					}
					// A click on a row whose download is running does nothing beyond a warning
					// log.
					if (listModeController.isDownloadingAttachment(attachment)) {
						LogUtils.w(TAG, getLogPrefix2() + " click/already downloading " + attachment.getFilename());
					} else if (DAttachment.isDownloaded(getContext(), attachment)) {
						LogUtils.i(TAG, getLogPrefix2() + " click/open");
						fragmentRef.get().sendClick("download show");
						LogUtils.i(TAG, getLogPrefix2() + " open attach:" + attachment.getFilename());
						ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){

							@Override
							public void onSuccess() {
								ActivityUtils.openAttachment(getActivity3(), attachment, model.getMessage());
							}

							@Override
							public void onFail(PreDownloadErrorCode errorCode) {
								
							}
						});
					} else {
						fragmentRef.get().sendClick("download show");
						// Recorded before starting so the success callback can tell whether this
						// is still the latest request.
						pendingAttachment = attachment;
						LogUtils.i(TAG, getLogPrefix2() + " click/download " + attachment.getFilename());
						listModeController.downloadAndOpen(attachment, itemView, new DownloadListener() {

							@Override
							protected void successProcess(Message msg) {
								if (!fragmentRef.get().isVisible()) {
									return;
								}

								// Only object identity is compared here, not the attachment id
								// carried in the message as in the grid path.
								if (pendingAttachment == attachment) {
									LogUtils.i(TAG, getLogPrefix2() + " click/download/open " + pendingAttachment.getFilename());
									final DAttachment selected = pendingAttachment;
									LogUtils.i(TAG, getLogPrefix2() + " open attach:" + selected.getFilename());
									ReadFragment.permissionCheck(getActivity3(), new PreProcessDownloadingPolicy(){
			
										@Override
										public void onSuccess() {
											ActivityUtils.openAttachment(getActivity3(), selected, model.getMessage());
										}
			
										@Override
										public void onFail(PreDownloadErrorCode errorCode) {
											
										}
									});
								}
							}

							@Override
							protected void failProcess(PreDownloadErrorCode errorCode) {
								
							}
						});
					}
					break;
				case R.id.read_attachment_download_phone_layer:
					fragmentRef.get().sendClick("download save");
					if (attachment != null) {
						DAttachment updated = MessageDAO.getInstance().getAttachment(getContext(), attachment.getId());
						if (updated == null) {
							LogUtils.makeCrashReport(TAG, getLogPrefix2()+" [attachment] update.but.null "+attachment.getFilename(), new RuntimeException("AttachmentExistFailed1"));
							MailSnackbar.getInstance().snackbar(getActivity3(), getActivity3().getString(R.string.read_attachment_exist_fail_refresh), 1);
							break;
						}
					} else {
						LogUtils.makeCrashReport(TAG, getLogPrefix2() + " [attachment] null ", new RuntimeException("AttachmentExistFailed2"));
						MailSnackbar.getInstance().snackbar(getActivity3(), getActivity3().getString(R.string.read_attachment_exist_fail_refresh), 1);
						break;
					}
					// A save request on a row already downloading is ignored apart from the log.
					if (listModeController.isDownloadingAttachment(attachment)) {
						LogUtils.w(TAG, " click/already downloading  " + attachment.getFilename());
					} else {
						LogUtils.i(TAG, getLogPrefix2() + " click/download and save " + attachment.getFilename());
						listModeController.downloadPhone(attachment, itemView, true, true, null);
					}
					break;
				case R.id.read_attachment_download_progress_layer:
					LogUtils.i(TAG, " click/cancel download " + attachment.getFilename());
					// Cancels through the list controller, passing this row's view along with the
					// attachment.
					listModeController.cancel(attachment, itemView);
					break;
			}
		}

	}

	/**
	 * Falls back to a fixed prefix when the reference or the fragment is gone, so logging works
	 * after the fragment is released.
	 */
	final String getLogPrefix2() {
		if (fragmentRef == null || fragmentRef.get() == null)
			return "[read][-1][web]";
		return fragmentRef.get().getLogPrefix() + "[attachment]";
	}

}
