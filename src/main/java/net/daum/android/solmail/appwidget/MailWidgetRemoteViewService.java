/*
 * Gives each list widget a ListWidgetRemoteViewsFactory, built from the application context and
 * that widget's adapter intent.
 */
package net.daum.android.solmail.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import net.daum.android.solmail.util.LogUtils;

public class MailWidgetRemoteViewService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		LogUtils.d(">>> onGetViewFactory: " + intent);
		return new ListWidgetRemoteViewsFactory(this.getApplicationContext(), intent);
	}
}
