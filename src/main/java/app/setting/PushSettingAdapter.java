/*
 * Builds the notification settings list for one account. For cinnamon-incoming accounts, the
 * constructor also starts an asynchronous push-settings request; results go to ResultHandler and
 * errors to a MultiTypeHandler. refresh lays out the push status row, a receipt switch for
 * cinnamon accounts, the preview switch, then the detail and block-time rows, and ends with a
 * closing row. Each clickable row gets a NotiSettingClickListener whose index tells the rows
 * apart. The push-use row takes index 0 or 1 depending on the account type.
 */
package app.setting;

import android.content.Context;

import java.util.ArrayList;

import app.account.command.SettingsCommand;
import app.errors.SettingListAdapter;
import app.folder.RxHelper;
import app.preference.PreferenceUtils;
import app.setting.ui.ItemConfig;
import app.setting.ui.ResultHandler;
import app.update.EnvManager;
import app.util2.ViewUtils;
import colorspace.MultiTypeHandler;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;

public final class PushSettingAdapter extends SettingListAdapter {
    public static final int DEFAULT_INDEX = 0;
    public final Account account;
    public String[] statusNames;

    public PushSettingAdapter(final Context context, final Account account) {
        super(context);
        this.account = account;

        if (account.isIncomingCinnamon()) {
            if (account.isIncomingCinnamon()) {
                SettingsCommand settings = new SettingsCommand(account, SettingsCommand.TYPE_PUSH_SETTING);
                // The command is wrapped in Single.create and composed with RxHelper's mail-pool
                // transformer. The subscription starts from the constructor, so the request is
                // already running before the list is built.
                RxHelper.INSTANCE.subscribeSingle(io.reactivex.Single.create(settings).compose(RxHelper.INSTANCE.fromMailPool()), new ResultHandler(this, account, 1), new MultiTypeHandler(8));
            }
        }
    }

    @Override
    public final void refresh() {
        // Clearing first keeps repeated refresh calls from duplicating rows.
        items.clear();
        ArrayList<ItemConfig> section1 = new ArrayList<>();

        ItemConfig section = new ItemConfig();
        section.style = 11;
        section.title = "normal";
        section.type = 13;
        section1.add(section);

        Account account = this.account;
        // The status label array depends on the incoming type. The stored push status indexes it
        // directly, so a status of 1 shows the second label, and a value past the array's end
        // throws.
        if (account.isIncomingCinnamon()) {
            this.statusNames = resources.getStringArray(R.array.daumAlramStatus);
        } else {
            this.statusNames = resources.getStringArray(R.array.alramStatus);
        }
        if (account.isIncomingCinnamon()) {
            section = new ItemConfig();
            section.style = 2;
            section.title = this.resources.getString(R.string.setting_push_use);
            section.iconRes = 1035;

            section.tag = "new_feature_push_setting_update_setting";
            section.subtitle = this.statusNames[account.getSettings().usePushMailStatus()];
            section.clickListener = new NotiSettingClickListener(this, 0);
            section1.add(section);
        } else {
            section = new ItemConfig();
            section.style = 2;
            section.title = this.resources.getString(R.string.setting_push_use);
            section.subtitle = this.statusNames[account.getSettings().usePushMailStatus()];
            section.clickListener = new NotiSettingClickListener(this, 1);
            section1.add(section);

        }
        // Only cinnamon-incoming accounts get the receipt-notification switch.
        if (account.isIncomingCinnamon()) {
            section = new ItemConfig();

            section.style = 3;
            section.title = this.resources.getString(R.string.enable_sent_noti);
            section.checked = account.getSettings().usePushReceiveConfirm();
            section.clickListener = new NotiSettingClickListener(this, 2);
            section1.add(section);
        }


        EnvManager instance = EnvManager.getInstance();
        boolean defaultShowContext = false;
        // The preview default is on only when no app password is enabled. The global
        // isShowNotificationContext preference, if stored, replaces that default. The result goes
        // to the account's getNotificationPreviewSetting to set the switch; with a password on and
        // the preference unset, false is passed.
        if (!instance.isPasswordEnabled()) {
            defaultShowContext = true;
        }
        boolean showContext = PreferenceUtils.getBoolean(instance.application, "isShowNotificationContext", defaultShowContext);
        section = new ItemConfig();
        section.style = 3;
        section.title = this.resources.getString(R.string.setting_show_notification_context);
        section.checked = account.getSettings().getNotificationPreviewSetting(showContext);
        section.clickListener = new NotiSettingClickListener(this, 3);
        // The item returned by addAndCreate is filled in as the detail-settings row, and the same
        // pattern produces the block-time and closing rows.
        section = ViewUtils.addAndCreate(section1, section);

        // detail noti setting
        section.style = 1;
        section.title = this.resources.getString(R.string.setting_noti_detail_setting_title);
        section.clickListener = new NotiSettingClickListener(this, 4);
        section = ViewUtils.addAndCreate(section1, section);

        // block time setting
        section.style = 1;
        section.title = this.resources.getString(R.string.setting_noti_block_time_setting_title);
        section.clickListener = new NotiSettingClickListener(this, 5);
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 8;
        section1.add(section);

        // The section is committed and the list notified only after every row is built, so the
        // view never sees a partial list.
        items.addAll(section1);
        this.notifyDataSetChanged();
    }
}
