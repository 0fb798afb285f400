/*
 * Connects MailNotiFilterSettingActivity's annotated fields and handlers to its views; the
 * activity's ButterKnife.bind call returns an instance of it as the Unbinder. The constructor
 * looks up each required view in the window and stores it into the activity. It then installs
 * listeners that forward row and back-icon clicks to onClick, and radio and switch check changes
 * to onCheckedChanged. References to the listened views are kept so unbind can remove those
 * listeners and null the activity's fields; a second unbind throws.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

/**
 * Keeps the target only until unbind; a null target marks the bindings as cleared.
 */
public class MailNotiFilterSettingActivity_ViewBinding implements Unbinder {
  private MailNotiFilterSettingActivity target;

  /**
   * Views that got listeners are kept in these fields so unbind can detach them after the
   * activity's fields are cleared.
   */
  private View viewPushAllGroup;

  private View viewPushAllBtn;

  private View viewPushAddressGroup;

  private View viewPushAddressBtn;

  private View viewSettingCheck;

  private View viewSettingCheckCompat;

  private View viewPrevIcon;

  @UiThread
  public MailNotiFilterSettingActivity_ViewBinding(MailNotiFilterSettingActivity target) {
    // Searches from the window's decor view, so ids are resolved anywhere in the activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailNotiFilterSettingActivity_ViewBinding(final MailNotiFilterSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw, naming the quoted field, if the id is missing or the view has the
    // wrong type.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    view = Utils.findRequiredView(source, R.id.push_all_radio_item, "field 'pushAllGroup' and method 'onClick'");
    target.pushAllGroup = view;
    viewPushAllGroup = view;
    // The debouncing wrapper drops clicks that arrive in quick succession before passing one on to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_all_radio, "field 'pushAllBtn' and method 'onCheckedChanged'");
    target.pushAllBtn = Utils.castView(view, R.id.push_all_radio, "field 'pushAllBtn'", RadioButton.class);
    viewPushAllBtn = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    target.allPushFilterSubLayerView = Utils.findRequiredViewAsType(source, R.id.setting_push_all_detail_layer, "field 'allPushFilterSubLayerView'", ViewGroup.class);
    target.middleDivider = Utils.findRequiredView(source, R.id.setting_push_filter_divicer_middle, "field 'middleDivider'");
    view = Utils.findRequiredView(source, R.id.push_address_radio_item, "field 'pushAddressGroup' and method 'onClick'");
    target.pushAddressGroup = view;
    viewPushAddressGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_address_radio, "field 'pushAddressBtn' and method 'onCheckedChanged'");
    target.pushAddressBtn = Utils.castView(view, R.id.push_address_radio, "field 'pushAddressBtn'", RadioButton.class);
    viewPushAddressBtn = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    target.addressPushFilterSubLayerView = Utils.findRequiredViewAsType(source, R.id.setting_push_address_detail_layer, "field 'addressPushFilterSubLayerView'", ViewGroup.class);
    // Both switch check ids are required, so the layout must contain both on/off rows even though
    // the activity shows only one. No field is assigned here; the activity finds its switch
    // itself.
    view = Utils.findRequiredView(source, R.id.settingCheck, "method 'onCheckedChanged'");
    viewSettingCheck = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.settingCheckCompat, "method 'onCheckedChanged'");
    viewSettingCheckCompat = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChanged(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_icon, "method 'onClick'");
    viewPrevIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Clears the target first, so a second call finds null and throws. It then nulls each bound
   * field and removes every listener set in the constructor.
   */
  @Override
  @CallSuper
  public void unbind() {
    MailNotiFilterSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.action = null;
    target.pushAllGroup = null;
    target.pushAllBtn = null;
    target.allPushFilterSubLayerView = null;
    target.middleDivider = null;
    target.pushAddressGroup = null;
    target.pushAddressBtn = null;
    target.addressPushFilterSubLayerView = null;

    // Detaching the listeners stops these views from calling back into an activity whose fields
    // are now null.
    viewPushAllGroup.setOnClickListener(null);
    viewPushAllGroup = null;
    ((CompoundButton) viewPushAllBtn).setOnCheckedChangeListener(null);
    viewPushAllBtn = null;
    viewPushAddressGroup.setOnClickListener(null);
    viewPushAddressGroup = null;
    ((CompoundButton) viewPushAddressBtn).setOnCheckedChangeListener(null);
    viewPushAddressBtn = null;
    ((CompoundButton) viewSettingCheck).setOnCheckedChangeListener(null);
    viewSettingCheck = null;
    ((CompoundButton) viewSettingCheckCompat).setOnCheckedChangeListener(null);
    viewSettingCheckCompat = null;
    viewPrevIcon.setOnClickListener(null);
    viewPrevIcon = null;
  }
}
