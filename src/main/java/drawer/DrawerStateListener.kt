package drawer

import androidx.drawerlayout.widget.DrawerLayout

/**
 * A DrawerLayout listener that is also told when the drawer is set up (onDrawerInit). Drag-state
 * changes are not needed by the side menu.
 */
interface DrawerStateListener : DrawerLayout.DrawerListener {
    fun onDrawerInit()

    override fun onDrawerStateChanged(newState: Int) {
    }
}
