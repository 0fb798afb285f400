/*
 * Binds NewAddressActivity's annotated fields to views found under a root view and routes clicks
 * on the expand, done and close buttons to its Click method. Every required lookup fails with an
 * exception naming the field when the view is missing or of the wrong type. unbind reverses the
 * work: it clears the fields, removes the three click listeners and drops the activity reference.
 * The reference also works as a guard, so a second unbind throws.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.WriteBubble;

/**
 * An instance is returned as the Unbinder that NewAddressActivity stores and calls from onDestroy.
 */
public class NewAddressActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private NewAddressActivity target;

  /**
   * The three clickable views are kept so that unbind can remove their listeners.
   */
  private View expandButtonView;

  private View doneButtonView;

  private View closeButtonView;

  @UiThread
  public NewAddressActivity_ViewBinding(NewAddressActivity target) {
    // Uses the window's decor view as the root, so the layout has to be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewAddressActivity_ViewBinding(final NewAddressActivity target, View source) {
    this.target = target;

    View view;
    // The string is only used in the error message when the lookup or type check fails.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.address_root, "field 'rootLayout'", RelativeLayout.class);
    target.rootSelectedBubbleLayout = Utils.findRequiredViewAsType(source, R.id.selected_address_bubble_wrap, "field 'rootSelectedBubbleLayout'", RelativeLayout.class);
    target.bubbleOnlyLayout = Utils.findRequiredViewAsType(source, R.id.selected_bubble_layout, "field 'bubbleOnlyLayout'", RelativeLayout.class);
    target.bubbleAndTextLayout = Utils.findRequiredViewAsType(source, R.id.selected_item_layout, "field 'bubbleAndTextLayout'", LinearLayout.class);
    target.selectedText = Utils.findRequiredViewAsType(source, R.id.selected_item_text, "field 'selectedText'", TextView.class);
    target.selectedBubble = Utils.findRequiredViewAsType(source, R.id.selected_item_bubble, "field 'selectedBubble'", WriteBubble.class);
    target.selectedListLayout = Utils.findRequiredViewAsType(source, R.id.selected_list_wrap, "field 'selectedListLayout'", LinearLayout.class);
    target.selectedListView = Utils.findRequiredViewAsType(source, R.id.selected_listview, "field 'selectedListView'", ListView.class);
    target.rootViewPagerLayout = Utils.findRequiredViewAsType(source, R.id.view_pager_wrap, "field 'rootViewPagerLayout'", LinearLayout.class);
    target.tabWrap = Utils.findRequiredViewAsType(source, R.id.tab_wrap, "field 'tabWrap'", ViewGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.address_tab_pager, "field 'viewPager'", ViewPager.class);
    // The view is looked up once, then both cast into the field and given a listener, because it
    // serves the field and the Click binding.
    view = Utils.findRequiredView(source, R.id.expand_selected_layout_button, "field 'expandButton' and method 'Click'");
    target.expandButton = Utils.castView(view, R.id.expand_selected_layout_button, "field 'expandButton'", ImageView.class);
    expandButtonView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before passing the click on to
    // target.Click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.address_done_btn, "field 'doneButton' and method 'Click'");
    target.doneButton = Utils.castView(view, R.id.address_done_btn, "field 'doneButton'", TextView.class);
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Click(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.address_close_btn, "field 'closeButton' and method 'Click'");
    target.closeButton = Utils.castView(view, R.id.address_close_btn, "field 'closeButton'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.Click(clicked);
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.address_title, "field 'titleView'", TextView.class);
    target.countView = Utils.findRequiredViewAsType(source, R.id.address_count, "field 'countView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewAddressActivity target = this.target;
    // Binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field, so the activity keeps no view references after unbinding.
    target.rootLayout = null;
    target.rootSelectedBubbleLayout = null;
    target.bubbleOnlyLayout = null;
    target.bubbleAndTextLayout = null;
    target.selectedText = null;
    target.selectedBubble = null;
    target.selectedListLayout = null;
    target.selectedListView = null;
    target.rootViewPagerLayout = null;
    target.tabWrap = null;
    target.viewPager = null;
    target.expandButton = null;
    target.doneButton = null;
    target.closeButton = null;
    target.titleView = null;
    target.countView = null;

    // Removing the listeners breaks the link from each view back to target through its anonymous
    // listener.
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
