/*
 * Adapts two kinds of view to the PagingSource popup operations. The first constructor wraps an
 * ActionMenuItemView and sets viewType 0. The second wraps an ActivityChooserView, sets viewType 1
 * and passes the given FrameLayout to the superclass. getPopup, isShowing and dismiss each switch
 * on viewType, so one class serves both views. In the viewType 0 branches, isShowing and dismiss
 * reach the popup through getPopup.
 */
package popup;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActivityChooserView;

import actionbar.MenuItemHolder;
import actionbar.PagingSource;

public final class ActivityChooserPresenter extends PagingSource {
    public final View view;
    /**
     * Only the constructors set this, to 0 or 1. Any value other than 0 takes the chooser
     * branches.
     */
    public final int viewType;

    public ActivityChooserPresenter(ActionMenuItemView actionMenuItemView) {
        super(actionMenuItemView);
        this.viewType = 0;
        this.view = actionMenuItemView;
    }

    public ActivityChooserPresenter(ActivityChooserView activityChooserView, FrameLayout frameLayout) {
        super(frameLayout);
        this.viewType = 1;
        this.view = activityChooserView;
    }

    @Override
    public final ShowablePopup getPopup() {
        int i = this.viewType;
        View view = this.view;
        switch (i) {
            case 0:
                // Walks from the view's holder to its owner's popup helper. The method returns
                // null when the holder or the helper is missing, so callers must handle null.
                MailReadFragment attachmentSaveCallback = ((ActionMenuItemView) view).n;
                if (((MenuItemHolder) attachmentSaveCallback) != null && (((MenuItemHolder) attachmentSaveCallback)).owner.popupHelper != null) {
                    return ((MenuItemHolder) attachmentSaveCallback).owner.popupHelper.getPopup();
                }
                return null;
            default:
                return ((ActivityChooserView) view).getListPopupWindow();
        }
    }

    @Override
    public final boolean isShowing() {
        int i = this.viewType;
        boolean z = true;
        View view = this.view;
        switch (i) {
            case 0:
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) view;
                AttachmentDeleteListener attachmentDeleteListener = actionMenuItemView.l;
                // Reports not showing unless the view's listener exists and accepts the view; only
                // then does it look at the popup.
                if (attachmentDeleteListener == null || !attachmentDeleteListener.accepts(actionMenuItemView.i)) {
                    return false;
                }
                ShowablePopup popup = getPopup();
                if (popup == null || !popup.isShowing()) {
                    z = false;
                }
                return z;
            default:
                ActivityChooserView activityChooserView = (ActivityChooserView) view;
                // Throws when the chooser's check fails while its flag is set. Otherwise this
                // branch returns true without consulting any popup.
                if (!activityChooserView.b() && activityChooserView.l) {
                    activityChooserView.b.getClass();
                    throw new IllegalStateException("No data model. Did you call #setDataModel?");
                }
                return z;
        }
    }

    @Override
    public final boolean dismiss() {
        int i = this.viewType;
        View view = this.view;
        switch (i) {
            case 0:
                ShowablePopup popup = getPopup();
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                // Returns true even when no popup existed or it was already hidden.
                return true;
            default:
                ((ActivityChooserView) view).a();
                return true;
        }
    }
}
