/*
 * Holds one mail account's identity, incoming-server settings (POP3, IMAP or the two cinnamon
 * types), SMTP settings and credentials. getContentValues flattens it into database columns and
 * encrypts secrets through CipherManager on the way. refresh reloads the same row through
 * AccountDao and copies the fields back into this instance. Predicates classify the account by
 * incomingType and by host names, and the auth-failure checks read counts from an AccountSettings
 * built on each call. The id COMBINED_ACCOUNT marks the single combined account, which equals and
 * hashCode treat as one value, and setToken also feeds TokenCache, which getOAuthToken reads.
 */
package net.daum.android.mail.legacy.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.kakao.sdk.auth.model.OAuthToken;

import app.ui.Logger2;

import app.dao.AbstractDAO;
import app.dao.AccountDao;
import app.dao.MessageDao;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

import net.daum.android.mail.MailApplication;

import app.device.CipherManager;

import app.mail.util.MailUtils;

import account.login.AccountUtilsKt;

import app.update.EnvManager;

import auth.token.TokenType;

import app.partner.TokenCache;

public class Account implements Serializable {

    /**
     * Values held in incomingType. TYPE_POP is 0, the int default, so an account whose type was
     * never set reads as POP3 in connectionTestType and getType; isIncomingPop3 also requires a
     * non-combined id.
     */
    public static final int TYPE_POP = 0;
    public static final int TYPE_IMAP = 1;
    // Daum
    public static final int TYPE_CINNAMON_DAUM = 2;
    // Kakao
    public static final int TYPE_CINNAMON_KAKAO = 3;

    /**
     * Sentinel ids: COMBINED_ACCOUNT makes isCombined true and collapses equality and hashing, and
     * NONE_ACCOUNT stops setToken from caching a token.
     */
    public static final long COMBINED_ACCOUNT = -1L;
    public static final long NONE_ACCOUNT = -2L;

    private static final String TAG = "Account";

    private static final long serialVersionUID = -7942158429732956877L;

    /**
     * Written to the "name" column and preferred by getDisplayName, while the name field below
     * goes to the "nickname" column.
     */
    private String description;
    private String email;

    private String name;
    private int colorIndex;
    
    private long id;
    private String daumUserId;
    private String kakaoAccountId;
    private String userid;
	
    /**
     * Held in plain form in memory; getContentValues encrypts it before storage and toString masks
     * it.
     */
    private String token;
	
	/**
	 * May be null: getAccountType then reports TokenType.PLAIN, but getContentValues stores the
	 * key of TokenType.UNKNOWN.
	 */
	private TokenType accountType;
	
	private String incomingUserid;
    private String incomingPassword;
    private String incomingHost;
    private int incomingPort;
    private String incomingSecurity;
    private int incomingType; // POP : 0,  IMAP : 1
    /**
     * Not written by getContentValues and not copied by refresh; isDefaultSend does not read it.
     */
    private boolean defaultSend;
	private boolean deleteEmailServer;
	private boolean pushEnabled;
	private boolean incomingEmail;
	
    private String smtpUserid;
    private String smtpPassword;
    private String smtpHost;
    private int smtpPort;
    private String smtpSecurity;

    /**
     * Any incomingType other than the three named constants, such as an unknown 7, falls through
     * to "POP3"; getType follows the same rule with lowercase keys.
     */
    public String connectionTestType() {
        if (isIncomingDaumCinnamon()) {
            return "Daum";
        } else if (isIncomingKakaoCinnamon()) {
            return "Kakao";
        } else if (isIncomingImap()) {
            return "IMAP";
        } else {
            return "POP3";
        }
    }

