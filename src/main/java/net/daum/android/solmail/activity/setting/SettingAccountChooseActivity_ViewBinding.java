/*
 * ButterKnife binder for SettingAccountChooseActivity. Its constructor looks up the account-list
 * container and the title by id and writes them into the activity's fields. It also routes
 * back-icon clicks through a debouncing listener to the activity's onClick. unbind clears those
 * fields and the listener, and a second call throws.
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

public class SettingAccountChooseActivity_ViewBinding implements Unbinder {
  private SettingAccountChooseActivity target;

  private View viewPrevIcon;

  @UiThread
  public SettingAccountChooseActivity_ViewBinding(SettingAccountChooseActivity target) {
    // Searches the window's decor view, so the activity must have called setContentView before
    // binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingAccountChooseActivity_ViewBinding(final SettingAccountChooseActivity target,
      View source) {
    this.target = target;

    View view;
    target.mAccountLayer = Utils.findRequiredViewAsType(source, R.id.setting_account_layer, "field 'mAccountLayer'", ViewGroup.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    // Kept in the binder so unbind can detach the listener after the activity's fields are gone.
    viewPrevIcon = view;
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
    SettingAccountChooseActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountLayer = null;
    target.mTitle = null;

    viewPrevIcon.setOnClickListener(null);
    viewPrevIcon = null;
  }
}
