/*
 * Connects the activity's views and click handlers to its fields. The constructor finds each
 * required view in the source, which is the window's decor view by default, and stores it in the
 * target's fields. Clicks on the action and close views go to target.onClick through a debouncing
 * listener. unbind undoes all of this and may run only once.
 */
package net.daum.android.solmail.appwidget.configActivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class MailListWidgetConfigActivity_ViewBinding implements Unbinder {
  private MailListWidgetConfigActivity target;

  private View actionView;
  private View prevIconView;

  @UiThread
  public MailListWidgetConfigActivity_ViewBinding(MailListWidgetConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailListWidgetConfigActivity_ViewBinding(MailListWidgetConfigActivity target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from the source. The description string names
    // the field in that error.
    target.mTitleLayer = Utils.findRequiredView(source, R.id.title_layer, "field 'mTitleLayer'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.action, "field 'mAction' and method 'onClick'");
    target.mAction = Utils.castView(view, R.id.action, "field 'mAction'", TextView.class);
    actionView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not run the done
    // action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "field 'mPrevIcon' and method 'onClick'");
    target.mPrevIcon = Utils.castView(view, R.id.prev_icon, "field 'mPrevIcon'", ImageView.class);
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mPreviewLayer = Utils.findRequiredViewAsType(source, R.id.preview_layer, "field 'mPreviewLayer'", LinearLayout.class);
    target.mOpacitySeekBar = Utils.findRequiredViewAsType(source, R.id.widget_opacity_seekbar, "field 'mOpacitySeekBar'", SeekBar.class);
    target.mPreviewSettingLayer = Utils.findRequiredViewAsType(source, R.id.preview_setting_item_layer, "field 'mPreviewSettingLayer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MailListWidgetConfigActivity target = this.target;
    // target is cleared first, so a second call throws IllegalStateException instead of nulling
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLayer = null;
    target.mTitle = null;
    target.mAction = null;
    target.mPrevIcon = null;
    target.mPreviewLayer = null;
    target.mOpacitySeekBar = null;
    target.mPreviewSettingLayer = null;

    // Removing the listeners stops the views from keeping a reference to the activity through
    // these handlers.
    actionView.setOnClickListener(null);
    actionView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
