/*
 * Holds one campaign notice and decides whether it may be shown now. available chains four checks:
 * the app version code must appear in its comma list, the device SDK level in its own, the
 * preference flag for this id must be unset, and the expiry day must not have begun. The text
 * getters return the Korean field under a Korean locale; otherwise they prefer the _en field and
 * fall back to the Korean one when it is empty.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo;

import app.folder.AppUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.util.ArrayUtils;

import app.ui.Logger2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.mail.util.MailUtils;

import app.preference.PreferenceUtils;

public class NoticeNotificationInfo implements Serializable {

    private static final String TAG = "CampaignNotification";

    private static final long serialVersionUID = 4599731763824806579L;

    /**
     * Text fields start as empty strings, so getters return "" unless a setter or the deserializer
     * stored null.
     */
    private String                   id         = "";
    private String                   icon       = "";
    private String                   title      = "";
    private String                   body       = "";
    private String                   ticker     = "";
    private String                   url        = "";

    private String                   title_en     = "";
    private String                   body_en      = "";
    private String                   ticker_en    = "";
    private String                   url_en       = "";

    /**
     * A null or empty value in any of these three fields means no restriction of that kind.
     */
    public String                    supportOsVersion;
    public String                    supportAppVersion;
    public String                    expireDate;

    public boolean available() {
        // Evaluated left to right with short-circuiting, so the preference lookup and the date
        // parse run only after both version checks pass, and later checks are skipped once one
        // fails.
        return isSupportAppVersion() && isSupportOS() && !isAlreadyShown() && !isDateExpired();
    }

    /**
     * Under a non-Korean locale an empty body_en falls back to body; under a Korean locale body is
     * returned even when empty. The ticker, title and url getters follow the same rule.
     */
    public String getBody() {
        if (AppUtils.isKoreanLocale()) {
            return body;
        }
        else {
            if (TextUtils.isEmpty(this.body_en) == false) {
                return this.body_en;
            } else {
                return this.body;                
            }
        }
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getTicker() {
        if (AppUtils.isKoreanLocale()) {
            return ticker;
        }
        else {
            if (TextUtils.isEmpty(this.ticker_en) == false) {
                return this.ticker_en;
            } else {
                return this.ticker;                
            }
        }
    }

    public String getTitle() {
        if (AppUtils.isKoreanLocale()) {
            return title;
        }
        else {
            if (TextUtils.isEmpty(this.title_en) == false) {
                return this.title_en;
            } else {
                return this.title;                
            }
        }
    }

    public String getUrl() {
        if (AppUtils.isKoreanLocale()) {
            return url;
        }
        else {
            if (TextUtils.isEmpty(this.url_en) == false) {
                return this.url_en;
            } else {
                return this.url;                
            }
        }
    }

    public boolean isAlreadyShown() {
        Context application = MailUtils.getApplicationInstance();
        // The flag lives in the "campaign" preference file under this prefix plus the id; nothing
        // in this class sets it, and an absent key reads as false, meaning not yet shown.
        String prefKey = "notification_campaign_" + getId();
        
        boolean ret = PreferenceUtils.INSTANCE.getBoolean(application, "campaign", prefKey, false);
        return ret;
    }

    public boolean isDateExpired() {
        if (TextUtils.isEmpty(expireDate)) {
            return false;
        }

        try {
            // Parsed as the start of that day in the device's default time zone, so a notice stops
            // being available at the midnight that begins expireDate, not at the end of that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            Date now = new Date();
            Date expired = sdf.parse(expireDate);
            if (now.before(expired)) {
                return false;
            }

            Logger2.debug("[CampaignNoti] expired=" + expired + " s:" + getTitle());
            return true;
        }
        catch (Exception e) {
            Logger2.error(TAG, "isDateExpired", e);
            // A date that fails to parse counts as expired, which hides the notice.
            return true;
        }
    }

    public boolean isSupportAppVersion() {

        if (TextUtils.isEmpty(supportAppVersion)) {
            return true;
        }

        if (supportAppVersion.equalsIgnoreCase("all")) {
            return true;
        }

        try {
            // Each entry is trimmed and compared with the installed version code, so "120, 121"
            // accepts code 121. Entries that fail to parse are logged and skipped, and false is
            // returned when none matches.
            List<String> versions = ArrayUtils.toArrayList(supportAppVersion.split(","));
            for (String v : versions) {
                try {
                    int appVersion = Integer.parseInt(v.trim());
                    if (AppUtils.getAppVersionCode() == appVersion) {
                        return true;
                    }
                }
                catch (Exception ex) {
                    Logger2.error(TAG, "isSupportAppVersion", ex);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "isSupportAppVersion2", e);
        }
        Logger2.debug("[CampaignNoti] not supoort appversion=" + supportAppVersion + " s:" + getTitle());
        return false;
    }

    public boolean isSupportOS() {
        if (TextUtils.isEmpty(supportOsVersion)) {
            return true;
        }

        if (supportOsVersion.equalsIgnoreCase("all")) {
            return true;
        }

        // ex> "13,14"
        try {
            List<String> osVersions = ArrayUtils.toArrayList(supportOsVersion.split(","));
            for (String os : osVersions) {
                try {
                    // Unlike the app version check, entries are not trimmed, so they must be
                    // written without spaces: in "13, 14" the " 14" entry fails to parse and is
                    // skipped, leaving only SDK 13.
                    int osVersion = Integer.parseInt(os);
                    if (Build.VERSION.SDK_INT == osVersion) {
                        return true;
                    }
                }
                catch (Exception ex) {
                    Logger2.error(TAG, "isSupportOS", ex);
                }
            }
        }
        catch (Exception e) {
            Logger2.error(TAG, "isSupportOS2", e);
        }
        Logger2.debug("[CampaignNoti] not supoort osversion=" + supportOsVersion + " s:" + getTitle());
        return false;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Lists only the Korean text fields, not the _en variants or the locale-chosen values the
     * getters return.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("id:").append(id);
        sb.append(", icon:").append(icon);
        sb.append(", title:").append(title);
        sb.append(", body:").append(body);
        sb.append(", ticker:").append(ticker);
        sb.append(" url:").append(url);
        sb.append(" supportOsVersion:").append(supportOsVersion);
        sb.append(" supportAppVersion:").append(supportAppVersion);
        sb.append(" expireDate:").append(expireDate);

        return sb.toString();
    }
}
