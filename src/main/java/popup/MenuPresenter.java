/*
 * Contract for an object that fills and updates a menu's views, reacts to menu closing and
 * sub-menu selection, expands or collapses item action views, and saves and restores its state
 * under an id.
 */
package popup;

import android.content.Context;
import android.os.Parcelable;

public interface MenuPresenter {

    void initForContext(Context context, AccountSettingAdapter menu);

    void updateMenuView(boolean cleared);

    void setCallback(MenuCallback cb);

    void onCloseMenu(AccountSettingAdapter menu, boolean allMenusAreClosing);

    boolean flagActionItems();

    boolean expandItemActionView(AttachmentAdapter item);

    boolean collapseItemActionView(AttachmentAdapter item);

    int getId();

    Parcelable saveState();

    void restoreState(Parcelable state);

    boolean onSubMenuItemSelected(SubMenuItem subMenu);
}
