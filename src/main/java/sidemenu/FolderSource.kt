package sidemenu

/**
 * The host of the side menu's drawer (sidemenu3.SideMenuController): the side-menu fragment and
 * its view model keep it under this type and cast it back to select folders and close the drawer.
 */
interface FolderSource
