/*
 * Binds NewSearchActivity's views and click handlers. The constructor looks up each view by id
 * under a root view, casts it to the expected widget type and stores it in a field of the
 * activity. For eleven of those views it also attaches a debouncing click listener that forwards
 * to target.ButtonClick, and it keeps each clicked view in a field of its own. unbind undoes all
 * of this: it nulls the activity's fields, detaches every listener and forgets the kept views.
 * unbind may run only once per instance.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.CustomToolbar;
import net.daum.android.solmail.widget.SearchFolderSelectBox;

public class NewSearchActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set by the constructor and nulled by unbind, so null here means the
   * bindings are already cleared.
   */
  private NewSearchActivity target;

  /**
   * Each view that got a click listener is kept here so unbind can remove that listener; for the
   * two back icons these fields are the only references, since the activity has no field for them.
   */
  private View deleteAllView;
  private View titleBarCheckedNumberView;
  private View searchOptionExpandView;
  private View checkSenderView;
  private View checkReceiverView;
  private View checkSubjectView;
  private View checkContentView;
  private View checkAttachView;
  private View searchWebView;
  private View backView;
  private View checkedBackIconView;

  @UiThread
  public NewSearchActivity_ViewBinding(NewSearchActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set when this runs, or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewSearchActivity_ViewBinding(final NewSearchActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView call fails with an exception if the id is absent under source, and
    // findRequiredViewAsType also fails if the view is not of the given class; the quoted string
    // names the field in that error.
    target.rootView = Utils.findRequiredView(source, R.id.keyboard_watcher, "field 'rootView'");
    target.searchBody = Utils.findRequiredViewAsType(source, R.id.search_body, "field 'searchBody'", LinearLayout.class);
    target.searchEt = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'searchEt'", EditText.class);
    // Clickable views follow one pattern: look the view up once as a plain View, cast it
    // separately for the activity's field, keep the raw view for unbind, then attach the listener
    // to it.
    view = Utils.findRequiredView(source, R.id.search_delete_all_btn, "field 'deleteAllBtn' and method 'ButtonClick'");
    target.deleteAllBtn = Utils.castView(view, R.id.search_delete_all_btn, "field 'deleteAllBtn'", ImageView.class);
    deleteAllView = view;
    // ButterKnife's debouncing listener drops a tap that arrives before the previous click has
    // been re-enabled on the main thread, so rapid repeat taps do not reach ButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every clickable view shares ButtonClick, so that method has to tell them apart by the
        // view it receives, for example by its id.
        target.ButtonClick(clicked);
      }
    });
    target.titleBarNormal = Utils.findRequiredViewAsType(source, R.id.search_title_normal, "field 'titleBarNormal'", RelativeLayout.class);
    target.titleBarChecked = Utils.findRequiredViewAsType(source, R.id.search_title_checked, "field 'titleBarChecked'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.search_list_checked_number, "field 'titleBarCheckedNumber' and method 'ButtonClick'");
    target.titleBarCheckedNumber = Utils.castView(view, R.id.search_list_checked_number, "field 'titleBarCheckedNumber'", TextView.class);
    titleBarCheckedNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_detail_btn, "field 'searchOptionExpandBtn' and method 'ButtonClick'");
    target.searchOptionExpandBtn = Utils.castView(view, R.id.search_detail_btn, "field 'searchOptionExpandBtn'", TextView.class);
    searchOptionExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.search_list_toolbar, "field 'toolbar'", CustomToolbar.class);
    target.toolbarAnchor = Utils.findRequiredView(source, R.id.checked_anchor_view, "field 'toolbarAnchor'");
    target.searchSuggestLayout = Utils.findRequiredViewAsType(source, R.id.search_suggest, "field 'searchSuggestLayout'", LinearLayout.class);
    target.searchOptionLayout = Utils.findRequiredViewAsType(source, R.id.search_option_layout, "field 'searchOptionLayout'", RelativeLayout.class);
    target.divider0 = Utils.findRequiredView(source, R.id.search_divider_0, "field 'divider0'");
    target.dividerAnchor = Utils.findRequiredView(source, R.id.anchor_divider, "field 'dividerAnchor'");
    target.selectBox = Utils.findRequiredViewAsType(source, R.id.search_folder_selectbox, "field 'selectBox'", SearchFolderSelectBox.class);
    // The five search-scope checkboxes are bound the same way as the buttons, both as typed fields
    // and as ButtonClick sources.
    view = Utils.findRequiredView(source, R.id.search_check_sender, "field 'checkSender' and method 'ButtonClick'");
    target.checkSender = Utils.castView(view, R.id.search_check_sender, "field 'checkSender'", CheckBox.class);
    checkSenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_check_receiver, "field 'checkReceiver' and method 'ButtonClick'");
    target.checkReceiver = Utils.castView(view, R.id.search_check_receiver, "field 'checkReceiver'", CheckBox.class);
    checkReceiverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_check_subject, "field 'checkSubject' and method 'ButtonClick'");
    target.checkSubject = Utils.castView(view, R.id.search_check_subject, "field 'checkSubject'", CheckBox.class);
    checkSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_check_content, "field 'checkContent' and method 'ButtonClick'");
    target.checkContent = Utils.castView(view, R.id.search_check_content, "field 'checkContent'", CheckBox.class);
    checkContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_check_attach, "field 'checkAttach' and method 'ButtonClick'");
    target.checkAttach = Utils.castView(view, R.id.search_check_attach, "field 'checkAttach'", CheckBox.class);
    checkAttachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.search_listview, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.search_result_web_btn, "field 'searchWebBtn' and method 'ButtonClick'");
    target.searchWebBtn = Utils.castView(view, R.id.search_result_web_btn, "field 'searchWebBtn'", RelativeLayout.class);
    searchWebView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    target.errorWrap = Utils.findRequiredViewAsType(source, R.id.message_list_error, "field 'errorWrap'", RelativeLayout.class);
    target.errorIcon = Utils.findRequiredViewAsType(source, R.id.message_list_error_icon, "field 'errorIcon'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.message_list_error_text, "field 'errorText'", TextView.class);
    // Only a click binding here: the activity has no field for this view, so it is reachable only
    // through backView.
    view = Utils.findRequiredView(source, R.id.search_back_btn, "method 'ButtonClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ButtonClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_checked_back_icon, "method 'ButtonClick'");
    checkedBackIconView = view;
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
    // Reads the target into a local before clearing the field, so the activity's fields can still
    // be nulled below.
    NewSearchActivity target = this.target;
    // A second unbind, or one after the bindings were cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the activity's references lets the view hierarchy be collected after unbind, even
    // while the activity object itself lives on.
    target.rootView = null;
    target.searchBody = null;
    target.searchEt = null;
    target.deleteAllBtn = null;
    target.titleBarNormal = null;
    target.titleBarChecked = null;
    target.titleBarCheckedNumber = null;
    target.searchOptionExpandBtn = null;
    target.toolbar = null;
    target.toolbarAnchor = null;
    target.searchSuggestLayout = null;
    target.searchOptionLayout = null;
    target.divider0 = null;
    target.dividerAnchor = null;
    target.selectBox = null;
    target.checkSender = null;
    target.checkReceiver = null;
    target.checkSubject = null;
    target.checkContent = null;
    target.checkAttach = null;
    target.listView = null;
    target.searchWebBtn = null;
    target.errorWrap = null;
    target.errorIcon = null;
    target.errorText = null;

    // Listeners capture target, so detaching them stops clicks from reaching ButtonClick after
    // unbind; the kept views are then forgotten.
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
    titleBarCheckedNumberView.setOnClickListener(null);
    titleBarCheckedNumberView = null;
    searchOptionExpandView.setOnClickListener(null);
    searchOptionExpandView = null;
    checkSenderView.setOnClickListener(null);
    checkSenderView = null;
    checkReceiverView.setOnClickListener(null);
    checkReceiverView = null;
    checkSubjectView.setOnClickListener(null);
    checkSubjectView = null;
    checkContentView.setOnClickListener(null);
    checkContentView = null;
    checkAttachView.setOnClickListener(null);
    checkAttachView = null;
    searchWebView.setOnClickListener(null);
    searchWebView = null;
    backView.setOnClickListener(null);
    backView = null;
    checkedBackIconView.setOnClickListener(null);
    checkedBackIconView = null;
  }
}
