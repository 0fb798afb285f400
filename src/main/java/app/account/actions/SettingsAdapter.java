/*
 * Builds the rows of a settings screen and resets API clients and caches on request. refresh
 * empties the shared items list and builds rows in a scratch list: a leading blank row, then the
 * debug rows, then a closing separator. It then copies them in and notifies the adapter's
 * observers. Each row is an ItemConfig with a style, a title and, for some styles, a subtitle or
 * checked state, plus a click listener that carries an int code choosing its action.
 * resetApiClients rebuilds the API service from the same dev code the API host row shows, resets
 * client state, updates each account's address sources and clears image caches.
 */
package app.account.actions;

import android.util.Log;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.text.StringsKt;

import net.daum.android.mail.MailApplication;
import net.daum.android.mail.R;
import net.daum.android.mail.legacy.model.Account;
import net.daum.android.mail.legacy.model.ApplicationType;

import app.misc.StartActivityName;

import app.errors.SettingListAdapter;

import app.api.ApiClient;
import app.api.RecentContactsService;

import api.ApiServiceFactory;

import app.mail.util.MailUtils;

import app.util2.ViewUtils;

import app.setting.ui.ItemConfig;

import app.update.EnvManager;

import app.ui.Logger2;

import app.preference.PreferenceUtils;

import app.sticker.StickerManager;

import app.image.ImageLoader;

import app.executor.ThreadPools;

import app.accounts.ClickActionHandler;

import account.AccountManager2;

import cinnamon.api.CinnamonClient;

import dialog.ActionClickListener;

import login.LoginInterface;

import mail.address.AddressSource;

import mail.sync4.MailHelper;

import okhttp3.OkHttpClient;

import app.login.ServerEnvironment;

/**
 * Builds the settings list. Debug rows appear only when MailApplication.debugForceLog is set.
 */
public final class SettingsAdapter extends SettingListAdapter {
    public static final int ITEM_TYPE_DEFAULT;

    static {
        ITEM_TYPE_DEFAULT = 0;
    }