    /**
     * Two combined accounts are equal whatever their other fields hold, matching hashCode, which
     * hashes only the sentinel for them. Otherwise ports, email, names, user ids, account type,
     * incoming type, and host and security of both servers must match; passwords, tokens,
     * colorIndex and kakaoAccountId take no part. Hosts go through getIncomingHost, so in debug
     * mode the rewritten host is compared, as in hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        
        if (!(o instanceof Account)) return false;
        
        Account account = (Account) o;
        
        // 통합은 한개이다.
        if (isCombined() && account.isCombined()) {
            return true;
        }

        if (getIncomingPort() != account.getIncomingPort() || getSmtpPort() != account.getSmtpPort()
                || !getEmail().equals(account.getEmail()) || !Objects.equals(getName(), account.getName())
                || !Objects.equals(getUserid(), account.getUserid()) || !Objects.equals(getDaumUserId(), account.getDaumUserId())
                || getAccountType() != account.getAccountType() || getIncomingType() != account.getIncomingType()
                || !Objects.equals(getIncomingHost(), account.getIncomingHost()) || !Objects.equals(getIncomingSecurity(), account.getIncomingSecurity())
                || !Objects.equals(getSmtpHost(), account.getSmtpHost()) || !Objects.equals(getSmtpSecurity(), account.getSmtpSecurity())) {
            return false;
        }
        
        return true;
    }

    public TokenType getAccountType() {
        // Callers never see null here, although the stored field may be null.
        return accountType == null ? TokenType.PLAIN : accountType;
    }

    /**
     * Xiaomi devices use the "channel__xiaomi_" prefix.
     * @return channel group ID.
     */
    public String getChannelGroupId() {
        String prefix;
        if (Build.BRAND.equalsIgnoreCase("Xiaomi"))
            prefix = "channel__xiaomi_";
        else
            prefix = "channel_";
        // For example, id 5 on a non-Xiaomi device gives "channel_5"; getNewMailChannelImportance
        // builds its channel id from this value.
        return prefix + getId();
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Builds the column values that AccountDao stores. Every secret passes through the lazily
     * created CipherManager instance; the context argument is not read.
     */
    public ContentValues getContentValues(Context context) {
        ContentValues cv = new ContentValues();

        cv.put("email", email);
        cv.put("name", description);
        cv.put("nickname", name);
        cv.put("userid", userid);
        cv.put("uid", daumUserId);
        cv.put("kakao_account_id", kakaoAccountId);
        
        // A null or empty token is stored as "" rather than null, so the column is always present.
        cv.put("token", TextUtils.isEmpty(token) ? "" : ((CipherManager) CipherManager.Companion.getLazyInstance().getValue()).encrypt(token));
        cv.put("encrypted", 2);
        cv.put("account_type", (accountType == null ? TokenType.UNKNOWN : accountType).getKey());
        cv.put("incoming_userid", incomingUserid);
        // Null or "" passwords are stored unchanged (null stays null); only non-empty values are
        // encrypted.
        String encryptedIncomingPassword = TextUtils.isEmpty(incomingPassword)
                ? incomingPassword : ((CipherManager) CipherManager.Companion.getLazyInstance().getValue()).encrypt(incomingPassword);
        cv.put("incoming_password", encryptedIncomingPassword);
        cv.put("incoming_host", incomingHost);
        cv.put("incoming_port", incomingPort);
        cv.put("incoming_security", incomingSecurity);
        cv.put("incoming_type", incomingType);
        cv.put("smtp_userid", smtpUserid);

        // SMTP 암호가 수신 암호와 같으면 이미 암호화한 수신 암호 값을 그대로 저장한다.
        if (smtpPassword != null) {
            if (smtpPassword.equals(incomingPassword)) {
                cv.put("smtp_password", encryptedIncomingPassword);
            } else {
                cv.put("smtp_password", TextUtils.isEmpty(smtpPassword)
                        ? smtpPassword : ((CipherManager) CipherManager.Companion.getLazyInstance().getValue()).encrypt(smtpPassword));
            }
        }
        cv.put("smtp_host", smtpHost);
        cv.put("smtp_port", smtpPort);
        cv.put("smtp_security", smtpSecurity);
        cv.put("color_index", colorIndex);

        // Booleans are stored as 1 or 0.
        cv.put("delete_email_server", deleteEmailServer ? 1 : 0);
        cv.put("push_enabled", pushEnabled ? 1 : 0);

        return cv;
    }

    public String getDaumUserId() {
        return daumUserId;
    }

    public boolean getDefaultSend() {
        return defaultSend;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the display name of account
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike, so a blank description falls back to the
        // email address.
        if (!TextUtils.isEmpty(description)) {
            return description;
        } else {
            return email;
        }
    }

    public String getEmail() {
        return email;
    }

    /**
     * @return the host part of the e-mail address
     */
    public String getEmailHost() {
        try {
            return email.substring(email.indexOf("@") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    public long getId() {
        return id;
    }

    public String getIncomingHost() {
        // 디버그 모드의 테스트 계정은 테스트 서버로 접속한다.
        if (MailApplication.debugForceLog) {
            if (isIncomingImap() && (email.contains("mailapp") || email.contains("mta1test"))) {
                if ("imap.daum.net".equals(incomingHost) || "imap.hanmail.net".equals(incomingHost)) {
                    return "203.0.113.10";
                }
            }
        }

        return incomingHost;
    }

    public String getIncomingPassword() {
        return this.incomingPassword;
    }

    public int getIncomingPort() {
        return incomingPort;
    }

    public String getIncomingSecurity() {
        return incomingSecurity;
    }

    public int getIncomingType() {
        return incomingType;
    }

    /**
     * Trims surrounding whitespace on each read; the field keeps it, and getContentValues writes
     * the untrimmed value.
     */
    public String getIncomingUserid() {
        if (incomingUserid != null)
            return incomingUserid.trim();
        
        return null;
    }

    public String getKakaoAccountId() {
        return kakaoAccountId;
    }

    public String getLoginId() {
        return getIncomingUserid();
    }

    public String getName() {
        return name;
    }

    /**
     * Looks up "<channel group id>_new_mail_channel_id" through the application's
     * NotificationManager; for example, id 5 on a non-Xiaomi device gives
     * "channel_5_new_mail_channel_id". It returns -1000, the value of
     * NotificationManager.IMPORTANCE_UNSPECIFIED, when no such channel exists.
     */
    public int getNewMailChannelImportance() {
        NotificationManager manager = (NotificationManager)MailUtils.getApplicationInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = manager.getNotificationChannel(this.getChannelGroupId() + "_new_mail_channel_id");
        int result = -1000;
        if (notificationChannel != null) 
            result = notificationChannel.getImportance();
        return result;
    }

    public OAuthToken getOAuthToken() {
        // Nothing is parsed here; the value comes from TokenCache, which setToken fills for Kakao
        // OAuth accounts.
        return TokenCache.getToken(this);
    }

    public AccountSettings getSettings() {
        // Each call builds a new AccountSettings around this account, so every auth-failure check
        // below constructs its own.
        return new AccountSettings(this);
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public String getSmtpPassword() {
        return smtpPassword;
    }

    public int getSmtpPort() {
        return smtpPort;
    }

    public String getSmtpSecurity() {
        return smtpSecurity;
    }

    public String getSmtpUserid() {
        return smtpUserid;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        // Same fallback as connectionTestType: any unmatched incomingType reports "pop3".
        if (isIncomingKakaoCinnamon()) {
            return "kakao_cinnamon";
        } else if (isIncomingDaumCinnamon()) {
            return "daum_cinnamon";
        } else if (isIncomingImap()) {
            return "imap";
        } else {
            return "pop3";
        }
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal accounts get equal hashes; every
        // combined account hashes the sentinel alone.
        if (isCombined()) {
            return Objects.hash(COMBINED_ACCOUNT);
        }
        
        return Objects.hash(getEmail(), getName(), getUserid(), getDaumUserId(), getAccountType(), getIncomingType(), getIncomingHost(), getIncomingPort(), getIncomingSecurity(),
                getSmtpHost(), getSmtpPort(), getSmtpSecurity());
    }

    public String getUserid() {
        return userid;
    }

    /**
     * 아이디 또는 암호 인증 실패가 있었는지 여부
     */
    public boolean isAuthenticationFailed() {
        // A single recorded failure is enough here, while isManyAuthenticationFailed needs four
        // and isTooManyAuthenticationFailed eight.
        if (getSettings().getAuthFailCount() > 0) {
            return true;
        }
        return false;
    }

    public boolean isCombined() {
        return id == COMBINED_ACCOUNT;
    }

    public boolean isDaum() {
        return incomingType == TYPE_CINNAMON_DAUM;
    }

    public boolean isDaumImap() {
        // Excludes both cinnamon types, then needs an exact, case-sensitive match with one of
        // three fixed host names.
        return !isIncomingCinnamon() && ("imap.daum.net".equals(incomingHost) || "imap.hanmail.net".equals(incomingHost)|| "imap.corp.example".equals(incomingHost));
    }

    public boolean isDefaultSend() {
        // Compares this account's id with the id kept by EnvManager, so the defaultSend field
        // plays no part in the result.
        long defaultSendAccount = EnvManager.getInstance().getDefaultSendAccountId();
        return (defaultSendAccount == id);
    }

	public boolean isDeleteEmailServer() {
		return deleteEmailServer;
	}

    /**
     * 문자열 gmail인지 판단 stmp.gmail.com, imap.gmail.com
     */
    public boolean isGmail() {
        if (incomingHost == null)
            return false;

        // Locale.ENGLISH keeps lowercasing independent of the device locale, as with the Turkish
        // dotless i. The dots on both sides mean "imap.gmail.com" matches, but a bare "gmail.com"
        // has no leading dot and does not.
        String s = incomingHost.toLowerCase(Locale.ENGLISH);
        return s.contains(".google.") || s.contains(".gmail."); //$NON-NLS-N$
    }

    public boolean isGmailWithToken() {
        if (incomingHost == null)
            return false;
        // Besides the Gmail host, incomingSecurity must be exactly "oauth2".
        return isGmail() && "oauth2".equals(getIncomingSecurity()); //$NON-NLS-1$
    }

    public boolean isIncomingCinnamon() {
        return incomingType == TYPE_CINNAMON_DAUM || incomingType == TYPE_CINNAMON_KAKAO;
    }

    public boolean isIncomingDaumCinnamon() {
        return incomingType == TYPE_CINNAMON_DAUM;
    }

    public boolean isIncomingImap() {
        return incomingType == TYPE_IMAP;
    }

    public boolean isIncomingKakaoCinnamon() {
        return incomingType == TYPE_CINNAMON_KAKAO;
    }

    public boolean isIncomingPop3() {
        // Unlike the other type checks, this one rejects the combined account, which would
        // otherwise pass whenever its type is left at 0.
        return !isCombined() && incomingType == TYPE_POP;
    }

    public boolean isIncomingProtocol() {
        // False for both cinnamon types, so only standard IMAP or POP3 servers count.
        if (isIncomingImap() || isIncomingPop3())
            return true;

        return false;
    }

    public boolean isIncomingSSL() {
        // Exact, case-sensitive match: "SSL" or null gives false, and the TLS and SMTP checks
        // below follow the same rule.
        return "ssl".equals(incomingSecurity);
    }

    public boolean isIncomingTLS() {
        return "tls".equals(incomingSecurity);
    }
    
    /**
     * 사내 사용자의 판단 ( userid가 + 로 시작하거나 email이 사내 도메인으로 끝나는 경우 )
     */
    public boolean isInhouseUser(){
        // Only TYPE_CINNAMON_DAUM accounts qualify; a null userid or email returns false before
        // startsWith or endsWith can run.
        if(!isDaum()) return false;
        if(getUserid() == null || getEmail() == null) return false;
        if (getUserid().startsWith("+") || getEmail().endsWith("@corp.example")) return true;
        return false;
    }

    public boolean isKakao() {
        return incomingType == TYPE_CINNAMON_KAKAO;
    }

    /**
     * KaKao ID를 가진 사내 사용자의 판단
     */
    public boolean isKakaoInhouseUser(){
        if(!isDaum()) return false;
        if(getUserid() == null) return false;
        if(getEmail() == null ) return false;
        // Unlike isInhouseUser, both conditions must hold: a userid starting with "+" and an email
        // accepted by AccountUtilsKt.isInternalEmail.
        if (getUserid().startsWith("+") && AccountUtilsKt.isInternalEmail(getEmail())) return true;
        return false;
    }

    /**
     * 아이디 또는 암호 인증 실패가 3회를 초과했는지 여부
     */
    public boolean isManyAuthenticationFailed() {
        if (getSettings().getAuthFailCount() >= 4) {
            return true;
        }
        return false;
    }

    /**
     * @return true if email host is nate.com
     */
    public boolean isNate() {
        if (incomingHost == null)
            return false;

        // Same rule as isGmail, here and in isNaver, isOutlook and isYahooMail: a dotted substring
        // match after English-locale lowercasing, with false for a null host.
        String s = incomingHost.toLowerCase(Locale.ENGLISH);
        return s.contains(".nate."); //$NON-NLS-N$
    }

    /**
     * @return true if email host is naver.com
     */
    public boolean isNaver() {
        if (incomingHost == null)
            return false;

        String s = incomingHost.toLowerCase(Locale.ENGLISH);
        return s.contains(".naver."); //$NON-NLS-N$
    }

    /**
     * @return true if email host is outlook.com
     */
    public boolean isOutlook() {
        if (incomingHost == null)
            return false;

        String s = incomingHost.toLowerCase(Locale.ENGLISH);
        return s.contains(".outlook."); //$NON-NLS-N$
    }

    public boolean isSMTPSSL() {
        return "ssl".equals(smtpSecurity);
    }

    public boolean isSMTPTLS() {
        return "tls".equals(smtpSecurity);
    }
    
    /**
     * 인증 실패가 8번 이상인지 여부
     */
    public boolean isTooManyAuthenticationFailed() {
        if (getSettings().getAuthFailCount() >= 8) {
            return true;
        }
        return false;
    }

    /**
     * @return true if email host is yahoo.com
     */
    public boolean isYahooMail() {
        if (incomingHost == null)
            return false;

        String s = incomingHost.toLowerCase(Locale.ENGLISH);
        return s.contains(".yahoo."); //$NON-NLS-N$
    }

    public boolean iskakaoImap() {
        // Exact host match, and only for accounts outside the cinnamon types.
        return !isIncomingCinnamon() && "imap.kakao.com".equals(incomingHost);
    }

    /** 
     * @note this may reload all fields of the account
     */ 
    public void refresh(Context context) {
        // The combined account has no row of its own, so it is left untouched.
        if (!isCombined()) {
            // reload from db
            AbstractDAO dao = AccountDao.INSTANCE;
            String[] args = new String[] { String.valueOf(id) };
            Account account;
            // try-with-resources closes the cursor even if fromCursor throws; only the first row
            // is read.
            try (Cursor cursor = dao.rawQuery2(dao.getReadableDatabase(context), AccountDao.INSTANCE.getACCOUNT_QUERY() + " where _id = ?", args)) {
                account = cursor != null && cursor.moveToFirst() ? AccountDao.INSTANCE.fromCursor(cursor) : null;
            }
            // When no row matches, every field keeps its current value instead of being cleared.
            if (account == null) {
                return;
            }
            
            // Fields are copied into this instance rather than replacing the object, so every
            // holder of this reference sees the reload; defaultSend is not among the copied
            // fields.
            this.id                     = account.id;
            this.email                  = account.email;
            this.description            = account.description;
            this.name                   = account.name;
            this.userid                 = account.userid;
            this.daumUserId             = account.daumUserId;
            this.kakaoAccountId         = account.kakaoAccountId;
            this.token                  = account.token;
            this.accountType            = account.accountType;
            this.incomingUserid         = account.incomingUserid;
            this.incomingPassword       = account.incomingPassword;
            this.incomingHost           = account.incomingHost;
            this.incomingPort           = account.incomingPort;
            this.incomingSecurity       = account.incomingSecurity;
            this.incomingType           = account.incomingType;
            this.incomingEmail          = account.incomingEmail;
            this.deleteEmailServer      = account.deleteEmailServer;
            this.pushEnabled            = account.pushEnabled;
            this.smtpUserid             = account.smtpUserid;
            this.smtpPassword           = account.smtpPassword;
            this.smtpHost               = account.smtpHost;
            this.smtpPort               = account.smtpPort;
            this.smtpSecurity           = account.smtpSecurity;
            this.colorIndex             = account.colorIndex;
        }
    }

    /**
     * IMAP/POP 계정의 최신 메시지 수신 시각을 현재 알림 기준점으로 저장한다.
     */
    public void saveCurrentNotiMessage(Context context) {
        // Cinnamon accounts are skipped; for the others, when no non-trash message exists, the
        // notification point is left unchanged.
        if (!isIncomingCinnamon()) {
            SMessage msg = MessageDao.instance.getLatestNonTrashMessage(context, this.getId());
            if (msg != null) {
                Logger2.info(TAG, "[noti imap/pop] set old message point:" + Logger2.maskEmail(this.getEmail()) + " msg:" + Logger2.maskString(msg.getDisplaySubject())
                        + " date:" + msg.getReceivedDate());
                this.getSettings().setCurrentNotiPoint(msg.getReceivedDate());
            }
        }
    }

    public void setAccountType(TokenType accountType) {
        this.accountType = accountType;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setDaumUserId(String daumUserId) {
        this.daumUserId = daumUserId;
    }

    public void setDefaultSend(boolean defaultSend) {
        this.defaultSend = defaultSend;
    }

    public void setDeleteEmailServer(boolean deleteEmailServer) {
        this.deleteEmailServer = deleteEmailServer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIncomingHost(String incomingHost) {
        this.incomingHost = incomingHost;
    }

    /**
     * 빈 password는 무시한다.
     */
    public void setIncomingPassword(String incomingPassword) {
        // Null is ignored as well, so this setter cannot clear a stored password; setSmtpPassword
        // has no such guard.
        if (!TextUtils.isEmpty(incomingPassword)) {
            this.incomingPassword = incomingPassword;
        }
    }

    public void setIncomingPort(int incomingPort) {
        this.incomingPort = incomingPort;
    }

    public void setIncomingSecurity(String incomingSecurity) {
        this.incomingSecurity = incomingSecurity;
    }

    public void setIncomingType(int incomingType) {
        this.incomingType = incomingType;
    }

    public void setIncomingUserid(String incomingUserid) {
        this.incomingUserid = incomingUserid;
    }

    public void setKakaoAccountId(String kakaoAccountId) {
        this.kakaoAccountId = kakaoAccountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }
    
    public void setSmtpPassword(String smtpPassword) {
        this.smtpPassword = smtpPassword;
    }

    public void setSmtpPort(int smtpPort) {
        this.smtpPort = smtpPort;
    }
    
    public void setSmtpSecurity(String smtpSecurity) {
        this.smtpSecurity = smtpSecurity;
    }
    
    public void setSmtpUserid(String smtpUserid) {
        this.smtpUserid = smtpUserid;
    }

    public void setSupportImapIdle(boolean pushEnabled) {
        // Writes pushEnabled, which getContentValues stores in the push_enabled column.
        this.pushEnabled = pushEnabled;
    }

    public void setToken(String token) {
        // The token is stored first. Caching follows only for accounts that
        // AccountUtilsKt.isKakaoOAuthAccount accepts and whose id is not NONE_ACCOUNT, so for any
        // other account getOAuthToken returns whatever TokenCache already holds.
        this.token = token;
        if (AccountUtilsKt.isKakaoOAuthAccount(this) && id != NONE_ACCOUNT) {
            TokenCache.addToken(this, AccountUtilsKt.parseOAuthToken(token));
        }
    }
    
    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {

        // Email, both user ids, the login id and the token pass through Logger2 masking, while
        // name goes in unmasked; incomingType appears as its connectionTestType label, for example
        // "IMAP" instead of 1.
        String infoMessgae = "id=" + id + " email=" + Logger2.maskEmail(email) + " name=" + name + " daumUserId=[" + Logger2.maskString(daumUserId) + "] kakaoAccountId=[" + Logger2.maskString(kakaoAccountId) + "] loginId=" + Logger2.maskEmail(incomingUserid) + " accountType=" + accountType + " incomingType=" + connectionTestType() + " token=[" + Logger2.maskString(token)
                + "]";

        return infoMessgae;
    }
}
