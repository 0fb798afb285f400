/*
 * Wires FileExplorer's list, action button and title to their resource ids and routes action and
 * prev_icon clicks to FileExplorer.onClick. unbind reverses this by nulling the fields and
 * removing both click listeners, and a second unbind throws IllegalStateException.
 */
package net.daum.android.solmail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class FileExplorer_ViewBinding implements Unbinder {
  private FileExplorer target;

  private View actionView;

  private View prevIconView;

  @UiThread
  public FileExplorer_ViewBinding(FileExplorer target) {
    // Uses the window's decor view as the root to search for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FileExplorer_ViewBinding(final FileExplorer target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.file_explorer_list, "field 'listView'", ListView.class);
    // The action view fills a field and also gets a click handler, so the same view is kept in
    // actionView for unbind.
    view = Utils.findRequiredView(source, R.id.action, "field 'attachBtn' and method 'onClick'");
    target.attachBtn = Utils.castView(view, R.id.action, "field 'attachBtn'", TextView.class);
    actionView = view;
    // DebouncingOnClickListener drops extra clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FileExplorer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.listView = null;
    target.attachBtn = null;
    target.title = null;

    actionView.setOnClickListener(null);
    actionView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
