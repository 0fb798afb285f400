package net.daum.android.solmail.appwidget;

/**
 * The 1x1 folder icon widget, the one MailWidgetFolderIconConfigActivity sets up. It adds nothing to
 * MailWidgetProvider; the separate class name is what lets it be declared as its own widget.
 */
public class MailWidgetProviderOneByOne extends MailWidgetProvider {
}
