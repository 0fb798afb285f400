/*
 * Static helpers used by the tracking manager. They check that initialization runs from an
 * Activity's onCreate on the main thread, and they read string meta-data from the manifest. They
 * build tracking URLs from a pipe-separated path list, and they work out the install state by
 * comparing the current version with the one saved in the library's shared preferences. They also
 * add time zone, operator and network type query parameters to a request URL builder. The methods
 * share no fields; their only shared state is that preferences file.
 */
package net.daum.mf.tiara;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.TimeZone;

public class TiaraInternalUtils {
    /**
     * Scans the current call stack for onCreate frames to decide whether the caller is an
     * Activity, an Application or neither. A problem is not thrown here. It is posted to the main
     * looper, so the IllegalStateException is raised on the main thread after the current message
     * finishes, and the trimmed stack is its trace.
     */
    static void verifyCalledFromOnCreate() {
        String errorMessage = null;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            errorMessage = "initializeTiara() must be invoked from the main thread.";
        }

        final StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        // Drops the first two frames of the array, so the reported trace starts nearer the real
        // caller.
        final StackTraceElement[] stackTraceTrimmed = new StackTraceElement[stackTraces.length - 2];
        System.arraycopy(stackTraces, 2, stackTraceTrimmed, 0, stackTraceTrimmed.length);

        boolean isFromActivityOnCreate = false;
        // Every onCreate frame is checked. An Application subclass stops the scan and replaces any
        // main-thread message. An Activity subclass only marks success, so an Application frame
        // further out still wins. Frames whose class cannot be loaded are skipped.
        for (StackTraceElement e : stackTraceTrimmed) {
            if ("onCreate".equals(e.getMethodName())) {
                String className = e.getClassName();

                try {
                    Class<Application> cls = Application.class;
                    Class<?> activityClassCheckTarget = Class.forName(className);
                    if (cls.isAssignableFrom(activityClassCheckTarget)) {
                        errorMessage = "initializeTiara() cannot be invoked from android.app.Application.";

                        break;
                    } else if (Activity.class.isAssignableFrom(activityClassCheckTarget)) {
                        isFromActivityOnCreate = true;
                    }
                } catch (ClassNotFoundException ignored) {}
            }
        }

        // The Activity message is used only when no other problem was recorded, so a wrong-thread
        // or Application caller keeps its more specific message.
        if (!isFromActivityOnCreate && TextUtils.isEmpty(errorMessage)) {
            errorMessage = "initializeTiara() must be invoked from android.app.Activity.onCreate(Bundle).";
        }

        if (errorMessage != null) {
            final String msgFinal = errorMessage;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() throws IllegalStateException {
                    IllegalStateException e = new IllegalStateException(msgFinal);
                    e.setStackTrace(stackTraceTrimmed);

                    throw e;
                }
            });
        }
    }

    /**
     * Reads the key from the application's manifest meta-data; 128 is the GET_META_DATA flag,
     * without which metaData is null. The result is never null: a missing package, missing
     * meta-data, missing key or empty value each give an empty string.
     */
    static synchronized String getMetaDataString(Context context, String key) {
        ApplicationInfo appInfo;
        PackageManager packageManager = context.getPackageManager();

        Bundle metaData;
        try {
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            metaData = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
        }

        String value;
        if (metaData == null) {
            value = "";
        } else {
            value = metaData.getString(key);
            if (TextUtils.isEmpty(value)) {
                value = "";
            }
        }

        return value;
    }

    /**
     * Starts from the app's base URL and appends each pipe-separated entry of trackPaths as an
     * already-encoded path segment, then the page title, then the raw query string. For example,
     * trackPaths "home|list" with title "top" yields path segments home, list and top in that
     * order. An empty title or query is left out.
     */
    static String buildTrackingUrl(String appName, String trackPaths, String trackPageTitle, String queryParams) {
        Uri.Builder builder = Uri.parse(buildAppUrl(appName)).buildUpon();

        String[] paths = trackPaths.split("\\|");
        for (int i = 0; i < paths.length; i++) {
            builder.appendEncodedPath(paths[i]);
        }
        if (!TiaraParams.isEmpty(trackPageTitle)) {
            builder.appendEncodedPath(trackPageTitle);
        }
        if (!TiaraParams.isEmpty(queryParams)) {
            builder.encodedQuery(queryParams);
        }

        return builder.toString();
    }

    static String buildAppUrl(String appName) {
        Uri.Builder builder = new Uri.Builder();
        // The host is built from the lowercased appName, so names differing only in case give the
        // same URL; appName must not be null.
        builder.scheme("http").authority(String.format("%s.m.app", appName.toLowerCase())).path("/");
        return builder.toString();
    }

    /**
     * No stored entry for appName gives DOWNLOAD, an equal stored version gives LIVE, and any
     * other stored version gives UPDATE. The new version is saved for DOWNLOAD and UPDATE, so a
     * second call with the same version returns LIVE. appVersionName must be non-null once an
     * entry exists, because equals is called on it.
     */
    static String resolveInstallState(Context context, String appName, String appVersionName) {
        SharedPreferences prefs = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);

        boolean needToSaveVersion = false;
        String installState;
        if (prefs.contains(appName)) {
            String storeVersionName = prefs.getString(appName, "0.0");
            if (appVersionName.equals(storeVersionName)) {
                installState = "LIVE";
            } else {
                installState = "UPDATE";
                needToSaveVersion = true;
            }
        } else {
            installState = "DOWNLOAD";
            needToSaveVersion = true;
        }

        if (needToSaveVersion) {
            prefs.edit().putString(appName, appVersionName).apply();
        }

        return installState;
    }

    static void appendDeviceParameters(Context context, Uri.Builder builder) {
        // Converts the raw offset from milliseconds to whole hours, truncating toward zero. +9h
        // gives "+9", -5h gives "-5", and a +5:30 zone gives "+5". The raw offset leaves out
        // daylight saving.
        String tz = String.valueOf(TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
        if (Integer.parseInt(tz) >= 0) {
            tz = String.format("+%d", Integer.parseInt(tz));
        }
        builder.appendQueryParameter("tz", tz);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator gives the numeric MCC plus MNC of the registered network and may be
        // empty.
        builder.appendQueryParameter("mcc", tm.getNetworkOperator());
        // "mt" is omitted entirely unless ACCESS_NETWORK_STATE is granted, or if the network type
        // cannot be read.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isWiFi = false;
            // Type 1 is ConnectivityManager.TYPE_WIFI. Only a connected Wi-Fi network is reported
            // as wifi; otherwise the numeric telephony network type is sent.
            @SuppressWarnings("deprecation") NetworkInfo networkInfo = manager.getNetworkInfo(1);
            if (networkInfo != null) {
                isWiFi = networkInfo.isConnected();
            }

            if (isWiFi) {
                builder.appendQueryParameter("mt", "wifi");
            } else {
                try {
                    builder.appendQueryParameter("mt", String.valueOf(tm.getNetworkType()));
                } catch (SecurityException e) {
                }
            }
        }
    }
}
