package app.mail.sync2

/**
 * The activity that hosts a message list fragment (MailListActivity); a list fragment finds its
 * host by this type and asks it about the screen's layout and the side menu drawer.
 */
interface ActivityHost {
    /** Whether the screen shows the tablet (two-pane) layout. */
    val isTabletMode: Boolean

    /** Whether the screen is in landscape orientation. */
    fun isLandscapeMode(): Boolean

    /** Locks the side menu drawer closed (true) or unlocks it (false). */
    fun setDrawerLocked(locked: Boolean)
}
