/*
 * Holds one mail account's identity, its incoming (POP3, IMAP or cinnamon type) and SMTP server
 * settings, and provider and protocol checks derived from the service provider and the incoming
 * host. getContentValues turns the fields into a database row and encrypts the token and passwords
 * with CipherManager. refresh reloads those fields from AccountDAO by id. Credentials resolve
 * lazily: getToken can pull a token from the last login account, and getIncomingPassword returns
 * that token instead of the stored password when isDaum() is true. scheduleSyncInterval uses
 * AccountSettings and AlarmHandler to set either an IMAP push timer or a periodic sync alarm for
 * the account.
 */
package net.daum.android.solmail.model;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.account.AccountManager;
import net.daum.android.solmail.cryto.CipherManager;
import net.daum.android.solmail.db.AccountDAO;
import net.daum.android.solmail.db.MessageDAO;
import net.daum.android.solmail.env.EnvManager;
import net.daum.android.solmail.service.MailServiceManager;
import net.daum.android.solmail.service.alarm.AlarmHandler;
import net.daum.android.solmail.util.LogUtils;
import net.daum.android.solmail.util.SStringUtils;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.login.LoginAccount;
import net.daum.mf.login.impl.LoginAccountManager;

import org.apache.commons.lang.StringUtils;

public class Account implements Serializable {
    private static final long serialVersionUID = -7942158429732956877L;
    private static final String TAG = Account.class.getSimpleName();

    /**
     * An id equal to COMBINED_ACCOUNT makes isCombined() true. Such an account is skipped by
     * refresh and never counts as POP3, and equals() treats any two combined accounts as equal
     * without comparing fields.
     */
    public static final int    COMBINED_ACCOUNT = -1;
    public static final int    NONE_ACCOUNT     = -2;

    /**
     * Values kept in incomingType and written to the incoming_imap column. isDaum() accounts are
     * expected to use TYPE_CINNAMON, and in debug builds isIncomingCinnamon and isIncomingImap
     * throw otherwise.
     */
    public static final int    TYPE_POP         = 0;
    public static final int    TYPE_IMAP        = 1;
    public static final int    TYPE_CINNAMON    = 2;

    private long               id;
    private String             email;
    private String             description;                       // 이메일 계정 디스플레이 네임
    private String             name;
    private String             userid;
    private String             uid;
    private String             token;
    private String             color;
    private MailServiceProvider serviceProvider;

    private String             incomingUserid;
    /**
     * Kept as plain text in memory and encrypted only when getContentValues writes it.
     * setIncomingPassword never clears it.
     */
    private String             incomingPassword;
    private String             incomingHost;
    private int                incomingPort;
    private String             incomingSecurity;
    /**
     * One of the TYPE_ constants. It starts at 0, which is TYPE_POP, until setIncomingImapType is
     * called.
     */
    private int                incomingType;
    private boolean            incomingEmail;
    private boolean            deleteEmailServer;
    private boolean            pushEnabled;

    private String             smtpUserid;
    private String             smtpPassword;
    private String             smtpHost;
    private int                smtpPort;
    private String             smtpSecurity;
    private boolean            defaultSend;

    public long getId() {
        return id;
    }

