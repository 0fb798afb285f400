/*
 * Binds the title and list views into AttachPickerActivity's fields and sends clicks on prev_icon
 * to its onClick. unbind clears those fields and the click listener. Calling unbind a second time
 * throws IllegalStateException.
 */
package net.daum.android.solmail.attachlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class AttachPickerActivity_ViewBinding implements Unbinder {
  private AttachPickerActivity target;

  private View prevIconView;

  @UiThread
  public AttachPickerActivity_ViewBinding(AttachPickerActivity target) {
    // The one-argument form binds against the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachPickerActivity_ViewBinding(final AttachPickerActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks, so one burst of taps
    // triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRecyclerView = null;

    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
