/*
 * Holds the fully qualified class name of StartActivity as a constant string.
 */
package app.misc;

import net.daum.android.mail.StartActivity;

public abstract class StartActivityName {

    public static final String startActivityName = StartActivity.class.getName();

}
