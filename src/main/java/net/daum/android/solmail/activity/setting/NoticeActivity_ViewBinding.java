/*
 * Binds the notice screen's title field and routes clicks on its back icon to the activity's
 * onClick through a debouncing listener. unbind clears the title field, detaches that listener and
 * throws if called twice.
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

public class NoticeActivity_ViewBinding implements Unbinder {
  private NoticeActivity target;

  private View prevIconView;

  @UiThread
  public NoticeActivity_ViewBinding(NoticeActivity target) {
    // The decor view is the root searched when an activity is bound directly.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NoticeActivity_ViewBinding(final NoticeActivity target, View source) {
    this.target = target;

    View view;
    // Fails at once if the layout lacks a TextView with this id; the quoted text names the field
    // in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
