/*
 * Subclasses MailWidgetProvider unchanged, adding or overriding nothing, to form a separate
 * provider class.
 */
package net.daum.android.mail.appwidget;

import net.daum.android.solmail.appwidget.MailWidgetProvider;

public class MailWidgetProviderBlack extends MailWidgetProvider{
}
