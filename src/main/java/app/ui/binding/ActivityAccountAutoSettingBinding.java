/*
 * Inflates the account auto-setting layout and hands its views to the caller as typed final
 * fields. Both inflate overloads end in bind, which looks up the fourteen child ids one after
 * another and builds the holder only when all are found. The first id not found is reported by
 * name in a NullPointerException. The root itself must be a LinearLayout, since bind casts it.
 * After construction the fields never change, and the email input is reachable under two names.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.AccountHeaderView;

/**
 * View binding for layout activity_account_auto_setting.
 */
public final class ActivityAccountAutoSettingBinding implements ViewBinding {

    /**
     * The inflated layout's root. getRoot returns it, and bind fills it with the view it was
     * given, cast to LinearLayout.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView accountSettingGuideDescription;

    @NonNull
    public final TextView accountSettingGuideGoogle;

    @NonNull
    public final LinearLayout accountSettingGuideLayer;

    @NonNull
    public final ImageView accountSettingHelpArrow;

    @NonNull
    public final TextView accountSettingHelpLink;

    @NonNull
    public final LinearLayout activityAccountAutoBtnLayout;

    @NonNull
    public final LinearLayout activityAccountAutoLayout;

    @NonNull
    public final ImageView activityAccountAutoLogo;

    @NonNull
    public final CheckBox activityAccountAutoSettingDefaultChk;

    @NonNull
    public final AutoCompleteTextView activityAccountAutoSettingEmail;

    @NonNull
    public final Button activityAccountAutoSettingManualBtn;

    @NonNull
    public final Button activityAccountAutoSettingNextBtn;

    @NonNull
    public final EditText activityAccountAutoSettingPassword;

    /**
     * A custom view type from the app. bind asks findChildViewById for an AccountHeaderView, so
     * the view under R.id.header must be of that type, or the assignment fails with a
     * ClassCastException.
     */
    @NonNull
    public final AccountHeaderView header;

    /** Same view as activityAccountAutoSettingEmail. */
    @NonNull
    public final AutoCompleteTextView accountAutoSettingEmail;

