/*
 * Binds the config activity's title, action, close-icon and preview views from its content, and
 * routes clicks on the action and close views to the activity's onClick. unbind reverses this,
 * clearing the activity's fields and both listeners.
 */
package net.daum.android.solmail.appwidget.configActivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class MailWriteToMeWidgetConfigActivity_ViewBinding implements Unbinder {
  private MailWriteToMeWidgetConfigActivity target;

  private View actionView;
  private View prevIconView;

  /**
   * Looks views up from the window's decor view, so setContentView must already have run.
   */
  @UiThread
  public MailWriteToMeWidgetConfigActivity_ViewBinding(
      MailWriteToMeWidgetConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailWriteToMeWidgetConfigActivity_ViewBinding(
      final MailWriteToMeWidgetConfigActivity target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException, naming the field, when the id is absent from
    // the layout.
    target.mTitleLayer = Utils.findRequiredView(source, R.id.title_layer, "field 'mTitleLayer'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    View view;
    // The view is held in a field so unbind can remove its listener later.
    view = Utils.findRequiredView(source, R.id.action, "field 'mAction' and method 'onClick'");
    target.mAction = Utils.castView(view, R.id.action, "field 'mAction'", TextView.class);
    actionView = view;
    // The debouncing listener drops a click that arrives while an earlier click from the same
    // listener family is still being handled, so Done cannot fire twice in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "field 'mPrevIcon' and method 'onClick'");
    target.mPrevIcon = Utils.castView(view, R.id.prev_icon, "field 'mPrevIcon'", ImageView.class);
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPreviewSettingLayer = Utils.findRequiredViewAsType(source, R.id.preview_setting_item_layer, "field 'mPreviewSettingLayer'", LinearLayout.class);
    target.mPreviewLayer = Utils.findRequiredViewAsType(source, R.id.preview_layer, "field 'mPreviewLayer'", LinearLayout.class);
  }

  /**
   * target is cleared first, so a second unbind call hits the null check and throws instead of
   * clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    MailWriteToMeWidgetConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLayer = null;
    target.mTitle = null;
    target.mAction = null;
    target.mPrevIcon = null;
    target.mPreviewSettingLayer = null;
    target.mPreviewLayer = null;

    actionView.setOnClickListener(null);
    actionView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
