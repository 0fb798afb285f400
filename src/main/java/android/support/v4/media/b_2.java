/*
 * Holds eight untyped fields whose meaning depends on how the instance was made. The Context
 * constructor reads the MaterialCalendar theme style into day and year item styles and a range
 * fill Paint. The static a() instead stores the app's package name, version code and version name
 * together with caller-given values. b() reads f as a set of groups, so callers should read only
 * the fields that their creation path set.
 */
package android.support.v4.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Build;

import androidx.lifecycle.z0_2;

import app.actionbar.ItemStyle;
import app.mail.display.FeatureFlags;
import app.resources2.AttrIds;
import app.resources2.StyleableIds;

import com.google.android.material.datepicker.MaterialCalendar;

import group.Group;

import identity.AppIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import prefs.LegacyPrefsReader;

public final class b_2 {
    public Object d;
    public Object e;
    public Object f;
    public Object c;
    public Object g;
    public Object a;
    public Object b;
    public Object h;

    public b_2(Context context) {
        var styleValue = FeatureFlags.resolveStyle(context, AttrIds.materialCalendarStyle, MaterialCalendar.class.getCanonicalName());
        // The resolved value's data is the style resource that every attribute below is read from;
        // an unset attribute yields resource id 0.
        var obtainStyledAttributes = context.obtainStyledAttributes(styleValue.data, StyleableIds.MaterialCalendar);
        a = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_dayStyle, 0));
        g = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_dayInvalidStyle, 0));
        b = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_daySelectedStyle, 0));
        c = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_dayTodayStyle, 0));

        ColorStateList rangeFillColor = z0_2.k(context, obtainStyledAttributes, StyleableIds.MaterialCalendar_rangeFillColor);
        d = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_yearStyle, 0));
        e = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_yearSelectedStyle, 0));
        f = ItemStyle.create(context, obtainStyledAttributes.getResourceId(StyleableIds.MaterialCalendar_yearTodayStyle, 0));
        Paint paint = new Paint();
        h = paint;
        // Only the default color of the state list is kept for the Paint.
        paint.setColor(rangeFillColor.getDefaultColor());
        // Recycling comes after the last read because a recycled TypedArray cannot be read again.
        obtainStyledAttributes.recycle();
    }

    public static b_2 a(Context context, AppIdentity appInfo, String sourceVersion, String sourceName, ArrayList arrayList, LegacyPrefsReader legacyPrefsReader) throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        String name = appInfo.getName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        String versionCode;
        // From API 28 the long version code is read, while older releases only have the int field;
        // either way it becomes a decimal string, e.g. 1234 gives "1234".
        if (Build.VERSION.SDK_INT >= 28) {
            versionCode = Long.toString(packageInfo.getLongVersionCode());
        } else {
            versionCode = Integer.toString(packageInfo.versionCode);
        }
        String versionName = packageInfo.versionName;
        // A missing versionName becomes "0.0", so g is never null.
        if (versionName == null) {
            versionName = "0.0";
        }
        b_2 appInfo2 = new b_2();
        appInfo2.a = sourceVersion;
        appInfo2.b = sourceName;
        appInfo2.c = arrayList;
        appInfo2.d = name;
        appInfo2.e = packageName;
        appInfo2.f = versionCode;
        appInfo2.g = versionName;
        appInfo2.h = legacyPrefsReader;
        return appInfo2;
    }

    /**
     * Returns true as soon as any Group in the Set held in f has members; for member counts 0, 0,
     * 3 the third group returns true, and an empty set returns false.
     */
    public final boolean b() {
        Set obj = (Set) this.f;
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return false;
        }
        Iterator it = ((Iterable) obj).iterator();
        while (it.hasNext()) {
            if (!((Group) it.next()).members.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public b_2() {}
}
