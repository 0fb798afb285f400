/*
 * Inflates the activity_account_manual_setting_detail layout and gathers its views into one
 * object. These are the need-login layout, the complete and next buttons, the delete-server text,
 * image and wrapper, the password, port, server address and user id inputs, the security text,
 * image and wrapper, the button layout, the bottom padding view and the AccountHeaderView. inflate
 * searches eighteen ids in a fixed order and throws a NullPointerException naming the first one it
 * cannot find. The constructor stores each view and then copies fourteen of them into second
 * fields named after their ids. getRoot returns the root LinearLayout, which is also
 * contentLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBinding;

import net.daum.android.mail.R;
import net.daum.android.mail.legacy.widget.AccountHeaderView;
import androidx.viewbinding.ViewBindings;

public final class AccountManualSettingBinding implements ViewBinding {

    /**
     * The inflated root; when built by inflate it is the same object as contentLayout and
     * activityAccountDetailLayout.
     */
    public final LinearLayout rootView;

    /**
     * Required by inflate like every other child but, unlike most views here, given no id-named
     * alias.
     */
    public final RelativeLayout needLoginLayout;

    public final Button completeButton;

    public final TextView deleteServerText;

    public final ImageView deleteServerImage;

    public final LinearLayout deleteServerWrap;

    public final Button nextButton;

    public final EditText passwordInput;

    public final EditText portInput;

    public final TextView securityText;

    public final ImageView securityImage;

    public final RelativeLayout securityWrap;

    public final EditText serverAddressInput;

    public final EditText userIdInput;

    public final LinearLayout contentLayout;

    public final LinearLayout buttonLayout;

    /**
     * Held as a plain View, since inflate checks only that the id exists, not the view's class.
     */
    public final View bottomPadding;

    /**
     * Checked last by inflate, and given no id-named alias.
     */
    public final AccountHeaderView header;

    /** Same view as completeButton, under the name its id gives. */
    public final Button accountManualSettingCompleteBtn;

    /** Same view as deleteServerText, under the name its id gives. */
    public final TextView accountManualSettingDeleteEmailServer;

    /** Same view as deleteServerImage, under the name its id gives. */
    public final ImageView accountManualSettingDeleteEmailServerImage;

    /** Same view as deleteServerWrap, under the name its id gives. */
    public final LinearLayout accountManualSettingDeleteEmailServerWrap;

    /** Same view as nextButton, under the name its id gives. */
    public final Button accountManualSettingNextBtn;

    /** Same view as passwordInput, under the name its id gives. */
    public final EditText accountManualSettingPassword;

    /** Same view as portInput, under the name its id gives. */
    public final EditText accountManualSettingPort;

    /** Same view as securityText, under the name its id gives. */
    public final TextView accountManualSettingSecurity;

    /** Same view as securityImage, under the name its id gives. */
    public final ImageView accountManualSettingSecurityImage;

    /** Same view as securityWrap, under the name its id gives. */
    public final RelativeLayout accountManualSettingSecurityWrap;

    /** Same view as serverAddressInput, under the name its id gives. */
    public final EditText accountManualSettingServerAddress;

    /** Same view as userIdInput, under the name its id gives. */
    public final EditText accountManualSettingUserid;

    /** Same view as buttonLayout, under the name its id gives. */
    public final LinearLayout activityAccountManualBtnLayout;

    /** Same view as contentLayout, under the name its id gives. */
    public final LinearLayout activityAccountDetailLayout;



    /**
     * Takes every view as given, with no null checks; inflate passes the inflated root both as
     * rootView and as contentLayout.
     */
    public AccountManualSettingBinding(LinearLayout rootView, RelativeLayout needLoginLayout, Button completeButton, TextView deleteServerText, ImageView deleteServerImage, LinearLayout deleteServerWrap, Button nextButton, EditText passwordInput, EditText portInput, TextView securityText, ImageView securityImage, RelativeLayout securityWrap, EditText serverAddressInput, EditText userIdInput, LinearLayout contentLayout, LinearLayout buttonLayout, View bottomPadding, AccountHeaderView header) {
        this.rootView = rootView;
        this.needLoginLayout = needLoginLayout;
        this.completeButton = completeButton;
        this.deleteServerText = deleteServerText;
        this.deleteServerImage = deleteServerImage;
        this.deleteServerWrap = deleteServerWrap;
        this.nextButton = nextButton;
        this.passwordInput = passwordInput;
        this.portInput = portInput;
        this.securityText = securityText;
        this.securityImage = securityImage;
        this.securityWrap = securityWrap;
        this.serverAddressInput = serverAddressInput;
        this.userIdInput = userIdInput;
        this.contentLayout = contentLayout;
        this.buttonLayout = buttonLayout;
        this.bottomPadding = bottomPadding;
        this.header = header;
        // The aliases are filled from the fields just set, so both names of a pair hold the same
        // view; these lines must stay after the primary assignments they read from.
        this.accountManualSettingCompleteBtn = this.completeButton;
        this.accountManualSettingDeleteEmailServer = this.deleteServerText;
        this.accountManualSettingDeleteEmailServerImage = this.deleteServerImage;
        this.accountManualSettingDeleteEmailServerWrap = this.deleteServerWrap;
        this.accountManualSettingNextBtn = this.nextButton;
        this.accountManualSettingPassword = this.passwordInput;
        this.accountManualSettingPort = this.portInput;
        this.accountManualSettingSecurity = this.securityText;
        this.accountManualSettingSecurityImage = this.securityImage;
        this.accountManualSettingSecurityWrap = this.securityWrap;
        this.accountManualSettingServerAddress = this.serverAddressInput;
        this.accountManualSettingUserid = this.userIdInput;
        // The two layout aliases: buttonLayout becomes activityAccountManualBtnLayout and
        // contentLayout becomes activityAccountDetailLayout, so the detail alias is also the root.
        this.activityAccountManualBtnLayout = this.buttonLayout;
        this.activityAccountDetailLayout = this.contentLayout;
    }

    @Override
    public final View getRoot() {
        // Returns the LinearLayout passed as rootView, which inflate sets to the inflated layout
        // root.
        return rootView;
    }

    /**
     * Inflates with a null parent and no attaching, so no parent-specific LayoutParams are built
     * for the root and the caller must add getRoot to a hierarchy itself.
     */
    public static AccountManualSettingBinding inflate(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.activity_account_manual_setting_detail, null, false);
        // id is rewritten before every lookup, so on failure it holds the id of the child that was
        // searched for and not found.
        int id = R.id.account_manual_need_login;
        RelativeLayout needLoginLayout = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.account_manual_need_login);
        // The checks are nested, so a lookup runs only when all earlier ones succeeded, and only
        // the first missing view is reported.
        if(needLoginLayout != null) {
            id = R.id.account_manual_setting_complete_btn;
            Button completeButton = (Button)ViewBindings.findChildViewById(view, R.id.account_manual_setting_complete_btn);
            if(completeButton != null) {
                id = R.id.account_manual_setting_delete_email_server;
                TextView deleteServerText = (TextView)ViewBindings.findChildViewById(view, R.id.account_manual_setting_delete_email_server);
                if(deleteServerText != null) {
                    id = R.id.account_manual_setting_delete_email_server_image;
                    ImageView deleteServerImage = (ImageView)ViewBindings.findChildViewById(view, R.id.account_manual_setting_delete_email_server_image);
                    if(deleteServerImage != null) {
                        id = R.id.account_manual_setting_delete_email_server_wrap;
                        LinearLayout deleteServerWrap = (LinearLayout)ViewBindings.findChildViewById(view, R.id.account_manual_setting_delete_email_server_wrap);
                        if(deleteServerWrap != null) {
                            id = R.id.account_manual_setting_need_auth_compat;
                            // The auth switch and its text must be present or inflate throws, yet
                            // neither is passed to the constructor, so the binding exposes no
                            // field for them.
                            SwitchCompat switchCompat = (SwitchCompat)ViewBindings.findChildViewById(view, R.id.account_manual_setting_need_auth_compat);
                            if(switchCompat != null) {
                                id = R.id.account_manual_setting_need_auth_txt;
                                TextView needAuthText = (TextView)ViewBindings.findChildViewById(view, R.id.account_manual_setting_need_auth_txt);
                                if(needAuthText != null) {
                                    id = R.id.account_manual_setting_next_btn;
                                    Button nextButton = (Button)ViewBindings.findChildViewById(view, R.id.account_manual_setting_next_btn);
                                    if(nextButton != null) {
                                        id = R.id.account_manual_setting_password;
                                        // Password, port, server address and user id are all taken
                                        // as EditText; a view of another class under one of these
                                        // ids throws ClassCastException, not the missing-view
                                        // error.
                                        EditText passwordInput = (EditText)ViewBindings.findChildViewById(view, R.id.account_manual_setting_password);
                                        if(passwordInput != null) {
                                            id = R.id.account_manual_setting_port;
                                            EditText portInput = (EditText)ViewBindings.findChildViewById(view, R.id.account_manual_setting_port);
                                            // Example: if the port input is missing, every lookup
                                            // through the password succeeds, id is set to
                                            // R.id.account_manual_setting_port, this check fails
                                            // and control drops to the throw with that id.
                                            if(portInput != null) {
                                                id = R.id.account_manual_setting_security;
                                                TextView securityText = (TextView)ViewBindings.findChildViewById(view, R.id.account_manual_setting_security);
                                                if(securityText != null) {
                                                    id = R.id.account_manual_setting_security_image;
                                                    ImageView securityImage = (ImageView)ViewBindings.findChildViewById(view, R.id.account_manual_setting_security_image);
                                                    if(securityImage != null) {
                                                        id = R.id.account_manual_setting_security_wrap;
                                                        RelativeLayout securityWrap = (RelativeLayout)ViewBindings.findChildViewById(view, R.id.account_manual_setting_security_wrap);
                                                        if(securityWrap != null) {
                                                            id = R.id.account_manual_setting_server_address;
                                                            EditText serverAddressInput = (EditText)ViewBindings.findChildViewById(view, R.id.account_manual_setting_server_address);
                                                            if(serverAddressInput != null) {
                                                                id = R.id.account_manual_setting_userid;
                                                                EditText userIdInput = (EditText)ViewBindings.findChildViewById(view, R.id.account_manual_setting_userid);
                                                                if(userIdInput != null) {
                                                                    // The content layout is the inflated root itself,
                                                                    // cast instead of searched, so id is not updated; a
                                                                    // root that is not a LinearLayout throws
                                                                    // ClassCastException here rather than the
                                                                    // missing-view error.
                                                                    LinearLayout contentLayout = (LinearLayout)view;
                                                                    id = R.id.activity_account_manual_btn_layout;
                                                                    LinearLayout buttonLayout = (LinearLayout)ViewBindings.findChildViewById(view, R.id.activity_account_manual_btn_layout);
                                                                    if(buttonLayout != null) {
                                                                        id = R.id.bottomPadding;
                                                                        // Fetched as a plain View, so any view class under
                                                                        // this id is accepted.
                                                                        View bottomPadding = ViewBindings.findChildViewById(view, R.id.bottomPadding);
                                                                        if(bottomPadding != null) {
                                                                            id = R.id.header;
                                                                            // The last of eighteen lookups; reaching the
                                                                            // constructor means every one of them returned a
                                                                            // view.
                                                                            AccountHeaderView header = (AccountHeaderView)ViewBindings.findChildViewById(view, R.id.header);
                                                                            if(header != null) {
                                                                                // contentLayout fills both the rootView and
                                                                                // contentLayout parameters, and the views needed
                                                                                // only for the presence check are left out.
                                                                                return new AccountManualSettingBinding(contentLayout, needLoginLayout, completeButton, deleteServerText, deleteServerImage, deleteServerWrap, nextButton, passwordInput, portInput, securityText, securityImage, securityWrap, serverAddressInput, userIdInput, contentLayout, buttonLayout, bottomPadding, header);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the numeric id left by the failed lookup into its resource name for the message.
        String missingId = view.getResources().getResourceName(id);
        // Throwing rather than returning means a caller never gets a binding with a null view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
