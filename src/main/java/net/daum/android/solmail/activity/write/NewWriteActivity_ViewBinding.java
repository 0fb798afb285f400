/*
 * Connects the controls of the mail-writing screen to NewWriteActivity. The two-argument
 * constructor looks up each view by id under a root view and stores it in one of the activity's
 * fields. Seventeen of these views also get a click listener that forwards to the activity's
 * single ButtonClick(View) handler. unbind() undoes both steps: it nulls the activity's view
 * fields and removes each listener. The binding keeps its own reference to every clicked view so
 * those listeners can be removed later, including views such as the send and cancel buttons that
 * the activity never stores. A binding supports exactly one unbind() call.
 */
package net.daum.android.solmail.activity.write;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;
import net.daum.android.solmail.widget.ListenableScrollView;
import net.daum.android.solmail.widget.SubjectEditText;
import net.daum.android.sticker.view.StickerView;

public class NewWriteActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared at the start of unbind(); a null value marks the binding as
   * already released.
   */
  private NewWriteActivity target;

  /**
   * Each of these seventeen fields holds a view that received a click listener and is kept only so
   * unbind() can reach it again. They are set in the constructor in the same order that unbind()
   * releases them.
   */
  private View titleContainerView;

  private View attachSelectView;

  private View toAddView;

  private View ccExpandView;

  private View toMeView;

  private View toMeOnView;

  private View toLayoutView;

  private View ccLayoutView;

  private View bccLayoutView;

  private View cancelView;

  private View sendView;

  private View ccAddView;

  private View bccAddView;

  private View attachView;

  private View imageBtnView;

  private View stickerBtnView;

  private View toTouchLayoutView;

  @UiThread
  public NewWriteActivity_ViewBinding(NewWriteActivity target) {
    // Uses the window's decor view as the search root, so it must run after the activity's
    // setContentView(); before that, none of these ids are present and the first required lookup
    // fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewWriteActivity_ViewBinding(final NewWriteActivity target, View source) {
    this.target = target;

    // Reused for each view that needs a listener, whether or not it also fills an activity field;
    // after each block it is handed to the matching private field.
    View view;
    // Plain field bindings: lookup and cast happen in one call, and no listener is attached.
    target.mSticker = Utils.findRequiredViewAsType(source, R.id.sticker, "field 'mSticker'", StickerView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.write_toolbar_layout, "field 'toolbarLayout'", RelativeLayout.class);
    target.writeWrap = Utils.findRequiredViewAsType(source, R.id.write_wrap, "field 'writeWrap'", LinearLayout.class);
    target.mWriteScroll = Utils.findRequiredViewAsType(source, R.id.write_scroll, "field 'mWriteScroll'", ListenableScrollView.class);
    target.writeContainer = Utils.findRequiredViewAsType(source, R.id.write_container, "field 'writeContainer'", LinearLayout.class);
    // Lookup and cast are split here because the same view is both stored and clicked. The
    // description names both the field and the method, so an error for a missing id reports both
    // uses.
    view = Utils.findRequiredView(source, R.id.write_title_text_layout, "field 'titleContainer' and method 'ButtonClick'");
    target.titleContainer = Utils.castView(view, R.id.write_title_text_layout, "field 'titleContainer'", LinearLayout.class);
    titleContainerView = view;
    // Every listener in this constructor is a DebouncingOnClickListener, which drops a second
    // click that comes too soon after a previous one, so a quick double tap reaches ButtonClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener calls this same method with the clicked view, so ButtonClick must tell
        // the controls apart from the view it is given.
        target.ButtonClick(v);
      }
    });
    target.titleName = Utils.findRequiredViewAsType(source, R.id.write_title_text_name, "field 'titleName'", TextView.class);
    target.titleDomain = Utils.findRequiredViewAsType(source, R.id.write_title_text_domain, "field 'titleDomain'", TextView.class);
    target.senderArrow = Utils.findRequiredViewAsType(source, R.id.write_sender_arraw, "field 'senderArrow'", ImageView.class);
    target.attachLayout = Utils.findRequiredViewAsType(source, R.id.write_menu_attach, "field 'attachLayout'", LinearLayout.class);
    target.attachHeaderFileNumber = Utils.findRequiredViewAsType(source, R.id.write_attach_file_number, "field 'attachHeaderFileNumber'", TextView.class);
    target.attachViewThumbnail = Utils.findRequiredViewAsType(source, R.id.write_attach_listview_thumbnail, "field 'attachViewThumbnail'", RecyclerView.class);
    target.attachViewListLayout = Utils.findRequiredViewAsType(source, R.id.write_attach_listview_list_layout, "field 'attachViewListLayout'", LinearLayout.class);
    target.attachViewList = Utils.findRequiredViewAsType(source, R.id.write_attach_listview_list, "field 'attachViewList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.write_attach_select, "field 'attachViewSelectBtn' and method 'ButtonClick'");
    target.attachViewSelectBtn = Utils.castView(view, R.id.write_attach_select, "field 'attachViewSelectBtn'", TextView.class);
    attachSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    // Bound as a plain View with no type check.
    target.attachBottomDivider = Utils.findRequiredView(source, R.id.write_attach_bottom_divider, "field 'attachBottomDivider'");
    target.toEtLayout = Utils.findRequiredViewAsType(source, R.id.write_to_edit_layout, "field 'toEtLayout'", RelativeLayout.class);
    // The three address inputs are bound as AutoCompleteTextView, so the layout must provide that
    // class or a subclass at each of these ids.
    target.toEt2 = Utils.findRequiredViewAsType(source, R.id.write_to_edit2, "field 'toEt2'", AutoCompleteTextView.class);
    target.ccEtLayout = Utils.findRequiredViewAsType(source, R.id.write_cc_edit_layout, "field 'ccEtLayout'", RelativeLayout.class);
    target.ccEt2 = Utils.findRequiredViewAsType(source, R.id.write_cc_edit2, "field 'ccEt2'", AutoCompleteTextView.class);
    target.bccEtLayout = Utils.findRequiredViewAsType(source, R.id.write_bcc_edit_layout, "field 'bccEtLayout'", RelativeLayout.class);
    target.bccEt2 = Utils.findRequiredViewAsType(source, R.id.write_bcc_edit2, "field 'bccEt2'", AutoCompleteTextView.class);
    target.subjectHint = Utils.findRequiredViewAsType(source, R.id.write_subject_hint, "field 'subjectHint'", TextView.class);
    target.subjectEt = Utils.findRequiredViewAsType(source, R.id.write_subject_edit, "field 'subjectEt'", SubjectEditText.class);
    target.contentEt = Utils.findRequiredViewAsType(source, R.id.write_content_edit, "field 'contentEt'", EditText.class);
    target.bufferEt = Utils.findRequiredViewAsType(source, R.id.write_content_buffer, "field 'bufferEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.write_to_add_btn, "field 'toAddBtn' and method 'ButtonClick'");
    target.toAddBtn = Utils.castView(view, R.id.write_to_add_btn, "field 'toAddBtn'", ImageButton.class);
    toAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_cc_menu_toggle_btn, "field 'ccExpandBtn' and method 'ButtonClick'");
    target.ccExpandBtn = Utils.castView(view, R.id.write_cc_menu_toggle_btn, "field 'ccExpandBtn'", ImageView.class);
    ccExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    // toMeBtn and toMeBtnOn are two separate views, each with its own field and its own listener,
    // so ButtonClick receives whichever of the two was tapped.
    view = Utils.findRequiredView(source, R.id.write_to_me_btn, "field 'toMeBtn' and method 'ButtonClick'");
    target.toMeBtn = Utils.castView(view, R.id.write_to_me_btn, "field 'toMeBtn'", ImageView.class);
    toMeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_to_me_btn_on, "field 'toMeBtnOn' and method 'ButtonClick'");
    target.toMeBtnOn = Utils.castView(view, R.id.write_to_me_btn_on, "field 'toMeBtnOn'", ImageView.class);
    toMeOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    target.ccMenuLl = Utils.findRequiredViewAsType(source, R.id.write_menu_cc_all, "field 'ccMenuLl'", RelativeLayout.class);
    target.ccBccLayout = Utils.findRequiredViewAsType(source, R.id.write_menu_cc_layout, "field 'ccBccLayout'", RelativeLayout.class);
    target.addReceivedMailLl = Utils.findRequiredViewAsType(source, R.id.write_reply, "field 'addReceivedMailLl'", RelativeLayout.class);
    target.addReceivedMailCb = Utils.findRequiredViewAsType(source, R.id.write_reply_add_received_mail, "field 'addReceivedMailCb'", CheckBox.class);
    target.receivedMailWv = Utils.findRequiredViewAsType(source, R.id.write_reply_received_mail, "field 'receivedMailWv'", WebView.class);
    view = Utils.findRequiredView(source, R.id.write_menu_to, "field 'toLayout' and method 'ButtonClick'");
    target.toLayout = Utils.castView(view, R.id.write_menu_to, "field 'toLayout'", RelativeLayout.class);
    toLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_menu_cc, "field 'ccLayout' and method 'ButtonClick'");
    target.ccLayout = Utils.castView(view, R.id.write_menu_cc, "field 'ccLayout'", RelativeLayout.class);
    ccLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_menu_bcc, "field 'bccLayout' and method 'ButtonClick'");
    target.bccLayout = Utils.castView(view, R.id.write_menu_bcc, "field 'bccLayout'", RelativeLayout.class);
    bccLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    target.subjectTopDivider = Utils.findRequiredView(source, R.id.write_menu_subject_divider, "field 'subjectTopDivider'");
    target.senderChangeLayout = Utils.findRequiredViewAsType(source, R.id.write_sender_change_layout, "field 'senderChangeLayout'", ScrollView.class);
    target.senderChangeList = Utils.findRequiredViewAsType(source, R.id.write_sender_change_list, "field 'senderChangeList'", LinearLayout.class);
    target.scrollShadow = Utils.findRequiredViewAsType(source, R.id.scroll_shadow_layout, "field 'scrollShadow'", LinearLayout.class);
    // From here on the views get only the click listener; the activity has no field for them, so
    // the binding's private field is the only reference kept for unbind().
    view = Utils.findRequiredView(source, R.id.write_cancel_btn, "method 'ButtonClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_send_btn, "method 'ButtonClick'");
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_cc_add_btn, "method 'ButtonClick'");
    ccAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_bcc_add_btn, "method 'ButtonClick'");
    bccAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_attach_btn, "method 'ButtonClick'");
    attachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_image_btn, "method 'ButtonClick'");
    imageBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_sticker_btn, "method 'ButtonClick'");
    stickerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.write_to_touch_layout, "method 'ButtonClick'");
    toTouchLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ButtonClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first because the field itself is cleared before the activity's fields are
    // nulled.
    NewWriteActivity target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set on the activity, so the activity no longer holds these
    // views; activity code that reads them after unbind gets null.
    target.mSticker = null;
    target.toolbarLayout = null;
    target.writeWrap = null;
    target.mWriteScroll = null;
    target.writeContainer = null;
    target.titleContainer = null;
    target.titleName = null;
    target.titleDomain = null;
    target.senderArrow = null;
    target.attachLayout = null;
    target.attachHeaderFileNumber = null;
    target.attachViewThumbnail = null;
    target.attachViewListLayout = null;
    target.attachViewList = null;
    target.attachViewSelectBtn = null;
    target.attachBottomDivider = null;
    target.toEtLayout = null;
    target.toEt2 = null;
    target.ccEtLayout = null;
    target.ccEt2 = null;
    target.bccEtLayout = null;
    target.bccEt2 = null;
    target.subjectHint = null;
    target.subjectEt = null;
    target.contentEt = null;
    target.bufferEt = null;
    target.toAddBtn = null;
    target.ccExpandBtn = null;
    target.toMeBtn = null;
    target.toMeBtnOn = null;
    target.ccMenuLl = null;
    target.ccBccLayout = null;
    target.addReceivedMailLl = null;
    target.addReceivedMailCb = null;
    target.receivedMailWv = null;
    target.toLayout = null;
    target.ccLayout = null;
    target.bccLayout = null;
    target.subjectTopDivider = null;
    target.senderChangeLayout = null;
    target.senderChangeList = null;
    target.scrollShadow = null;

    // Each listener's inner class holds the activity, so removing the listener from the view
    // breaks that link; the binding's own view reference is then dropped too.
    titleContainerView.setOnClickListener(null);
    titleContainerView = null;
    attachSelectView.setOnClickListener(null);
    attachSelectView = null;
    toAddView.setOnClickListener(null);
    toAddView = null;
    ccExpandView.setOnClickListener(null);
    ccExpandView = null;
    toMeView.setOnClickListener(null);
    toMeView = null;
    toMeOnView.setOnClickListener(null);
    toMeOnView = null;
    toLayoutView.setOnClickListener(null);
    toLayoutView = null;
    ccLayoutView.setOnClickListener(null);
    ccLayoutView = null;
    bccLayoutView.setOnClickListener(null);
    bccLayoutView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    ccAddView.setOnClickListener(null);
    ccAddView = null;
    bccAddView.setOnClickListener(null);
    bccAddView = null;
    attachView.setOnClickListener(null);
    attachView = null;
    imageBtnView.setOnClickListener(null);
    imageBtnView = null;
    stickerBtnView.setOnClickListener(null);
    stickerBtnView = null;
    toTouchLayoutView.setOnClickListener(null);
    toTouchLayoutView = null;
  }
}
