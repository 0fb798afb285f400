/*
 * Static helpers for the settings screens. They launch the Daum login-link flow, build the fixed
 * top-level menu list, inflate one account row into a container, choose between compat and
 * platform widgets by API level, and raise the soft keyboard. The helpers share no state.
 * createAccountView is the only one with a side effect beyond its view, since it may set the
 * default send account in EnvManager.
 */
package net.daum.android.solmail.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import net.daum.android.solmail.R;
import net.daum.android.solmail.account.DaumLoginAccountLinkListener;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.profile.ProfileManager;
import net.daum.android.solmail.util.UIUtils;
import net.daum.android.solmail.widget.MailLayoutInflater;
import net.daum.mf.login.MobileLoginLibrary;

public class SettingUtils {

    public static void goDaumLoginInfo(Activity activity, String serviceCode) {
        // The listener is given the activity and the fixed string "SettingAccountListAdapter"; the
        // service code is passed through unchanged.
        MobileLoginLibrary.getInstance().startLoginLinkActivity(activity, new DaumLoginAccountLinkListener(activity, "SettingAccountListAdapter"), serviceCode);
    }

    /**
     * Builds a new list on each call, so callers may change it freely. Each entry pairs a view id,
     * a title string and an icon, in this fixed order: normal, notice, password, app management,
     * customer, app info.
     */
    public static ArrayList<SettingActivity.SettingItemType> getMenuTree(){
        ArrayList<SettingActivity.SettingItemType> items = new ArrayList<>();
        items.add(new SettingActivity.SettingItemType(R.id.setting_normal, R.string.setting_normal, R.drawable.btn_i_setup));
        items.add(new SettingActivity.SettingItemType(R.id.setting_alarm, R.string.notice, R.drawable.btn_i_notice));
        items.add(new SettingActivity.SettingItemType(R.id.setting_password, R.string.setting_password, R.drawable.btn_i_key));
        items.add(new SettingActivity.SettingItemType(R.id.setting_manage_app, R.string.setting_manage_app, R.drawable.btn_i_fix));
        items.add(new SettingActivity.SettingItemType(R.id.setting_customer, R.string.setting_customer, R.drawable.btn_i_customer));
        items.add(new SettingActivity.SettingItemType(R.id.setting_appinfo, R.string.setting_appinfo, R.drawable.btn_i_info));
        return items;
    }

    public static void createAccountView(Context context, ViewGroup owner, Account account, View.OnClickListener listener){
        // attachToRoot is false so the owner supplies layout params; the row is attached
        // explicitly by addView at the end.
        ViewGroup accountListItemView = (ViewGroup)MailLayoutInflater.inflate(context, R.layout.setting_account_item_layer, owner, false);

        TextView profile = (TextView)accountListItemView.findViewById(R.id.profile);
        TextView displayName = (TextView)accountListItemView.findViewById(R.id.name);
        TextView displayEmail = (TextView)accountListItemView.findViewById(R.id.address);

        // A default send account id of 0 counts as unset. The first account row built while none
        // is set therefore becomes the default sender, as a side effect of drawing the list.
        if(EnvManager.getInstance().getDefaultSendAccountID() == 0L) {
            EnvManager.getInstance().setDefaultSendAccountID(account.getId());
        }

        ProfileManager.setProfile(account, profile, false, context.getResources());
        displayName.setText( account.getDisplayName() );
        displayEmail.setText( account.getEmail() );

        accountListItemView.setOnClickListener(listener);
        // The tag carries the Account, so the shared click listener can tell which row was tapped
        // from the view alone.
        accountListItemView.setTag(account);

        TextView pop3Icon = (TextView) accountListItemView.findViewById(R.id.pop3_icon);
        // POP3 is tested first, so an account that reports both POP3 and Daum IMAP gets the POP3
        // badge. Other accounts hide the badge with GONE, so it takes no space.
        if (account.isIncomingPop3()) {
            pop3Icon.setText("POP3");
            pop3Icon.setVisibility(View.VISIBLE);
            ProfileManager.applyTopPadding(pop3Icon);
            UIUtils.setRippleEfect(context, accountListItemView, false);
        } else  if (account.isImapDaum()) {
            pop3Icon.setText("IMAP");
            pop3Icon.setVisibility(View.VISIBLE);
            ProfileManager.applyTopPadding(pop3Icon);
            UIUtils.setRippleEfect(context, accountListItemView, false);
        } else {
            pop3Icon.setVisibility(View.GONE);
        }

        UIUtils.setRippleEfect(context, accountListItemView, false);
        owner.addView(accountListItemView);
    }

    public static boolean useCompatDevice(){
        // True for API 19 and below. SignActivity uses this to pick the SwitchCompat over the
        // platform Switch.
        return android.os.Build.VERSION.SDK_INT <= 19;
    }

    public static void showKeyboard(Context context, EditText editText){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a non-explicit request, so the system may choose not to show
        // the keyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
