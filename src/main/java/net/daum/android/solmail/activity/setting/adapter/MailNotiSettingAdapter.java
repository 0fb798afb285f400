/*
 * Builds the notification settings list for one account and handles each row's click. updateItem
 * rebuilds the adapter's item list from the account's settings and from EnvManager, and gives each
 * row its click handler. Handlers either open another screen, flip a local switch, or, for DAUM
 * accounts, send the change to the push server and store it locally only after the server accepts
 * it. For DAUM accounts the constructor also fetches the current server push setting off the main
 * thread and rebuilds the list when it arrives. The shared Account object is the state that every
 * handler reads and writes.
 */
package net.daum.android.solmail.activity.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.daum.android.solmail.AppProperties;
import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.SettingItem;
import net.daum.android.solmail.adapter.NewPopupListAdapter;
import net.daum.android.solmail.api.CinnamonAPIManager;
import net.daum.android.solmail.command.base.CommandCallback;
import net.daum.android.solmail.command.daum.DaumAPIUpdatePushServerSetting;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.daum.DaumPushServerSetting;
import net.daum.android.solmail.util.ActivityUtils;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.MailThreadPool;
import net.daum.android.solmail.util.PreferenceUtils;
import net.daum.android.solmail.widget.MailSnackbar;
import net.daum.android.solmail.widget.NewMailDialog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MailNotiSettingAdapter extends AbstractSettingAdapter{
    static final String TAG = "MailNotiSettingAdapter";
    /**
     * Labels for the push mode choices, indexed by the value of usePushMailStatus. They are
     * reloaded on every updateItem and also fill the popup list, so a popup position and a stored
     * status use the same index.
     */
    private String []statusTexts;
    Account account;

    public MailNotiSettingAdapter(Context context, Account account) {
        super(context);
        this.account = account;
        if (MailServiceProvider.DAUM == account.getServiceProvider()) {
            // The push setting is fetched on the mail thread pool, and the result is delivered on
            // the main thread, so onNext may touch the settings and the list directly.
            Observable.<DaumPushServerSetting>create(subscriber -> fetchPushEnv(subscriber))
                    .subscribeOn(Schedulers.from(MailThreadPool.getPool()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DaumPushServerSetting>() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onNext(DaumPushServerSetting daumPushServerSetting) {
                            // fetchPushEnv passes on whatever getPushEnv returns, which may be
                            // null. If the call throws, onNext is never called and the list stays
                            // as it was.
                            if (daumPushServerSetting != null) {
                                // Converts the server's receive-mail value into the popup index
                                // that statusTexts and usePushMailStatus use.
                                int which = DaumPushServerSetting.convertReceivePushValueToWhich(daumPushServerSetting.getReceiveMail());
                                account.getSettings().setUsePushMailStatus(which);
                                if (account.getServiceProvider() == MailServiceProvider.DAUM) {
                                    account.getSettings().setUsePushReceiveConfirm(daumPushServerSetting.getConfirmMail());
                                }
                                updateItem();
                            }
                        }
                    });
        }
    }

    @Override
    public void updateItem() {
        // The list is cleared first so repeated calls don't duplicate rows. Rows are collected in
        // a temporary list and added in one step, followed by a single refresh.
        list.clear();
        List<SettingItem> settingList = new ArrayList<>();

        SettingItem headerItem = new SettingItem();
        headerItem.setType(SettingViewType.HEADER_BLANK);
        headerItem.setKey("normal");
        headerItem.setHeight(13);
        settingList.add(headerItem);

        // Which label array is used depends on the provider. Its length must cover every status
        // value the account can hold.
        if(MailServiceProvider.DAUM == account.getServiceProvider())
            statusTexts = getResource().getStringArray(R.array.daumAlramStatus);
        else
            statusTexts = getResource().getStringArray(R.array.alramStatus);

        // For Cinnamon incoming accounts the push row opens a separate filter screen and carries a
        // new-feature marker. Other accounts choose the mode in an inline popup.
        if (account.isIncomingCinnamon()) {
            SettingItem pushUse = new SettingItem();
            pushUse.setType(SettingViewType.TWO_LINE);
            pushUse.setKey(getResource().getString(R.string.setting_push_use));
            pushUse.setNewFeatureInfo(AppProperties.SETTING_PUSH_UPDATE_VERSION, "new_feature_push_setting_update");
            // For example, a stored status of 2 shows statusTexts[2]. A status outside the array's
            // range throws ArrayIndexOutOfBoundsException here.
            pushUse.setDesc(statusTexts[account.getSettings().usePushMailStatus()]);
            pushUse.setOnClickListener(view -> openAlarmFilter(view));
            settingList.add(pushUse);

        }
        else {
            SettingItem pushUse = new SettingItem();
            pushUse.setType(SettingViewType.TWO_LINE);
            pushUse.setKey(getResource().getString(R.string.setting_push_use));
            pushUse.setDesc(statusTexts[account.getSettings().usePushMailStatus()]);
            pushUse.setOnClickListener(view -> showPushModePopup(view));
            settingList.add(pushUse);
        }

        // 다음 계정인 경우 수신 확인 알림 스위치를 추가한다
        if (MailServiceProvider.DAUM == account.getServiceProvider()) {
            SettingItem confirmUsePush = new SettingItem();
            confirmUsePush.setType(SettingViewType.SWITCH_R);
            confirmUsePush.setKey(getResource().getString(R.string.enable_sent_noti));
            confirmUsePush.setChecked(account.getSettings().usePushReceiveConfirm());
            // This switch is not flipped locally. Its handler sends the new value to the push
            // server and rebuilds the list only on success.
            confirmUsePush.setOnClickListener(view -> onHeaderBlankClick(view));
            settingList.add(confirmUsePush);
        }

        SettingItem showNotificationContext = new SettingItem();
        showNotificationContext.setType(SettingViewType.SWITCH_R);
        showNotificationContext.setKey(getResource().getString(R.string.setting_show_notification_context));
        showNotificationContext.setChecked(EnvManager.getInstance().isShowNotificationContext(account));
        // Unlike the confirm switch, this switch is stored only on the device, through EnvManager.
        showNotificationContext.setOnClickListener(view -> resetClickBlock(view));
        settingList.add(showNotificationContext);

        //기본 알림 설정
        SettingItem padding16 = new SettingItem();
        padding16.setType(SettingViewType.ONE_LINE);
        padding16.setKey(getResource().getString(R.string.setting_noti_detail_setting_title));
        padding16.setOnClickListener(view -> onPadding16Click(view));
        settingList.add(padding16);

        //알림 차단 시간 설정
        SettingItem padding6 = new SettingItem();
        padding6.setType(SettingViewType.ONE_LINE);
        padding6.setKey(getResource().getString(R.string.setting_noti_block_time_setting_title));
        padding6.setOnClickListener(view -> onPadding6Click(view));
        settingList.add(padding6);

        SettingItem footerItem = new SettingItem();
        footerItem.setType(SettingViewType.PADDING_16);
        settingList.add(footerItem);

        list.addAll(settingList);
        notifyDataSetChanged();
    }

    private void openAlarmFilter(View view) {
        if (getContext() instanceof Activity) {
            // After the filter screen is opened, the row's new-feature key is stored as true,
            // which records that the feature has been seen.
            ActivityUtils.openAlarmFilterActivity((Activity) getContext(), account.getId());
            if (view.getTag(R.id.setting_item_tag) instanceof SettingItem) {
                SettingItem item = (SettingItem) view.getTag(R.id.setting_item_tag);
                if (item != null) {
                    PreferenceUtils.putSharedPreference(getContext(), item.getNewFeatureUpdateKey(), true);
                }
            }
        }
    }

    private void resetClickBlock(View view) {
        // Relies on the row view's plain tag holding its SettingItem. The item is flipped in place
        // and persisted, and the view is refreshed without a rebuild.
        SettingItem item = (SettingItem)view.getTag();
        boolean isOn = !item.isChecked();
        item.setChecked(isOn);
        sendClick("newMailPreview " + String.valueOf(item.isChecked()));

        EnvManager.getInstance().setIsShowNotificationContext(account, item.isChecked());
        notifyDataSetChanged();
    }

    private void onPadding16Click(View view) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            // From Android 8 onward, sound and vibration are set per notification channel, so the
            // system channel settings screen is opened instead of the app's own detail screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ActivityUtils.openNotificationChannelSetting(activity);
            }
            else {
                ActivityUtils.openAlarmDetailActivity(activity, account.getId());
            }
        }
    }

    private void onPadding6Click(View view) {
        if (getContext() instanceof Activity) {
            ActivityUtils.openAlarmBlockTimeActivity((Activity) getContext(), account.getId());
        }
    }

    /**
     * position is the index picked in the popup, which is the same index space as statusTexts and
     * usePushMailStatus.
     */
    private void onPushModeSelected(SettingItem item, DialogInterface dialog, int position) {
        int which = position;
        // The server value is computed for every provider but is sent only for DAUM accounts.
        String temp = DaumPushServerSetting.makeDaumReceiveMail(which);

        // 다음 계정인 경우 푸시 서버 설정을 변경한다.
        if (account.getServiceProvider() == MailServiceProvider.DAUM) {
            DaumAPIUpdatePushServerSetting task = new DaumAPIUpdatePushServerSetting(getContext(), account);
            task.setParams(temp, account.getSettings().usePushReceiveConfirm()).setCallback(new CommandCallback() {
                @Override
                public void success(Object resultObject) {
                    // The status is saved only after the server accepts it. On failure, the old
                    // status and the row's text stay unchanged and a snackbar is shown.
                    account.getSettings().setUsePushMailStatus(which);

                    updateItem();
                    sendClick("newMailStatus " + which);
                }

                @Override
                public boolean failure(Exception e) {
                    MailSnackbar.getInstance().snackbar(null, getContext().getString(R.string.setting_push_detail_regist_error), null, 1, null);
                    return true;
                }
            }).execute((BaseFragmentActivity) getContext());
        } else {
            // Non-DAUM accounts save the choice immediately and update the clicked row's text in
            // place instead of rebuilding the list.
            account.getSettings().setUsePushMailStatus(position);
            sendClick("newMailStatus " + position);

            item.setDesc(statusTexts[position]);
            notifyDataSetChanged();
        }
    }

    private void showPushModeDialog(NewPopupListAdapter adapter, DialogInterface.OnClickListener clickListener) {
        // The dialog is kept in the inherited dialog field.
        dialog = new NewMailDialog.Builder(getContext())
                .setTitle(getResource().getString(R.string.setting_push_use))
                .setAdapterWithCancelButton(adapter, clickListener)
                .create();

        dialog.show();
    }

    private void fetchPushEnv(Subscriber subscriber) {
        try {
            // Any exception is only logged, and in that case no value is emitted.
            subscriber.onNext(CinnamonAPIManager.getInstance().getPushEnv(account));
        } catch (Exception e) {
            LogUtils.exception("getPushEnv exception:", e);
        } finally {
            // Called in finally so the stream always ends, whether or not the fetch succeeded.
            subscriber.onCompleted();
        }
    }

    private void onHeaderBlankClick(View view) {
        SettingItem item = (SettingItem)view.getTag();
        // The current push mode is sent unchanged, so only the receive-confirm flag changes on the
        // server.
        String temp = DaumPushServerSetting.makeDaumReceiveMail(account.getSettings().usePushMailStatus());
        DaumAPIUpdatePushServerSetting task = new DaumAPIUpdatePushServerSetting(getContext(), account);
        // The requested value is the opposite of what the switch shows. The item itself is not
        // flipped, so a failed request leaves the switch as it was.
        task.setParams(temp, !item.isChecked()).setCallback(new CommandCallback() {
            @Override
            public void success(Object resultObject) {
                // item still holds its old state inside the callback, so negating it again stores
                // the same value that was sent.
                account.getSettings().setUsePushReceiveConfirm(!item.isChecked());
                sendClick("sentNotiStatus " + account.getSettings().usePushReceiveConfirm());
                updateItem();
            }

            @Override
            public boolean failure(Exception e) {
                MailSnackbar.getInstance().snackbar(null, getContext().getString(R.string.setting_push_detail_regist_error), null, 1, null);
                return true;
            }
        }).execute((BaseFragmentActivity) getContext());
    }

    private void showPushModePopup(View view) {
        int which = account.getSettings().usePushMailStatus();
        SettingItem item = (SettingItem) view.getTag();

        DialogInterface.OnClickListener onClickListener = (dialogInterface, position) -> onPushModeSelected(item, dialogInterface, position);

        NewPopupListAdapter listAdapter;
        listAdapter = new NewPopupListAdapter(getContext(), statusTexts);

        // Preselects the current status in the popup. For example, status 1 highlights the second
        // label.
        listAdapter.setSelectedItemPosition(which);
        // Posted to the application handler, so the dialog is built and shown on a later pass of
        // that handler's loop rather than inside the click callback.
        MailApplication.getInstance().getApplicationHandler().post(() -> showPushModeDialog(listAdapter, onClickListener));
    }
}
