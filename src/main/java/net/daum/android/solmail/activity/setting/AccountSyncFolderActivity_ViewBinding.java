/*
 * Connects AccountSyncFolderActivity to its layout: the two-argument constructor fills mTitle and
 * mListView from the given root view, failing if either id is absent, and routes debounced taps on
 * prev_icon to pressBack. The single-argument constructor uses the window's decor view as the
 * root. unbind clears those fields and the click listener and may be called once; a second call
 * throws IllegalStateException.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class AccountSyncFolderActivity_ViewBinding implements Unbinder {
  private AccountSyncFolderActivity target;

  private View prevIconView;

  @UiThread
  public AccountSyncFolderActivity_ViewBinding(AccountSyncFolderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountSyncFolderActivity_ViewBinding(final AccountSyncFolderActivity target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.setting_listview, "field 'mListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'pressBack'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pressBack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSyncFolderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mListView = null;

    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
