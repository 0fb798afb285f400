/*
 * Holds the about screen's views as final fields: the LinearLayout root and five TextViews (app
 * name with version, homepage, help, open source license, update). Nothing here inflates or
 * searches a layout; the holder is built from views that were already found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout activity_setting_about.
 */
public final class ActivityAboutBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView appNameWithVersion;

    @NonNull
    public final TextView goToHomepage;

    @NonNull
    public final TextView needHelp;

    @NonNull
    public final TextView openSourceLicense;

    @NonNull
    public final TextView updateButton;

    public ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView appNameWithVersion, @NonNull TextView goToHomepage, @NonNull TextView needHelp, @NonNull TextView openSourceLicense, @NonNull TextView updateButton) {
        this.rootView = rootView;
        this.appNameWithVersion = appNameWithVersion;
        this.goToHomepage = goToHomepage;
        this.needHelp = needHelp;
        this.openSourceLicense = openSourceLicense;
        this.updateButton = updateButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
