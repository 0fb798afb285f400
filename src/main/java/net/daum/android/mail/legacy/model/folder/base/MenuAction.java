/*
 * Tells whether a folder has a menu action and which resource titles it.
 */
package net.daum.android.mail.legacy.model.folder.base;

public interface MenuAction {

    boolean hasMenuAction();

    int getActionTitleResId();

}
