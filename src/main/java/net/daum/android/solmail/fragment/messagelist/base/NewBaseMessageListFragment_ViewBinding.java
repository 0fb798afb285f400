/*
 * Connects a NewBaseMessageListFragment to its layout. The constructor looks up each required view
 * in the given root by resource id and stores it in the fragment's fields. It also wires five
 * views to the fragment's clickHandler through debouncing listeners. unbind reverses this by
 * nulling the fragment's view fields and detaching those listeners, and it can succeed only once
 * per binding. The constructor is marked to run on the UI thread, and it needs the layout to
 * already contain every listed id.
 */
package net.daum.android.solmail.fragment.messagelist.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.CustomToolbar;
import net.daum.android.solmail.widget.MoreListView;

public class NewBaseMessageListFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private NewBaseMessageListFragment target;

  /**
   * These clickable views are kept only so unbind can remove their listeners. The back icon and
   * refresh views have no matching field on the fragment.
   */
  private View checkedNumberView;

  private View toolbarView;

  private View topButtonView;

  private View backIconView;

  private View refreshButtonView;

  @UiThread
  public NewBaseMessageListFragment_ViewBinding(final NewBaseMessageListFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, and the quoted string names the
    // field in that error. The AsType variant also checks that the view is of the given class.
    target.errorWrap = Utils.findRequiredView(source, R.id.message_list_error, "field 'errorWrap'");
    target.errorIcon = Utils.findRequiredViewAsType(source, R.id.message_list_error_icon, "field 'errorIcon'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.message_list_error_text, "field 'errorText'", TextView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.message_list_title, "field 'titleTv'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.message_listview, "field 'listView'", MoreListView.class);
    target.listWrap = Utils.findRequiredViewAsType(source, R.id.message_refresh_wrap, "field 'listWrap'", SwipeRefreshLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.fragment_list_title, "field 'titleBar'", FrameLayout.class);
    target.titleBarNormal = Utils.findRequiredViewAsType(source, R.id.fragment_list_title_normal, "field 'titleBarNormal'", RelativeLayout.class);
    target.titleBarChecked = Utils.findRequiredViewAsType(source, R.id.fragment_list_title_checked, "field 'titleBarChecked'", RelativeLayout.class);
    // A view that is both a field and a click target is found once, cast separately for the field,
    // and remembered here so its listener can be cleared later.
    view = Utils.findRequiredView(source, R.id.message_list_checked_number, "field 'titleBarCheckedNumber' and method 'clickHandler'");
    target.titleBarCheckedNumber = Utils.castView(view, R.id.message_list_checked_number, "field 'titleBarCheckedNumber'", TextView.class);
    checkedNumberView = view;
    // DebouncingOnClickListener ignores a click that arrives while a previous one is still being
    // handled, so a rapid double tap reaches clickHandler once. The clicked view is passed along
    // to the single shared handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickHandler(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_list_toolbar, "field 'toolbar' and method 'clickHandler'");
    target.toolbar = Utils.castView(view, R.id.fragment_list_toolbar, "field 'toolbar'", CustomToolbar.class);
    toolbarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickHandler(clicked);
      }
    });
    target.anchor = Utils.findRequiredView(source, R.id.checked_anchor_view, "field 'anchor'");
    target.guide = Utils.findRequiredViewAsType(source, R.id.message_list_guide, "field 'guide'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.list_top, "field 'topButton' and method 'clickHandler'");
    target.topButton = Utils.castView(view, R.id.list_top, "field 'topButton'", ImageView.class);
    topButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickHandler(clicked);
      }
    });
    // The back icon and refresh button have no fragment field; only their listener is bound.
    view = Utils.findRequiredView(source, R.id.message_list_back_icon, "method 'clickHandler'");
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickHandler(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.message_list_refresh, "method 'clickHandler'");
    refreshButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickHandler(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target into a local and clears the field before anything else. A repeated call then
    // hits the null check and throws IllegalStateException instead of touching views that are
    // already cleared.
    NewBaseMessageListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.errorWrap = null;
    target.errorIcon = null;
    target.errorText = null;
    target.titleTv = null;
    target.listView = null;
    target.listWrap = null;
    target.titleBar = null;
    target.titleBarNormal = null;
    target.titleBarChecked = null;
    target.titleBarCheckedNumber = null;
    target.toolbar = null;
    target.anchor = null;
    target.guide = null;
    target.topButton = null;

    // Listeners are removed from the views themselves. Each anonymous listener captures the
    // fragment, so leaving one on a view would keep the fragment reachable from that view.
    checkedNumberView.setOnClickListener(null);
    checkedNumberView = null;
    toolbarView.setOnClickListener(null);
    toolbarView = null;
    topButtonView.setOnClickListener(null);
    topButtonView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    refreshButtonView.setOnClickListener(null);
    refreshButtonView = null;
  }
}
