package callback

/**
 * The side-menu folder list as a SideMenuClickHandler sees it: the view a menu item's click is
 * handled for (net.daum.android.mail.sidemenu.view.FolderMenuListView).
 */
interface MenuCallback
