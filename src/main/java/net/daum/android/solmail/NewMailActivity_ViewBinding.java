/*
 * Binds NewMailActivity's view fields to views found by id under a root view and sends clicks on
 * the search, menu and edit buttons to the activity's clickHandler, using ButterKnife's helpers.
 * The constructor fills the fields, installs debouncing listeners and keeps the three button views
 * it needs later. unbind reverses this exactly once: it nulls every field and detaches the
 * listeners so the views are released.
 */
package net.daum.android.solmail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewMailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats null as already unbound.
   */
  private NewMailActivity activity;

  /**
   * Button views are kept only so unbind can remove their click listeners.
   */
  private View searchButton;

  private View menuButton;

  private View editButton;

  @UiThread
  public NewMailActivity_ViewBinding(NewMailActivity target) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewMailActivity_ViewBinding(final NewMailActivity target, View source) {
    this.activity = target;

    // Each required lookup throws if the id is missing or the view has a different type, so the
    // layout and these fields must stay in step.
    target.listFragmentContainer = Utils.findRequiredViewAsType(source, R.id.list_fragment_container, "field 'listFragmentContainer'", ViewGroup.class);
    target.readFragmentContainer = Utils.findRequiredViewAsType(source, R.id.read_fragment_container, "field 'readFragmentContainer'", ViewGroup.class);
    target.menuDrawer = Utils.findRequiredViewAsType(source, R.id.menu_drawer_layout, "field 'menuDrawer'", DrawerLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", LinearLayout.class);
    target.menuDrawerShadow = Utils.findRequiredView(source, R.id.menu_shadow, "field 'menuDrawerShadow'");
    target.menuDrawerContent = Utils.findRequiredViewAsType(source, R.id.menu_frame, "field 'menuDrawerContent'", FrameLayout.class);
    target.menuContentWrap = Utils.findRequiredView(source, R.id.content_wrap, "field 'menuContentWrap'");
    View view = Utils.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'clickHandler'");
    target.searchBtn = Utils.castView(view, R.id.search_btn, "field 'searchBtn'", ImageButton.class);
    searchButton = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // processed, so a quick double tap calls clickHandler once; all three buttons share
    // clickHandler, which gets the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.clickHandler(v);
      }
    });
    target.anchor = Utils.findRequiredView(source, R.id.anchor_view, "field 'anchor'");
    target.writeFabLayout = Utils.findRequiredView(source, R.id.floating_write_button_layout, "field 'writeFabLayout'");
    target.writeFab = Utils.findRequiredView(source, R.id.floating_write_button, "field 'writeFab'");
    target.scrollShadow = Utils.findRequiredViewAsType(source, R.id.scroll_shadow_layout, "field 'scrollShadow'", LinearLayout.class);
    // Menu and edit are bound only for clicks; no activity field holds them.
    view = Utils.findRequiredView(source, R.id.menu_btn, "method 'clickHandler'");
    menuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.clickHandler(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_btn, "method 'clickHandler'");
    editButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.clickHandler(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMailActivity target = this.activity;
    // A second call throws, because the first call already cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.listFragmentContainer = null;
    target.readFragmentContainer = null;
    target.menuDrawer = null;
    target.menuLayout = null;
    target.menuDrawerShadow = null;
    target.menuDrawerContent = null;
    target.menuContentWrap = null;
    target.searchBtn = null;
    target.anchor = null;
    target.writeFabLayout = null;
    target.writeFab = null;
    target.scrollShadow = null;

    // Clearing the listeners drops the views' references to the activity held through target.
    searchButton.setOnClickListener(null);
    searchButton = null;
    menuButton.setOnClickListener(null);
    menuButton = null;
    editButton.setOnClickListener(null);
    editButton = null;
  }
}
