/*
 * Holds typed references for the settings screen: a LinearLayout root, the account and item
 * layers, the add-account row, two section titles and the header. There is only a constructor and
 * getRoot, with no lookup method, so the caller must supply every reference.
 */
package binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import app.ui.binding.ActionBarBinding;

/**
 * View binding for layout activity_setting.
 */
public final class MainSettingBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout settingAccountLayer;

    @NonNull
    public final RelativeLayout settingAddAccount;

    @NonNull
    public final LinearLayout settingItemLayer;

    @NonNull
    public final TextView titleAccount;

    @NonNull
    public final TextView titleCommon;

    /**
     * The header is held as a nested ActionBarBinding rather than as a view, so its own children
     * are reached through that binding.
     */
    @NonNull
    public final ActionBarBinding titleHeaderLayer;

    /**
     * The constructor stores each argument as given, with no null checks.
     */
    public MainSettingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout settingAccountLayer, @NonNull RelativeLayout settingAddAccount, @NonNull LinearLayout settingItemLayer, @NonNull TextView titleAccount, @NonNull TextView titleCommon, @NonNull ActionBarBinding titleHeaderLayer) {
        this.rootView = rootView;
        this.settingAccountLayer = settingAccountLayer;
        this.settingAddAccount = settingAddAccount;
        this.settingItemLayer = settingItemLayer;
        this.titleAccount = titleAccount;
        this.titleCommon = titleCommon;
        this.titleHeaderLayer = titleHeaderLayer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
