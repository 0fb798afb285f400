/*
 * Binds the views of an EMLReader screen to the reader's fields and routes clicks from four views
 * to its onClick. The constructor looks up each required view by id under the given root and casts
 * it to the field's type. For clickable views it installs a debouncing listener and keeps the
 * view, so the listener can be removed later. unbind reverses all of this exactly once: it clears
 * the reader's fields and the listeners, and drops its own references.
 */
package net.daum.android.solmail.activity.read.eml;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.ReadScrollView;

public class EMLReader_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks the binding as already released.
   */
  private EMLReader target;

  /**
   * These four views had listeners set here; they are kept only so unbind can detach those
   * listeners.
   */
  private View actionIconView;
  private View prevIconView;
  private View headerTopLayerWrapView;
  private View attachmentDownloadAllView;

  @UiThread
  public EMLReader_ViewBinding(EMLReader target) {
    // For an activity, the root is the window's decor view, so every id is searched across the
    // whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EMLReader_ViewBinding(final EMLReader target, View source) {
    this.target = target;

    View view;
    // The action icon is both stored in a field and made clickable, so one lookup serves both
    // uses.
    view = Utils.findRequiredView(source, R.id.action_icon, "field 'action' and method 'onClick'");
    target.action = Utils.castView(view, R.id.action_icon, "field 'action'", ImageView.class);
    actionIconView = view;
    // The debouncing listener drops a second click that arrives while the previous one is still
    // pending, so one tap cannot trigger onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // findRequiredViewAsType combines the lookup and the cast; a missing id or a wrong view type
    // fails with the quoted field name.
    target.readScrollView = Utils.findRequiredViewAsType(source, R.id.read_scroll, "field 'readScrollView'", ReadScrollView.class);
    target.reminder = Utils.findRequiredView(source, R.id.reminder, "field 'reminder'");
    target.headerMore = Utils.findRequiredViewAsType(source, R.id.read_header_more, "field 'headerMore'", LinearLayout.class);
    target.profileFrom = Utils.findRequiredViewAsType(source, R.id.profile_from, "field 'profileFrom'", TextView.class);
    target.profileView = Utils.findRequiredViewAsType(source, R.id.read_profile, "field 'profileView'", TextView.class);
    target.readTitleView = Utils.findRequiredViewAsType(source, R.id.read_subject, "field 'readTitleView'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.attachmentHeaderTitle = Utils.findRequiredViewAsType(source, R.id.read_attachment_header_text, "field 'attachmentHeaderTitle'", TextView.class);
    target.attachListLayer = Utils.findRequiredViewAsType(source, R.id.read_attachment_list_layer, "field 'attachListLayer'", ViewGroup.class);
    // The next three views are only click sources; no field on the reader holds them.
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_header_top_layer_wrap, "method 'onClick'");
    headerTopLayerWrapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.read_attachment_download_all, "method 'onClick'");
    attachmentDownloadAllView = view;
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
    EMLReader target = this.target;
    // A second unbind fails fast instead of clearing a reader that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest, so any repeated call hits the check above.
    this.target = null;

    // Nulling the reader's view fields lets the views be collected even if the reader outlives its
    // layout.
    target.action = null;
    target.readScrollView = null;
    target.reminder = null;
    target.headerMore = null;
    target.profileFrom = null;
    target.profileView = null;
    target.readTitleView = null;
    target.title = null;
    target.attachmentHeaderTitle = null;
    target.attachListLayer = null;

    // Each listener holds the reader, so removing it ends that link from the view to the reader.
    actionIconView.setOnClickListener(null);
    actionIconView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
    headerTopLayerWrapView.setOnClickListener(null);
    headerTopLayerWrapView = null;
    attachmentDownloadAllView.setOnClickListener(null);
    attachmentDownloadAllView = null;
  }
}
