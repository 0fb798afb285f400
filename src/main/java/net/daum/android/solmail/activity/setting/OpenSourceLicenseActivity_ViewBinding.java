/*
 * Binds the open source license screen's title field and sends back-icon clicks to the activity's
 * goBack method, which receives the clicked view. unbind reverses both steps. A second call throws
 * IllegalStateException because the target is cleared the first time.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class OpenSourceLicenseActivity_ViewBinding implements Unbinder {
  private OpenSourceLicenseActivity target;

  private View prevIconView;

  @UiThread
  public OpenSourceLicenseActivity_ViewBinding(OpenSourceLicenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpenSourceLicenseActivity_ViewBinding(final OpenSourceLicenseActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The quoted text names the method in the error raised when the layout has no view with this
    // id.
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'goBack'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The debouncing listener lets a rapid double tap reach goBack only once.
        target.goBack(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenSourceLicenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
