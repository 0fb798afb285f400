package net.daum.mf.login.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.daum.mf.login.MobileLoginLibrary;
import net.daum.mf.login.impl.Logging;
import net.daum.mf.login.ui.BrowserActivity;

/**
 * 각종 util 기능 모음.
 */
public final class CommonUtils {
    /**
     * 브라우저 액티비티 실행하기.
     *
     * @param activity
     *            activity
     * @param url
     *            url
     */
    public static void startEmbeddedBrowserActivity(final Activity activity, final String url) {
        // A null activity starts nothing and reports nothing.
        final boolean isActivityAvailable = (activity != null);
        if (isActivityAvailable) {
            final Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            activity.startActivity(intent);
        }
    }

    /**
     * 브라우저 액티비티 실행하여 결과까지 가져오기.
     *
     * @param activity
     *            activity
     * @param url
     *            url
     */
    public static void startEmbeddedBrowserActivityForLoginResult(final Activity activity, final String url) {
        final boolean isActivityAvailable = (activity != null);
        if (isActivityAvailable) {
            final Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            // Request code 9029 is shared by every ForLoginResult and ByPostForLoginResult
            // launcher, so the result handler cannot tell them apart by code.
            activity.startActivityForResult(intent, 9029);
        }
    }

    /**
     * 브라우저 액티비티 실행하기.
     *
     * @param fragment
     *            fragment
     * @param url
     *            url
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityForRedirect(final Fragment fragment, final String url, int loginType) {
        // A null or detached fragment starts nothing. The result returns to the fragment under
        // request code 2000.
        if (isFragmentAttached(fragment)) {
            final Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("extra.key.account.type", loginType);
            fragment.startActivityForResult(intent, 2000);
        }
    }

    /**
     * 브라우저 액티비티 실행하기.
     *
     * @param fragment
     *            fragment
     * @param url
     *            url
     */
    public static void startEmbeddedBrowserActivityForRedirect(final Fragment fragment, final String url) {
        if (isFragmentAttached(fragment)) {
            final Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
            intent.putExtra("URL", url);
            fragment.startActivityForResult(intent, 2000);
        }
    }

    /**
     * 브라우저 액티비티 실행하기.
     *
     * @param fragment
     *            fragment
     * @param url
     *            url
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityForLoginResult(final Fragment fragment, final String url, int loginType) {
        if (isFragmentAttached(fragment)) {
            final Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("extra.key.account.type", loginType);
            fragment.startActivityForResult(intent, 9029);
        }
    }

    /**
     * 브라우저 액티비티를 실행.
     *
     * @param activity
     *            activity
     * @param url
     *            url
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityForLoginResult(final Activity activity, final String url, int loginType) {
        final boolean isActivityAvailable = (activity != null);
        if (isActivityAvailable) {
            final Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("extra.key.account.type", loginType);
            activity.startActivityForResult(intent, 9029);
        }
    }

    /**
     * 브라우저 액티비티를 실행. (Post)
     *
     * @param fragment
     *            fragment
     * @param url
     *            url
     * @param postData
     *            post 파라매터.
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityByPostForLoginResult(final Fragment fragment, final String url, String postData, int loginType) {
        if (isFragmentAttached(fragment)) {
            final Intent intent = new Intent(fragment.getActivity(), BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("POST_DATA", postData);
            intent.putExtra("extra.key.account.type", loginType);
            fragment.startActivityForResult(intent, 9029);
        }
    }

    /**
     * 브라우저 액티비티를 실행. (Post)
     *
     * @param activity
     *            activity
     * @param url
     *            url
     * @param postData
     *            post 파라매터.
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityByPostForLoginResult(final Activity activity, final String url, String postData, int loginType) {
        final boolean isActivityAvailable = (activity != null);
        if (isActivityAvailable) {
            final Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("POST_DATA", postData);
            intent.putExtra("extra.key.account.type", loginType);
            activity.startActivityForResult(intent, 9029);
        }
    }

    /**
     * 브라우저 액티비티를 실행. (Post)
     *
     * @param activity
     *            activity
     * @param url
     *            url
     * @param postData
     *            post 파라매터.
     * @param loginType
     *            loginType
     */
    public static void startEmbeddedBrowserActivityByPostForLinkResult(final Activity activity, final String url, String postData, int loginType) {
        final boolean isActivityAvailable = (activity != null);
        if (isActivityAvailable) {
            final Intent intent = new Intent(activity, BrowserActivity.class);
            intent.putExtra("URL", url);
            intent.putExtra("POST_DATA", postData);
            intent.putExtra("extra.key.account.type", loginType);
            // Uses request code 9030 rather than 9029, so a link result can be told apart from a
            // login result.
            activity.startActivityForResult(intent, 9030);
        }
    }

