package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The device the mail is sent from, for the default signature ("sent from <model> ..."). It is
 * offered only when the app came preloaded on the device (installed as a system app); elsewhere the
 * plain default signature is used.
 */
public final class SenderInfoUtils {

    private SenderInfoUtils() {
    }

    /**
     * True when the app is part of the device image (a system app, also after an update of it).
     */
    public static boolean isAvailable(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * Item 0 is the manufacturer, item 1 the model shown in the signature.
     */
    public static ArrayList<String> getInfo(Context context) {
        ArrayList<String> info = new ArrayList<>();
        info.add(Build.MANUFACTURER);
        info.add(Build.MODEL);
        return info;
    }

    /**
     * The list must hold a non-empty model at index 1.
     */
    public static boolean isValid(ArrayList<?> info) {
        return info != null && info.size() > 1 && info.get(1) instanceof String && !TextUtils.isEmpty((String) info.get(1));
    }
}
