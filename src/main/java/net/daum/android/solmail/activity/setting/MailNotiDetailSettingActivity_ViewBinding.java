/*
 * Connects MailNotiDetailSettingActivity to its layout. Each view is looked up by id in the source
 * view and, if it backs a field, cast to the field's type. Each view also gets a listener that
 * calls the activity's onCheckedChanged or onClick. The one-argument constructor uses the window's
 * decor view as the source. Each view that has a listener is kept in a field, so unbind can remove
 * the listeners and clear the activity's fields; unbind works once, and a second call throws
 * IllegalStateException.
 */
package net.daum.android.solmail.activity.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class MailNotiDetailSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value is how a repeated unbind is detected.
   */
  private MailNotiDetailSettingActivity target;

  /**
   * The views are kept only so unbind can remove their listeners; title gets no listener and is
   * not kept.
   */
  private View viewPushVibrate;

  private View viewPushSound;

  private View viewPushVibrateCheck;

  private View viewPushSoundCheck;

  private View viewPushHeadsUpCheck;

  private View viewPushSoundName;

  private View viewPrevIcon;

  private View viewPushHeadsUp;

  @UiThread
  public MailNotiDetailSettingActivity_ViewBinding(MailNotiDetailSettingActivity target) {
    // The decor view holds the whole content tree, so every id in the layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MailNotiDetailSettingActivity_ViewBinding(final MailNotiDetailSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // The description names the field and the method that depend on this id, and is used in
    // ButterKnife's error when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.push_vibrate_check, "field 'pushVibrateCheck' and method 'onCheckedChanged'");
    target.pushVibrateCheck = Utils.castView(view, R.id.push_vibrate_check, "field 'pushVibrateCheck'", CheckBox.class);
    viewPushVibrateCheck = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Every check change is forwarded, including setChecked calls made by the activity
          // itself, which is why the activity checks its own state before it saves.
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.push_sound_check, "field 'pushSoundCheck' and method 'onCheckedChanged'");
    target.pushSoundCheck = Utils.castView(view, R.id.push_sound_check, "field 'pushSoundCheck'", CheckBox.class);
    viewPushSoundCheck = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    view = Utils.findRequiredView(source, R.id.push_headup_notification_check, "field 'pushHeadsUpNotiCheck' and method 'onCheckedChanged'");
    target.pushHeadsUpNotiCheck = Utils.castView(view, R.id.push_headup_notification_check, "field 'pushHeadsUpNotiCheck'", CheckBox.class);
    viewPushHeadsUpCheck = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.onCheckedChanged(buttonView, isChecked);
        }
      });
    // The sound name label is both a field, whose text and enabled state the activity sets, and a
    // click target for the ringtone picker.
    view = Utils.findRequiredView(source, R.id.push_sound_name, "field 'pushSoundNameBtn' and method 'onClick'");
    target.pushSoundNameBtn = Utils.castView(view, R.id.push_sound_name, "field 'pushSoundNameBtn'", TextView.class);
    viewPushSoundName = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first one has
    // been handled, then passes the click to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound only as a field: the activity sets its text once and never listens to it.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The row containers get click listeners only; the activity never reads them as fields.
    view = Utils.findRequiredView(source, R.id.push_sound, "method 'onClick'");
    viewPushSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.push_vibrate, "method 'onClick'");
    viewPushVibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
    view = Utils.findRequiredView(source, R.id.push_headup_notification, "method 'onClick'");
    viewPushHeadsUp = view;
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
    MailNotiDetailSettingActivity target = this.target;
    // Stops a second unbind from running on fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views from the activity.
    target.pushVibrateCheck = null;
    target.pushSoundCheck = null;
    target.pushHeadsUpNotiCheck = null;
    target.pushSoundNameBtn = null;
    target.title = null;

    ((CompoundButton) viewPushVibrateCheck).setOnCheckedChangeListener(null);
    // Each listener is removed before its reference is dropped, because the reference is the only
    // way back to the view.
    viewPushVibrateCheck = null;
    ((CompoundButton) viewPushSoundCheck).setOnCheckedChangeListener(null);
    viewPushSoundCheck = null;
    ((CompoundButton) viewPushHeadsUpCheck).setOnCheckedChangeListener(null);
    viewPushHeadsUpCheck = null;
    // The click targets are cleared the same way as the checkboxes: the listener is removed, then
    // the field is set to null.
    viewPushSoundName.setOnClickListener(null);
    viewPushSoundName = null;
    viewPushSound.setOnClickListener(null);
    viewPushSound = null;
    viewPushVibrate.setOnClickListener(null);
    viewPushVibrate = null;
    viewPrevIcon.setOnClickListener(null);
    viewPrevIcon = null;
    viewPushHeadsUp.setOnClickListener(null);
    viewPushHeadsUp = null;
  }
}
