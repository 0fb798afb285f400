/*
 * Binds the viewer's seven view fields to their layout views by id, and clears them again on
 * unbind. The constructor looks each view up under the given root. unbind nulls the fields so the
 * activity stops holding those views. Each binding can be unbound once.
 */
package net.daum.android.solmail.activity.read.ImageViewer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.ImageViewerPager;

public class ImageViewerActivity_ViewBinding implements Unbinder {
  private ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target) {
    // Without an explicit root, lookup starts at the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // field name goes into that error.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.image_viewer_layer, "field 'mRoot'", ViewGroup.class);
    target.mSaveIcon = Utils.findRequiredViewAsType(source, R.id.icon_save, "field 'mSaveIcon'", ImageView.class);
    target.mFileNameText = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'mFileNameText'", TextView.class);
    target.mFileSizeText = Utils.findRequiredViewAsType(source, R.id.file_size, "field 'mFileSizeText'", TextView.class);
    target.mPrevIcon = Utils.findRequiredViewAsType(source, R.id.icon_prev, "field 'mPrevIcon'", ImageView.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ImageViewerPager.class);
    target.mHeaderLayer = Utils.findRequiredViewAsType(source, R.id.header_layer, "field 'mHeaderLayer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    // A second unbind finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mSaveIcon = null;
    target.mFileNameText = null;
    target.mFileSizeText = null;
    target.mPrevIcon = null;
    target.mPager = null;
    target.mHeaderLayer = null;
  }
}
