/*
 * Binds SideMenuFragment's layout to its fields and click handler. The constructor looks up each
 * required view by id in the source view, casts it, and stores it directly on the target. Those
 * fields therefore cannot be private. The profile layer and the expand button get debounced
 * listeners that forward to target.onClick. unbind reverses all of this exactly once.
 */
package net.daum.android.solmail.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import net.daum.android.solmail.R;

public class SideMenuFragment_ViewBinding implements Unbinder {
  private SideMenuFragment target;

  /**
   * These two views are kept so that unbind can detach their click listeners after the target's
   * fields are cleared.
   */
  private View profileLayerView;

  private View expandBtnView;

  @UiThread
  public SideMenuFragment_ViewBinding(final SideMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.side_menu_profile_layer, "field 'mExpandLayer' and method 'onClick'");
    target.mExpandLayer = Utils.castView(view, R.id.side_menu_profile_layer, "field 'mExpandLayer'", ViewGroup.class);
    profileLayerView = view;
    // The debounced listener drops clicks that come in quick succession, so one tap runs
    // target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.side_menu_profile_expand_btn, "field 'mExpandBtn' and method 'onClick'");
    target.mExpandBtn = Utils.castView(view, R.id.side_menu_profile_expand_btn, "field 'mExpandBtn'", ImageButton.class);
    expandBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views only need field binding, with no listener, so they are looked up and cast in one
    // call.
    target.mProfileName = Utils.findRequiredViewAsType(source, R.id.side_menu_profile_name, "field 'mProfileName'", TextView.class);
    target.mProfileText = Utils.findRequiredViewAsType(source, R.id.side_menu_profile_text, "field 'mProfileText'", TextView.class);
    target.mProfileDomain = Utils.findRequiredViewAsType(source, R.id.side_menu_profile_domain, "field 'mProfileDomain'", TextView.class);
    target.menuFolderListView = Utils.findRequiredViewAsType(source, R.id.menu_listview, "field 'menuFolderListView'", ExpandableListView.class);
    target.accountListView = Utils.findRequiredViewAsType(source, R.id.account_listview, "field 'accountListView'", ListView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.menu_fragment_progress, "field 'mLoadingView'", CircularProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SideMenuFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mExpandLayer = null;
    target.mExpandBtn = null;
    target.mProfileName = null;
    target.mProfileText = null;
    target.mProfileDomain = null;
    target.menuFolderListView = null;
    target.accountListView = null;
    target.mLoadingView = null;

    // Detaching the listeners releases their anonymous classes, which hold the target as a
    // captured reference.
    profileLayerView.setOnClickListener(null);
    profileLayerView = null;
    expandBtnView.setOnClickListener(null);
    expandBtnView = null;
  }
}
