/*
 * ButterKnife binder for SettingEditProfileActivity. It looks up six views into the activity's
 * fields and forwards editor actions from the name field to onEditorAction. The Done action and
 * the back icon go through debouncing click listeners to onClick. The binder keeps its own
 * references to the three views with listeners so unbind can detach them after nulling the
 * activity's fields; a second unbind throws IllegalStateException.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.AccountColorSelector;

public class SettingEditProfileActivity_ViewBinding implements Unbinder {
  private SettingEditProfileActivity target;

  private View viewAccountName;

  private View viewAction;

  private View viewPrevIcon;

  @UiThread
  public SettingEditProfileActivity_ViewBinding(SettingEditProfileActivity target) {
    // Uses the window's decor view, so setContentView must run before binding, as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingEditProfileActivity_ViewBinding(final SettingEditProfileActivity target,
      View source) {
    this.target = target;

    View view;
    // Bound without a type check because the field is declared as a plain View.
    target.mRootView = Utils.findRequiredView(source, R.id.activity_account_name_setting_layout, "field 'mRootView'");
    target.mAccountDescEditText = Utils.findRequiredViewAsType(source, R.id.activity_account_name_setting_description, "field 'mAccountDescEditText'", EditText.class);
    // One lookup serves both the field and the listener. castView checks that the view is an
    // EditText, and the view is kept so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.activity_account_name_setting_name, "field 'mAccountNameEditText' and method 'onEditorAction'");
    target.mAccountNameEditText = Utils.castView(view, R.id.activity_account_name_setting_name, "field 'mAccountNameEditText'", EditText.class);
    viewAccountName = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The activity's return value is passed through, so it decides whether the editor action
        // is consumed.
        return target.onEditorAction(textView, actionId, event);
      }
    });
    target.mColorSelector = Utils.findRequiredViewAsType(source, R.id.account_color_selector, "field 'mColorSelector'", AccountColorSelector.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The same view serves as the mAction field and as the click source for the Done action.
    view = Utils.findRequiredView(source, R.id.action, "field 'mAction' and method 'onClick'");
    target.mAction = Utils.castView(view, R.id.action, "field 'mAction'", TextView.class);
    viewAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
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
    SettingEditProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind call hits the exception above.
    this.target = null;

    target.mRootView = null;
    target.mAccountDescEditText = null;
    target.mAccountNameEditText = null;
    target.mColorSelector = null;
    target.mTitle = null;
    target.mAction = null;

    ((TextView) viewAccountName).setOnEditorActionListener(null);
    // The listeners are removed through the binder's references because the activity fields that
    // pointed to these views were nulled above.
    viewAccountName = null;
    viewAction.setOnClickListener(null);
    viewAction = null;
    viewPrevIcon.setOnClickListener(null);
    viewPrevIcon = null;
  }
}
