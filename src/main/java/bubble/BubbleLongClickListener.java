/*
 * Handles a long press on an address bubble by copying the address's email to the clipboard as
 * plain text labelled "email" and then showing a copied toast. When debugForceLog is set and the
 * long-click-reply preference from SettingsAdapter's debug rows is on, it shows a placeholder
 * toast instead. It always returns true, so the press is consumed either way.
 */
package bubble;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.addressbook.model.AddressItem;
import net.daum.android.mail.addressbook.model.BubbleAddressItem;
import net.daum.android.mail.common.ui.bubble.view.BubbleView;

import app.preference.PreferenceUtils;

import app.update.EnvManager;

import mail.sync4.MailHelper;

public final class BubbleLongClickListener implements View.OnLongClickListener {
    public final BubbleView bubbleView;
    public final AddressItem addressItem;

    public BubbleLongClickListener(BubbleView bubbleView, BubbleAddressItem addressItem) {
        this.bubbleView = bubbleView;
        this.addressItem = addressItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        int defaultValue = BubbleView.DEFAULT_VALUE;
        View bubbleView = this.bubbleView;
        // getClass() throws NullPointerException if the stored bubble view is null, before either
        // branch runs.
        bubbleView.getClass();
        if (MailApplication.debugForceLog && PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "key_setting_long_click_reply", false)) {
            MailHelper.makeToast("[롱탭하여 답장] 시나리오 필요").show();
        } else {
            ((ClipboardManager) bubbleView.getContext().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("email", this.addressItem.getEmail()));
            MailHelper.makeToastFromResId(R.string.copy_clipboard).show();
        }
        return true;
    }
}
