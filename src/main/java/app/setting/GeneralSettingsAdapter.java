/*
 * Builds the general display settings screen as a list of ItemConfig rows read from stored
 * preferences and EnvManager, and offers two static toggles for switch rows. refresh() clears the
 * adapter's items and assembles the rows in order in a local list. It then adds them all and
 * notifies once, so observers see the new rows as one change. Choice rows show the current option
 * by indexing a string array resource with a stored value, while switch rows carry a checked flag.
 * Each row's listener is a DisplaySettingClickListener or PreviewToggleListener whose mode number
 * selects the setting it handles.
 */
package app.setting;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import net.daum.android.mail.R;
import app.errors.SettingListAdapter;
import app.preference.PreferenceUtils;
import app.setting.ui.ItemConfig;
import app.update.EnvManager;
import app.util2.ViewUtils;

public final class GeneralSettingsAdapter extends SettingListAdapter{
    /**
     * Option label arrays, reloaded from resources on every refresh; a stored setting value is the
     * index into them.
     */
    public String[] themeNames;
    public String[] fontSizeNames;
    public String[] fontTypeNames;
    public String[] swipeTypeNames;
    public String[] swipeRightTypeNames;
    public String[] reminderAlarmTypeNames;

    public GeneralSettingsAdapter(Context context) {
        super(context);
    }

    @Override
    public final void refresh() {
        this.items.clear();
        ArrayList<ItemConfig> list = new ArrayList();
        ItemConfig item = new ItemConfig();
        // The first row is a spacer with style 11, type 13, a placeholder title and no listener.
        item.style = 11;
        item.title = "normal_blank";
        item.type = 13;
        list.add(item);
        themeNames = resources.getStringArray(R.array.setting_app_theme);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_use_theme);
        // The subtitle is the label at the index EnvManager reports; a value at or past the array
        // length throws ArrayIndexOutOfBoundsException, so stored values must stay within each
        // array.
        item.subtitle = themeNames[EnvManager.getInstance().getAppTheme()];
        item.clickListener = new DisplaySettingClickListener(this, 0);
        list.add(item);
        fontSizeNames = resources.getStringArray(R.array.setting_font_size);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_view_fontSize);
        // fontTheme falls back to 1 when unset, so a fresh install shows fontSizeNames[1].
        item.subtitle = fontSizeNames[PreferenceUtils.getInt(EnvManager.getInstance().application, 1, "fontTheme")];
        item.clickListener = new DisplaySettingClickListener(this, 2);
        list.add(item);
        fontTypeNames = resources.getStringArray(R.array.setting_font_type);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_view_font_type);
        item.subtitle = fontTypeNames[EnvManager.getInstance().getFontType()];
        item.clickListener = new DisplaySettingClickListener(this, 3);
        // From here on, the next row is written into the object addAndCreate returns instead of a
        // new ItemConfig.
        item = ViewUtils.addAndCreate(list, item);

        item.style = 3;
        item.title = resources.getString(R.string.setting_view_preview);
        boolean checked = EnvManager.getInstance().isDisplayPreview();
        item.checked = EnvManager.getInstance().isDisplayPreview();
        // The preview switch passes its current value to PreviewToggleListener mode 0; the
        // thread-view switch below does the same with mode 1.
        item.clickListener = new PreviewToggleListener(this, checked, 0);
        item = ViewUtils.addAndCreate(list, item);

        item.style = 3;
        item.title = resources.getString(R.string.setting_view_image);
        item.checked = EnvManager.getInstance().isDisplayImage();
        item.clickListener = new DisplaySettingClickListener(this, 4);
        item = ViewUtils.addAndCreate(list, item);

        item.style = 3;
        item.title = resources.getString(R.string.setting_use_data_attach_view);
        // Read with default false, the same default toggleAttachPreviewData uses, so the row and
        // the toggle agree on an unset key.
        item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "useDataWhenAttachPreview", false);
        item.clickListener = new DisplaySettingClickListener(this, 5);
        item = ViewUtils.addAndCreate(list, item);

        item.style = 3;
        item.title = resources.getString(R.string.setting_use_thread_view);
        checked = EnvManager.getInstance().isThreadView();
        item.checked = checked;
        item.clickListener = new PreviewToggleListener(this, checked, 1);
        list.add(item);

        swipeTypeNames = resources.getStringArray(R.array.setting_swipe_type);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_use_swipe_left);
        // The swipe keys fall back differently: swipeType to 1, swipeRightType to 0.
        item.subtitle = swipeTypeNames[PreferenceUtils.getInt(EnvManager.getInstance().application, 1, "swipeType")];
        item.clickListener = new DisplaySettingClickListener(this, 6);
        list.add(item);

        swipeRightTypeNames = resources.getStringArray(R.array.setting_swipe_right_type);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_use_swipe_right);
        item.subtitle = swipeRightTypeNames[PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "swipeRightType")];
        item.clickListener = new DisplaySettingClickListener(this, 7);
        item = ViewUtils.addAndCreate(list, item);

        String[] unreadNames = resources.getStringArray(R.array.setting_unread);
        item.style = 2;
        item.title = resources.getString(R.string.setting_use_unread_count);
        // unreadBadge falls back to 0, and UnreadBadgeToggleListener writes either 0 or 1 to this
        // key.
        String unreadName = unreadNames[PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "unreadBadge")];
        item.subtitle = unreadName;
        item.clickListener = new DisplaySettingClickListener(this, 8);
        list.add(item);

        reminderAlarmTypeNames = resources.getStringArray(R.array.setting_reminder_alarm_type);
        item = new ItemConfig();
        item.style = 2;
        item.title = resources.getString(R.string.setting_use_reminder_alarm);
        // The reminder row's label index comes from getReminderChannelImportance(), and its
        // listener uses mode 1.
        item.subtitle = reminderAlarmTypeNames[EnvManager.getReminderChannelImportance()];
        item.clickListener = new DisplaySettingClickListener(this, 1);
        item = ViewUtils.addAndCreate(list, item);

        // The closing row gets style 8 and no title or listener here.
        item.style = 8;
        list.add(item);
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Flips the stored displayImage flag starting from EnvManager's current value, then updates
     * the row's checked flag and its switch. The view's tag must be the row's ItemConfig, or the
     * cast fails.
     */
    public static void toggleDisplayImage(View view) {
        boolean displayImage = !EnvManager.getInstance().isDisplayImage();
        PreferenceUtils.putBoolean(EnvManager.getInstance().application, "displayImage", displayImage);
        ItemConfig item = (ItemConfig)view.getTag();
        item.checked = displayImage;
        SettingListAdapter.Companion.setSwitchChecked(item.view, displayImage);
    }

    /**
     * Follows the same pattern for useDataWhenAttachPreview: an unset key reads as false, so the
     * first call stores true and turns the switch on.
     */
    public static void toggleAttachPreviewData(View view) {
        boolean useData = !PreferenceUtils.getBoolean(EnvManager.getInstance().application, "useDataWhenAttachPreview", false);
        PreferenceUtils.putBoolean(EnvManager.getInstance().application, "useDataWhenAttachPreview", useData);
        ItemConfig item = (ItemConfig)view.getTag();
        item.checked = useData;
        SettingListAdapter.Companion.setSwitchChecked(item.view, useData);
    }
}