    /**
     * 네트워크 연결 여부 확인.
     *
     * @param context
     *            context
     * @return 네트워크 사용 가능(online: true), 네트워크 사용 불가능(offline: false)
     */
    public static Boolean isNetworkConnected(final Context context) {
        final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false.
        return (info != null) && info.isConnected();
    }

    /**
     * check the {@link android.support.v4.app.Fragment} is attached to {@link android.app.Activity} or not.
     *
     * @param fragment
     *            fragment
     * @return attached or not
     */
    private static boolean isFragmentAttached(final Fragment fragment) {
        return fragment != null && fragment.getActivity() != null;
    }

    /**
     * android 4.3 부터 읊음 계정 셋팅을 막을 수가 있다.
     *
     * @param context
     *            context
     * @return status
     */
    @TargetApi(18)
    public static boolean shouldDisableModifyAccounts(final Context context) {
        // Before API 18 the restriction cannot be read, so false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);
            final Bundle restrictions = userManager.getUserRestrictions();
            return restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
        }

        return false;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference
     *            an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException
     *             if {@code reference} is null
     */
    public static Object checkNotNull(final Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }

        // Returns the same reference typed as Object, so callers must cast it.
        return reference;
    }

    /**
     * 기본 브라우저 intent 가져오기.
     *
     * @param activity
     *            activity
     * @param url
     *            url
     * @return intent
     */
    public static Intent getDefaultBrowserIntent(final Activity activity, final String url) {
        Intent browserIntent = null;

        try {
            final Intent checkIntent = createViewIntent(url);
            final PackageManager packageManager = activity.getPackageManager();

            final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(checkIntent, 0);

            // Keyed by APK file modification time, so two packages with the same time keep only
            // the later one.
            HashMap<Long, String> resolveMap = new HashMap<Long, String>();

            List<Long> modifiedDateList = new ArrayList<Long>();
            Long lastModify = 0l;

            final boolean availableInResolveMap = resolveInfos.size() > 0;
            if (availableInResolveMap) {
                for (final ResolveInfo info : resolveInfos) {
                    final String packageName = info.activityInfo.applicationInfo.packageName;

                    // 해당 패키지의 최종 수정일.
                    try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
                        String sourceDir = appInfo.sourceDir;
                        File soureDirFile = new File(sourceDir);
                        // File.lastModified returns 0 when the file cannot be read, so such a
                        // package sorts first.
                        lastModify = soureDirFile.lastModified();
                        resolveMap.put(lastModify, packageName);
                        modifiedDateList.add(lastModify);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be looked up is skipped and the loop continues.
                        Logging.error(null, e);
                    }
                }
            }

            if (resolveMap.size() > 0) {
                // 최종 수정일 순으로 정렬.
                Collections.sort(modifiedDateList, new Comparator<Long>() {
                    @Override
                    public final int compare(final Long l1, final Long l2) {
                        return l1.compareTo(l2);
                    }
                });
                // The ascending sort plus get(0) picks the package whose APK file has the oldest
                // modification time. Times 300, 100 and 200 pick the package with 100.
                final String packageName = resolveMap.get(modifiedDateList.get(0));

                // getLaunchIntentForPackage returns null for a package without a launcher
                // activity. The resulting NullPointerException lands in the catch below, which
                // falls back to a plain VIEW intent.
                browserIntent = packageManager.getLaunchIntentForPackage(packageName);
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(url));
            }
        } catch (Exception e) {
            // Any failure, including a null activity, still yields the generic VIEW intent.
            browserIntent = createViewIntent(url);
        }

        // Null when no activity resolves the URL and nothing threw.
        return browserIntent;
    }

    /**
     * url 을 여는 VIEW intent 생성.
     *
     * @param url
     *            url
     * @return intent
     */
    @NonNull
    private static Intent createViewIntent(String url) {
        final Intent checkIntent = new Intent();
        checkIntent.setAction(Intent.ACTION_VIEW);
        checkIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        checkIntent.setData(Uri.parse(url));
        return checkIntent;
    }

    /**
     * @param resourceId   resource id
     * @return resource string
     */
    public static String getResourceString(@StringRes int resourceId) {
        Context context = MobileLoginLibrary.getInstance().getContext();
        if (context != null) {
            return context.getString(resourceId);
        }
        // Empty string while the library has no context.
        return "";
    }
}