    /**
     * The whole list is rebuilt on each call rather than patched, so every row shows the
     * preference and client values read at that moment. All of these reads run on the calling
     * thread.
     */
    @Override
    public final void refresh() {
        ArrayList arrayList = this.items;
        // The live list is cleared before any row is built. If a later step throws, such as the
        // phase lookup or an out-of-range array index, the list stays empty and
        // notifyDataSetChanged is never reached.
        arrayList.clear();
        ArrayList arrayList2 = new ArrayList();
        {
            // The blank row comes first in both branches. It is the only row given a type, 13, and
            // its title is a literal string, not a resource.
            ItemConfig blankItem = new ItemConfig();
            blankItem.style = 11;
            blankItem.title = "normal_blank";
            blankItem.type = 13;
            arrayList2.add(blankItem);
        }
        // With debugForceLog false nothing is added in this branch, so the finished list holds
        // just the blank row and the separator.
        if (!MailApplication.debugForceLog) {
            String startActivityName = StartActivityName.startActivityName;
            ApplicationType applicationType = ApplicationType.PROD;
        } else {
            // Debug-only setting items
            {
                // Style 1 rows set only a title and a listener, style 2 rows add a subtitle
                // showing a current value, and style 3 rows add a checked state read from a
                // preference. SettingsClickListener codes 0 to 11 each appear once in this branch,
                // and code 7 appears only on API 28 and up.
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = resources.getString(R.string.setting_share_logfile);
                item.clickListener = new SettingsClickListener(this, 0);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "DB file 공유하기";
                item.clickListener = new SettingsClickListener(this, 2);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 2;
                item.title = "캐시 초기화";
                item.subtitle = "favicon, image, preferences, addressbook, sticker, ";
                item.clickListener = new SettingsClickListener(this, 8);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 2;
                item.title = "다음 로그인 SDK phase";
                EnvManager envManager = EnvManager.getInstance();
                // The stored phase name defaults to the login helper's current phase. A stored
                // name that is not a ServerEnvironment constant makes valueOf throw
                // IllegalArgumentException and aborts the whole build.
                ServerEnvironment defaultPhase = LoginInterface.INSTANCE.getLoginHelper().getPhase();
                // With nothing stored, the name comes from getPhase(), so the subtitle is the
                // prefix followed by that phase's name. The round trip through valueOf and name()
                // leaves a valid stored name unchanged.
                item.subtitle = ViewUtils.concat2("현재 phase: ",
                        ServerEnvironment.valueOf(PreferenceUtils.getString(envManager.application, "default", "daumLoginPhase", defaultPhase.name())).name());
                // SettingItemClickListener takes (adapter, item, code) on action rows and (item,
                // adapter, code) on toggle rows. Across both argument orders, codes 0 to 16 each
                // appear once.
                item.clickListener = new SettingItemClickListener(this, item, 13);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 2;
                item.title = "Daum API HOST phase";
                String baseUrl = CinnamonClient.INSTANCE.getBaseUrlFor(null);
                String[] serverUrls = ApiClient.SERVER_URLS;
                // The stored dev code indexes SERVER_URLS directly, so it must lie inside that
                // array; otherwise an ArrayIndexOutOfBoundsException ends refresh with the list
                // left empty.
                int devCode = EnvManager.getInstance().getCinnamonBaseUrlDevCode();
                // The subtitle joins the client base URL and the chosen server entry with a slash:
                // base "b" and entry "s" give "b/s".
                item.subtitle = ViewUtils.concat3(baseUrl, "/", ApiClient.SERVER_URLS[devCode]);
                item.clickListener = new SettingItemClickListener(this, item, 14);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 2;
                item.title = "KAKAO API HOST phase";
                String[] daumUrls = CinnamonClient.INSTANCE.getDaumUrls();
                // This subtitle shows the base URL exactly as the client returns it, with no
                // prefix shortening.
                item.subtitle = CinnamonClient.INSTANCE.getKakaoBaseUrl();
                item.clickListener = new SettingItemClickListener(this, item, 15);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 2;
                item.title = "AppInfo phase";
                // The preference AppInfoBaseUrlDev, default 0, indexes appInfoUrls, so a stored
                // value outside that array throws during refresh.
                String host = CinnamonClient.INSTANCE.getAppInfoUrls()[PreferenceUtils.getInt(EnvManager.getInstance().application, 0, "default", "AppInfoBaseUrlDev")];
                item.subtitle = StringsKt.replace(StringsKt.replace(host, "http://t1.beta.mailcdn.example/mailapp_info", "beta-tenth:/", false), "https://mail1.mailcdn.example/mail_static/app/info", "prod-tenth:/", false);
                String[] strArr = CinnamonClient.INSTANCE.getAppInfoUrls();
                ArrayList appInfoHosts = new ArrayList(2);
                // Only the first two appInfoUrls entries become choices, so the array needs at
                // least two. The subtitle and each choice pass through identical StringsKt.replace
                // calls, so the subtitle can equal one of the choices.
                for (int i = 0; i < 2; i++) {
                    String appInfoUrl = strArr[i];
                    appInfoHosts.add(StringsKt.replace(StringsKt.replace(appInfoUrl, "http://t1.beta.mailcdn.example/mailapp_info", "beta-tenth:/", false), "https://mail1.mailcdn.example/mail_static/app/info", "prod-tenth:/", false));
                }
                // The choice list is rebuilt on every refresh and handed to the listener together
                // with the row it belongs to.
                item.clickListener = new ClickActionHandler(this, appInfoHosts, item, 4);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = resources.getString(R.string.setting_clean_account_data_title);
                item.clickListener = new SettingsClickListener(this, 10);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "강제 마이그레이션 재실행";
                item.clickListener = new SettingsClickListener(this, 11);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = "NeedIntegration Test";
                // Each toggle row shows its stored boolean and reads as false when the key has
                // never been written.
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "need_integration_test", false);
                item.clickListener = new SettingItemClickListener(item, this, 16);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = "AlreadyIntegrated Test";
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "integrated_test", false);
                item.clickListener = new SettingItemClickListener(item, this, 0);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = "Monitor Cookie Lifecylce";
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "login_cookie_update_t", false);
                item.clickListener = new SettingItemClickListener(item, this, 1);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "마지막 쿠키 갱신시간 변경";
                item.clickListener = new SettingItemClickListener(this, item, 2);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "미통합 AccountType 으로 전환";
                item.clickListener = new SettingItemClickListener(this, item, 3);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "통합 AccountType 으로 전환";
                item.clickListener = new SettingItemClickListener(this, item, 4);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "강제 로그인 실패 리셋";
                item.clickListener = new SettingItemClickListener(this, item, 5);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "강제 로그인 실패";
                item.clickListener = new SettingItemClickListener(this, item, 6);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "재로그인 폼 실행";
                item.clickListener = new SettingItemClickListener(this, item, 7);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "푸시 토큰 재등록 처리";
                // ActionClickListener is built from a code alone, with no adapter or row; this
                // branch uses codes 2 to 5.
                item.clickListener = new ActionClickListener(2);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "강제 워크쓰루 실행 툴팁 초기화";
                item.clickListener = new SettingsClickListener(this, 1);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "로그파일삭제";
                item.clickListener = new ActionClickListener(3);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "자동로그인 스케줄링 재시작";
                item.clickListener = new ActionClickListener(4);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "AppInfo reset and update";
                item.clickListener = new ActionClickListener(5);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "업그레이드 레이어";
                item.clickListener = new SettingsClickListener(this, 3);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "노티스 레이어";
                item.clickListener = new SettingsClickListener(this, 4);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "프로모션";
                item.clickListener = new SettingsClickListener(this, 5);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = resources.getString(R.string.setting_long_click_reply);
                // BubbleLongClickListener reads the same key_setting_long_click_reply preference.
                // When this toggle is on and debugForceLog is set, a long press shows a toast
                // instead of copying the address.
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "key_setting_long_click_reply", false);
                item.clickListener = new SettingItemClickListener(item, this, 8);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = "leakCanary";
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "key_LeakCanary", false);
                item.clickListener = new SettingItemClickListener(item, this, 9);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "DataSaver check dialog";
                item.clickListener = new SettingsClickListener(this, 6);
                arrayList2.add(item);
            }
            // This row is added only on API 28 and up, so on older devices every row after it sits
            // one position earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ItemConfig batteryCheckItem = new ItemConfig();
                batteryCheckItem.style = 1;
                batteryCheckItem.title = "Battery optimization check dialog";
                batteryCheckItem.clickListener = new SettingsClickListener(this, 7);
                arrayList2.add(batteryCheckItem);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 1;
                item.title = "ACTION_BATTERY_SAVER_SETTINGS";
                item.clickListener = new SettingsClickListener(this, 9);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = resources.getString(R.string.setting_show_list_top_banner);
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "key_list_banner", false);
                item.clickListener = new SettingItemClickListener(item, this, 10);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = resources.getString(R.string.setting_use_from_view);
                // Unlike the other toggles, this one reads as checked when its key has never been
                // stored.
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "key_from_view", true);
                item.clickListener = new SettingItemClickListener(item, this, 11);
                arrayList2.add(item);
            }
            {
                ItemConfig item = new ItemConfig();
                item.style = 3;
                item.title = "다운로드 속도 느리게";
                item.checked = PreferenceUtils.getBoolean(EnvManager.getInstance().application, "default", "keySlowDownDownloader", false);
                item.clickListener = new SettingItemClickListener(item, this, 12);
                arrayList2.add(item);
            }
        }
        {
            // The separator sets only style 8 and is appended after every other row in both
            // branches.
            ItemConfig separatorItem = new ItemConfig();
            separatorItem.style = 8;
            arrayList2.add(separatorItem);
        }
        // Rows reach the live list in one addAll followed by one notifyDataSetChanged, so
        // observers see the finished list in a single update.
        arrayList.addAll(arrayList2);
        this.notifyDataSetChanged();
    }

    public SettingsAdapter(Context context) {
        super(context);
    }

    /**
     * This method must run on the main thread, because Glide's clearMemory requires it. Everything
     * else here also runs synchronously on the caller, except the task handed to commonPool at the
     * end.
     */
    public final void resetApiClients() {
        String[] strArr = ApiClient.SERVER_URLS;
        Logger2.printLog(Log.INFO, "DanteAPI", "[dante] api-reset");
        OkHttpClient.Builder clientConfig = ApiServiceFactory.INSTANCE.getClientConfig();
        // This uses the same dev code index as the API host row in refresh, so the shown URL
        // and the used URL agree.
        ApiClient.service = ApiServiceFactory.createApi(ApiClient.SERVER_URLS[EnvManager.getInstance().getCinnamonBaseUrlDevCode()], RecentContactsService.class, 10000L, 30000L, 30000L);
        String[] strArr2 = CinnamonClient.INSTANCE.getDaumUrls();
        Logger2.printLog(Log.INFO, "DanteAPI", "[cinnamon] api-reset");
        CinnamonClient.INSTANCE.reset();
        String[] strArr3 = CinnamonClient.INSTANCE.getDaumUrls();
        CinnamonClient.INSTANCE.resetAppInfo(AppStateAction.SHOW_NOTICE_DEFAULT);
        Pattern pattern = AccountManager2.EMAIL_PLUS_PATTERN;
        // Every account from the account manager gets both address-source labels passed to
        // setAsDefaultLastAddressSync. With no accounts the loop does nothing.
        for (Account account : MailUtils.getAccountManager().getAccounts()) {
            account.getSettings().setAsDefaultLastAddressSync(AddressSource.DAUM_ADDRESS.getLabel());
            account.getSettings().setAsDefaultLastAddressSync(AddressSource.RECENT_ADDRESS.getLabel());
        }
        Context context = this.context;
        StickerManager.init(context);
        PreferenceUtils.putString(context, "faviconLastModified_v4", "");
        PreferenceUtils.putLong(context, "faviconLastCalled_v4", 0L);
        Lazy lazy = ImageLoader.imageLoaderLazy;
        ImageLoader mailboxManager = MailHelper.getMailboxManager();
        // The getClass() call only forces a NullPointerException if getMailboxManager() returned
        // null, before any cache is touched.
        mailboxManager.getClass();
        // memoryCache is a static field read through the class, while requestCache belongs to the
        // returned instance. Both are emptied before Glide's memory cache is cleared.
        ImageLoader.memoryCache.evictAll();
        mailboxManager.requestCache.clear();
        com.bumptech.glide.Glide.get(context).clearMemory();
        // Further clearing runs on the shared commonPool, so this method returns before that work
        // finishes.
        ThreadPools.commonPool.execute(new GlideCacheClearTask(this, 1));
    }

}
