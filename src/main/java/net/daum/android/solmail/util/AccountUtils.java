/*
 * Account helpers for IMAP host checks, push notification rules, preset logos and plus IDs, and
 * for creating or refreshing a DAUM-provider account after login. isPushDenyTime reads an
 * HH:MM-HH:MM window from the account settings and tests the current time against it, including
 * windows that cross midnight. makeDaumAccount looks up the account for the login's associated ID.
 * It then either builds and stores a new account or updates the stored one's login ID, token and
 * uid, and in both cases saves it through AccountManager.
 */
package net.daum.android.solmail.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.address.SolAddressManager;
import net.daum.android.solmail.model.Account;
import net.daum.android.solmail.model.AccountPreset;
import net.daum.android.solmail.model.MailServiceProvider;
import net.daum.android.solmail.model.daum.util.DaumUtils;
import net.daum.android.solmail.notification.NotificationHelperFactory;
import net.daum.mf.login.LoginAccountLinkStatus;
import net.daum.mf.login.MobileLoginLibrary;

import org.apache.commons.lang.StringUtils;

public class AccountUtils {
    private static final String TAG = AccountUtils.class.getSimpleName();

    public static boolean isGmailIMAP(Account account) {
        return account != null && IMAPUtils.isGmailIMAP(account.getIncomingHost());
    }

    public static boolean isAutoSaveSMTP(Account account) {
        return account != null && IMAPUtils.isAutoSaveSMTP(account.getSmtpHost());
    }

    /**
     * DAUM accounts may always notify; any other account may notify unless usePushMailStatus is
     * exactly 1.
     */
    public static boolean canNotifyNewMessage(Account account) {
        if(account.isDaum()) {
            return true;
        } else {
            return account.getSettings().usePushMailStatus() != 1;
        }
    }

    public static boolean isPushDenyTime(Account account) {
        boolean isPushDeny = false;

        if(account.getSettings().usePushDeny()) {

            String pushDenyTime = account.getSettings().getPushDenyTime();

            // find searches rather than matching the whole string, so text around the window is
            // allowed; when nothing matches, the result stays false.
            Pattern p = Pattern.compile("(\\d{2}):(\\d{2})-(\\d{2}):(\\d{2})");
            Matcher m = p.matcher(pushDenyTime);

            if(m.find()) {
                // The digits are joined before parsing, so 22:00 becomes 2200 and 07:30 becomes
                // 730.
                int startPushDenyTime = Integer.parseInt(m.group(1) + m.group(2));
                int endPushDenyTime = Integer.parseInt(m.group(3) + m.group(4));

                // The current time, converted by DateUtils, is compared as an integer against
                // these two values.
                int now = Integer.parseInt(DateUtils.convertPushDenyString(System.currentTimeMillis()));

                // Equal start and end never deny, so a window such as 09:00-09:00 acts as switched
                // off.
                if(startPushDenyTime != endPushDenyTime) {
                    // Same-day window with inclusive bounds: 0900-1800 denies at 900, 1200 and
                    // 1800.
                    if( startPushDenyTime < endPushDenyTime ) {
                        if(startPushDenyTime <= now && now <= endPushDenyTime) {
                            isPushDeny = true;
                        }
                    } else {
                        // The window crosses midnight: for 2200-0700, a time of 2330 or 0500
                        // denies, while 1200 does not.
                        if(now <= endPushDenyTime | startPushDenyTime <= now) {
                            isPushDeny = true;
                        }
                    }
                }
            }
        }

        LogUtils.i(TAG, "[push] push deny time: " + isPushDeny);

        return isPushDeny;
    }

    public static StateListDrawable getTitleLogoStateListDrawable(Resources resources, String packageName, AccountPreset preset) {
        StateListDrawable drawable = null;

        // Resolves a drawable named setting_img_ plus the preset id; 0 means there is no such
        // resource, and the method then returns null.
        int resId = resources.getIdentifier("setting_img_" + preset.getId(), "drawable", packageName);
        if (resId != 0) {
            try {
                StateListDrawable stateDrawable = new StateListDrawable();
                // An empty state set matches every state, so the same image shows in all states.
                stateDrawable.addState(new int[] {}, resources.getDrawable(resId));
                drawable = stateDrawable;
            } catch (Resources.NotFoundException e) {
                LogUtils.makeCrashReport(TAG, "[" + preset.getId() + "] preset small logo file not found", e);
            }
        }

        return drawable;
    }

