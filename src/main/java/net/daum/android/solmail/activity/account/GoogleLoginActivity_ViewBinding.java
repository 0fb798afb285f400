/*
 * Connects GoogleLoginActivity's layout to its fields and click handler. The constructor looks up
 * the two account list containers and the add account button in the given root view, and unbind
 * releases all three.
 */
package net.daum.android.solmail.activity.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class GoogleLoginActivity_ViewBinding implements Unbinder {
  private GoogleLoginActivity activity;

  private View addAccountButton;

  @UiThread
  public GoogleLoginActivity_ViewBinding(GoogleLoginActivity activity) {
    // With no root view given, the activity's window decor view is searched.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public GoogleLoginActivity_ViewBinding(final GoogleLoginActivity activity, View source) {
    this.activity = activity;

    activity.mLayoutConntectAccount = Utils.findRequiredViewAsType(source, R.id.layout_connected_account, "field 'mLayoutConntectAccount'", LinearLayout.class);
    activity.mLayoutAvailableAccount = Utils.findRequiredViewAsType(source, R.id.layout_available_account, "field 'mLayoutAvailableAccount'", LinearLayout.class);
    addAccountButton = Utils.findRequiredView(source, R.id.btn_google_add_account, "method 'onClick'");
    // DebouncingOnClickListener drops clicks that come right after another click, and forwards the
    // rest to the activity's onClick.
    addAccountButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        activity.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GoogleLoginActivity activity = this.activity;
    // A second unbind throws, because the first one sets activity to null.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mLayoutConntectAccount = null;
    activity.mLayoutAvailableAccount = null;

    addAccountButton.setOnClickListener(null);
    addAccountButton = null;
  }
}
