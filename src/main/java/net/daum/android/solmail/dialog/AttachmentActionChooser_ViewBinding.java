/*
 * Connects the attachment chooser's open and save views to its attachmentAction method, and
 * disconnects them again. The constructor looks up both views by id and gives each a debouncing
 * click listener that forwards the tapped view. unbind drops the listeners and every reference,
 * and may run only once per instance.
 */
package net.daum.android.solmail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class AttachmentActionChooser_ViewBinding implements Unbinder {
  private AttachmentActionChooser target;

  private View openView;

  private View saveView;

  @UiThread
  public AttachmentActionChooser_ViewBinding(AttachmentActionChooser target) {
    // Searches from the window's decor view, so the dialog's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachmentActionChooser_ViewBinding(final AttachmentActionChooser target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.attach_chooser_click_open, "method 'attachmentAction'");
    openView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachmentAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attach_chooser_click_save, "method 'attachmentAction'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachmentAction(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind finds the target already cleared and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    openView.setOnClickListener(null);
    openView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
