/*
 * Connects the keyword filter activity to its views. The constructor looks up each required view
 * from the root, assigns the activity's fields and routes events to the activity's handlers: the
 * input's Done action, its text changes, and clicks on three buttons. unbind reverses this by
 * nulling the same fields and detaching every listener attached here. The view and listener
 * references are kept only so that unbind can detach them later.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class MailNotiKeywordFilterSettingActivity_ViewBinding implements Unbinder {
  private MailNotiKeywordFilterSettingActivity target;

  private View searchInputView;

  private TextWatcher searchInputTextWatcher;

  private View removeKeywordBtnView;

  private View addKeywordBtnView;

  private View prevIconView;

  @UiThread
  public MailNotiKeywordFilterSettingActivity_ViewBinding(
      MailNotiKeywordFilterSettingActivity target) {
    // Used when an activity is bound directly; the window's decor view is the root searched for
    // every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailNotiKeywordFilterSettingActivity_ViewBinding(
      final MailNotiKeywordFilterSettingActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls fail at once if an id is missing from the layout or has the wrong
    // type. The quoted text names the field or method that needed the view.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.keywordList = Utils.findRequiredViewAsType(source, R.id.keyword_list, "field 'keywordList'", ListView.class);
    target.keywordTitle = Utils.findRequiredViewAsType(source, R.id.setting_keyword_title, "field 'keywordTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_input, "field 'keywordInput', method 'onEditorAction', and method 'onTextChanged'");
    target.keywordInput = Utils.castView(view, R.id.search_input, "field 'keywordInput'", EditText.class);
    searchInputView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.onEditorAction(textView, actionId, event);
      }
    });
    // Only onTextChanged is forwarded. The watcher is kept in a field because
    // removeTextChangedListener needs the same instance.
    searchInputTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(searchInputTextWatcher);
    view = Utils.findRequiredView(source, R.id.remove_keyword_btn, "field 'removeBtn' and method 'onClick'");
    target.removeBtn = view;
    removeKeywordBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_keyword_btn, "method 'onClick'");
    // The add button and the back icon have no activity field; their references are kept only for
    // unbind.
    addKeywordBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MailNotiKeywordFilterSettingActivity target = this.target;
    // A second call throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.keywordList = null;
    target.keywordTitle = null;
    target.keywordInput = null;
    target.removeBtn = null;

    ((TextView) searchInputView).setOnEditorActionListener(null);
    ((TextView) searchInputView).removeTextChangedListener(searchInputTextWatcher);
    // The watcher reference is dropped only after it has been removed from the input above.
    searchInputTextWatcher = null;
    searchInputView = null;
    removeKeywordBtnView.setOnClickListener(null);
    removeKeywordBtnView = null;
    addKeywordBtnView.setOnClickListener(null);
    addKeywordBtnView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
