/*
 * Base fragment that logs each lifecycle step when forced debug logging is on, and relays
 * lifecycle and configuration events to the BaseView objects held in baseViews. onCreate and
 * onViewCreated set firstStart, so the first onStart after them is skipped and every later onStart
 * calls dispatchRestart, which reaches FolderListener views through PagerEvent. It also hides
 * cutout padding views when the activity is not laid out under the status bar, dismisses a showing
 * dialog in onStop, and offers toast, dialog and snackbar helpers. getContext and getView are
 * final and fall back to the application context and fallbackView when the fragment has none.
 */
package app.fragment

import android.util.Log
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.datastore.preferences.protobuf.CutoutUtils
import androidx.fragment.app.Fragment
import app.base.BaseAppCompatActivity
import app.base.ConfigurationDispatcher
import app.folder.ToastNotifier
import app.ui.LogHelper
import app.mail.util2.MailUtils
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import app.ui.Logger2
import app.ui.model.NotModifiedException
import java.lang.ref.WeakReference
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView

open class BaseFragment : Fragment()
{
    // Fields
    val baseViews = ArrayList<BaseView>()
    var dialog: Dialog? = null
    /**
     * Set in onAttach and cleared in onDetach; it holds null when the attaching context is not a
     * BaseAppCompatActivity.
     */
    lateinit var activityRef: WeakReference<BaseAppCompatActivity>
    /**
     * True until the first onStart after creation or view creation; it decides whether onStart
     * dispatches a restart.
     */
    var firstStart = true
    var fallbackView: View? = null
    var viewCreated = false
    var toast: ToastNotifier? = null

