package androidx.datastore.preferences.protobuf

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import app.base.BaseAppCompatActivity
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

/**
 * Screen helpers of the activities: the status-bar / cutout layer.
 */
object CutoutUtils {
    private const val TAG = "CutoutUtils"

    /** The padding views a layout puts where the status bar and the display cutout are drawn. */
    private val CUTOUT_AREA_IDS = intArrayOf(
        R.id.cutout_area_padding,
        R.id.cutout_area_padding_1,
        R.id.cutout_area_padding_2,
        R.id.cutout_area_padding_3
    )

    /**
     * True below Android 15, where windows are not drawn edge-to-edge by force: the old system UI
     * flags are used and no system-bar margins are applied.
     */
    @JvmStatic
    fun usesLegacySystemUiFlags(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM

    /**
     * True when the activity's content is laid out under the status bar, as
     * BaseAppCompatActivity.updateSystemUiVisibility sets it up: not in multi-window or PiP, and
     * either below Android 15 (layout-fullscreen flags) or with HIDE_STATUS in its fullscreen flags.
     * Then the cutout padding views stand in for the status bar and the window is not resized for
     * the keyboard.
     */
    @JvmStatic
    fun isLaidOutUnderStatusBar(activity: BaseAppCompatActivity): Boolean {
        if (activity.isInMultiWindowMode || activity.isInPictureInPictureMode) {
            return false
        }
        return usesLegacySystemUiFlags() || (activity.fullscreenFlags and BaseAppCompatActivity.HIDE_STATUS) == BaseAppCompatActivity.HIDE_STATUS
    }

    /**
     * True when the activity has to follow the keyboard height itself (its window is drawn under the
     * status bar, so the system does not resize it).
     */
    @JvmStatic
    fun followsKeyboardItself(activity: BaseAppCompatActivity): Boolean = isLaidOutUnderStatusBar(activity)

    /** The cutout padding views of the activity's window that its layout has. */
    @JvmStatic
    fun cutoutAreaViews(activity: BaseAppCompatActivity): List<View> {
        val views = ArrayList<View>()
        for (id in CUTOUT_AREA_IDS) {
            activity.findViewById<View>(id)?.let { views.add(it) }
        }
        return views
    }

    /** Shows the cutout padding views of the activity, each [height] pixels high. */
    @JvmStatic
    fun showCutoutLayer(activity: BaseAppCompatActivity, height: Int) {
        for (view in cutoutAreaViews(activity)) {
            Logger2.printLog(Log.DEBUG, TAG, "[cutout] showCutoutLayer height:$height $view")
            val params = view.layoutParams
            if (params != null) {
                params.height = height
                view.layoutParams = params
            }
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Called after a layout id was set as the content of an activity or dialog: under forced debug
     * logging, logs which layout the content view came from.
     */
    @JvmStatic
    fun logContentView(context: Context, layoutResID: Int, contentView: View?) {
        if (MailApplication.debugForceLog) {
            val name = try {
                context.resources.getResourceEntryName(layoutResID)
            } catch (e: Exception) {
                layoutResID.toString()
            }
            Logger2.printLog(Log.DEBUG, TAG, "[layout] setContentView $name in ${context.javaClass.simpleName} view:$contentView")
        }
    }
}
