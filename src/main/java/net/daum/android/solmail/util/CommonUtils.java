/*
 * Groups stateless helpers: checking for installed packages, comparing the running version code
 * with a reported latest one, and appending URI queries. Others launch URLs or intent-style links
 * with a store-page fallback, show an install dialog, encode query values, and run sync sections
 * under a write lock. startOrInstallDaumApp falls back to installApp, and both openUrl and
 * installApp build store intents from a package name.
 */
package net.daum.android.solmail.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.sun.mail.imap.IMAPFolder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

import net.daum.android.solmail.BaseFragmentActivity;
import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.R;
import net.daum.android.solmail.exception.HistoryException;
import net.daum.android.solmail.model.appinfo.VersionInfo;
import net.daum.android.solmail.model.folder.base.SFolder;
import net.daum.android.solmail.sync.AbstractSyncManager;
import net.daum.android.solmail.widget.NewMailDialog;
import net.daum.mf.common.BuildSettings;
import net.daum.mf.tiara.TiaraManager;

public class CommonUtils {
    /**
     * Returns true only when getPackageInfo returns a non-null info; a NameNotFoundException means
     * the package is absent. Signatures are requested but never examined.
     */
    public static boolean existAppWithPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null versionInfo treats latest as equal to the running code, so the result is true. With
     * latest 120, running 118 gives false, while running 120 or 121 gives true.
     */
    public static boolean isCurrentVersion(VersionInfo versionInfo) {
        int versionCode = MailApplication.getInstance().getVersionCode();
        int latestVersionCode;
        latestVersionCode = versionInfo != null ? versionInfo.getLatestVersionCode() : versionCode;
        return latestVersionCode <= versionCode;
    }

    /**
     * Requires an exact match; a null versionInfo again yields true, and a running code newer than
     * latest gives false, unlike isCurrentVersion.
     */
    public static boolean isSameVersion(VersionInfo versionInfo) {
        int versionCode = MailApplication.getInstance().getVersionCode();
        int latestVersionCode;
        latestVersionCode = versionInfo != null ? versionInfo.getLatestVersionCode() : versionCode;
        return latestVersionCode == versionCode;
    }

    /**
     * Keeps the existing query and joins appendQuery after '&', so query a=1 plus b=2 becomes
     * a=1&b=2. With no query, the appended text becomes the whole query.
     */
    public static URI appendUri(String uri, String appendQuery) throws URISyntaxException {
        URI oldUri = new URI(uri);
        String newQuery = oldUri.getQuery();
        if (newQuery == null) {
            newQuery = appendQuery;
        } else {
            newQuery += "&" + appendQuery;
        }

        return new URI(oldUri.getScheme(), oldUri.getAuthority(),
                oldUri.getPath(), newQuery, oldUri.getFragment());
    }

