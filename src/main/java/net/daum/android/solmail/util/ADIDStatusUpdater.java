/*
 * Reads the device advertising ID and its limit-ad-tracking flag and hands both to TiaraManager as
 * an ADID cookie. run first calls the advertising ID client directly; if that throws, it calls the
 * same method again through reflection. In both paths the result is posted to the application
 * handler, so the cookie is set on that handler's thread rather than on the thread running run.
 * When the reflection path fails, a crash report is made and nothing is applied.
 */
package net.daum.android.solmail.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.daum.android.solmail.MailApplication;
import net.daum.mf.tiara.TiaraManager;

public class ADIDStatusUpdater implements Runnable{
    /**
     * Held weakly so that a queued updater does not keep the context alive; get() may therefore
     * return null by the time run executes.
     */
    WeakReference<Context> contextRef;

    public ADIDStatusUpdater(Context c) {
        contextRef = new WeakReference<>(c);
    }

    @Override
    public void run() {
        try {
            try {
                // This client call blocks while it fetches the ID, so run is meant for a
                // background thread.
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get());
                // A null info skips the update silently and never reaches the reflection fallback.
                if(info != null) {
                    LogUtils.d("ADIDStatusUpdator", "advertisingID=" + info.getId() + " isLimitAdTrackingEnabled:" + info.isLimitAdTrackingEnabled());
                    MailApplication.getInstance().getApplicationHandler().post(() -> applyAdidInfo(info));
                }
            } catch (Exception e) {
                LogUtils.exception(e);

                // fall back to reflection
                Class<?> aClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method getAdvertisingIdInfo = aClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
                final Object opetationResult = getAdvertisingIdInfo.invoke(null, contextRef.get());
                Method getId = opetationResult.getClass().getMethod("getId");
                final String id = (String) getId.invoke(opetationResult);
                Method isLimitAdTrackingEnabled = opetationResult.getClass().getMethod("isLimitAdTrackingEnabled");
                final boolean adTrack = (Boolean) isLimitAdTrackingEnabled.invoke(opetationResult);

                LogUtils.d("ADIDStatusUpdator", "advertisingID=" + id + " isLimitAdTrackingEnabled:" + adTrack);
                MailApplication.getInstance().getApplicationHandler().post(() -> applyAdid(id, adTrack));
            }
        } catch (ClassNotFoundException e) {
            LogUtils.makeCrashReport("ADIDStatusUpdator", "ADIDStatusUpdator/ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            LogUtils.makeCrashReport("ADIDStatusUpdator", "ADIDStatusUpdator/NoSuchMethodException", e);
        } catch (IllegalAccessException e) {
            LogUtils.makeCrashReport("ADIDStatusUpdator", "ADIDStatusUpdator/IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            LogUtils.makeCrashReport("ADIDStatusUpdator", "ADIDStatusUpdator/InvocationTargetException", e);
        } catch (Throwable e) {
            LogUtils.makeCrashReport("ADIDStatusUpdator", "ADIDStatusUpdator/" + e.getMessage(), e);
        }
    }

    private static void applyAdidInfo(AdvertisingIdClient.Info info) {
        TiaraManager.getInstance().setAdidCookie(info.getId(), info.isLimitAdTrackingEnabled());
    }

    private static void applyAdid(String id, boolean adTrack) {
        TiaraManager.getInstance().setAdidCookie(id, adTrack);
    }
}
