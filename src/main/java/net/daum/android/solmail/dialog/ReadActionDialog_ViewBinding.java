/*
 * Connects the read action dialog's four action views (open URL, copy URL, save image and show
 * image) to its onClick method. The constructor finds each view by id under the root and attaches
 * a debouncing listener that forwards the tapped view, whose id onClick then maps to an index.
 * unbind detaches each listener, drops each reference and must run at most once per instance.
 */
package net.daum.android.solmail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class ReadActionDialog_ViewBinding implements Unbinder {
  private ReadActionDialog target;

  private View urlOpenView;

  private View urlCopyView;

  private View saveImageView;

  private View showImageView;

  @UiThread
  public ReadActionDialog_ViewBinding(ReadActionDialog target) {
    // The root is the window's decor view, so this is usable only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadActionDialog_ViewBinding(final ReadActionDialog target, View source) {
    this.target = target;

    View view;
    // The last argument only names the bound method in the error that findRequiredView raises when
    // the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.dialog_url_open, "method 'onClick'");
    urlOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_url_copy, "method 'onClick'");
    urlCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_save_image, "method 'onClick'");
    saveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_show_image, "method 'onClick'");
    showImageView = view;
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
    // The target is nulled before the views, so a repeated call fails here rather than on a null
    // view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    urlOpenView.setOnClickListener(null);
    urlOpenView = null;
    urlCopyView.setOnClickListener(null);
    urlCopyView = null;
    saveImageView.setOnClickListener(null);
    saveImageView = null;
    showImageView.setOnClickListener(null);
    showImageView = null;
  }
}
