/*
 * Immutable MenuAction whose flag and title resource are fixed at construction.
 */
package net.daum.android.mail.legacy.model.folder.base;

public class SimpleMenuAction implements MenuAction {

    private final boolean hasAction;
    /**
     * Meaningful only when hasAction is true; the folder classes pass 0 together with false.
     */
    private final int resId;

    public SimpleMenuAction(boolean hasAction, int resId) {
        this.hasAction = hasAction;
        this.resId = resId;
    }

    @Override
    public boolean hasMenuAction() {
        return hasAction;
    }

    @Override
    public int getActionTitleResId() {
        return resId;
    }

}
