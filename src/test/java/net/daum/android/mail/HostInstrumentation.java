package net.daum.android.mail;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import app.preference.PreferenceUtils;
import java.util.Arrays;
import java.util.Comparator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of the process start that Robolectric leaves out: Android installs the content providers that the
 * manifest declares before it calls Application.onCreate (androidx.startup's InitializationProvider starts WorkManager
 * that way); Robolectric creates them only when first resolved. Registered in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        // Android's ApplicationInfo names the app's process (the package name where <application> names none). On
        // SDK 28+ Robolectric fills that in only on the package manager's copy, which is another object once the
        // manifest holds application meta-data (com.google.android.gms.version): WorkManager then took this process
        // for a secondary one and ran no work.
        if (app.getApplicationInfo().processName == null) {
            app.getApplicationInfo().processName = app.getPackageName();
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providers = info.providers == null ? new ProviderInfo[0] : info.providers.clone();
            Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
            for (ProviderInfo providerInfo : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(providerInfo.name)
                        .getDeclaredConstructor().newInstance();
                provider.attachInfo(app, providerInfo);
                for (String authority : providerInfo.authority.split(";")) {
                    ShadowContentResolver.registerProviderInternal(authority, provider);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("cannot install the manifest's content providers", e);
        }
        // Frames come as the clock advances (idleFor), not by themselves: the splash screen that the launcher keeps
        // on screen until it moves on would otherwise make every idle() draw frames without end.
        ShadowChoreographer.setPaused(true);
        // The app's hosts are settings: a run that started the mail API stand-in (stubs/mailapi) names its AppInfo
        // URL here, and the app's own preference points the app at it before the app asks for it.
        String appInfoUrl = System.getProperty("mailapi.appinfo");
        if (appInfoUrl != null) {
            PreferenceUtils.putString(app, "default", "customAppInfoUrl", appInfoUrl);
            PreferenceUtils.putString(app, "default", "customRecentContactsUrl", appInfoUrl.replaceFirst("/[^/]*$", ""));
        }
        app.onCreate();
    }
}
