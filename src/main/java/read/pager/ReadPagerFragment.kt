/*
 * Hosts the paged read screen. It builds the read info from its arguments, loads it off the main
 * thread with a 10-second timeout and hands the result to a dispatch callback bound to the pager
 * and back icon. Any missing arguments, binding, adapter or data leads to showReadFailure, which
 * shows a warning and closes the screen through finishWithResult. Toolbar clicks are routed to the
 * visible page's header controller. Closing depends on the host activity: a ReadActivity finishes
 * with a result, a MailListActivity animates or resets its read pane and refreshes its list, and
 * any other activity simply finishes.
 */
package read.pager

import app.notify2.MailNotifier
import android.util.Log
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.animation3.TableAnimationEndListener
import app.folder.AppExecutor
import account.login.ConsumerAdapter
import databinding.ReadBaseFragment2Binding
import app.ui.model.NotModifiedException
import util.MailUtils.attachLayoutView
import app.mail.util.MailUtils.subscribeSingle
import app.fragment.BaseFragment
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.read.base.ReadActivity
import app.read.ReadOnPageChangeCallback
import app.read.ReadPagerAdapter
import callbacks.DispatchLambda
import app.read2.ReadInfo
import app.read2.ReadInfoFetcher
import app.read2.ReadInterfaceModel
import app.read2.SentNotiReadModel
import mail.widget.ActionDispatchHolder
import readpager.ReadPagerListener
import app.ui.LogHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import io.reactivex.Single

class ReadPagerFragment() : BaseFragment(), View.OnClickListener {

    /**
     * Set in onAttach; stays null when the host activity does not implement ReadPagerListener.
     */
    var listener: ReadPagerListener? = null
    var binding: ReadBaseFragment2Binding? = null

    var pageChangeCallback: ReadOnPageChangeCallback? = null

    /**
     * Cache for readInfo2; stays null until that getter first builds a value.
     */
    var readInfo: ReadInfo? = null

