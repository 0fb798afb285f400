/*
 * Declares one callback that builds the RemoteViews for a single app widget id; MailListWidget
 * implements it.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

public interface WidgetViewSource {
   RemoteViews createViews(Context context, AppWidgetManager manager, int appWidgetId);
}
