/*
 * ButterKnife binder for SettingActivity. It fills the three view fields from the given source
 * view, or from the decor view by default. It wires the back icon and the add-account view to the
 * activity's onClick through debouncing listeners. Menu rows are not bound here; the activity
 * attaches their listener itself in onCreate. unbind nulls the fields, removes both listeners, and
 * throws if it is called twice.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View viewPrevIcon;

  private View viewAddAccount;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the decor view, so the activity must set its content view before calling
    // ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    target.mAccountLayer = Utils.findRequiredViewAsType(source, R.id.setting_account_layer, "field 'mAccountLayer'", ViewGroup.class);
    target.mSettingItemLayer = Utils.findRequiredViewAsType(source, R.id.setting_item_layer, "field 'mSettingItemLayer'", ViewGroup.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    viewPrevIcon = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // pending, so a fast double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_add_account, "method 'onClick'");
    // Kept so unbind can remove this listener; the activity has no field for this view.
    viewAddAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountLayer = null;
    target.mSettingItemLayer = null;
    target.mTitle = null;

    // Listeners are removed through the binder's own references because these views have no fields
    // in the activity.
    viewPrevIcon.setOnClickListener(null);
    viewPrevIcon = null;
    viewAddAccount.setOnClickListener(null);
    viewAddAccount = null;
  }
}
