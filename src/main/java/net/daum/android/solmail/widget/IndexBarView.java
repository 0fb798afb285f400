/*
 * Draws a narrow vertical strip of index labels at the right edge of an expandable list, and lets
 * the user touch or drag on it to jump to the list group whose first character is closest to the
 * touched label, while a separate hint view shows that label. Inside this class, setStatus is
 * reached only through messages to an internal Handler, which fades the strip and the hint in or
 * out. Because of that, a delayed hide message can be cancelled by later touches or scrolls.
 * initialize makes this view the list's scroll listener, chained behind an image-loader pause
 * listener, so scrolling the list shows the strip alone. The labels are built lazily from a
 * space-separated string resource and cached until refesh clears them.
 */
package net.daum.android.solmail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.List;
import java.util.Locale;

import net.daum.android.solmail.R;
import net.daum.android.solmail.adapter.AddressAdapter;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.sticker.StickerImageLoader;

@SuppressLint("ViewConstructor")
public class IndexBarView extends View implements OnTouchListener, OnScrollListener {
	/**
	 * These three codes serve both as Handler message codes and as values of currentStatus.
	 */
	public static final int ACTION_HIDE = 0;
	public static final int ACTION_SHOW = 1;
	public static final int ACTION_SHOW_ONLY_BAR = 2;

	/**
	 * These margins are applied to the top, bottom and right of the layout params. The vertical
	 * one is also the top and bottom inset of the label area in the onDraw and onTouch math.
	 */
	public static final int MARGIN_VERTICAL_DP = 5;
	public static final int MARGIN_HORIZONTAL_DP = 5;

	private ExpandableListView listView;
	/**
	 * 전체를 가리고 있는 화면의 초성
	 */
	private TextView indexHintView;
	private Paint paint;

	private ObjectAnimator backgroundAnimator;
	private ObjectAnimator textAnimator;
	/**
	 * Starts at 0, which equals ACTION_HIDE, so onTouch ignores touches until a scroll or touch
	 * sequence has shown the bar.
	 */
	private int currentStatus;
	/**
	 * Cached labels. Null means they are rebuilt by getIndexList on the next draw or touch.
	 */
	private String[] indexList;
	private boolean showGroupPrefix;

	/**
	 * Show and hide go through messages so that removeMessages(ACTION_HIDE) can cancel a pending
	 * delayed hide when the user touches or scrolls again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_HIDE:
				setStatus(ACTION_HIDE);
				break;
			case ACTION_SHOW:
				setStatus(ACTION_SHOW);
				break;
			case ACTION_SHOW_ONLY_BAR:
				setStatus(ACTION_SHOW_ONLY_BAR);
				break;
			default:
				break;
			}
		}
	};

	public IndexBarView(Context context, ExpandableListView listView, TextView indexHintView, boolean showGroupPrefix) {
		super(context);
		this.showGroupPrefix = showGroupPrefix;
		initialize(listView, indexHintView);
	}

	/**
	 * Clearing indexList makes the labels rebuild with the new showGroupPrefix. The view is then
	 * rebound to the given list and hint view.
	 */
	public void refesh(ExpandableListView listView, TextView indexHintView, boolean showGroupPrefix) {
		this.showGroupPrefix = showGroupPrefix;
		this.indexList = null;
		initialize(listView, indexHintView);
	}

	/**
	 * Resets both this view and the hint to alpha 0, so nothing shows until setStatus fades them
	 * in. The layout params are RelativeLayout params: 30dp wide, full screen height, aligned to
	 * the parent's right edge.
	 */
	public void initialize(ExpandableListView listView, TextView indexHintView) {
		this.listView = listView;
		// This replaces any scroll listener the list already had. The wrapper pauses sticker image
		// loading while scrolling and flinging, and forwards both callbacks to this view.
		this.listView.setOnScrollListener(new PauseOnScrollListener(StickerImageLoader.getInstance(), true, true) {
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				IndexBarView.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public final void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				IndexBarView.this.onScrollStateChanged(view, scrollState);
			}
		});
		this.indexHintView = indexHintView;
		ViewHelper.setAlpha(this.indexHintView, 0f);

		ViewHelper.setAlpha(this, 0f);
		this.setBackgroundResource(R.drawable.shape_index_bg);

