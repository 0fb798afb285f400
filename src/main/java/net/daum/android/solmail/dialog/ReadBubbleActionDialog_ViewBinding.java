/*
 * Binds the views of a ReadBubbleActionDialog to its fields and sends clicks on four action views
 * to the dialog's single onClick, then undoes both in unbind. The one-argument constructor
 * searches the dialog's whole window from its decor view, while the two-argument one accepts any
 * root view. Every lookup is required, so a missing id fails at bind time with a message naming
 * the field or method. unbind may run only once per binding.
 */
package net.daum.android.solmail.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.daum.android.solmail.R;

public class ReadBubbleActionDialog_ViewBinding implements Unbinder {
  /**
   * Holds the dialog until unbind; null means the binding is already cleared, which is how a
   * second unbind is detected.
   */
  private ReadBubbleActionDialog target;

  /**
   * Kept only so unbind can detach the click listener set on it; the next three view fields serve
   * the same purpose.
   */
  private View viewWriteMail;

  private View viewAddAddress;

  private View viewAddAddressDaum;

  private View viewDenyReceiveDaum;

  @UiThread
  public ReadBubbleActionDialog_ViewBinding(ReadBubbleActionDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadBubbleActionDialog_ViewBinding(final ReadBubbleActionDialog target, View source) {
    this.target = target;

    View view;
    // Looks the id up under source and casts the result to the given class; if the id is absent it
    // fails with an error that quotes the description string.
    target.mAddressTitle = Utils.findRequiredViewAsType(source, R.id.addr_popup_addrress, "field 'mAddressTitle'", TextView.class);
    target.mNameTitle = Utils.findRequiredViewAsType(source, R.id.addr_popup_name, "field 'mNameTitle'", TextView.class);
    target.mProfile = Utils.findRequiredViewAsType(source, R.id.addr_popup_profile, "field 'mProfile'", TextView.class);
    target.mBottom = Utils.findRequiredViewAsType(source, R.id.layer_bottom, "field 'mBottom'", ViewGroup.class);
    target.mBlockAddressText = Utils.findRequiredViewAsType(source, R.id.dialog_blockaddress_text, "field 'mBlockAddressText'", TextView.class);
    // All four click targets forward to the same target.onClick, so that method must tell them
    // apart by view id.
    view = Utils.findRequiredView(source, R.id.dialog_write_mail, "method 'onClick'");
    viewWriteMail = view;
    // DebouncingOnClickListener drops further clicks until its re-enable runs on the main thread,
    // so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_add_address, "method 'onClick'");
    viewAddAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_add_address_daum, "method 'onClick'");
    viewAddAddressDaum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_deny_receive_daum, "method 'onClick'");
    viewDenyReceiveDaum = view;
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
    ReadBubbleActionDialog target = this.target;
    // The field is read into a local and nulled before any other work, so a repeated call throws
    // right away instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the dialog's references to its views lets them be collected once the dialog is
    // gone.
    target.mAddressTitle = null;
    target.mNameTitle = null;
    target.mProfile = null;
    target.mBottom = null;
    target.mBlockAddressText = null;

    // Each listener is removed before the reference is dropped, so the view no longer calls back
    // into the dialog.
    viewWriteMail.setOnClickListener(null);
    viewWriteMail = null;
    viewAddAddress.setOnClickListener(null);
    viewAddAddress = null;
    viewAddAddressDaum.setOnClickListener(null);
    viewAddAddressDaum = null;
    viewDenyReceiveDaum.setOnClickListener(null);
    viewDenyReceiveDaum = null;
  }
}
