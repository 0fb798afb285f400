/*
 * Kotlin Function1 whose mode picks both the expected argument type and the result. Modes 0 and 1
 * set a fixed sub-message on a CustomDialogBuilder and return Unit. Mode 2 adds a one-entry list
 * to an Intent and returns that same Intent, and any other mode tests an Account.
 */
package app.setting.ui;

import android.content.Intent;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.logger.test.TestActivity;

import app.setting.AboutSettingAdapter;
import app.setting.AccountSettingAdapter;
import dialog.CustomDialogBuilder;

public final class SettingLambda implements Function1 {
    public final int mode;

    public SettingLambda(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        switch (mode) {
            // Mode 0 uses the optimize-data-delete sub-message and changes the builder in place.
            case 0:
                CustomDialogBuilder customDialogBuilder = (CustomDialogBuilder) value;
                customDialogBuilder.setSubMessage(R.string.setting_optimize_data_delete_submessage);
                return Unit.INSTANCE;
            // Mode 1 differs from mode 0 only in using the sync sub-message string.
            case 1:
                CustomDialogBuilder dialogBuilder = (CustomDialogBuilder) value;
                int accountDefault = AccountSettingAdapter.DEFAULT_INDEX;
                dialogBuilder.setSubMessage(R.string.setting_dialog_sync_submessage);
                return Unit.INSTANCE;
            case 2:
                Intent intent = (Intent) value;
                int aboutDefault = AboutSettingAdapter.DEFAULT_INDEX;
                // A fresh list with one URL is stored under "white_list_url", replacing any
                // earlier list under that key.
                ArrayList arrayList = new ArrayList();
                arrayList.add("cs.mail.example/m/");
                intent.putStringArrayListExtra("white_list_url", arrayList);
                // The argument Intent itself is returned after the change.
                return intent;
            default:
                Account account = (Account) value;
                int testDefault = TestActivity.DEFAULT_INDEX;
                // True when either check holds; isGmailWithToken runs only when isIncomingCinnamon
                // is false, and the result is boxed as Boolean.
                return Boolean.valueOf(account.isIncomingCinnamon() || account.isGmailWithToken());
        }
    }
}
