/*
 * Attaches the picker activity's view fields and click handlers through ButterKnife, and detaches
 * them again. The two-argument constructor finds each required view under source, casts it and
 * assigns it to the target's field. It also gives back_btn, attach_btn and back_btn_white each a
 * DebouncingOnClickListener that calls target.ButtonClick. unbind clears the fields and listeners,
 * and it can succeed only once per binding.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class NewMediaStoreFilePickerActivity_ViewBinding implements Unbinder {
    private NewMediaStoreFilePickerActivity target;

    private View backBtnWhiteView;
    private View backBtnView;
    private View attachBtnView;

    @UiThread
    public NewMediaStoreFilePickerActivity_ViewBinding(NewMediaStoreFilePickerActivity target) {
        // Uses the window's decor view as the root, so the layout must already be set; onCreate
        // calls setContentView before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NewMediaStoreFilePickerActivity_ViewBinding(final NewMediaStoreFilePickerActivity target, View source) {
        this.target = target;

        // A missing or wrongly typed view makes binding fail with an exception that names the
        // field.
        target.titleBarNormal = Utils.findRequiredViewAsType(source, R.id.file_list_title_normal, "field 'titleBarNormal'", RelativeLayout.class);
        target.titleBarChecked = Utils.findRequiredViewAsType(source, R.id.file_list_title_checked, "field 'titleBarChecked'", RelativeLayout.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.fileGrid, "field 'gridView'", GridView.class);
        View view;
        // back_btn is both the cancelBtn field and a click source for ButtonClick.
        view = Utils.findRequiredView(source, R.id.back_btn, "field 'cancelBtn' and method 'ButtonClick'");
        target.cancelBtn = Utils.castView(view, R.id.back_btn, "field 'cancelBtn'", ImageView.class);
        backBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.ButtonClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.attach_btn, "field 'attachBtn' and method 'ButtonClick'");
        target.attachBtn = Utils.castView(view, R.id.attach_btn, "field 'attachBtn'", TextView.class);
        attachBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.ButtonClick(clicked);
            }
        });
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.image_title, "field 'titleTv'", TextView.class);
        target.checkedCount = Utils.findRequiredViewAsType(source, R.id.image_count, "field 'checkedCount'", TextView.class);
        target.totalSize = Utils.findRequiredViewAsType(source, R.id.image_total_size, "field 'totalSize'", TextView.class);
        target.scrollShadow = Utils.findRequiredViewAsType(source, R.id.scroll_shadow_layout_file, "field 'scrollShadow'", LinearLayout.class);
        // back_btn_white has only a click handler and no field on the target.
        view = Utils.findRequiredView(source, R.id.back_btn_white, "method 'ButtonClick'");
        backBtnWhiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.ButtonClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NewMediaStoreFilePickerActivity target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBarNormal = null;
        target.titleBarChecked = null;
        target.gridView = null;
        target.cancelBtn = null;
        target.attachBtn = null;
        target.titleTv = null;
        target.checkedCount = null;
        target.totalSize = null;
        target.scrollShadow = null;

        // Removing the listeners stops the views from holding references that reach back to the
        // activity.
        backBtnView.setOnClickListener(null);
        backBtnView = null;
        attachBtnView.setOnClickListener(null);
        attachBtnView = null;
        backBtnWhiteView.setOnClickListener(null);
        backBtnWhiteView = null;
    }
}
