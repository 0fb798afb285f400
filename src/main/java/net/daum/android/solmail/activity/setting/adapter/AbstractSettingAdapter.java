/*
 * Base list adapter for settings screens, where subclasses fill the protected list of SettingItem
 * rows in updateItem() and then notify the list. getView binds header types directly and hands
 * every other type to createItemView, which picks widgets by the item's SettingViewType. The view
 * type is the enum ordinal, so a recycled row always comes from the same type, but it may still
 * show another item's state, so each bind resets every property it touches. Row clicks go through
 * handleItemClick, which drops repeat taps on the same view for 300 ms. Context and resources are
 * held weakly, so their getters can return null once they are released.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.SettingItem;
import net.daum.android.solmail.activity.setting.SettingUtils;
import net.daum.android.solmail.log.TrackedLogManager;
import net.daum.android.solmail.util.AccessibilityUtil;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;

public abstract class AbstractSettingAdapter extends BaseAdapter {
	/**
	 * Weak so the adapter does not keep the screen alive; getContext() returns null after the
	 * context is collected.
	 */
	private WeakReference<Context> contextRef;
	private WeakReference<Resources> resourcesRef;
	/**
	 * Set by subclasses and exposed through getDialog(); this class never assigns it.
	 */
	protected Dialog dialog;

	public AbstractSettingAdapter(Context context) {
		this.contextRef = new WeakReference<Context>(context);
		this.resourcesRef = new WeakReference<Resources>(context.getResources());
	}

	/**
	 * Logs the click with the hosting activity's simple class name as the screen name; nothing is
	 * sent when the context is not a BaseFragmentActivity or is gone.
	 */
	public void sendClick(String process) {
		if (contextRef.get() instanceof BaseFragmentActivity && contextRef.get() != null) {
			TrackedLogManager.sendClick("MAIN_MANGO", ((BaseFragmentActivity) contextRef.get()).getClass().getSimpleName(), process);
		}
	}

	protected Context getContext() {
		return contextRef.get();
	}

	protected Resources getResource() {
		return resourcesRef.get();
	}

	/**
	 * Filled by subclasses, usually inside updateItem(); its order is the row order on screen.
	 */
	protected List<SettingItem> list = new ArrayList<SettingItem>();

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position shifted by a constant, so position 3 gives 100003; ids follow
		// position, not item identity.
		return position + 100000;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled() for each row, which lets non-clickable
		// types act as separators.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// An out-of-range position falls through to the BaseAdapter default instead of throwing.
		if (list != null && list.size() > position) {
			final SettingItem item = list.get(position);

			if (item.getType().isClickable()) {
				return super.isEnabled(position);
			} else {
				return false;
			}
		}
		return super.isEnabled(position);
	}

	/**
	 * Inflating the view happens only when there is no recycled view.
	 * Everything after that is bound again on every call, because convertView may still carry
	 * state from another item of the same type.
	 */
	private View createItemView(final SettingItem item, View convertView, ViewGroup parent) {
		// Ripple is added only when a row is inflated; recycled rows keep the ripple from their
		// first inflation, which matches because recycling stays within one view type.
		if (convertView == null) { // 화면에 보이지 않아 재활용 할 것이 없다.
			convertView = MailLayoutInflater.inflate(getContext(), item.getType().getLayoutId(), parent, false);
			if (item.getType().isClickable()) {
				UIUtils.setRippleEfect(getContext(), convertView, false);
			}
		}
		if (item.isType(SettingViewType.CUSTOM)) {
			ViewGroup body = (ViewGroup) convertView.findViewById(R.id.custom_wrap);
			// The tag holds the item last bound to this view (set at the end of this method),
			// which is how the old custom view is found and detached.
			Object prevItem = convertView.getTag();
			View prevCustom = prevItem instanceof SettingItem ? ((SettingItem) prevItem).getCustomView() : null;
			if (prevCustom != null && prevCustom != item.getCustomView()) {
				body.removeView(prevCustom);
			}
			if (item.getCustomView() != null && item.getCustomView().getParent() != body) {
				// A view can have only one parent, so the custom view is detached from wherever it
				// was before being added here; a failure while detaching is reported and the add
				// still runs.
				try {
					ViewGroup prevParent = (ViewGroup) item.getCustomView().getParent();
					if (prevParent != null) {
						prevParent.removeView(item.getCustomView());
					}
				} catch (Throwable e) {
					LogUtils.makeCrashReport("CrashlyticsCore", e);
				}
				body.addView(item.getCustomView());
			}
		}

		if (item.getOnClickListener() == null) {
			convertView.setClickable(false);
			convertView.setOnClickListener(null);
		} else {
			convertView.setClickable(true);
			// Any listener is wrapped so double taps are filtered before the item's own listener
			// runs.
			convertView.setOnClickListener(v -> handleItemClick(item, v));
		}

		// The delegate and description are cleared because a recycled row may carry ones set for
		// an earlier item, such as by SWITCH_R or the login-info case.
		ViewCompat.setAccessibilityDelegate(convertView, null);
		convertView.setContentDescription(null);

		TextView keyText = (TextView) convertView.findViewById(R.id.settingKey);
		if (keyText != null) {
			keyText.setText(item.getKey());

			// This changes the item itself, so the badge stays on it for later binds.
			if (item.isShowNew()) {
				item.setCheckDrawable(R.drawable.i_new);
			}
			final int checkDrawable = item.getCheckDrawable();
			// -1 means no trailing icon; otherwise the drawable sits to the right of the key text
			// with 6 dp padding.
			if (checkDrawable != -1) {
				keyText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResource(), checkDrawable, null), null);
				keyText.setCompoundDrawablePadding((int) UIUtils.convertDipToPxf(getContext(), 6));
			} else {
				keyText.setCompoundDrawables(null, null, null, null);
			}
		}

		TextView descText = null;

		ImageView arrowImage = null;
		CheckBox checkBox = null;
		switch (item.getType()) {
			case ONE_LINE:
				arrowImage = (ImageView) convertView.findViewById(R.id.settingArrow);
				if (item.isShowArrow()) {
					arrowImage.setVisibility(View.VISIBLE);
				} else {
					arrowImage.setVisibility(View.GONE);
				}
				break;
			case ONE_LINE_RADIO:
				RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radio);
				radioButton.setClickable(false);
				radioButton.setChecked(item.isChecked());
				break;
			case TWO_LINE:
				descText = (TextView) convertView.findViewById(R.id.settingDesc);
				arrowImage = (ImageView) convertView.findViewById(R.id.settingArrow);
				descText.setText(item.getDesc());
				if (item.isShowArrow()) {
					arrowImage.setVisibility(View.VISIBLE);
				} else {
					arrowImage.setVisibility(View.GONE);
				}
				if (item.isTwoLineAllow()) {
					descText.setMaxLines(2);
				} else {
					descText.setMaxLines(1);
				}
				break;
			case TWO_LINE_CHECKBOX_L:
			case TWO_LINE_CHECKBOX_L_TALL:
				checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.settingCheckBox);
				checkBox.setClickable(false);
				// The old listener is removed before setChecked so that restoring the state does
				// not fire the listener of the item this row showed before.
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(item.isChecked());
				checkBox.setOnCheckedChangeListener(item.getOnCheckChangeListener());

				descText = (TextView) convertView.findViewById(R.id.settingDesc);
				descText.setText(item.getDesc());
				break;
			case SWITCH_R:
				if (SettingUtils.useCompatDevice()) {
					SwitchCompat s = (SwitchCompat) convertView.findViewById(R.id.settingCheckCompat);
					s.setChecked(item.isChecked());
					s.setClickable(false);
					s.setSwitchMinWidth(getResource().getDimensionPixelSize(R.dimen.setting_switch_min_width));
					// The switch is stored on the item so that a later updateSwitch() can flip it
					// without rebinding the row.
					item.setView(s);
				} else {
					Switch s = (Switch) convertView.findViewById(R.id.settingCheck);
					s.setChecked(item.isChecked());
					s.setClickable(false);
					item.setView(s);
				}
				ViewCompat.setAccessibilityDelegate(convertView, new AccessibilityDelegateCompat() {
					@Override
					public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
						// A checked item that cannot be clicked is read out as its key plus a
						// disabled-checked phrase; otherwise the node reports checked, checkable
						// and enabled from the item.
						if (!item.isClickable() && item.isChecked()) {
							host.setContentDescription(item.getKey() + " " + getResource().getString(R.string.accessibility_setting_checkbox_disable_checked));
						} else {
							info.setChecked(item.isChecked());
							info.setCheckable(item.isClickable());
							info.setEnabled(item.isClickable());
						}
						super.onInitializeAccessibilityNodeInfo(host, info);
					}
				});
				break;
			case PADDING_6:
				// A no-op listener still makes the spacer clickable, so taps on it do nothing; it
				// is also hidden from accessibility services.
				convertView.setOnClickListener(AbstractSettingAdapter::onPadding6Click);
				ViewCompat.setImportantForAccessibility(convertView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
				break;
			case PADDING_16:
				convertView.setOnClickListener(AbstractSettingAdapter::onPadding16Click);
				ViewCompat.setImportantForAccessibility(convertView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
				break;
			case CUSTOM:
				// Overrides the clickable flag set above, so a custom row only reacts through its
				// own embedded views.
				convertView.setClickable(false);
				break;
			default:
				break;
		}

		// Both branches set every color and alpha, because a recycled row may still show the
		// values of an item with the other enabled state.
		if (!item.isEnabled()) {
			int disabledColor = ResourcesCompat.getColor(getResource(), R.color.c_b9bcc0, null);
			if (null != keyText) {
				keyText.setTextColor(disabledColor);
			}
			if (null != descText) {
				descText.setTextColor(disabledColor);
			}
			if (null != checkBox) {
				ViewHelper.setAlpha(checkBox, 0.5f);
			}

			if (null != arrowImage) {
				ViewHelper.setAlpha(arrowImage, 0.5f);
			}
		} else {
			int normalColor = ResourcesCompat.getColor(getResource(), R.color.mail_text_normal, null);
			int descColor = ResourcesCompat.getColor(getResource(), R.color.mail_text_sub, null);

			if (null != keyText) {
				keyText.setTextColor(normalColor);
			}
			if (null != descText) {
				descText.setTextColor(descColor);
			}
			if (null != checkBox) {
				ViewHelper.setAlpha(checkBox, 1.0f);
			}

			if (null != arrowImage) {
				ViewHelper.setAlpha(arrowImage, 1.0f);
			}
		}

		// Enabled state follows isClickable(), not isEnabled(); isEnabled() only drives colors and
		// alpha above.
		convertView.setEnabled(item.isClickable());

		if (!item.isClickable()) {
			// Only with touch exploration on and only for the row whose key matches the login-info
			// string, the row is read as its key followed by its description.
			if (AccessibilityUtil.isTouchExploreEnable(getContext()) && item.getKey() != null && item.getKey().equals(getResource().getString(R.string.setting_account_logininfo))) {
				ViewCompat.setAccessibilityDelegate(convertView, new AccessibilityDelegateCompat() {
					@Override
					public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
						host.setContentDescription(item.getKey() + " " + item.getDesc());
					}
				});
			}
		}

		// Must come last so the next bind of this view can find this item and its custom view.
		convertView.setTag(item);

		return convertView;
	}

	/**
	 * The block flag lives in a view tag, so the guard is per row view: a second tap within 300 ms
	 * of the first is ignored.
	 */
	private static void handleItemClick(SettingItem item, View v) {
        /*
         * Checking the dual click
         */
		Boolean isBlock = (Boolean) v.getTag(R.id.setting_click_is_block);
		if (isBlock == null || !isBlock) {
			v.setTag(R.id.setting_click_is_block, true);
			// Stores the item on the view so the item's listener can read it back from the view it
			// receives.
			v.setTag(R.id.setting_item_tag, item);

			item.getOnClickListener().onClick(v);
			// Clears the block after 300 ms; if this post never runs, the row stays blocked.
			v.postDelayed(() -> resetClickBlock(v), 300);
		}
	}

	private static void resetClickBlock(View v) {
		v.setTag(R.id.setting_click_is_block, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret;
		final SettingItem item = list.get(position);

		// Header rows are inflated and bound here and skip the click, color and accessibility
		// handling of createItemView.
		if (item.getType().isHeader()) {
			if (convertView == null) {
				convertView = MailLayoutInflater.inflate(getContext(), item.getType().getLayoutId(), parent, false);
			}
			switch (item.getType()) {
				case HEADER_NORMAL:
					TextView titleTxt = (TextView) convertView.findViewById(R.id.title);
					titleTxt.setText(Html.fromHtml(item.getKey()));
					View divider = convertView.findViewById(R.id.divider);
					if (divider != null) {
						// The divider is hidden on the first row so the list does not start with a
						// line.
						if (position == 0) {
							divider.setVisibility(View.GONE);
						} else {
							divider.setVisibility(View.VISIBLE);
						}
					}
					break;
				case HEADER_THICK:
					TextView title = (TextView) convertView.findViewById(R.id.title);
					title.setText(Html.fromHtml(item.getKey()));
					divider = convertView.findViewById(R.id.top_divider);
					if (divider != null) {
						if (position == 0) {
							divider.setVisibility(View.GONE);
						} else {
							divider.setVisibility(View.VISIBLE);
						}
					}
					break;
				case HEADER_BLANK:
					// The blank header's height comes from item.getHeight() in dp, so 13 gives a
					// 13 dp gap; the no-op listener keeps taps on it from doing anything.
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UIUtils.convertDipToPx(getContext(), item.getHeight())));
					convertView.setOnClickListener(AbstractSettingAdapter::onHeaderBlankClick);
					break;
			}
			ret = convertView;
		} else {
			ret = createItemView(item, convertView, parent);
		}

		return ret;
	}

	private static void onPadding6Click(View view) {

	}

	private static void onPadding16Click(View view) {

	}

	private static void onHeaderBlankClick(View view) {

	}

	@Override
	public int getItemViewType(int position) {
		// Using the ordinal keeps recycling within one layout; it must stay below
		// getViewTypeCount(), which it does because that count is the number of enum values.
		return list.get(position).getType().ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return SettingViewType.values().length;
	}

	/**
	 * Implementations rebuild list and call notifyDataSetChanged(), as CustomerSettingAdapter
	 * does.
	 */
	public abstract void updateItem();

	/**
	 * Handles both switch classes used by SWITCH_R; any other view is ignored.
	 */
	protected void updateSwitch(View view, boolean checked) {
		if (view instanceof SwitchCompat) {
			((SwitchCompat) view).setChecked(checked);
		} else if (view instanceof Switch) {
			((Switch) view).setChecked(checked);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}
}