    public static void openUrl(Context context, String url) {
        if (url != null && url.startsWith("intent://")) {
            if (url.contains("#Intent") && url.endsWith("end")) {
                try {
                    Pattern schemaPattern = Pattern.compile("scheme=([a-z:/]+)");
                    Matcher schemaMatcher = schemaPattern.matcher(url);

                    String schemaScheme = null;
                    if (schemaMatcher.find() && schemaMatcher.groupCount() > 0) {
                        schemaScheme = schemaMatcher.group(1);
                    }

                    // Allows only lowercase letters and dots, so "package=a.b.c;" yields "a.b.c".
                    // Both values must be found, or nothing is launched.
                    Pattern packagePattern = Pattern.compile("package=([a-z.]+)");
                    Matcher packageMatcher = packagePattern.matcher(url);

                    String packageName = null;

                    if (packageMatcher.find() && packageMatcher.groupCount() > 0) {
                        packageName = packageMatcher.group(1);
                    }

                    if (schemaScheme != null && packageName != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemaScheme));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            intent.setPackage(packageName);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException exApp) {
                            // app not installed: open its store page
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            // This fallback sits inside the outer Throwable catch, so if it fails
                            // too, the call ends silently.
                            context.startActivity(intent);
                        }
                    }
                } catch (Throwable thr) {
                }
            }
        } else {
            // Non-intent URLs are launched directly; an ActivityNotFoundException here is not
            // caught and reaches the caller.
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setData(uri);

            context.startActivity(intent);
        }
    }

    /**
     * Only the positive button starts anything: it opens the store page for packageName. When a
     * referrer is given, its raw text is appended as &referrer=.
     */
    public static void installApp(final Context context, String title, String message, final String packageName, final String referrer) {
        AlertDialog dialog = new NewMailDialog.Builder(context).setTitle(title).setMessage(message).setDefaultButton().setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                    Uri uri = Uri.parse(new StringBuilder().append("market://details?id=").append(packageName).append(referrer != null ? "&referrer=" + referrer : "").toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        }).create();
        // Only a BaseFragmentActivity is handed the dialog before show; other contexts just show
        // it.
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).setDialog(dialog);
        }
        dialog.show();
    }

    public static void installApp(final Context context, int title, int message, final String packageName, final String referrer) {
        installApp(context, context.getResources().getString(title), context.getResources().getString(message), packageName, referrer);
    }

    /**
     * Tries the custom scheme restricted by setPackage to the portal package, and shows the
     * install dialog if no activity handles it. setFlags here replaces flags rather than adding
     * them.
     */
    public static void startOrInstallDaumApp(final Context context) {
        try {
            Uri uri = Uri.parse("daumapps://open");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.setPackage(CustomScheme.DAUM_APP_PACKAGE);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exApp) {
            installApp(context, R.string.dialog_title_install_daumapp, R.string.dialog_message_install_daumapp, CustomScheme.DAUM_APP_PACKAGE, null);
        }
        // The tracking event is sent on both paths, and any exception it throws is ignored.
        try {
            TiaraManager.getInstance().trackAppToAppEvent();
        }catch(final Exception e){

        }
    }

    /**
     * Returns a new map and leaves params unchanged. Keys are copied as they are and only values
     * are percent-encoded, so "a b" becomes "a%20b". Null params returns null.
     */
    public static Map<String, String> encodeQuery(final Map<String, String> params) {
        if (params == null) {
            return null;
        }

        final Map<String, String> encodedParams = new HashMap<String, String>();

        for (final Map.Entry<String, String> entry : params.entrySet()) {
            final String encodedValue = Uri.encode(entry.getValue());
            encodedParams.put(entry.getKey(), encodedValue);
        }
        return encodedParams;
    }

    /**
     * A null lock runs the section unguarded. Otherwise it runs holding the write lock, and the
     * finally block unlocks even when the section throws. A thread already holding this lock's
     * read lock blocks forever here, because ReentrantReadWriteLock cannot upgrade a read lock to
     * a write lock.
     */
    public static Object lockPrcess(final ReentrantReadWriteLock lock, CriticalSection section) throws HistoryException, MessagingException {
        if (lock != null) {
            if (AbstractSyncManager.SYNC_DEBUG_LOG)
                LogUtils.v("LOCK", "wait lock " + Log.getStackTraceString(new Exception()));
            lock.writeLock().lock();
            if (AbstractSyncManager.SYNC_DEBUG_LOG)
                LogUtils.v("LOCK", "enter lock " + new Exception().getStackTrace()[1].getMethodName());
            try {
                return section.criticalSection();
            } finally {
                if (AbstractSyncManager.SYNC_DEBUG_LOG)
                    LogUtils.v("LOCK", "leave lock " + new Exception().getStackTrace()[1].getMethodName());
                lock.writeLock().unlock();
            }
        } else {
            return section.criticalSection();
        }
    }

    public static interface CriticalSection {
        Object criticalSection() throws HistoryException, MessagingException;
    }

    /**
     * Still abstract: subclasses supply criticalSection and read the IMAP folder and local folder
     * captured here.
     */
    public static abstract class CriticalSectionWithArgs implements CriticalSection {
        protected IMAPFolder imapFolder;
        protected SFolder folder;

        public CriticalSectionWithArgs(IMAPFolder imapFolder, SFolder folder) {
            super();
            this.imapFolder = imapFolder;
            this.folder = folder;
        }
    }

    public static void printMem(String tag) {
        if (BuildSettings.getInstance().isDebug()) {
            // All figures are in KiB by integer division, and used is total minus free.
            LogUtils.d("Memory", tag + " mem used:" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + " total:" + Runtime.getRuntime().totalMemory() / 1024 + " free:" + Runtime.getRuntime().freeMemory() / 1024 +
                    " max:" + Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    /**
     * Identical references, including both null, give true; a null a with a non-null b gives
     * false; otherwise a.equals(b) decides.
     */
    public static boolean _equals(final Object a, final Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Collects every non-loopback address on every interface, each followed by '|', so a non-empty
     * result ends with the separator. Any exception stops the scan and returns what was gathered,
     * possibly an empty string.
     */
    public static String getIPAddress() {
        StringBuilder sb = new StringBuilder();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (isIPv4)
                            sb.append(sAddr);
                        else {
                            int delim = sAddr.indexOf('%');
                            // drop IPv6 zone index suffix
                            sb.append(delim < 0 ? sAddr.toUpperCase() :
                                    sAddr.substring(0, delim).toUpperCase());
                        }

                        sb.append("|");
                    }
                }
            }
        } catch (Exception ex) {
        }
        return sb.toString();
    }
}