    /**
     * Returns the cached read info or builds it on first use. Arguments with a "messageId" key
     * give a ReadInterfaceModel, and any others give a SentNotiReadModel.
     */
    val readInfo2: ReadInfo
        get() {
            var readInfo = this.readInfo
            if (readInfo == null) {
                var readOption: ReadInfo
                val args = requireArguments()
                readOption = when {
                    args.containsKey("messageId") ->
                        ReadInterfaceModel(args)

                    else -> SentNotiReadModel(args)
                }
                Logger2.debug("ReadPagerFragment", "[read] createReadInfo for workaround")
                // blockingGet holds the calling thread until the model produces its value; the
                // result is then cast to ReadInfo and cached, so later calls return it without
                // blocking.
                readInfo = readOption.toObservable(MailApplication.getInstance().applicationContext).blockingGet() as ReadInfo
                this.readInfo = readInfo
            }
            return readInfo
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? ReadPagerListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates through the activity's layout inflater rather than the one passed in, and
        // without attaching to the container. The binding is kept for the later lifecycle methods.
        val itemView: View = attachLayoutView(
            ReadBaseFragment2Binding.inflate(
                /* inflater = */
                requireActivity().layoutInflater, /* parent = */
                container, /* attachToParent = */
                false
            ).also({ binding = it })
        )

        return itemView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the page callback before the pager goes away. It then empties the
        // sent-message cache held on SentNotiReadModel's companion, so every instance sees it
        // cleared, and clears the current adapter.
        pageChangeCallback?.let { binding?.readPager?.unregisterOnPageChangeCallback(it) }
        SentNotiReadModel.sentMessageCache.clear()
        getCurrentAdapter()?.clear()
    }

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // The arguments are stored by super first, so a null bundle is recorded and then rejected
        // with DefaultStatusException.
        if (args == null) {
            throw DefaultStatusException()
        }
    }

    /**
     * Null when there is no view yet or the pager holds another adapter type.
     */
    fun getCurrentAdapter(): ReadPagerAdapter? =
        binding?.readPager?.adapter as? ReadPagerAdapter

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view, savedInstanceState
        )
        (try {
            // A failure here is logged and turned into null, so the screen closes through
            // showReadFailure instead of crashing. NotModifiedException is only logged with a
            // prefix; any other error is logged as an error.
            requireArguments()
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        })?.let { arguments ->
            binding?.let { binding ->
                val readPager: ViewPager2 = binding.readPager
                val backIcon: ImageView = binding.readBackIcon
                val callback = DispatchLambda(this, readPager, backIcon, 18)
                // Loads the read info with a timeout and delivers it on the main thread
                val single = ((Single.create<ReadInfo> { emitter ->
                    emitter.onSuccess(if (arguments.containsKey("messageId")) ReadInterfaceModel(arguments) else SentNotiReadModel(arguments))
                }).flatMap { ReadInfoFetcher.FETCH_READ_INFO(it) as Single<Any> }.timeout(10L, TimeUnit.SECONDS)).observeOn(AndroidSchedulers.mainThread())
                // Success and failure both reach the same callback: the loaded read info, or null
                // for a failure (the callback then shows the read failure).
                subscribeSingle(
                    single,
                    ConsumerAdapter(25, callback),
                    ConsumerAdapter(26) { callback(null) }
                )
            } ?: let {
                showReadFailure()
            }
        } ?: let {
            showReadFailure()
        }
    }

    /**
     * Shows a warning message, then closes without a deleted flag and without keeping the read
     * fragment.
     */
    fun showReadFailure() {
        ActionDispatchHolder.dispatcher.showMessage(
            this.getString(R.string.read_fail), null, MailNotifier.TYPE_WARN, null, null
        )
        finishWithResult(false, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the pager after a configuration change while keeping the page the user was on.
        // The pager is hidden and its adapter cleared, and after a 10 ms main-thread delay a new
        // adapter is built over the same data. The position is then restored without smooth
        // scrolling.
        binding?.let { binding ->
            val readPager = binding.readPager
            (readPager.adapter as? ReadPagerAdapter)?.let { adapter ->
                adapter.data?.let { data ->
                    val currentItem = readPager.currentItem
                    readPager.visibility = View.INVISIBLE
                    adapter.clear()
                    AppExecutor.runMainDelayed(10L) {
                        (try {
                            // An adapter that fails to build is logged like the argument failure
                            // above.
                            ReadPagerAdapter(this, readPager, data)
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        })?.let {
                            readPager.adapter = it
                            readPager.visibility = View.VISIBLE
                            readPager.setCurrentItem(currentItem, false)
                        }
                    }
                } ?: let {
                    showReadFailure()
                }
            } ?: let {
                showReadFailure()
            }
        } ?: let {
            showReadFailure()
        }
    }

    override fun onClick(v: View?) {
        // The back icon closes the screen; any other view counts as a toolbar action on the
        // visible page.
        if (v?.id == R.id.read_back_icon) {
            finishWithResult(false, false)
        } else {
            getCurrentAdapter()?.getVisibleFragment()?.let { fragment ->
                var id = v?.getTag(R.id.key_menu_item) as? Int
                id = id ?: v?.id
                val name = try {
                    // The resource name is used only in the log line; -1 stands in for a missing
                    // id, and a failed lookup just logs a null name.
                    fragment.resources.getResourceName(id ?: -1)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                Logger2.printLog(
                    Log.INFO,
                    "ReadPagerFragment",
                    "[read] processToolbarAction $name at ${fragment.viewModel?.message ?: "empty"}"
                )
                // The header controller receives the tag-or-view id, which is null only when both
                // are missing.
                fragment.headerController.onToolbarItemClick(id)
            }
        }
    }

    fun finishWithResult(isDeleted: Boolean, showBackButton: Boolean) {
        Logger2.printLog(
            Log.INFO,
            "ReadPagerFragment",
            "[read|pager] finishWithResult deleted:$isDeleted, keepReadFragment:$showBackButton"
        )

        // Does nothing once the activity reference has been cleared.
        activityRef.get()?.let { activity ->
            when (activity) {
                is ReadActivity -> {
                    activity.finishWithResult(isDeleted)
                }
                is MailListActivity -> {
                    listener?.let {
                        // With the list visible and showBackButton set, the read pane is reset.
                        // Otherwise the pane plays the pop_out animation, and
                        // TableAnimationEndListener handles what follows when it ends.
                        if (((it as MailListActivity).tableViewManager?.run { listContainer.visibility == View.VISIBLE }
                                ?: false) && showBackButton) {
                            // The read pane goes back to its empty page at once, with no animation.
                            it.tableViewManager?.resetReadFragment()
                        } else {
                            it.tableViewManager?.run {
                                val animation = AnimationUtils.loadAnimation(this.appContext, R.anim.pop_out)
                                animation.setAnimationListener(TableAnimationEndListener(this))
                                readContainer.startAnimation(animation)
                            }
                        }
                        // After a deletion the list refreshes with (1, true); otherwise it
                        // refreshes with (0, false).
                        it.listFragment?.run {
                            if (isDeleted) {
                                mailListView.refreshLocally(1, true)
                            } else {
                                mailListView.refreshLocally(0, false)
                            }
                        }
                    }
                }
                else -> {
                    activity.finish()
                }
            }
        }
    }
}
