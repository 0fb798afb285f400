/*
 * Supplies the customer settings screen to the shared settings activity base: the base content
 * layout, the customer title string and a CustomerSettingAdapter built on this activity.
 */
package net.daum.android.solmail.activity.setting;

import net.daum.android.solmail.R;
import net.daum.android.solmail.activity.setting.adapter.AbstractSettingAdapter;
import net.daum.android.solmail.activity.setting.adapter.CustomerSettingAdapter;

public class CustomerSettingActivity extends AbstractSettingActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting_base;
    }

    @Override
    protected String getSettingTitle() {
        return getString(R.string.setting_customer);
    }

    @Override
    protected AbstractSettingAdapter makeAdapter() {
        return new CustomerSettingAdapter(this);
    }
}
