/*
 * Holds typed references to the activity_mail_list_widget_config layout: a title bar (title layer,
 * back icon, title and action texts), a preview area with its setting rows, and the opacity seek
 * bar. inflate inflates the layout without attaching it, optionally adds it to parent, then binds
 * it. bind looks up seven children by id in a fixed order and stops at the first one missing.
 */
package net.daum.android.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;

/**
 * View binding for layout activity_mail_list_widget_config.
 */
public final class ActivityMailListWidgetConfigBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    /**
     * This is the bar that holds prevIcon, title and action.
     */
    @NonNull
    public final LinearLayout titleLayer;

    @NonNull
    public final ImageView prevIcon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView action;

    @NonNull
    public final LinearLayout previewLayer;

    /**
     * This is the container of the setting rows inside the preview area.
     */
    @NonNull
    public final LinearLayout previewSettingItemLayer;

    @NonNull
    public final SeekBar widgetOpacitySeekbar;

    /**
     * Stores the views as given, without checks; bind is the path that guarantees none of them is
     * null.
     */
    public ActivityMailListWidgetConfigBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout titleLayer, @NonNull ImageView prevIcon, @NonNull TextView title, @NonNull TextView action, @NonNull LinearLayout previewLayer, @NonNull LinearLayout previewSettingItemLayer, @NonNull SeekBar widgetOpacitySeekbar) {
        this.rootView = rootView;
        this.titleLayer = titleLayer;
        this.prevIcon = prevIcon;
        this.title = title;
        this.action = action;
        this.previewLayer = previewLayer;
        this.previewSettingItemLayer = previewSettingItemLayer;
        this.widgetOpacitySeekbar = widgetOpacitySeekbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMailListWidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
        // This form passes no parent, so the root gets no layout params from a parent and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMailListWidgetConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and then calling addView keeps the returned root as
        // the inflated view itself, while a given parent still supplies layout params.
        View root = inflater.inflate(R.layout.activity_mail_list_widget_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ActivityMailListWidgetConfigBinding bind(@NonNull View rootView) {
        int id;
        // The labelled block is left at the first missing view. id then still holds that view's id
        // for the exception message below.
        missingId: {
            // The lookup order is title_layer, prev_icon, title, action, preview_layer,
            // preview_setting_item_layer, widget_opacity_seekbar. If several are missing, only the
            // first in this order is reported.
            id = R.id.title_layer;
            LinearLayout titleLayer = ViewBindings.findChildViewById(rootView, id);
            if (titleLayer == null) {
                break missingId;
            }
            id = R.id.prev_icon;
            ImageView prevIcon = ViewBindings.findChildViewById(rootView, id);
            if (prevIcon == null) {
                break missingId;
            }
            id = R.id.title;
            // findChildViewById searches the views below rootView; the result's type is taken from
            // the variable, so a view of another class under this id fails with
            // ClassCastException.
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.action;
            TextView action = ViewBindings.findChildViewById(rootView, id);
            if (action == null) {
                break missingId;
            }
            id = R.id.preview_layer;
            LinearLayout previewLayer = ViewBindings.findChildViewById(rootView, id);
            if (previewLayer == null) {
                break missingId;
            }
            id = R.id.preview_setting_item_layer;
            LinearLayout previewSettingItemLayer = ViewBindings.findChildViewById(rootView, id);
            if (previewSettingItemLayer == null) {
                break missingId;
            }
            id = R.id.widget_opacity_seekbar;
            SeekBar widgetOpacitySeekbar = ViewBindings.findChildViewById(rootView, id);
            if (widgetOpacitySeekbar == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or the cast throws ClassCastException.
            return new ActivityMailListWidgetConfigBinding((LinearLayout) rootView, titleLayer, prevIcon, title, action, previewLayer, previewSettingItemLayer, widgetOpacitySeekbar);
        }
        // For example, with prev_icon absent the message reads "Missing required view with ID:
        // net.daum.android.mail:id/prev_icon".
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
