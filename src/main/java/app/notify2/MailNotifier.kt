package app.notify2

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.folder.AppExecutor
import app.ui.Logger2
import app.util3.AccessibilityUtils
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import java.lang.ref.WeakReference
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R

/**
 * Shows the app's messages as custom-laid-out snackbars. It prefers the resumed foreground
 * activity and falls back to a toast when no snackbar can be built. A message can also wait
 * until the next activity comes to the front (a pending snackbar), for screens that close
 * right after an action.
 */
class MailNotifier {

    /**
     * The foreground activity, held weakly so a finished activity is not kept alive.
     */
    @JvmField
    var current: WeakReference<Activity>? = null

    /**
     * Snackbar content held until an activity is available to show it.
     */
    class PendingSnackbar(
        val message: String,
        val actionText: String?,
        val type: Int,
        val actionCallback: LazyActionCallback?,
        val dismissCallback: BaseTransientBottomBar.BaseCallback<Snackbar>?,
    )

    fun interface LazyActionCallback {
        fun onActionClick(activity: Activity, v: View)
    }

    /**
     * Only one pending snackbar is held; a newer one replaces it.
     */
    private var pending: PendingSnackbar? = null

    /**
     * The activity came to the front: it becomes the foreground activity and shows the pending
     * snackbar, if any.
     */
    fun attach(activity: Activity) {
        current = WeakReference(activity)
        showPending(activity)
    }

    /**
     * Returns the content view, or the decor view when content is missing; null for a null
     * activity or a failed lookup.
     */
    fun init(activity: Activity?): View? {
        return try {
            activity?.window?.decorView?.let { it.findViewById(android.R.id.content) ?: it }
        } catch (e: Exception) {
            Logger2.error(TAG, "decoview error", e)
            null
        }
    }

    private fun resumedForeground(): Activity? {
        val activity = current?.get() ?: return null
        val resumed = if (activity is LifecycleOwner) {
            activity.lifecycle.currentState == Lifecycle.State.RESUMED
        } else {
            !activity.isFinishing
        }
        return if (resumed) activity else null
    }

