/*
 * Connects QuotaActivity's view fields and click handling to the views under a root view, and
 * releases them again in unbind. The one-argument constructor uses the activity's decor view, so
 * it only works once the content view is set. Every lookup is required, so a missing id fails
 * during binding. Clicks on the action and back-icon views go through a debouncing listener to the
 * activity's onClick.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.GaugeView;

public class QuotaActivity_ViewBinding implements Unbinder {
  private QuotaActivity target;

  /**
   * These views are kept so that unbind can detach their click listeners.
   */
  private View actionView;
  private View prevIconView;

  @UiThread
  public QuotaActivity_ViewBinding(QuotaActivity target) {
    // Uses the decor view as the root, so any id in the activity's current layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuotaActivity_ViewBinding(final QuotaActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // The action view serves as both a field and a click target, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.action, "field 'mAction' and method 'onClick'");
    target.mAction = Utils.castView(view, R.id.action, "field 'mAction'", TextView.class);
    actionView = view;
    // The debouncing listener drops rapid repeated clicks before forwarding one to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTotalSize = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotalSize'", TextView.class);
    target.mInfoText = Utils.findRequiredViewAsType(source, R.id.info_text, "field 'mInfoText'", TextView.class);
    target.mUsage = Utils.findRequiredViewAsType(source, R.id.usage, "field 'mUsage'", TextView.class);
    target.mGauge = Utils.findRequiredViewAsType(source, R.id.guage, "field 'mGauge'", GaugeView.class);
    target.mItemLayer = Utils.findRequiredViewAsType(source, R.id.item_layer, "field 'mItemLayer'", LinearLayout.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.desc_text, "field 'mDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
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
    QuotaActivity target = this.target;
    // A second call to unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mAction = null;
    target.mTotalSize = null;
    target.mInfoText = null;
    target.mUsage = null;
    target.mGauge = null;
    target.mItemLayer = null;
    target.mDesc = null;

    // Removing the listeners stops them from calling the activity after it has been unbound.
    actionView.setOnClickListener(null);
    actionView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
