/*
 * Links the mail list's side drawer to the rest of the screen, using the drawer, overlay and
 * floating-mail views from the activity binding. As the drawer slides, the floating content
 * shrinks by up to 10 percent. On open, the overlay becomes visible, closes the drawer when
 * clicked and an analytics event is sent; on close, the scale is reset and the overlay hidden. The
 * drawer colours come from the current theme.
 */
package sidemenu3

import android.view.Gravity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import app.mail.SideMenuFragment
import app.result.TiaraAnalytics
import app.view.animation.getThemeColor
import drawer.DrawerStateListener
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.list.MailListActivity
import sidemenu.FolderSource

class SideMenuController(val account: Account?, val activity: MailListActivity) : FolderSource, DrawerStateListener {
    val contentWrap: View
    val drawerLayout: DrawerLayout
    val floatingWrap: CoordinatorLayout

    var menuState: SideMenuFragment? = null

    /**
     * The views must be assigned before applyTheme and addDrawerListener, which use drawerLayout;
     * the overlay starts hidden.
     */
    init {
        activity.binding.also {
            drawerLayout = it.drawerLayout
            contentWrap = it.contentWrap
            floatingWrap = it.content.floatingMailWrap
        }
        applyTheme()
        drawerLayout.addDrawerListener(this)
        contentWrap.visibility = View.GONE
    }

    override fun onDrawerInit() {
    }

    override fun onDrawerOpened(drawerView: View) {
        // The value 0.1 equals the final onDrawerSlide offset (1.0 × 0.1), so a fully open drawer
        // keeps the same scale.
        scaleContent(floatingWrap, 0.1f)
        contentWrap.apply {
            setOnClickListener {
                closeDrawer()
            }
            visibility = View.VISIBLE
        }
        TiaraAnalytics.shared.value.sendEvent(
            activity,
            "메뉴_열기",
            mutableMapOf("메뉴스와이프" to true.toString())
        )
    }

    fun closeDrawer() {
        // closeDrawers runs only while the start drawer is open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers()
        }
    }

    fun applyTheme() {
        val applicationContext = activity.applicationContext
        drawerLayout.apply {
            getThemeColor(applicationContext, R.color.side_menu_bg).also {
                setBackgroundColor(it)
            }
            getThemeColor(applicationContext, R.color.side_menu_content_scrim_bg).also {
                setScrimColor(it)
            }
        }
    }

    fun scaleContent(view: View, offset: Float) {
        // In tablet mode only a reset to offset 0 is applied, so the content is never shrunk
        // there.
        if (activity.isTabletMode && offset != 0.0f) return
        view.apply {
            if (offset.isNaN()) return@apply
            // Example: a slideOffset of 0.5 gives offset 0.05 and a scale of 0.95, while offset 0
            // restores a scale of 1.
            val offsetInv = 1 - offset
            scaleX = offsetInv
            scaleY = offsetInv
            x = 0f
            requestLayout()
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        scaleContent(floatingWrap, 0.0f)
        contentWrap.visibility = View.GONE
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        // Maps the 0 to 1 slide range onto a 0 to 0.1 shrink.
        scaleContent(floatingWrap, slideOffset * 0.1f)
    }
}
