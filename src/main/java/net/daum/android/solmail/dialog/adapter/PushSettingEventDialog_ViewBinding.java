/*
 * Connects the push event dialog's go-setting and dismiss buttons to its onClick and removes both
 * listeners on unbind; no fields are bound.
 */
package net.daum.android.solmail.dialog.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class PushSettingEventDialog_ViewBinding implements Unbinder {
  /**
   * A null value means the binding is already cleared; unbind checks it so that a second call
   * throws.
   */
  private PushSettingEventDialog target;

  private View viewGoSetting;

  private View viewDismiss;

  @UiThread
  public PushSettingEventDialog_ViewBinding(PushSettingEventDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushSettingEventDialog_ViewBinding(final PushSettingEventDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.event_go_setting, "method 'onClick'");
    viewGoSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.event_dismiss_btn, "method 'onClick'");
    viewDismiss = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;


    // Each listener is detached before its view reference is dropped, so the buttons stop calling
    // into the dialog.
    viewGoSetting.setOnClickListener(null);
    viewGoSetting = null;
    viewDismiss.setOnClickListener(null);
    viewDismiss = null;
  }
}