    public static boolean isDaumPlusId(String indexAddress) {
        // A plus ID is any non-empty string that starts with +.
        return !TextUtils.isEmpty(indexAddress) && indexAddress.startsWith("+");
    }

    public static String getDaumPlusName(String indexAddress) {
        // Names containing CRLF are returned unchanged; any other name loses its first character,
        // so +abc becomes abc.
        if(AccountUtils.hasSuffix(indexAddress)) {
            return indexAddress;
        }
        return StringUtils.substring(indexAddress, 1);
    }

    public static Boolean hasSuffix(String name) {
        return name.contains("\r\n");
    }

    /**
     * 로그인에서 처리 후 남은 Daum 계정을 추가해준다. 계정을 생성한 후 계정을 리턴을 해준다.
     *
     * @param ctx       Context
     * @param status    로그인 상태 정보
     *
     * @return 생성되거나 갱신된 계정
     */
    public static Account makeDaumAccount(Context ctx, LoginAccountLinkStatus status) {
        return makeDaumAccount(ctx, status, "0xff7caaf7");
    }

    public static Account makeDaumAccount(Context ctx, LoginAccountLinkStatus status, AccountPreset preset) {
        // Uses the preset's color when a preset is given, otherwise the same default string as the
        // two-argument overload.
        return makeDaumAccount(ctx, status, preset != null ? preset.getColor() : "0xff7caaf7");
    }

    /**
     * 로그인에서 처리 후 남은 Daum 계정을 추가해준다. 계정을 생성한 후 계정을 리턴을 해준다.
     *
     * @param ctx       Context
     * @param status    로그인 상태 정보
     * @param color     계정 색상
     *
     * @return 생성되거나 갱신된 계정
     */
    @SuppressWarnings("deprecation")
    public static Account makeDaumAccount(Context ctx, LoginAccountLinkStatus status, String color) {
        final String daumId;
        final long accountId;
        String uid = null;
        Account targetAccount;

        daumId = status.getAssociatedDaumId();
        boolean isDaumPlusId = AccountUtils.isDaumPlusId(daumId);

        AccountManager.getInstance();
        // Looks up an existing DAUM-provider account keyed by the associated ID, not by the login
        // ID.
        targetAccount = AccountManager.getAccount(MailApplication.getInstance().getApplicationContext(), daumId, MailServiceProvider.DAUM);

        try {
            // Any failure while reading the cookie is ignored and uid stays null; an existing
            // account then keeps its stored uid.
            uid = DaumUtils.getUseridFromCookieString(MobileLoginLibrary.getInstance().getLocalCookieList(status.getLoginId()));
        } catch (Throwable e) {
        }

        if (targetAccount == null) {
            // The new account is fully configured before setAccount, which returns the id the
            // account is then given.
            targetAccount = AccountManager.makeAccountByProvider(ctx, daumId, null, "daum.net");
            targetAccount.setIncomingUserid(status.getLoginId());
            targetAccount.setToken(status.getToken());
            targetAccount.setServiceProvider(MailServiceProvider.DAUM);
            targetAccount.setIncomingImapType(2);
            if (uid != null) {
                targetAccount.setUid(uid);
            }
            targetAccount.setColor(color);
            // For plus IDs, the name, description and email are built from the ID without its
            // leading +.
            if (isDaumPlusId) {
                targetAccount.setName(getDaumPlusName(daumId));
                targetAccount.setDescription(getDaumPlusName(daumId) + "@mail.example");
                targetAccount.setEmail(getDaumPlusName(daumId) + "@mail.example");
            }

            // The first account ever stored becomes the default sender.
            if (AccountManager.getInstance().getAccounts().size() == 0) {
                targetAccount.setDefaultSend(true);
            }

            accountId = AccountManager.getInstance().setAccount(targetAccount);
            targetAccount.setId(accountId);

            // Runs after setId, once the account has been stored.
            targetAccount.getSettings().setUseImapPush(targetAccount.isPushEnabled(), true);

            try {
                // A failure to refresh address data is ignored, and the account is still returned.
                SolAddressManager.getInstance().forceUpdateNewData(targetAccount);
            } catch (Throwable t) {
            }
        } else {
            targetAccount.setIncomingUserid(status.getLoginId());
            targetAccount.setToken(status.getToken());
            if (uid != null) {
                targetAccount.setUid(uid);
            }

            AccountManager.getInstance().setAccount(targetAccount);
            // Cancels the notification whose id is the account id plus 1200.
            NotificationHelperFactory.create().cancel(ctx, (int) targetAccount.getId() + 1200);
        }

        return targetAccount;
    }
}
