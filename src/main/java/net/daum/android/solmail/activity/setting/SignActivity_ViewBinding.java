/*
 * Wires SignActivity to its layout. The constructor looks up each view in the given source, stores
 * it into the activity's fields, and attaches click listeners that forward to SignActivity.onClick
 * for the five ids in its @OnClick list. unbind reverses this by clearing the fields and
 * listeners, and it may run only once. The clickable views are also kept in this object's own
 * fields, so unbind can still detach their listeners after the activity fields are cleared.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  private View actionView;

  private View customEditView;

  private View defaultLayerView;

  private View customLayerView;

  private View prevIconView;

  @UiThread
  public SignActivity_ViewBinding(SignActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent. A layout missing any of these views therefore
    // fails here, rather than later through a null field.
    target.rootView = Utils.findRequiredView(source, R.id.mail_wrap, "field 'rootView'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The action view is both a field and a click source: it is looked up once, cast to TextView,
    // and also kept in actionView for unbind.
    view = Utils.findRequiredView(source, R.id.action, "field 'action' and method 'onClick'");
    target.action = Utils.castView(view, R.id.action, "field 'action'", TextView.class);
    actionView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, which helps keep a
    // rapid double tap from reaching onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.signScrollView, "field 'scrollView'", ScrollView.class);
    target.defaultEdit = Utils.findRequiredViewAsType(source, R.id.signDefaultEdit, "field 'defaultEdit'", TextView.class);
    target.defaultBtn = Utils.findRequiredViewAsType(source, R.id.signDefaultBtn, "field 'defaultBtn'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.signCustomEdit, "field 'customEdit' and method 'onClick'");
    target.customEdit = Utils.castView(view, R.id.signCustomEdit, "field 'customEdit'", EditText.class);
    customEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.customBtn = Utils.findRequiredViewAsType(source, R.id.signCustomBtn, "field 'customBtn'", RadioButton.class);
    target.customEditLengthTv = Utils.findRequiredViewAsType(source, R.id.signCustomEditLength, "field 'customEditLengthTv'", TextView.class);
    target.descLabel = Utils.findRequiredViewAsType(source, R.id.signCustomDesc, "field 'descLabel'", TextView.class);
    target.signSwitchLayer = Utils.findRequiredViewAsType(source, R.id.signEnableSwitchLayer, "field 'signSwitchLayer'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.signDefaultLayer, "field 'signDefaultLayer' and method 'onClick'");
    target.signDefaultLayer = Utils.castView(view, R.id.signDefaultLayer, "field 'signDefaultLayer'", ViewGroup.class);
    defaultLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.signCustomtLayer, "field 'signCustomLayer' and method 'onClick'");
    target.signCustomLayer = Utils.castView(view, R.id.signCustomtLayer, "field 'signCustomLayer'", ViewGroup.class);
    customLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both switch variants are required and bound here; SignActivity decides which one to use and
    // show.
    target.signSwitchOrigin = Utils.findRequiredViewAsType(source, R.id.signEnableSwitch, "field 'signSwitchOrigin'", Switch.class);
    target.signSwitchCompat = Utils.findRequiredViewAsType(source, R.id.signEnableSwitchCompat, "field 'signSwitchCompat'", SwitchCompat.class);
    // prev_icon has no field in the activity, only the click handler, so this object keeps the
    // only reference to it.
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    prevIconView = view;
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
    SignActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields drops its references to the view tree.
    target.rootView = null;
    target.title = null;
    target.action = null;
    target.scrollView = null;
    target.defaultEdit = null;
    target.defaultBtn = null;
    target.customEdit = null;
    target.customBtn = null;
    target.customEditLengthTv = null;
    target.descLabel = null;
    target.signSwitchLayer = null;
    target.signDefaultLayer = null;
    target.signCustomLayer = null;
    target.signSwitchOrigin = null;
    target.signSwitchCompat = null;

    // The listeners are removed so the views no longer hold anonymous listeners that capture the
    // activity.
    actionView.setOnClickListener(null);
    actionView = null;
    customEditView.setOnClickListener(null);
    customEditView = null;
    defaultLayerView.setOnClickListener(null);
    defaultLayerView = null;
    customLayerView.setOnClickListener(null);
    customLayerView = null;
    prevIconView.setOnClickListener(null);
    prevIconView = null;
  }
}