		int width = UIUtils.convertDipToPx(getContext(), 30);
		int height = UIUtils.ScreenSizeToPx(getContext()).y;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, UIUtils.convertDipToPx(getContext(), MARGIN_VERTICAL_DP), UIUtils.convertDipToPx(getContext(),
				MARGIN_HORIZONTAL_DP), UIUtils.convertDipToPx(getContext(), MARGIN_VERTICAL_DP));
		this.setLayoutParams(params);
		this.setOnTouchListener(this);

		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		// Label text is 11sp, scaled through the system font size helper. onDraw uses this size to
		// place each label's baseline.
		this.paint.setTextSize(UIUtils.getSystemFontSize(getContext(), TypedValue.COMPLEX_UNIT_SP, 11));
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.WHITE);
		this.paint.setTextAlign(Align.CENTER);

		invalidate();
	}

	/**
	 * Builds the label array on first use and reuses it until refesh sets it back to null.
	 */
	private String[] getIndexList() {
		if (indexList == null) {
			indexList = getIndexCharacter(getContext(), showGroupPrefix);
		}
		return indexList;
	}

	/**
	 * Cancels any running fades first so two animations never drive the same alpha. HIDE fades
	 * both views to 0, SHOW_ONLY_BAR shows the strip but hides the hint, and SHOW shows both. Each
	 * fade lasts 200 ms.
	 */
	public void setStatus(final int status) {
		currentStatus = status;

		if (backgroundAnimator != null) {
			backgroundAnimator.cancel();
			backgroundAnimator = null;
		}
		if (textAnimator != null) {
			textAnimator.cancel();
			textAnimator = null;
		}

		// animate indexbar background
		if (status == ACTION_HIDE) {
			backgroundAnimator = ObjectAnimator.ofFloat(this, "alpha", 0);
		} else {
			backgroundAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f);
		}

		// animate indexhint textview
		if (status == ACTION_HIDE) {
			textAnimator = ObjectAnimator.ofFloat(indexHintView, "alpha", 0);
		} else if (status == ACTION_SHOW_ONLY_BAR) {
			textAnimator = ObjectAnimator.ofFloat(indexHintView, "alpha", 0);
		} else {
			textAnimator = ObjectAnimator.ofFloat(indexHintView, "alpha", 1);
		}

		if (backgroundAnimator != null) {
			backgroundAnimator.setDuration(200).start();
		}
		if (textAnimator != null) {
			textAnimator.setDuration(200).start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			handler.removeMessages(ACTION_HIDE);
			handler.sendEmptyMessage(ACTION_SHOW_ONLY_BAR);
			break;
		}
		// Every state change, including the return to idle, queues a hide 4000 ms later. So the
		// strip fades about 4 s after scrolling stops, unless a touch removes the message.
		handler.sendEmptyMessageDelayed(ACTION_HIDE, 4000);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (currentStatus == ACTION_HIDE) {
			return false;
		}
		String[] indexList = getIndexList();
		int action = event.getAction();
		switch (action) {
		// DOWN shows both strip and hint, then deliberately falls through to the MOVE handling so
		// the first touch also selects a group.
		case MotionEvent.ACTION_DOWN:
			handler.removeMessages(ACTION_HIDE);
			handler.sendEmptyMessage(ACTION_SHOW);
		case MotionEvent.ACTION_MOVE:
			handler.removeMessages(ACTION_HIDE);
			// Maps y to a label slot. Example: height 610 px, margin 5 px, 20 labels gives
			// index_height 600 and term 30. For y = 100, px = 105 − 15 = 90, and 90 / 600 × 20 =
			// 3.0, so floor gives index 3.
			float y = event.getY();
			float height = this.getHeight();
			float index_margin_dp = UIUtils.convertDipToPx(getContext(), MARGIN_VERTICAL_DP);
			float index_height = height - (index_margin_dp * 2);
			float term = index_height / indexList.length;
			float px = y + index_margin_dp;

			px -= term / 2;
			float ja_float = (px / index_height) * indexList.length;
			int index = (int) Math.floor(ja_float);

			String str = "";
			String[] indexCharacter = getIndexList();
			// Clamping means a drag above or below the label area selects the first or last label.
			if (index < 0) {
				index = 0;
			} else if (index >= indexCharacter.length) {
				index = indexCharacter.length - 1;
			}
			str = indexCharacter[index];

			if (!SStringUtils.isEmpty(str)) {
				// Assumes the list's adapter is an AddressAdapter. Compares the lowercased first
				// character of the label with that of each group name. An exact match wins at
				// once; otherwise the smallest code-point distance wins, with the earlier group
				// kept on ties. Example: target 'd' and groups "a", "c", "f" give distances 3, 1,
				// 2, so group 1 is chosen. With no groups, index 0 is used.
				List<String> groupList = ((AddressAdapter) listView.getExpandableListAdapter()).getGroups();
				int result_index = 0;
				char targetChar = str.toLowerCase(Locale.getDefault()).charAt(0);
				int term2 = Integer.MAX_VALUE;
				for (int i = 0; i < groupList.size(); i++) {
					int tempTerm = Math.abs(groupList.get(i).toLowerCase(Locale.getDefault()).charAt(0)
							- targetChar);
					if (tempTerm == 0) {
						result_index = i;
						break;
					}
					if (term2 > tempTerm) {
						result_index = i;
						term2 = tempTerm;
					}
				}
				indexHintView.setText(str);
				listView.setSelectedGroup(result_index);
				listView.invalidate();
			} else {
				// An empty label hides the hint and leaves the list selection unchanged.
				ViewHelper.setAlpha(indexHintView, 0);
			}

			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		default:
			// UP, CANCEL and any other action leave the hint visible and schedule a full hide in 4
			// s. The event is consumed.
			handler.sendEmptyMessageDelayed(ACTION_HIDE, 4000);
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String[] indexList = getIndexList();
		float height = this.getHeight();
		int length = indexList.length;
		float index_margin_dp = UIUtils.convertDipToPx(getContext(), MARGIN_VERTICAL_DP);
		float index_height = height - (index_margin_dp * 2);
		float term = index_height / indexList.length;
		float textHalfSize = paint.getTextSize();
		float textLeft = UIUtils.convertDipToPx(getContext(), 15.0F);

		for (int i = 0; i < length; i++) {
			String ja = indexList[i];
			canvas.drawText(ja, textLeft, index_margin_dp + ((i + 1) * term - ((term - textHalfSize) / 2)), paint);
		}
	}

	/**
	 * 해당 클래스에서 index를 정할수 있도록함
	 */
	public static String[] getIndexCharacter(Context context, boolean showGroupPrefix) {
		// Splits the resource string on single spaces, so two spaces in a row produce an empty
		// label. With showGroupPrefix set, an extra token is joined in front before splitting, so
		// it becomes the first label. The method is static, so other code can build the same label
		// array.
		String ja = context.getResources().getString(R.string.address_index);

		if (showGroupPrefix) {
			ja = "그룹" + " " + ja;
		}

		String[] jaArray = ja.split(" ");

		return jaArray;
	}
}
