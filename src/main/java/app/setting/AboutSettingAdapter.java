/*
 * Builds the rows of the about screen each time refresh runs: a blank header row, then notice,
 * customer-center and FAQ rows, then a closing row, after which the list is told to redraw. Each
 * clickable row gets a HelpClickListener with its own index (0, 1 or 2), so one listener class can
 * tell the rows apart.
 */
package app.setting;

import android.content.Context;

import java.util.ArrayList;

import app.errors.SettingListAdapter;
import app.setting.ui.ItemConfig;
import app.util2.ViewUtils;
import net.daum.android.mail.R;
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo;

public final class AboutSettingAdapter extends SettingListAdapter {
    public static final int DEFAULT_INDEX = 0;

    public AboutSettingAdapter(final Context context) {
        super(context);
    }

    @Override
    public final void refresh() {
        // Clearing first stops repeated refresh calls from stacking duplicate rows.
        items.clear();

        ArrayList<ItemConfig> section1 = new ArrayList<>();

        ItemConfig section;
        section = new ItemConfig();
        section.style = 11;
        section.title = "normal_blank";
        section.type = 13;
        // The item returned by addAndCreate is filled in as the next row, so each block below
        // configures the row after the one just added.
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 1;
        section.title = resources.getString(R.string.setting_notice_title);
        // Only while AppInfo reports a new notice does the row get a subtitle and a marker
        // drawable; otherwise both keep their defaults.
        if (AppInfo.hasNewNotice()) {
            section.subtitle = resources.getString(R.string.setting_notice_new);
            section.position = R.drawable.i_new;
        }
        section.clickListener = new HelpClickListener(this, 0);
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 1;
        section.title = resources.getString(R.string.setting_about_daum_customer_center);
        section.clickListener = new HelpClickListener(this, 1);
        section = ViewUtils.addAndCreate(section1, section);


        section.style = 1;
        section.title = resources.getString(R.string.setting_about_faq);
        section.clickListener = new HelpClickListener(this, 2);
        section = ViewUtils.addAndCreate(section1, section);

        section.style = 8;
        section1.add(section);

        items.addAll(section1);
        notifyDataSetChanged();
    }

}
