/*
 * Connects the large-attachment chooser's copy, save and play views to its attachmentAction
 * method. Each view is found by id under the given root and gets a debouncing click listener that
 * forwards the tapped view, so rapid repeat taps are dropped. unbind detaches all three listeners
 * and clears the fields, and a second call throws.
 */
package net.daum.android.solmail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class BigAttachmentActionChooser_ViewBinding implements Unbinder {
  private BigAttachmentActionChooser target;

  private View copyClipboardView;

  private View saveView;

  private View playView;

  @UiThread
  public BigAttachmentActionChooser_ViewBinding(BigAttachmentActionChooser target) {
    // Searches from the dialog window's decor view, which holds the content set in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BigAttachmentActionChooser_ViewBinding(final BigAttachmentActionChooser target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.attach_chooser_click_copy_clipboard, "method 'attachmentAction'");
    copyClipboardView = view;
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
    // The play view is required even when the dialog leaves it hidden, so the layout must always
    // contain it or findRequiredView fails.
    view = Utils.findRequiredView(source, R.id.attach_chooser_click_play, "method 'attachmentAction'");
    playView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a repeated unbind hit the check above.
    target = null;

    copyClipboardView.setOnClickListener(null);
    copyClipboardView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    playView.setOnClickListener(null);
    playView = null;
  }
}
