package widgetinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.ui.Logger2;

import net.daum.android.mail.widget.model.WidgetInfo;

/**
 * Stored settings of the home-screen widgets. Each kind keeps its widgets in its own preference
 * file, "wigetInfo_" plus the kind's name, one JSON entry per widget id: 1 folder icon
 * (ONE_BY_ONE), 2 write to me (WRITE_TO_ME), 3 list button (LIST_BUTTON), 4 mail list (LIST).
 */
public final class WidgetInfoStore {
    private static final String TAG = "WidgetInfoStore";
    private static final String[] KIND_NAMES = {null, "ONE_BY_ONE", "WRITE_TO_ME", "LIST_BUTTON", "LIST"};

    private WidgetInfoStore() {
    }

    private static SharedPreferences getPreference(Context context, int kind) {
        return context.getSharedPreferences("wigetInfo_" + KIND_NAMES[kind], Context.MODE_MULTI_PROCESS);
    }

    /**
     * Returns null when nothing is stored for the widget; unparsable JSON is reported and also
     * gives null.
     */
    public static WidgetInfo loadWidgetInfo(Context context, int kind, int appWidgetId) {
        String jsonString = getPreference(context, kind).getString(String.valueOf(appWidgetId), null);
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            Logger2.verbose(TAG, KIND_NAMES[kind] + " get widgetId:" + appWidgetId + " preference:" + jsonString);
            return new Gson().fromJson(jsonString, WidgetInfo.class);
        } catch (Exception e) {
            Logger2.reportError("WidgetLoad", e);
            return null;
        }
    }

    /**
     * Written with commit, so the value is stored before this returns. A failure is reported and
     * swallowed.
     */
    public static void saveWidgetInfo(Context context, int kind, int appWidgetId, WidgetInfo info) {
        try {
            String jsonString = new Gson().toJson(info);
            Logger2.debug(TAG, KIND_NAMES[kind] + " save widgetId:" + appWidgetId + " preference:" + jsonString);
            getPreference(context, kind).edit().putString(String.valueOf(appWidgetId), jsonString).commit();
        } catch (Exception e) {
            Logger2.reportError("save " + KIND_NAMES[kind] + " fail", e);
        }
    }

    /**
     * Removes the entries of the given widget ids in one edit.
     */
    public static void removeWidgetInfos(Context context, int kind, int[] appWidgetIds) {
        SharedPreferences.Editor editor = getPreference(context, kind).edit();
        for (int appWidgetId : appWidgetIds) {
            Logger2.verbose(TAG, KIND_NAMES[kind] + " removeWidgetInfo key:" + appWidgetId);
            editor.remove(String.valueOf(appWidgetId));
        }
        editor.apply();
    }

    /**
     * Removes every entry of the kind.
     */
    public static void clearWidgetInfos(Context context, int kind) {
        Logger2.verbose(TAG, KIND_NAMES[kind] + " removeAllWidgetInfo");
        getPreference(context, kind).edit().clear().apply();
    }
}
