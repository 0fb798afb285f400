/*
 * Hands the system a new MailListWidgetFactory whenever a widget's remote list asks for its views.
 * The factory is built from the application context and the request intent.
 */
package net.daum.android.mail.legacy.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.ui.Logger2;

import app.widget.MailListWidgetFactory;

public class MailWidgetRemoteViewService extends RemoteViewsService {
    @Override
    public final RemoteViewsFactory onGetViewFactory(final Intent intent) {
        Logger2.debug(">>> onGetViewFactory: " + intent);
        return new MailListWidgetFactory(getApplicationContext(), intent);
    }
}
