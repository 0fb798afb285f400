/*
 * Connects MailFolderIconWidgetConfigActivity's @BindView fields and its @OnClick method to the
 * inflated layout. The constructor looks up each id in the source view, stores the view in the
 * activity's field and gives the action and prev_icon views click listeners that call the
 * activity's onClick. ButterKnife.bind(this) in the activity's onCreate returns this object, which
 * the activity keeps and unbinds in onDestroy to clear the fields and detach the listeners.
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

public class MailFolderIconWidgetConfigActivity_ViewBinding implements Unbinder {
  private MailFolderIconWidgetConfigActivity target;

  private View actionView;
  private View prevIconView;

  @UiThread
  public MailFolderIconWidgetConfigActivity_ViewBinding(MailFolderIconWidgetConfigActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailFolderIconWidgetConfigActivity_ViewBinding(final MailFolderIconWidgetConfigActivity target,
      View source) {
    this.target = target;

    // A missing id makes the lookup throw with this description in the message, so every view
    // bound here must exist in the layout.
    target.mTitleLayer = Utils.findRequiredView(source, R.id.title_layer, "field 'mTitleLayer'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.action, "field 'mAction' and method 'onClick'");
    target.mAction = Utils.castView(view, R.id.action, "field 'mAction'", TextView.class);
    // Kept so unbind can detach the listener after the target's field has been cleared.
    actionView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a double tap
    // reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "field 'mPrevIcon' and method 'onClick'");
    target.mPrevIcon = Utils.castView(view, R.id.prev_icon, "field 'mPrevIcon'", ImageView.class);
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPreviewLayer1 = Utils.findRequiredViewAsType(source, R.id.preview_layer_style_1, "field 'mPreviewLayer1'", LinearLayout.class);
    target.mPreviewLayer2 = Utils.findRequiredViewAsType(source, R.id.preview_layer_style_2, "field 'mPreviewLayer2'", LinearLayout.class);
    target.mPreviewSettingLayer = Utils.findRequiredViewAsType(source, R.id.preview_setting_item_layer, "field 'mPreviewSettingLayer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailFolderIconWidgetConfigActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLayer = null;
    target.mTitle = null;
    target.mAction = null;
    target.mPrevIcon = null;
    target.mPreviewLayer1 = null;
    target.mPreviewLayer2 = null;
    target.mPreviewSettingLayer = null;

    actionView.setOnClickListener(null);
    actionView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