    /**
     * Shows message on the resumed foreground activity, else on activity. With an action, or for
     * TYPE_WARN, it stays 3 seconds; otherwise a positive duration overrides the long length.
     * Without any activity view the message becomes a short toast, shown on the main thread, and null is returned.
     */
    fun snackbar(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? {
        var target = activity
        var decorView: View? = null
        val foreground = resumedForeground()
        if (foreground != null) {
            decorView = init(foreground)
            if (decorView != null) {
                target = foreground
            }
        }
        if (decorView == null) {
            decorView = init(target)
        }
        val snackbar = if (target != null) makeSnackbar(target, decorView, message, actionTitle, type, listener) else null
        if (snackbar != null) {
            if (!TextUtils.isEmpty(actionTitle) || type == TYPE_WARN) {
                snackbar.duration = 3 * 1000
            } else if (duration > 0) {
                snackbar.duration = duration
            }
            snackbar.show()
        } else {
            // Callers may be on a worker thread (the send worker): the toast is shown on the main thread.
            AppExecutor.runOnMain { Toast.makeText(MailApplication.getInstance().applicationContext, message, Toast.LENGTH_SHORT).show() }
        }
        return snackbar
    }

    fun snackbar(activity: Activity?, message: String, actionTitle: String?, type: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, -1, listener)

    fun show(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, duration, listener)

    fun showMessage(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, duration, listener)

    fun showSnackbar(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, duration, listener)

    fun showActionSnackbar(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, duration, listener)

    fun dispatch(activity: Activity?, message: String, actionTitle: String?, type: Int, duration: Int, listener: View.OnClickListener?): Snackbar? =
        snackbar(activity, message, actionTitle, type, duration, listener)

    /**
     * A snackbar without action. When none can be built, the toast is returned unshown for the
     * caller to show.
     */
    fun showSnackbarSimple(activity: Activity?, message: String, type: Int): Toast? {
        var target = activity
        var decorView: View? = null
        val foreground = resumedForeground()
        if (foreground != null) {
            decorView = init(foreground)
            if (decorView != null) {
                target = foreground
            }
        }
        if (decorView == null) {
            decorView = init(target)
        }
        val snackbar = if (target != null) makeSnackbar(target, decorView, message, null, type, null) else null
        if (snackbar != null) {
            snackbar.show()
            return null
        }
        return Toast.makeText(MailApplication.getInstance().applicationContext, message, Toast.LENGTH_SHORT)
    }

    fun showWithContext(context: Context?, message: String, type: Int): Toast? =
        showSnackbarSimple(context as? Activity, message, type)

    fun showToast(activity: Activity?, message: String) {
        Toast.makeText(activity ?: MailApplication.getInstance().applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * A snackbar anchored at view, not yet shown.
     */
    fun showSnackbarOn(activity: Activity, view: View, message: String, listener: View.OnClickListener?): Snackbar =
        makeSnackbar(activity, view, message, null, TYPE_CONFIRM, listener) ?: Snackbar.make(view, message, Snackbar.LENGTH_LONG)

    /* ==================== pending snackbar ==================== */

    fun setPendingSnackbar(message: String, actionText: String?, type: Int, actionCallback: LazyActionCallback?, dismissCallback: BaseTransientBottomBar.BaseCallback<Snackbar>?) {
        pending = PendingSnackbar(message, actionText, type, actionCallback, dismissCallback)
    }

    fun show(message: String, actionText: String?, type: Int, actionCallback: LazyActionCallback?, dismissCallback: BaseTransientBottomBar.BaseCallback<Snackbar>?) =
        setPendingSnackbar(message, actionText, type, actionCallback, dismissCallback)

    fun showMessage(message: String, actionText: String?, type: Int, actionCallback: LazyActionCallback?, dismissCallback: BaseTransientBottomBar.BaseCallback<Snackbar>?) =
        setPendingSnackbar(message, actionText, type, actionCallback, dismissCallback)

    fun showUndoSnackbar(message: String, actionText: String?, type: Int, actionCallback: LazyActionCallback?, dismissCallback: BaseTransientBottomBar.BaseCallback<Snackbar>?) =
        setPendingSnackbar(message, actionText, type, actionCallback, dismissCallback)

    fun clearPendingSnackbar() {
        pending = null
    }

    /**
     * Shows and clears the pending snackbar. The action callback receives the activity given here.
     */
    private fun showPending(activity: Activity) {
        val info = pending ?: return
        pending = null
        val snackbar = snackbar(activity, info.message, info.actionText, info.type) { v ->
            info.actionCallback?.onActionClick(activity, v)
        }
        if (snackbar != null && info.dismissCallback != null) {
            snackbar.addCallback(info.dismissCallback)
        }
    }

    /**
     * With touch exploration on, a stock snackbar is used so screen readers read it. Otherwise
     * the confirm or warn layout replaces the stock content; bottom types start above the visible
     * floating write button. Any failure gives null.
     */
    fun makeSnackbar(context: Context, decorView: View?, message: String, actionTitle: String?, type: Int, listener: View.OnClickListener?): Snackbar? {
        if (decorView == null) return null
        if (AccessibilityUtils.isTouchExplorationEnabled(context)) {
            val snackbar = Snackbar.make(decorView, message, Snackbar.LENGTH_LONG)
            if (!TextUtils.isEmpty(actionTitle) && listener != null) {
                snackbar.setAction(actionTitle, listener)
            }
            return snackbar
        }
        return try {
            val anchor = decorView.findViewById<View>(R.id.floating_write_button_layout)
            val snackbar = if (anchor != null && anchor.visibility == View.VISIBLE && type != TYPE_CONFIRM_TOP && type != TYPE_WARN_TOP) {
                Snackbar.make(anchor, message, Snackbar.LENGTH_LONG)
            } else {
                Snackbar.make(decorView, message, Snackbar.LENGTH_LONG)
            }
            val layout = snackbar.view as ViewGroup
            layout.removeAllViewsInLayout()
            layout.setBackgroundColor(0x00000000)
            val layoutId = if (type == TYPE_CONFIRM || type == TYPE_CONFIRM_TOP) R.layout.snackbar_confirm else R.layout.snackbar_warn
            val content = LayoutInflater.from(context).inflate(layoutId, decorView as? ViewGroup, false)
            layout.addView(content)
            // On tablets the snackbar spans the full width.
            if (context.resources.getBoolean(R.bool.is_table_view)) {
                layout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            content.findViewById<TextView>(R.id.title)!!.text = message
            val action = content.findViewById<TextView>(R.id.action)!!
            if (!TextUtils.isEmpty(actionTitle)) {
                // The tag lets a click listener reach this snackbar through the clicked view.
                action.tag = snackbar
                action.text = actionTitle
                action.setOnClickListener { v -> listener?.onClick(v) }
            } else {
                action.visibility = View.GONE
            }
            snackbar
        } catch (e: Exception) {
            Logger2.error(TAG, "makeSnackbar", e)
            null
        }
    }

    companion object {
        private const val TAG = "MailNotifier"

        const val TYPE_CONFIRM = 0
        const val TYPE_WARN = 1
        const val TYPE_CONFIRM_TOP = 2
        const val TYPE_WARN_TOP = 3

        /**
         * Shows through the app's shared notifier.
         */
        fun showSnackbarSimple(activity: Activity?, message: String, type: Int): Toast? =
            ActionDispatchHolder.dispatcher.showSnackbarSimple(activity, message, type)
    }
}
