/*
 * Fills the quota screens with usage numbers delivered by Rx. For either quota screen, the flag
 * marks a full setup: it reveals the header views, sets the titles and builds the checkable item
 * rows. Without the flag, only the used and total labels and the gauge are refreshed. The rows
 * wire click, toggle and mutual-exclusion listeners back into the screen's own checkbox fields.
 */
package app.setting.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import account.AccountManager2;
import app.account.command.QuotaInfo;
import app.listener.DispatchingClickListener;
import app.setting.PushSettingAdapter;
import app.ui.DisplayUtils;
import io.reactivex.functions.Consumer;
import android.view.LayoutInflater;

import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.settings.CinnamonQuotaUsage;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.Quota;
import net.daum.android.mail.legacy.setting.activity.DaumQuotaActivity;
import net.daum.android.mail.legacy.setting.activity.QuotaActivity;

/**
 * The UI updater for quota view.
 * Kind 0 updates a DaumQuotaActivity, kind 1 a QuotaActivity (both building the item rows first when the flag is set);
 * any other kind stores the flag as the push receive-confirm setting.
 */
public final class QuotaUiUpdater implements Consumer<Object> {
    public final int kind;
    public final Object target;
    /**
     * For kinds 0 and 1, true also sets up the header and item rows. For any other kind it is the
     * receive-confirm value that gets stored.
     */
    public final boolean suppressed;

    public QuotaUiUpdater(int type, Object controller, boolean variableSuppressed) {
        this.kind = type;
        this.target = controller;
        suppressed = variableSuppressed;
    }