    /**
     * The prefix depends only on the id, e.g. id 12 gives "channel_12".
     */
    public String getChannelGroupPrefix() {
        return "channel_" + getId();
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailHost() {
        try {
            // Returns everything after the first '@'. With no '@', indexOf is -1, so the whole
            // address comes back. A null email throws and falls into the catch, which gives an
            // empty string.
            String host = email.substring(email.indexOf("@") + 1);
            return host;
        } catch (Exception e) {
            return "";
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        // Falls back to the address when description is null or empty.
        if (StringUtils.isEmpty(description)) {
            return email;
        }
        return description;
    }

    /**
     * Unlike isGmail, this ignores the host text and checks only the service provider, but it
     * still returns false while incomingHost is null.
     */
    public boolean isGmailWithToken() {
        if (incomingHost == null) return false;
        return MailServiceProvider.GMAIL.equals(serviceProvider);
    }

    public boolean isGmail() {
        if (incomingHost == null) return false;
        // Lower-casing with Locale.ENGLISH keeps these host substring checks independent of the
        // device locale; a Turkish locale, for example, would lower-case 'I' differently.
        boolean isGogleMail = incomingHost.toLowerCase(Locale.ENGLISH).contains(".google.");
        boolean isGmail = incomingHost.toLowerCase(Locale.ENGLISH).contains(".gmail.");
        return (MailServiceProvider.GMAIL.equals(serviceProvider) || isGogleMail || isGmail);
    }

    public boolean isQQMail() {
        if (incomingHost == null) {
            return false;
        }

        return incomingHost.toLowerCase(Locale.ENGLISH).contains(".qq.com");
    }

    public boolean isYahooMail() {
        if (incomingHost == null) {
            return false;
        }

        return incomingHost.toLowerCase(Locale.ENGLISH).contains(".yahoo.");
    }

    public boolean isOutlook() {
        if (incomingHost == null) {
            return false;
        }

        return incomingHost.toLowerCase(Locale.ENGLISH).contains(".outlook.");
    }

    public boolean isNate() {
        if (incomingHost == null) {
            return false;
        }

        return incomingHost.toLowerCase(Locale.ENGLISH).contains(".nate.");
    }

    public boolean isNaver() {
        if (incomingHost == null) {
            return false;
        }

        return incomingHost.toLowerCase(Locale.ENGLISH).contains(".naver.");
    }

    public boolean isDaum() {
        return MailServiceProvider.DAUM.equals(serviceProvider);
    }

    public boolean isImapDaum() {
        if (isDaum())
            return false;

        // Exact, case-sensitive match against three fixed IMAP hosts, and only for accounts where
        // isDaum() is false. The other host checks accept any host that contains the fragment.
        if ("imap.daum.net".equals(incomingHost) || "imap.hanmail.net".equals(incomingHost) || "imap.mailcorp.example".equals(incomingHost)) {
            return true;
        }

        return false;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIncomingUserid() {
        return incomingUserid;
    }

    public void setIncomingUserid(String incomingUserid) {
        this.incomingUserid = incomingUserid;
    }

    public String getIncomingHost() {
        // 테스트를 위한 코드
        if (BuildSettings.getInstance().isDebug() && isIncomingImap() && (email.contains("mailapp") || email.contains("mta1test")) && ("imap.daum.net".equals(incomingHost) || "imap.hanmail.net".equals(incomingHost))) {
            // Debug builds only: IMAP accounts whose email contains either test marker and whose
            // host is one of two fixed hosts are sent to a fixed test host. Release builds get the
            // stored host. equals() reads hosts through this getter, so in debug builds the
            // substitution also affects comparisons.
            return "203.0.113.10";
        }
        return incomingHost;
    }

    public void setIncomingHost(String incomingHost) {
        this.incomingHost = incomingHost;
    }

    public int getIncomingPort() {
        return incomingPort;
    }

    public void setIncomingPort(int incomingPort) {
        this.incomingPort = incomingPort;
    }

    public String getIncomingSecurity() {
        return incomingSecurity;
    }

    public void setIncomingSecurity(String incomingSecurity) {
        this.incomingSecurity = incomingSecurity;
    }

    public boolean isIncomingCinnamon() {
        // True only for isDaum() accounts of TYPE_CINNAMON. In debug builds an isDaum() account
        // with any other type counts as a broken invariant and throws, so bad data fails fast
        // during development. Release builds just return false.
        if (isDaum() && (incomingType == Account.TYPE_CINNAMON)) {
            return true;
        }
        else if (BuildSettings.getInstance().isDebug() && isDaum() && (incomingType != Account.TYPE_CINNAMON)) {
            throw new RuntimeException("never meat condition, check code:");
        }
        return false;
    }

    public boolean isIncomingImap() {
        // Runs the same debug-only invariant check as isIncomingCinnamon before comparing the
        // type.
        if (BuildSettings.getInstance().isDebug() && isDaum() && (incomingType != Account.TYPE_CINNAMON)) {
            throw new RuntimeException("never meat condition, check code:");
        }
        return incomingType == Account.TYPE_IMAP;
    }

    public boolean isIncomingPop3() {
        // The combined check must come first, because an incomingType left at its default 0 equals
        // TYPE_POP.
        return !isCombined() && incomingType == Account.TYPE_POP;
    }

    public String getIncommingType() {
        // Order matters: cinnamon is tested first. Anything that is neither cinnamon nor IMAP,
        // including unknown type values, is reported as pop3.
        if (isIncomingCinnamon())
            return "cinnamon";
        if (isIncomingImap())
            return "imap";
        return "pop3";
    }

    /**
     * Stores any TYPE_ constant unchecked, not only the IMAP one.
     */
    public void setIncomingImapType(int isImap) {
        this.incomingType = isImap;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public void setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }

    public String getSmtpUserid() {
        return smtpUserid;
    }

    public void setSmtpUserid(String smtpUserid) {
        this.smtpUserid = smtpUserid;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpSecurity() {
        return smtpSecurity;
    }

    public void setSmtpSecurity(String smtpSecurity) {
        this.smtpSecurity = smtpSecurity;
    }

    public boolean isIncomingSSL() {
        // Exact, case-sensitive comparison, as in the three checks below. A null value or a
        // different case such as "SSL" counts as neither SSL nor TLS.
        return ("ssl".equals(incomingSecurity));
    }

    public boolean isIncomingTLS() {
        return ("tls".equals(incomingSecurity));
    }

    public boolean isSMTPSSL() {
        return ("ssl".equals(smtpSecurity));
    }

    public boolean isSMTPTLS() {
        return ("tls".equals(smtpSecurity));
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    public String getIncomingPassword() {
        // For isDaum() accounts the stored password is ignored. The login token, fetched lazily by
        // getToken, is returned with a fixed suffix appended.
        if (isDaum()) {
            return getToken() + " MAILAPP";
        }
        return incomingPassword;
    }

    public void setIncomingPassword(String incomingPassword) {
        // Null or empty input is ignored and the previous password stays, so this setter cannot
        // clear a password.
        if (!TextUtils.isEmpty(incomingPassword)) {
            this.incomingPassword = incomingPassword;
        }
    }

    /**
     * @return the deleteEmailServer
     */
    public boolean isDeleteEmailServer() {
        return deleteEmailServer;
    }

    /**
     * @param isDeleteEmailServer
     *            the deleteEmailServer to set
     */
    public void setDeleteEmailServer(boolean isDeleteEmailServer) {
        this.deleteEmailServer = isDeleteEmailServer;
    }

    public boolean isPushEnabled() {
        // On API 26 (Android 8.0) and later, push is reported as off whatever the stored flag
        // says. getContentValues still writes the raw flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        return pushEnabled;
    }

    public void setPushEnabled(boolean enabled) {
        this.pushEnabled = enabled;
    }

    public boolean isDefaultDisplay() {
        EnvManager envManager = EnvManager.getInstance();
        // Compares against the default display account id kept in EnvManager.
        return (envManager.getDefaultDisplayAccountID() == id);
    }

    public boolean isDefaultSend() {
        EnvManager envManager = EnvManager.getInstance();
        // Reads EnvManager's default send account id. getDefaultSend below instead returns the
        // defaultSend field, which is set on its own through setDefaultSend.
        return (envManager.getDefaultSendAccountID() == id);
    }

    public boolean getDefaultSend() {
        return defaultSend;
    }

    public void setDefaultSend(boolean defaultSend) {
        this.defaultSend = defaultSend;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 토큰이 없으면 마지막 로그인 계정이 이 계정과 같을 때 그 계정의 토큰을 가져온다.
     */
    public String getToken() {
        // The lookup runs only while token is null, and a found token is cached in the field. The
        // login account's id must equal this account's userid exactly (case-sensitive), or the
        // method returns null.
        if (token == null) {
            LoginAccount loginAccount = LoginAccountManager.getInstance().getLastLoginAccount();
            if (loginAccount != null) {
                String thisAccountId = loginAccount.getAssociatedDaumId();
                // Prefer the associated id, and fall back to the login id when it is null or
                // empty.
                if(SStringUtils.isEmpty(thisAccountId)){
                    thisAccountId = loginAccount.getLoginId();
                }
                if (thisAccountId.equals(this.getUserid())) {
                    try {
                        setToken(LoginAccountManager.getInstance().getTokenFromAccount(loginAccount));
                        // Hands this instance, now carrying the token, to
                        // AccountManager.setAccount. An exception from the token fetch or from
                        // this call is logged, and the token may stay null.
                        AccountManager.getInstance().setAccount(this);
                    } catch (Exception e) {
                        LogUtils.exception(e);
                    }
                }
            }
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ContentValues getContentValues(Context appContext) {

        // Column mapping: description is written to "name" and name is written to "nickname". The
        // row id is not included.
        ContentValues cv = new ContentValues();
        cv.put("email", email);
        cv.put("name", description);
        cv.put("nickname", name);
        cv.put("userid", userid);
        cv.put("uid", uid);
        // A null or empty token is stored as an empty string; any other token is encrypted. The
        // encrypted column always gets the fixed value 2.
        cv.put("token", TextUtils.isEmpty(token) ? "" : CipherManager.getInstance().encrypt(token));
        cv.put("encrypted", 2);
        // The service column is left out when no provider is set, so an update with these values
        // keeps that column as it was.
        if (serviceProvider != null) {
            cv.put("service", serviceProvider.getValue());
        }
        cv.put("incoming_userid", incomingUserid);
        String encryptIncomingPassword;
        // Reads the field, not getIncomingPassword, so the token substitution for isDaum()
        // accounts is never saved as a password. Null and empty passwords are stored unchanged
        // instead of being encrypted.
        if (TextUtils.isEmpty(incomingPassword)) {
            encryptIncomingPassword = incomingPassword;
        }
        else {
            encryptIncomingPassword = CipherManager.getInstance().encrypt(incomingPassword);
        }
        cv.put("incoming_password", encryptIncomingPassword);
        cv.put("incoming_host", incomingHost);
        cv.put("incoming_port", incomingPort);
        cv.put("incoming_security", incomingSecurity);
        cv.put("incoming_imap", incomingType);
        cv.put("smtp_userid", smtpUserid);
        // smtp_password is left out entirely when it is null.
        if (smtpPassword != null) {
            String encryptSmtpPassword;
            // When the SMTP password equals the incoming password, the already encrypted incoming
            // value is reused instead of encrypting a second time.
            if (smtpPassword.equals(incomingPassword)) {
                encryptSmtpPassword = encryptIncomingPassword;
            }
            else {
                if (TextUtils.isEmpty(smtpPassword)) {
                    encryptSmtpPassword = smtpPassword;
                }
                else {
                    encryptSmtpPassword = CipherManager.getInstance().encrypt(smtpPassword);
                }
            }

            cv.put("smtp_password", encryptSmtpPassword);
        }
        cv.put("smtp_host", smtpHost);
        cv.put("smtp_port", smtpPort);
        cv.put("smtp_security", smtpSecurity);
        cv.put("color", this.color);
        // Booleans are stored as 1 or 0.
        cv.put("delete_email_server", this.deleteEmailServer ? 1 : 0);
        // Writes the raw pushEnabled field, not isPushEnabled(), so the flag survives on API 26+
        // devices where the getter reports false.
        cv.put("push_enabled", this.pushEnabled ? 1 : 0);
        return cv;
    }

    public void refresh(Context c) {
        if (!isCombined()) {
            // Reloads the stored row by this id and copies its fields onto this same object, so
            // every reference to it sees the new values. Nothing happens for the combined account.
            Account account = AccountDAO.getInstance().selectById(c, this.id);
            this.id = account.id;
            this.email = account.email;
            this.description = account.description;
            this.name = account.name;
            this.userid = account.userid;
            this.uid = account.uid;
            this.token = account.token;

            this.serviceProvider = account.serviceProvider;

            this.incomingUserid = account.incomingUserid;
            this.incomingPassword = account.incomingPassword;
            this.incomingHost = account.incomingHost;
            this.incomingPort = account.incomingPort;
            this.incomingSecurity = account.incomingSecurity;
            this.incomingType = account.incomingType;
            this.incomingEmail = account.incomingEmail;
            this.deleteEmailServer = account.deleteEmailServer;
            this.pushEnabled = account.pushEnabled;

            this.smtpUserid = account.smtpUserid;
            this.smtpPassword = account.smtpPassword;
            this.smtpHost = account.smtpHost;
            this.smtpPort = account.smtpPort;
            this.smtpSecurity = account.smtpSecurity;

            this.color = account.color;
        }
    }

    public AccountSettings getSettings() {
        // Nothing is cached, so each call wraps this account in a new AccountSettings.
        return new AccountSettings(this);
    }

    @Override
    public String toString() {
        // Labels follow the database columns: description is printed as name and name is printed
        // as nickname.
        return new StringBuffer(super.toString()).append("\nid=").append(id).append("\nemail=").append(email).append("\nname=").append(description)
                .append("\nnickname=").append(name).append("\nuserid=").append(userid).append("\nuid=").append(uid).append("\ntoken=")
                .append(token).append("\nincomingUserid=").append(incomingUserid).append("\nimapHost=")
                .append(incomingHost).append("\nimapPort=").append(incomingPort).append("\nimapSecurity=")
                .append(incomingSecurity).append("\nsmtpHost=").append(smtpHost).append("\nsmtpPort=").append(smtpPort)
                .append("\nsmtpSecurity=").append(smtpSecurity).append("\ncolor=").append(color)
                .append("\ndeleteEmailServer=").append(deleteEmailServer).append("\nserviceProvider=")
                .append(serviceProvider).append("\n").toString();
    }

    public boolean equals(Account a) {
        // Combined accounts equal each other whatever their fields, and never equal a normal
        // account. Otherwise the id, both ports and the listed strings must match, with strings
        // compared ignoring case. name, uid, token, passwords and color are not compared.
        if (this.isCombined() != a.isCombined()) {
            return false;
        }
        else if (this.isCombined() && a.isCombined()) {
            return true;
        }
        else {
            // Apart from smtpSecurity, which is compared null-safely, each compared string getter
            // on this account must return non-null or a NullPointerException is thrown. Null
            // values on a just make equalsIgnoreCase return false.
            boolean b = ((this.getId() == a.getId())
                    && (this.getEmail().equalsIgnoreCase(a.getEmail()))
                    && (this.getDescription().equalsIgnoreCase(a.getDescription()))
                    && (this.getUserid().equalsIgnoreCase(a.getUserid()))
                    && (this.getIncomingHost().equalsIgnoreCase(a.getIncomingHost()))
                    && (this.getIncomingPort() == a.getIncomingPort())
                    && (this.getIncomingSecurity().equalsIgnoreCase(a.getIncomingSecurity()))
                    && (this.getSmtpHost().equalsIgnoreCase(a.getSmtpHost()))
                    && (this.getSmtpPort() == a.getSmtpPort())
                    && ((this.getSmtpSecurity() == null && a.getSmtpSecurity() == null) || (this.getSmtpSecurity() != null && this.getSmtpSecurity().equalsIgnoreCase(a.getSmtpSecurity())))
            );

            return b;
        }
    }

    public boolean isCombined() {
        return (id == COMBINED_ACCOUNT);
    }

    public MailServiceProvider getServiceProvider() {
        return this.serviceProvider;
    }

    public void setServiceProvider(MailServiceProvider serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public boolean isInhouseUser() {
        // Requires isDaum() and non-null userid and email. It is then true if the userid starts
        // with "+" or the address is in one fixed domain.
        return isDaum() && getUserid() != null && getEmail() != null && (getUserid().startsWith("+") || getEmail().endsWith("@mailcorp.example"));
    }

    public void saveCurrentNotiMessage(Context context) {
        // Only accounts where isDaum() is false record a point. The received date of the newest
        // non-trash message becomes the settings' current notification point, and nothing changes
        // when there is no such message.
        if (!isDaum()) {
            SMessage message = MessageDAO.getInstance().getLastestMessageByAccountExceptTrash(context, getId());
            if(message != null) {
                LogUtils.i(TAG, "[noti imap/pop] set old message point:" + LogUtils.getMaskedEmail(getEmail())+ " msg:" + LogUtils.getMaskedString(message.getDisplaySubject()) + " date:" + message.getReceivedDate());
                getSettings().setCurrentNotiPoint(message.getReceivedDate());
            }
        }
    }

    /**
     * Builds the broadcast PendingIntent for one account's alarm. The data URI carries the account
     * id, so intents for different accounts differ under Intent.filterEquals. The request code is
     * the id plus a fixed offset, e.g. id 3 gives 489. Android matches PendingIntents by request
     * code and filterEquals, so the same action and id give a PendingIntent that matches one built
     * earlier.
     */
    private static PendingIntent createAlarmIntent(Context context, String action, final long accountId) {
        Intent intent = new Intent(context, MailServiceManager.class);
        intent.setAction(action);
        intent.setData(Uri.parse("daummail://accountId/" + String.valueOf(accountId)));
        intent.putExtra("accountId", accountId);
        return PendingIntent.getBroadcast(context, (int)accountId + 486, intent, 0);
    }

    public void scheduleSyncInterval(Context context, AlarmHandler.AlaramListener listener) {
        // Same as passing checkExisting false, which replaces any existing sync interval.
        scheduleSyncInterval(context, listener, false);
    }

    public void scheduleSyncInterval(Context context, AlarmHandler.AlaramListener listener, boolean checkExisting) {
        // Push path: needs both the account flag (false on API 26+) and the IMAP push setting. It
        // registers the push interval, cancels any alarm for the push action, and runs the first
        // push check 30000 ms (30 s) later on the application handler. The early return leaves the
        // MAIL_SYNC alarm and interval as they were.
        if (this.isPushEnabled() && getSettings().isUseImapPush()) {
            AlarmHandler.getInstance().addInterval(getId(), "net.daum.android.mail.service.MAIL_IMAP_PUSH", AlarmHandler.getInstance().getIMAPPushInterval(this));
            AlarmHandler.getInstance().unregisterAlaram(createAlarmIntent(context, "net.daum.android.mail.service.MAIL_IMAP_PUSH", getId()));
            MailApplication.getInstance().getApplicationHandler().postDelayed(() -> triggerImapPush(listener), 30000L);
            LogUtils.i(TAG, "[SyncInterval] " + LogUtils.getMaskedEmail(getEmail()) + " set to imap idle");
            return;
        }


        // Any sync interval type other than 0 means periodic sync. The pending sync alarm is
        // cancelled before the existing-interval check.
        if (getSettings().getSyncIntervalType() != 0) {
            AlarmHandler.getInstance().unregisterAlaram(createAlarmIntent(context, "net.daum.android.mail.service.MAIL_SYNC", getId()));
            // With checkExisting true, an interval already registered in AlarmHandler is kept and
            // not added again.
            if (!checkExisting || !AlarmHandler.getInstance().exist(getId(), "net.daum.android.mail.service.MAIL_SYNC")) {
                // Multiplied by 1000 in long arithmetic, so e.g. 300 becomes 300000 without int
                // overflow.
                long interval = getSettings().getSyncInterval() * 1000L;
                AlarmHandler.getInstance().addInterval(getId(), "net.daum.android.mail.service.MAIL_SYNC", interval);
                LogUtils.i(TAG, "[SyncInterval] " + LogUtils.getMaskedEmail(getEmail()) + " set interval to " + interval);
            }
            else {
                LogUtils.i(TAG, "[SyncInterval] " + LogUtils.getMaskedEmail(getEmail()) + " already has alarm ignore");
            }
        }
        else if (getSettings().getSyncIntervalType() == 0) {
            // Type 0 turns periodic sync off: both the pending alarm and the AlarmHandler interval
            // for MAIL_SYNC are removed.
            AlarmHandler.getInstance().unregisterAlaram(createAlarmIntent(context, "net.daum.android.mail.service.MAIL_SYNC", getId()));
            AlarmHandler.getInstance().removeInterval(getId(), "net.daum.android.mail.service.MAIL_SYNC");
            LogUtils.i(TAG, "[SyncInterval] " + LogUtils.getMaskedEmail(getEmail()) + " no interval");
        }
    }


    private void triggerImapPush(AlarmHandler.AlaramListener listener) {
        // Runs from the delayed post in scheduleSyncInterval. A null listener makes it a no-op,
        // and any exception from the listener is logged instead of reaching the handler.
        try {
            if (listener != null) {
                listener.onInterval("net.daum.android.mail.service.MAIL_IMAP_PUSH", getId(), null);
            }
        }
        catch (Exception e) {
            LogUtils.exception(e);
        }
    }
}
