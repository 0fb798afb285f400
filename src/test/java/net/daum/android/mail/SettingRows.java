package net.daum.android.mail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.setting.ui.ItemConfig;
import java.util.ArrayList;
import java.util.List;

/** Test support: the rows of a settings screen's list (R.id.setting_listview), and the texts a view shows. */
public final class SettingRows {
    private SettingRows() {}

    /** The titles of the list's rows, in order. */
    public static List<String> titles(Activity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemConfig && ((ItemConfig) item).title != null) titles.add(((ItemConfig) item).title);
        }
        return titles;
    }

    /** Binds the row titled so, as the list does, and taps it. */
    public static View click(Activity activity, String title) {
        View row = row(activity, title);
        row.performClick();
        return row;
    }

    /** The row titled so, bound as the list binds it. */
    public static View row(Activity activity, String title) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ItemConfig && title.equals(((ItemConfig) item).title)) return adapter.getView(i, null, list);
        }
        throw new AssertionError("no row " + title + " in " + titles(activity));
    }

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.setting_listview);
    }
}