    fun logLifecycle(message: String) {
        if (MailApplication.debugForceLog) {
            Logger2.printLog(Log.VERBOSE, "BaseFragment", "[${this.javaClass.simpleName} $message fragment:$this")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logLifecycle("onViewCreated")

        val activity = this.requireActivity()
        if (activity is BaseAppCompatActivity)
        {
            val cutoutActivity = activity as BaseAppCompatActivity
            cutoutActivity.hideCutoutLayer()
            // The padding areas are hidden only when the activity is not drawn under the status
            // bar; otherwise they stay as laid out.
            if (!CutoutUtils.isLaidOutUnderStatusBar(activity))
            {
                // Hide the cutout padding areas of this fragment's layout
                Logger2.printLog(Log.DEBUG, "CutoutUtils", "[cutout] hideCutoutLayer $view")
                // Padding views are looked up by these four ids, and ids missing from this layout
                // are skipped, so a layout may include any subset of them.
                val ids = arrayOf(
                    R.id.cutout_area_padding,
                    R.id.cutout_area_padding_1,
                    R.id.cutout_area_padding_2,
                    R.id.cutout_area_padding_3
                )
                val paddingViews = ArrayList<View>()
                for (id in ids) {
                    view.findViewById<View>(id)?.let { paddingViews.add(it) }
                }
                for (paddingView in paddingViews) {
                    // The tint is applied only with forced debug logging, and before the views are
                    // hidden.
                    if (MailApplication.debugForceLog) {
                        paddingView.setBackgroundColor(ResourcesCompat.getColor(paddingView.resources, R.color.white_50, null))
                    }
                }
                for (paddingView in paddingViews) {
                    paddingView.visibility = View.GONE
                }
            }
        }

        // Setting this again means that after the view is recreated (onDestroyView cleared the
        // flag) the next onStart counts as a first start and does not dispatch a restart.
        this.firstStart = true
        viewCreated = true
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        logLifecycle("onAttach")
        super.onAttach(context)

        activityRef = WeakReference<BaseAppCompatActivity>(context as? BaseAppCompatActivity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        logLifecycle("onConfigurationChanged")
        super.onConfigurationChanged(newConfig)

        // One dispatcher is built per change and invoked on each baseViews entry that is a
        // ConfigurationListener; other entries are ignored.
        val fragmentDispatcher = ConfigurationDispatcher(newConfig, 1)
        for(view in baseViews) {
            (view as? ConfigurationListener)?.let {
                fragmentDispatcher.invoke(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logLifecycle("onCreate")
        firstStart = true
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        logLifecycle("onDestroy")
        firstStart = false
        viewCreated = false

        // Clearing here stops configuration, restart and page callbacks from reaching views after
        // destruction.
        baseViews.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        logLifecycle("onDestroyView")
        firstStart = false
        viewCreated = false
        super.onDestroyView()
    }

    override fun onDetach() {
        logLifecycle("onDetach")
        super.onDetach()
        this.activityRef.clear()
    }

    override fun onPause() {
        logLifecycle("onPause")
        super.onPause()
    }

    override fun onResume() {
        logLifecycle("onResume")
        super.onResume()
    }

    override fun onStart() {
        logLifecycle("onStart")
        super.onStart()

        // Example: onCreate, onViewCreated, onStart skips the restart; a later onStop followed by
        // onStart calls dispatchRestart.
        if (firstStart) {
            firstStart = false
        }
        else {
            dispatchRestart()
        }
    }

    /**
     * Open so subclasses can extend the restart; the base version sends PagerEvent.folderMenu to
     * each FolderListener in baseViews.
     */
    open fun dispatchRestart() {
        logLifecycle("onRestart")

        val event = PagerEvent.folderMenu
        for(view in this.baseViews) {
            (view as? FolderListener)?.let {
                event.invoke(it)
            }
        }
    }

    override fun onStop() {
        logLifecycle("onStop")
        super.onStop()

        try {
            val localDialog = this.dialog
            // The dialog reference is dropped only when it was showing, so a hidden dialog stays
            // set for a later showDialog; any exception from dismissal is logged and not rethrown.
            if (localDialog?.isShowing == true) {
                this.dialog?.let { MailUtils.dismissIfShowing(it) }
                this.dialog = null
            }
        } catch (e: Exception) {
            Logger2.error("BaseFragment", "BaseFragment#dismissDialog", e)
        }
    }

    final override fun getContext(): Context? {
        // Without a host context, the application context of the MailApplication instance is
        // returned instead.
        return super.getContext() ?: run {
            return MailApplication.getInstance().applicationContext
        }
    }

    final override fun getView(): View? {
        return (super.getView() ?: this.fallbackView)
    }

    /**
     * Formats the reply-to string with args; any Throwable yields null, with NotModifiedException
     * logged through LogHelper and anything else logged as an error.
     */
    fun formatReplyTo(vararg args: Any?): String? {
        return try {
            this.getString(R.string.simple_reply_to_format, *args)
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
    }

    fun showToast(resId: Int) {
        val string = this.getString(resId)
        // Cancels the toast from the previous call before showing the new one, and stores the new
        // one so the next call can cancel it.
        toast?.toast?.let {
            it.cancel()
        }
        kotlin.run {
            val toast = MailHelper.makeToast(string)
            this.toast = toast
            toast.showToast()
        }
    }

    fun showDialog() {
        // Shows the stored dialog only when one is set, the fragment is visible and its activity
        // exists and is not finishing; exceptions from show are logged and swallowed.
        if (dialog != null && this.isVisible && this.activity != null) {
            val activity = this.activity
            if (activity != null && !activity.isFinishing) {
                try {
                    this.dialog?.show()
                } catch (e: Exception) {
                    Logger2.error("BaseFragment", "BaseFragment#showDialog", e)
                }
            }
        }
    }

    /**
     * Delegates to the shared dispatcher with the current activity, which is null when the
     * fragment is detached.
     */
    fun createSnackbar(message: String, actionText: String?, duration: Int, listener: View.OnClickListener?): Snackbar? {
        return ActionDispatchHolder.dispatcher.snackbar(
            this.activity,
            message,
            actionText,
            duration,
            -1,
            listener
        )
    }

    /**
     * Builds a snackbar from a string resource with no action text and no listener, passing
     * duration 0.
     */
    fun createSnackbarRes(resId: Int): Snackbar? {
        val string = getString(resId)
        return createSnackbar(string, null, 0, null)
    }

    /**
     * Like createSnackbarRes, but passes duration 1.
     */
    fun showSnackbar(resId: Int) {
        val string = getString(resId)
        createSnackbar(string, null, 1, null)
    }
}
