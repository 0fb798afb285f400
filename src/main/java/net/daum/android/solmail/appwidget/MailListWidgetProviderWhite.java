package net.daum.android.solmail.appwidget;

import app.widget.MailListWidget;

/**
 * Adds nothing to MailListWidget. The separate class name is what lets this variant be declared as
 * its own widget; MailListWidget picks the variant from the widget's initial layout.
 */
public class MailListWidgetProviderWhite extends MailListWidget {
}
