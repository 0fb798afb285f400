/*
 * Callback that runs a menu action against the given folder.
 */
package net.daum.android.mail.legacy.model.folder.base;

public interface OnMenuActionListener {

    void execute(SFolder folder);

}