    /**
     * Stores every view as passed. The last assignment puts the email input into a second field,
     * so both names point to one AutoCompleteTextView.
     */
    public ActivityAccountAutoSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView accountSettingGuideDescription, @NonNull TextView accountSettingGuideGoogle, @NonNull LinearLayout accountSettingGuideLayer, @NonNull ImageView accountSettingHelpArrow, @NonNull TextView accountSettingHelpLink, @NonNull LinearLayout activityAccountAutoBtnLayout, @NonNull LinearLayout activityAccountAutoLayout, @NonNull ImageView activityAccountAutoLogo, @NonNull CheckBox activityAccountAutoSettingDefaultChk, @NonNull AutoCompleteTextView activityAccountAutoSettingEmail, @NonNull Button activityAccountAutoSettingManualBtn, @NonNull Button activityAccountAutoSettingNextBtn, @NonNull EditText activityAccountAutoSettingPassword, @NonNull AccountHeaderView header) {
        this.rootView = rootView;
        this.accountSettingGuideDescription = accountSettingGuideDescription;
        this.accountSettingGuideGoogle = accountSettingGuideGoogle;
        this.accountSettingGuideLayer = accountSettingGuideLayer;
        this.accountSettingHelpArrow = accountSettingHelpArrow;
        this.accountSettingHelpLink = accountSettingHelpLink;
        this.activityAccountAutoBtnLayout = activityAccountAutoBtnLayout;
        this.activityAccountAutoLayout = activityAccountAutoLayout;
        this.activityAccountAutoLogo = activityAccountAutoLogo;
        this.activityAccountAutoSettingDefaultChk = activityAccountAutoSettingDefaultChk;
        this.activityAccountAutoSettingEmail = activityAccountAutoSettingEmail;
        this.activityAccountAutoSettingManualBtn = activityAccountAutoSettingManualBtn;
        this.activityAccountAutoSettingNextBtn = activityAccountAutoSettingNextBtn;
        this.activityAccountAutoSettingPassword = activityAccountAutoSettingPassword;
        this.header = header;
        this.accountAutoSettingEmail = activityAccountAutoSettingEmail;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and does not attach. With no parent, the root's layout_ attributes
     * from the XML are not turned into LayoutParams.
     */
    @NonNull
    public static ActivityAccountAutoSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAccountAutoSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater build LayoutParams for the root from the
        // parent's type without adding it. The add is done below, and only when asked.
        View root = inflater.inflate(R.layout.activity_account_auto_setting, parent, false);
        // attachToParent true needs a non-null parent, since addView is called on it; for example,
        // inflate(inflater, null, true) throws a NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        // The lookup runs after the optional attach, so a missing child throws with the root
        // already added to parent.
        return bind(root);
    }

    /**
     * Every child must be present, or a NullPointerException names the first missing id.
     */
    @NonNull
    public static ActivityAccountAutoSettingBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that, after a break, it still holds the id whose
        // lookup just failed.
        int id;
        // Each failed lookup breaks out of this block to the throw below. Only when all fourteen
        // succeed does the return inside it run.
        missingId: {
            // Lookups run in this order and stop at the first miss, so only one missing id is
            // reported even if several are absent. findChildViewById searches below rootView, not
            // rootView itself.
            id = R.id.account_setting_guide_description;
            TextView accountSettingGuideDescription = ViewBindings.findChildViewById(rootView, id);
            if (accountSettingGuideDescription == null) {
                break missingId;
            }
            id = R.id.account_setting_guide_google;
            TextView accountSettingGuideGoogle = ViewBindings.findChildViewById(rootView, id);
            if (accountSettingGuideGoogle == null) {
                break missingId;
            }
            id = R.id.account_setting_guide_layer;
            LinearLayout accountSettingGuideLayer = ViewBindings.findChildViewById(rootView, id);
            if (accountSettingGuideLayer == null) {
                break missingId;
            }
            id = R.id.account_setting_help_arrow;
            ImageView accountSettingHelpArrow = ViewBindings.findChildViewById(rootView, id);
            if (accountSettingHelpArrow == null) {
                break missingId;
            }
            id = R.id.account_setting_help_link;
            TextView accountSettingHelpLink = ViewBindings.findChildViewById(rootView, id);
            if (accountSettingHelpLink == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_btn_layout;
            LinearLayout activityAccountAutoBtnLayout = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoBtnLayout == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_layout;
            LinearLayout activityAccountAutoLayout = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoLayout == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_logo;
            ImageView activityAccountAutoLogo = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoLogo == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_setting_default_chk;
            CheckBox activityAccountAutoSettingDefaultChk = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoSettingDefaultChk == null) {
                break missingId;
            }
            // The view found here becomes both activityAccountAutoSettingEmail and
            // accountAutoSettingEmail in the constructor.
            id = R.id.activity_account_auto_setting_email;
            AutoCompleteTextView activityAccountAutoSettingEmail = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoSettingEmail == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_setting_manual_btn;
            Button activityAccountAutoSettingManualBtn = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoSettingManualBtn == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_setting_next_btn;
            Button activityAccountAutoSettingNextBtn = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoSettingNextBtn == null) {
                break missingId;
            }
            id = R.id.activity_account_auto_setting_password;
            EditText activityAccountAutoSettingPassword = ViewBindings.findChildViewById(rootView, id);
            if (activityAccountAutoSettingPassword == null) {
                break missingId;
            }
            // Worked case: a layout with every child but header passes the first thirteen checks.
            // id is left as R.id.header, and the exception message ends in that id's resource
            // name, such as package:id/header.
            id = R.id.header;
            AccountHeaderView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }
            // The root is cast, not looked up. A root that is not a LinearLayout throws
            // ClassCastException here even when every child was found.
            return new ActivityAccountAutoSettingBinding((LinearLayout) rootView, accountSettingGuideDescription, accountSettingGuideGoogle, accountSettingGuideLayer, accountSettingHelpArrow, accountSettingHelpLink, activityAccountAutoBtnLayout, activityAccountAutoLayout, activityAccountAutoLogo, activityAccountAutoSettingDefaultChk, activityAccountAutoSettingEmail, activityAccountAutoSettingManualBtn, activityAccountAutoSettingNextBtn, activityAccountAutoSettingPassword, header);
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name for the message.
        String missingName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingName));
    }
}