    @Override
    public final void accept(Object obj) {
        long dataSize;
        long usedSize;
        String usedStr;
        String currentTotal;

        switch (kind) {
            case 0:
                DaumQuotaActivity daumQuotaActivity = (DaumQuotaActivity) this.target;
                // The emitted value must be a QuotaInfo here. Any other type fails the cast.
                QuotaInfo quotaInfo = (QuotaInfo) obj;
                if (this.suppressed) {
                    daumQuotaActivity.mailWrapView.setVisibility(View.VISIBLE);
                    daumQuotaActivity.titleView.setText(R.string.setting_data_usage_bar);
                    daumQuotaActivity.actionView.setText(R.string.setting_daum_server_quota_empty);
                    daumQuotaActivity.actionView.setVisibility(View.VISIBLE);
                    usedStr = quotaInfo.quota.getUsed().getSizeWithUnit();
                    CinnamonQuotaUsage quotaUsage = quotaInfo.quota;
                    currentTotal = quotaUsage.getTotal().getSizeWithUnit();
                    String quotaName = null;
                    // Premium accounts show a fixed premium label instead of the total size. That
                    // label goes both in the total field and on the gauge's max mark.
                    if (quotaInfo.setting.getPremium().getEnable()) {
                        quotaName = daumQuotaActivity.getResources().getString(R.string.setting_data_usage_premium_quota_name);
                    } else {
                        quotaName = currentTotal;
                    }
                    TextView usedTextView = daumQuotaActivity.usageView;
                    usedTextView.setText(usedStr);
                    TextView totalTextView = daumQuotaActivity.totalView;
                    totalTextView.setText(quotaName);
                    // The gauge's max and value use the raw sizes, not the unit strings shown in
                    // the text views.
                    dataSize = quotaUsage.getTotal().getSize();
                    usedSize = quotaUsage.getUsed().getSize();
                    daumQuotaActivity.gaugeView.setMax(dataSize);
                    daumQuotaActivity.gaugeView.setValue(usedSize, true);
                    daumQuotaActivity.gaugeView.setMaxLabel(quotaName);
                    // The spam row is added first, then trash, and each result is stored in the
                    // screen's field. A ViewClickBinder invoked with a view sets a click listener
                    // that toggles the matching box: binder kind 0 toggles spam and kind 1 toggles
                    // trash.
                    daumQuotaActivity.spamCheckBox = daumQuotaActivity.addQuotaItem(daumQuotaActivity, daumQuotaActivity.itemLayer, R.string.folder_name_spam, new ViewClickBinder(daumQuotaActivity, 0));
                    daumQuotaActivity.trashCheckBox = daumQuotaActivity.addQuotaItem(daumQuotaActivity, daumQuotaActivity.itemLayer, R.string.folder_name_trash, new ViewClickBinder(daumQuotaActivity, 1));
                    // The mutual listeners are added after both boxes exist, because each one
                    // clears the other box's field. From then on, checking one unchecks the other.
                    daumQuotaActivity.spamCheckBox.setOnCheckedChangeListener(new MutualCheckListener(daumQuotaActivity, 0));
                    daumQuotaActivity.trashCheckBox.setOnCheckedChangeListener(new MutualCheckListener(daumQuotaActivity, 1));
                } else {
                    usedStr = quotaInfo.quota.getUsed().getSizeWithUnit();
                    CinnamonQuotaUsage quotaUsage = quotaInfo.quota;
                    currentTotal = quotaUsage.getTotal().getSizeWithUnit();
                    String quotaName = null;
                    if (quotaInfo.setting.getPremium().getEnable()) {
                        quotaName = daumQuotaActivity.getResources().getString(R.string.setting_data_usage_premium_quota_name);
                    } else {
                        quotaName = currentTotal;
                    }
                    TextView usedTextView = daumQuotaActivity.usageView;
                    usedTextView.setText(usedStr);
                    TextView totalTextView = daumQuotaActivity.totalView;
                    totalTextView.setText(quotaName);
                    dataSize = quotaUsage.getTotal().getSize();
                    usedSize = quotaUsage.getUsed().getSize();
                    daumQuotaActivity.gaugeView.setMax(dataSize);
                    daumQuotaActivity.gaugeView.setValue(usedSize, true);
                    daumQuotaActivity.gaugeView.setMaxLabel(quotaName);
                }
                break;
            case 1:
                QuotaActivity quotaActivity = (QuotaActivity) this.target;
                // Kind 1 expects a Quota whose used and total values come already formatted as
                // strings.
                Quota quota = (Quota) obj;
                if (this.suppressed) {
                    // One row is built below for each account added here. itemList is appended to,
                    // not cleared.
                    quotaActivity.itemList.addAll(AccountManager2.getInstance().getAccounts());
                    quotaActivity.mailWrapView.setVisibility(View.VISIBLE);
                    quotaActivity.titleView.setText(R.string.setting_optimize_data_title);
                    quotaActivity.actionView.setText(R.string.setting_optimize_data_delete);
                    quotaActivity.actionView.setVisibility(View.VISIBLE);
                    quotaActivity.infoTextView.setText(R.string.setting_optimize_data_sub_title);
                    quotaActivity.descTextView.setText(R.string.setting_optimize_data_desc);
                    String usedQuota = quota.getUsedQuota();
                    String totalQuota = quota.getTotalQuota();
                    quotaActivity.usageView.setText(usedQuota);
                    quotaActivity.totalView.setText(totalQuota);
                    quotaActivity.gaugeView.setMax(quota.getTotal());
                    quotaActivity.gaugeView.setValue(quota.getUsed(), true);
                    quotaActivity.gaugeView.setMaxLabel(totalQuota);

                    for (Object element : quotaActivity.itemList) {
                        Account account = (Account) element;
                        // Inflated with attachToRoot false so the view can be decorated before
                        // addView places it in itemLayer.
                        View itemView = LayoutInflater.from(quotaActivity).inflate(R.layout.quota_item_layout, quotaActivity.itemLayer, false);
                        DisplayUtils.applyRippleForeground(quotaActivity, itemView);
                        TextView titleTextView = (TextView) itemView.findViewById(R.id.quota_item_title);
                        titleTextView.setText(account.getDisplayName());
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.quota_item_check);
                        View itemLayerView = itemView.findViewById(R.id.quota_item_layer);
                        // A click anywhere on the row goes to a DispatchingClickListener given the
                        // row's checkbox and the value 14.
                        itemLayerView.setOnClickListener(new DispatchingClickListener(checkBox, 14));
                        // Records each account's checkbox in quotaItems, keyed by the account.
                        quotaActivity.quotaItems.put(account, checkBox);
                        quotaActivity.itemLayer.addView(itemView);
                    }
                } else {
                    usedStr = quota.getUsedQuota();
                    currentTotal = quota.getTotalQuota();
                    // Unlike kind 0, premium is detected by comparing the total text with the
                    // premium quota string, which is then replaced by the premium display name.
                    // With the flag set, the raw total text is shown unchanged.
                    if (currentTotal.equals(quotaActivity.getResources().getString(R.string.setting_data_usage_premium_quota))) {
                        currentTotal = quotaActivity.getResources().getString(R.string.setting_data_usage_premium_quota_name);
                    }

                    quotaActivity.usageView.setText(usedStr);
                    quotaActivity.totalView.setText(currentTotal);
                    quotaActivity.gaugeView.setMax(quota.getTotal());
                    quotaActivity.gaugeView.setValue(quota.getUsed(), true);
                    quotaActivity.gaugeView.setMaxLabel(currentTotal);
                }
                break;
            default:
                // Other kinds store the flag as the account's receive-confirm setting and refresh
                // the adapter. The emitted value is not read.
                PushSettingAdapter pushSettingAdapter = (PushSettingAdapter) this.target;
                pushSettingAdapter.account.getSettings().setUsePushReceiveConfirm(this.suppressed);
                pushSettingAdapter.refresh();
                break;
        }
    }
}
