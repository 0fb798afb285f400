/*
 * Binds ImapAccessTest's views by id and routes clicks on the go, back, sync and unregister views
 * to its onClick. Each required view is looked up with a descriptive name, so a missing or wrongly
 * typed view fails immediately with that name in the error. Clicked views are kept so unbind can
 * remove their listeners and clear the target's fields, and a second unbind throws
 * IllegalStateException.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class ImapAccessTest_ViewBinding implements Unbinder {
  private ImapAccessTest target;

  /**
   * Held only so unbind can detach the listeners set here.
   */
  private View goView;
  private View prevIconView;
  private View syncAllView;
  private View unregisterTokenView;

  @UiThread
  public ImapAccessTest_ViewBinding(ImapAccessTest target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImapAccessTest_ViewBinding(final ImapAccessTest target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.avg = Utils.findRequiredViewAsType(source, R.id.avg_connect, "field 'avg'", TextView.class);
    target.threadCount = Utils.findRequiredViewAsType(source, R.id.thread_count, "field 'threadCount'", EditText.class);
    target.runCount = Utils.findRequiredViewAsType(source, R.id.run_count, "field 'runCount'", EditText.class);
    // go is both a field and a click target, so it is looked up once, then cast and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.go, "field 'go' and method 'onClick'");
    target.go = Utils.castView(view, R.id.go, "field 'go'", Button.class);
    goView = view;
    // ButterKnife's debouncing listener drops repeated clicks arriving in quick succession before
    // forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.resultLayer = Utils.findRequiredViewAsType(source, R.id.result_group_layer, "field 'resultLayer'", ViewGroup.class);
    target.userRealServer = Utils.findRequiredViewAsType(source, R.id.real_server, "field 'userRealServer'", CheckBox.class);
    target.infoToken = Utils.findRequiredViewAsType(source, R.id.info_token, "field 'infoToken'", TextView.class);
    // prev_icon has no field on the target; only its click is bound.
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.sync_all, "method 'onClick'");
    syncAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.unregisterToken, "method 'onClick'");
    unregisterTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImapAccessTest target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.avg = null;
    target.threadCount = null;
    target.runCount = null;
    target.go = null;
    target.resultLayer = null;
    target.userRealServer = null;
    target.infoToken = null;

    goView.setOnClickListener(null);
    goView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
    syncAllView.setOnClickListener(null);
    syncAllView = null;
    unregisterTokenView.setOnClickListener(null);
    unregisterTokenView = null;
  }
}
