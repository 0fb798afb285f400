/*
 * Wires ReminderDialog to its layout: each bound field is found by id in the dialog's view tree
 * and cast to its declared type, and nine of the views also get click listeners that forward to
 * the dialog's onClick. Those nine views are kept in private fields so unbind can remove their
 * listeners; unbind also nulls every bound field on the dialog. The binding holds the dialog until
 * unbind, and unbind can run only once.
 */
package net.daum.android.solmail.calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

/**
 * mConfirm is bound here without a listener, since the dialog sets its own confirm listener in
 * onCreate.
 */
public class ReminderDialog_ViewBinding implements Unbinder {
  private ReminderDialog target;

  /**
   * Views that received click listeners, kept only so unbind can detach them.
   */
  private View prevButtonView;
  private View nextButtonView;
  private View cancelButtonView;
  private View ampmUpButtonView;
  private View ampmDownButtonView;
  private View minUpButtonView;
  private View minDownButtonView;
  private View hourUpButtonView;
  private View hourDownButtonView;

  @UiThread
  public ReminderDialog_ViewBinding(ReminderDialog target) {
    // Searches the dialog window's decor view, so the content view must already be set when
    // binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReminderDialog_ViewBinding(final ReminderDialog target, View source) {
    this.target = target;

    // A required lookup fails with an exception when the layout lacks the id; the quoted text
    // names the field in that message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.calendar_current_date, "field 'mTitle'", TextView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.calendar_date_pager, "field 'mPager'", ViewPager.class);
    View view;
    // Lookup and cast are split because the same view also gets a click listener, and the
    // description covers both the field and the method.
    view = Utils.findRequiredView(source, R.id.calendar_prev_button, "field 'mLeft' and method 'onClick'");
    target.mLeft = Utils.castView(view, R.id.calendar_prev_button, "field 'mLeft'", ImageView.class);
    prevButtonView = view;
    // ButterKnife's debouncing listener drops a further click that comes before the previous one
    // has been handled, which keeps quick double taps from counting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calendar_next_button, "field 'mRight' and method 'onClick'");
    target.mRight = Utils.castView(view, R.id.calendar_next_button, "field 'mRight'", ImageView.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mCancel' and method 'onClick'");
    target.mCancel = Utils.castView(view, R.id.btn_cancel, "field 'mCancel'", TextView.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mBtnLayer = Utils.findRequiredViewAsType(source, R.id.btn_layer, "field 'mBtnLayer'", LinearLayout.class);
    target.mAmPm = Utils.findRequiredViewAsType(source, R.id.ampm_textview, "field 'mAmPm'", TextView.class);
    target.mHour = Utils.findRequiredViewAsType(source, R.id.hour_textview, "field 'mHour'", TextView.class);
    target.mMin = Utils.findRequiredViewAsType(source, R.id.min_textview, "field 'mMin'", TextView.class);
    // The AM/PM up and down buttons both reach onClick, which treats them the same and toggles
    // AM/PM.
    view = Utils.findRequiredView(source, R.id.up_btn_ampm, "field 'mAmPmUp' and method 'onClick'");
    target.mAmPmUp = Utils.castView(view, R.id.up_btn_ampm, "field 'mAmPmUp'", ImageButton.class);
    ampmUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.down_btn_ampm, "field 'mAmPmDown' and method 'onClick'");
    target.mAmPmDown = Utils.castView(view, R.id.down_btn_ampm, "field 'mAmPmDown'", ImageButton.class);
    ampmDownButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Minute and hour steppers get this debounced click, while RepeatClickThread calls onClick
    // directly for repeats, so held repeats bypass the debounce.
    view = Utils.findRequiredView(source, R.id.up_btn_min, "field 'mMinUp' and method 'onClick'");
    target.mMinUp = Utils.castView(view, R.id.up_btn_min, "field 'mMinUp'", ImageButton.class);
    minUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.down_btn_min, "field 'mMinDown' and method 'onClick'");
    target.mMinDown = Utils.castView(view, R.id.down_btn_min, "field 'mMinDown'", ImageButton.class);
    minDownButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.up_btn_hour, "field 'mHourUp' and method 'onClick'");
    target.mHourUp = Utils.castView(view, R.id.up_btn_hour, "field 'mHourUp'", ImageButton.class);
    hourUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.down_btn_hour, "field 'mHourDown' and method 'onClick'");
    target.mHourDown = Utils.castView(view, R.id.down_btn_hour, "field 'mHourDown'", ImageButton.class);
    hourDownButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Past-time notice that refreshViews shows or hides.
    target.mPastErrText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mPastErrText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReminderDialog target = this.target;
    // Clearing target first makes any second call fail here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the dialog's references to the views once it has stopped.
    target.mTitle = null;
    target.mPager = null;
    target.mLeft = null;
    target.mRight = null;
    target.mConfirm = null;
    target.mCancel = null;
    target.mBtnLayer = null;
    target.mAmPm = null;
    target.mHour = null;
    target.mMin = null;
    target.mAmPmUp = null;
    target.mAmPmDown = null;
    target.mMinUp = null;
    target.mMinDown = null;
    target.mHourUp = null;
    target.mHourDown = null;
    target.mPastErrText = null;

    // Each listener holds the dialog, so clearing it on the view removes that link.
    prevButtonView.setOnClickListener(null);
    prevButtonView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    ampmUpButtonView.setOnClickListener(null);
    ampmUpButtonView = null;
    ampmDownButtonView.setOnClickListener(null);
    ampmDownButtonView = null;
    minUpButtonView.setOnClickListener(null);
    minUpButtonView = null;
    minDownButtonView.setOnClickListener(null);
    minDownButtonView = null;
    hourUpButtonView.setOnClickListener(null);
    hourUpButtonView = null;
    hourDownButtonView.setOnClickListener(null);
    hourDownButtonView = null;
  }
}
