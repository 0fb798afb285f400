package lazylist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.setting.ui.FolderFilterClickListener;
import app.setting.ui.PushStatusConsumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.api.CinnamonAPI;
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.setting.activity.MailNotiFilterSettingActivity;

/**
 * Push filter mode of MailNotiFilterSettingActivity: 0 = all mail, 1 = selected addresses, 2 = off.
 * status holds the last accepted mode, starting from the stored setting; it changes only when a
 * change succeeds (PushStatusConsumer kind 0 stores it, sets status and calls applyChanges).
 */
public final class FilterController {
    public final MailNotiFilterSettingActivity owner;
    public int status;
    public boolean applying;

    public FilterController(MailNotiFilterSettingActivity owner) {
        this.owner = owner;
        this.status = owner.account.getSettings().usePushMailStatus();
        addFilterRows(owner.allDetailLayer);
        addFilterRows(owner.addressDetailLayer);
        // Posted, so the first update runs after onCreate has finished building the screen.
        owner.getWindow().getDecorView().post(this::applyChanges);
    }

    /**
     * The mailbox filter row (folder choice dialog) and the keyword filter row (keyword screen)
     * under a mode; both modes get the same two rows.
     */
    private void addFilterRows(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(owner);
        View mailboxRow = inflater.inflate(R.layout.setting_list_row_value_desc, container, false);
        ((TextView) mailboxRow.findViewById(R.id.settingKey)).setText(R.string.setting_alarm_filter_mailbox_title);
        ((TextView) mailboxRow.findViewById(R.id.settingDesc)).setText(R.string.setting_alarm_filter_mailbox_desc);
        mailboxRow.setOnClickListener(new FolderFilterClickListener(owner, 0));
        container.addView(mailboxRow);
        View keywordRow = inflater.inflate(R.layout.setting_list_row_value_desc, container, false);
        ((TextView) keywordRow.findViewById(R.id.settingKey)).setText(R.string.setting_alarm_filter_keyword_title);
        ((TextView) keywordRow.findViewById(R.id.settingDesc)).setText(R.string.setting_alarm_filter_keyword_desc);
        keywordRow.setOnClickListener(new FolderFilterClickListener(owner, 1));
        container.addView(keywordRow);
    }

    /**
     * Cinnamon accounts send the mode (with the current receive-confirm setting) to the server
     * first (a failure only shows a snackbar; the stored mode and status stay); other accounts
     * store it at once.
     */
    public void setFilterMode(int mode) {
        Account account = owner.account;
        PushStatusConsumer onSuccess = new PushStatusConsumer(this, mode, 0);
        if (!account.isIncomingCinnamon()) {
            onSuccess.accept(mode);
            return;
        }
        Single.fromCallable(() -> {
                    CinnamonAPI.Settings.INSTANCE.patchPushOption(account,
                            new PushOptions(account.getSettings().usePushReceiveConfirm(), PushOptions.optionToString(mode)));
                    return mode;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, e -> owner.showWarnSnackbar(owner.getString(R.string.setting_push_detail_regist_error), null, null));
    }

    /**
     * Shows the screen for status; a status outside 0..2 leaves every view as it is.
     */
    public void applyChanges() {
        MailNotiFilterSettingActivity a = owner;
        applying = true;
        switch (status) {
            case 2:
                a.onOffCheck.setChecked(false);
                a.pushAllItem.setVisibility(View.GONE);
                a.allDetailLayer.setVisibility(View.GONE);
                a.middleDivider.setVisibility(View.GONE);
                a.pushAddressItem.setVisibility(View.GONE);
                a.addressDetailLayer.setVisibility(View.GONE);
                break;
            case 0:
                a.onOffCheck.setChecked(true);
                a.pushAllItem.setVisibility(View.VISIBLE);
                a.pushAllRadio.setChecked(true);
                a.allDetailLayer.setVisibility(View.VISIBLE);
                a.middleDivider.setVisibility(View.VISIBLE);
                a.pushAddressItem.setVisibility(View.VISIBLE);
                a.pushAddressRadio.setChecked(false);
                a.addressDetailLayer.setVisibility(View.GONE);
                break;
            case 1:
                a.onOffCheck.setChecked(true);
                a.pushAllItem.setVisibility(View.VISIBLE);
                a.pushAllRadio.setChecked(false);
                a.allDetailLayer.setVisibility(View.GONE);
                a.middleDivider.setVisibility(View.GONE);
                a.pushAddressItem.setVisibility(View.VISIBLE);
                a.pushAddressRadio.setChecked(true);
                a.addressDetailLayer.setVisibility(View.VISIBLE);
                break;
        }
        applying = false;
    }
}
