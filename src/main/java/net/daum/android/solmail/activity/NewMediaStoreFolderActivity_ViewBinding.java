/*
 * Connects NewMediaStoreFolderActivity's annotated fields to views in its layout by id. Clicks on
 * the close and camera buttons go to ButtonClick through debouncing listeners. unbind reverses
 * this: it nulls the fields, detaches both listeners, and throws IllegalStateException if called a
 * second time.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class NewMediaStoreFolderActivity_ViewBinding implements Unbinder {
  private NewMediaStoreFolderActivity target;

  private View closeBtnView;
  private View cameraBtnView;

  @UiThread
  public NewMediaStoreFolderActivity_ViewBinding(NewMediaStoreFolderActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run, as it
    // does in onCreate before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMediaStoreFolderActivity_ViewBinding(final NewMediaStoreFolderActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing view or a view of the wrong type throws, and the quoted field text appears in the
    // error message.
    target.gridWrap = Utils.findRequiredViewAsType(source, R.id.grid_wrap, "field 'gridWrap'", FrameLayout.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.fileGrid, "field 'gridView'", GridView.class);
    view = Utils.findRequiredView(source, R.id.image_close_btn, "field 'closeBtn' and method 'ButtonClick'");
    target.closeBtn = Utils.castView(view, R.id.image_close_btn, "field 'closeBtn'", ImageView.class);
    // Kept only so unbind can remove the listener again.
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_camera_btn, "field 'cameraBtn' and method 'ButtonClick'");
    target.cameraBtn = Utils.castView(view, R.id.image_camera_btn, "field 'cameraBtn'", ImageView.class);
    cameraBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ButtonClick(p0);
      }
    });
    target.scrollShadow = Utils.findRequiredViewAsType(source, R.id.scroll_shadow_layout_folder, "field 'scrollShadow'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMediaStoreFolderActivity target = this.target;
    // target is set to null next, so a second call fails here instead of touching fields that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridWrap = null;
    target.gridView = null;
    target.closeBtn = null;
    target.cameraBtn = null;
    target.scrollShadow = null;

    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
    cameraBtnView.setOnClickListener(null);
    cameraBtnView = null;
  }
}
