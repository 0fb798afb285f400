/*
 * Shows one mail as a page of the read pager. The fragment reads the message argument, gets a
 * ReadViewModel through its factory, then inflates the layout, checks and binds each required
 * view, and passes the fragment and model to the helper views and loaders that fill the screen.
 * The lifecycle order matters: onCreate sets viewModel and readListener; onCreateView creates
 * toolbar, headerController and mailLoader and builds binding; onViewCreated checks all of them
 * before posting a main-thread task. Every failure along this path goes through closeOnError,
 * which reports to the pager host or finishes the activity.
 */
package mail.read

import android.util.Log
import androidx.lifecycle.ViewModelProvider
import app.folder.AppExecutor
import app.fragment.BasePagerFragment
import app.mail.ArgumentAccessor
import app.mail.loader.MailLoader
import app.mail.loader.ReadToolbarHandler
import app.mail.ui.DeferredAction
import app.mail.ui2.FromViewViewModelFactory
import app.mail.util2.MailUtils
import app.ui.Logger2
import app.ui.binding.AttachmentSectionBinding
import app.ui.binding.ContainerBinding
import app.ui.binding.MoreDownloadBinding
import app.ui.binding.ReadFragmentBinding
import app.ui.binding.ReadHeaderBinding
import app.ui.binding.ReadHeaderTopBinding
import app.ui.binding.ReadStatusBinding
import app.ui.binding.WalkthroughBinding
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.mail.util.MailUtils.subscribeSingleWithLog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.github.rahatarmanahmed.cpv.CircularProgressView
import java.io.Serializable
import net.daum.android.mail.R
import net.daum.android.mail.common.view.ReadScrollView
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.list.MailListActivity
import net.daum.android.mail.read.base.ReadActivity
import net.daum.android.mail.read.module.ReadToolbar
import net.daum.android.mail.read.view.MailWebViewProgressView
import net.daum.android.mail.read.view.ReadAttachmentView
import net.daum.android.mail.read.view.ReadContentView
import net.daum.android.mail.read.view.ReadErrorView
import net.daum.android.mail.read.view.ReadHeaderView
import net.daum.android.mail.read.view.ReadInformWarningView
import net.daum.android.mail.read.view.RelatedMessageView
import net.daum.android.mail.read.view.SimpleReplyView
import net.daum.android.mail.read.view.TooltipView
import net.daum.android.mail.read.view.webview.MailContentWebView
import net.daum.android.mail.read.view.webview.component.delegator.WebViewSizeProxy
import read.pager.ReadPagerFragment

/**
 * A page managed through BasePagerFragment, which supplies the onPageSelected, onPageReset and
 * dispatchRestart callbacks and the isCurrentPage flag used throughout. The helper views built in
 * onCreateView all receive this fragment and the same ReadViewModel, so they share one model per
 * page.
 */
class ReadFragment : BasePagerFragment() {
    /**
     * Assigned only at the end of a successful onCreateView. Reading it earlier, for example in a
     * page callback that arrives before the view exists, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ReadFragmentBinding
    /**
     * Set in onCreate from the ViewModelProvider. It stays null when the message argument is
     * absent, and onCreateView checks for that null before building anything.
     */
    var viewModel: ReadViewModel? = null
    /**
     * Created in onCreateView and cleared in onDestroyView, so it is only usable while the view
     * exists.
     */
    private var toolbar: ReadToolbar? = null
    /**
     * Created in onCreateView together with toolbar and mailLoader, from the same fragment and
     * model.
     */
    lateinit var headerController: ReadToolbarHandler
    /**
     * Like contentView and simpleReplyView, this is created in onCreateView and set back to null
     * in onDestroyView.
     */
    var attachmentView: ReadAttachmentView? = null
    var contentView: ReadContentView? = null
    /**
     * Initialised in onCreateView. onViewCreated checks isInitialized before trusting it, and
     * loadMail and onPageReset assume it is set.
     */
    lateinit var mailLoader: MailLoader
    /**
     * Points at binding.readScroll once the view is bound.
     */
    var scrollView: ReadScrollView? = null
    var simpleReplyView: SimpleReplyView? = null
    /**
     * A cached pager host. findReadListener fills it on first use, and closeOnError reads only
     * this cached value, without a lookup.
     */
    var readListener: ReadPagerFragment? = null
    /**
     * Used as the factory for ViewModelProvider in onCreate, so the ReadViewModel for this
     * fragment is built through it.
     */
    private val callbackHandler = FromViewViewModelFactory(this, 2)
    /**
     * Delegates to findReadListener, which throws instead of returning null when no host can be
     * found.
     */
    override fun getPagerHost(): ReadPagerFragment? = findReadListener()

    /**
     * Reports the failure to the pager when a host is cached, so the pager can react. Otherwise it
     * ends the whole activity. Calls made before readListener is cached, as in onCreate, therefore
     * finish the activity.
     */
    fun closeOnError() {
        val listener = readListener
        if (listener != null) {
            listener.showReadFailure()
        } else {
            activity?.finish()
        }
    }

    /**
     * Used as a prefix for log lines: the model key, or "[read]" when there is no model, then "A"
     * for the current page or "H" otherwise. For example, key K on the current page gives "K[A] ",
     * and no model on another page gives "[read][H] ".
     */
    val logPrefix: String
        get() {
            val model = viewModel
            return (if (model != null) model.getKey() else "[read]") + "[" + (if (isCurrentPage()) "A" else "H") + "] "
        }

    /**
     * Resolves the pager host from the activity type and caches it in readListener. In a
     * MailListActivity the pager is the fragment in the read_frame container. In a ReadActivity it
     * is found by the "base_read_fragment" tag. Any other activity, a missing fragment or a
     * fragment of another type leaves the value null, and the final !! then throws.
     */
    fun findReadListener(): ReadPagerFragment {
        var listener = readListener
        if (listener == null) {
            val parentActivity = getActivity()
            listener =
                if (parentActivity is MailListActivity) {
                    getActivity()?.getSupportFragmentManager()
                        ?.findFragmentById(R.id.read_frame) as? ReadPagerFragment
                } else if (parentActivity is ReadActivity) {
                    getActivity()?.getSupportFragmentManager()
                        ?.findFragmentByTag("base_read_fragment") as? ReadPagerFragment
                } else {
                    null
                }
        }
        // Written back even when it was already cached, so later calls skip the fragment-manager
        // lookup.
        readListener = listener
        return listener!!
    }

    /** Shows or hides the read screen's bottom toolbar (the pager's toolbar). */
    fun setBottomBarVisible(visible: Boolean) {
        // Calls findReadListener, so it throws when no host exists. The toolbar is changed only
        // when the pager's binding and toolbar are non-null.
        findReadListener().binding?.toolbar?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The mail could not be read because it is being synced (moved or deleted meanwhile): the page
     * is closed as on a load error.
     */
    fun onSyncStateException() {
        // Logs with the page prefix, then takes the same path as any load failure.
        Logger2.printLog(Log.INFO, "ReadFragment", logPrefix + "onSyncStateException")
        closeOnError()
    }

    /** True when this page is the one the pager shows (the older isVisibleFragment). */
    fun isActivePage(): Boolean = findReadListener().getCurrentAdapter()?.getVisibleFragment() === this

    /**
     * Posts ReadFragmentTask with this fragment to the main thread, so it can be called from any
     * thread. showContentLoading is its counterpart and uses a different task argument.
     */
    fun hideContentLoading() {
        Logger2.printLog(Log.VERBOSE, "ReadFragment", logPrefix + " hideContentLoading")
        AppExecutor.runOnMain(ReadFragmentTask(this, 0))
    }

    /**
     * Requires viewModel to be non-null and mailLoader to be initialised, so it must not be called
     * before onCreateView. The two flags passed after the message are always opposite:
     * refresh=true passes (true, false), and refresh=false passes (false, true).
     */
    fun loadMail(refresh: Boolean) {
        mailLoader.load(this, viewModel!!.message, refresh, !refresh)
    }

    /**
     * Does not scroll at once. A DeferredAction carrying the delta runs on the main thread 300 ms
     * later.
     */
    fun scrollToBottom(delta: Int) {
        Logger2.printLog(Log.VERBOSE, "ReadFragment", logPrefix + " scrollToBottom delta:" + delta)
        AppExecutor.runMainDelayed(300, DeferredAction(this, delta, 2))
    }

    /**
     * Runs through AppExecutor.runOnMain, like hideContentLoading, so callers need not be on the
     * main thread.
     */
    fun showContentLoading() {
        Logger2.printLog(Log.VERBOSE, "ReadFragment", logPrefix + " showContentLoading")
        AppExecutor.runOnMain(ReadFragmentTask(this, 3))
    }

    /**
     * Scrolls the content to the top first, then toggles zoom using the read size stored in
     * EnvManager. When the web view has no size proxy, only the scroll happens. Both contentView
     * accesses use !!, so calling this after onDestroyView throws.
     */
    fun zoomByToolbar() {
        Logger2.printLog(Log.INFO, "ReadFragment", logPrefix + " zoomByToolbar")
        contentView!!.helper.scrollToTop()
        val helper = contentView!!.helper
        val readSize: Int =
            EnvManager.getInstance().readSize
        val sizeProxy: WebViewSizeProxy? =
            helper.webView.webViewSizeProxy
        if (sizeProxy != null) {
            sizeProxy.zoomToggle(readSize)
        }
    }

    /**
     * Marks the subject text with a false tag under is_active_raed_fragment, and onPageReset sets
     * it back to true. While touch exploration is active, this also hides the whole page view, and
     * onPageReset makes it visible again.
     */
    override fun onPageSelected() {
        super.onPageSelected()
        binding.readHeaderSubjectGroup.subjectText.setTag(R.id.is_active_raed_fragment, false)
        if (MailUtils.isTouchExplorationActive(getContext())) {
            val view = getView()
            view?.setVisibility(View.GONE)
        }
    }

    /**
     * Checks in two stages, and either stage can close the page and return early, leaving
     * viewModel or readListener unset. Each stage is wrapped in a try that logs the Throwable and
     * yields null. NotModifiedException is logged only at debug level, and any other error at
     * error level. A null or false result counts as failure.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // True only when the arguments bundle exists and holds a non-null SMessage. A missing
        // bundle, a missing key or any thrown error ends as null or false and closes the page.
        val hasMessage = try {
            val sMessage: SMessage? = try {
                val arguments = getArguments()
                if (arguments != null) {
                    // Bundle.getSerializable(String) is deprecated from API 33
                    val serializable: Serializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ArgumentAccessor.getMessageArg(arguments)
                    } else {
                        // A value stored under the key that is not an SMessage becomes null
                        // through the safe cast, not an exception.
                        arguments.getSerializable("f_arg_message") as? SMessage
                    }
                    // On API 33 and above, a Serializable that is not an SMessage fails this cast,
                    // and the inner catch turns that into null.
                    serializable as SMessage?
                } else {
                    null
                }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            sMessage != null
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        // The != true check treats both false and null as failure. At this point readListener is
        // usually still unset, so closeOnError finishes the activity.
        if (hasMessage != true) {
            closeOnError()
            return
        }

        // Creating the ViewModel can throw, and that is caught like the argument read. An id of -1
        // marks a message that cannot be shown. A null message or null model still yields a
        // non-null comparison result, so only the id check and thrown errors stop the page here.
        val isValidMessage = try {
            this.viewModel = ViewModelProvider(
                this,
                this.callbackHandler
            ).get(
                ReadViewModel::class.java
            )
            this.viewModel?.message?.id != -1L
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }
        // closeOnError returns without setting readListener, so onViewCreated will find
        // readListener null and close again.
        if (isValidMessage != true) {
            closeOnError()
            return
        }
        // Keeps any host already cached; otherwise it looks one up. findReadListener throws when
        // no pager host can be found.
        val listener = this.readListener
        this.readListener = listener ?: findReadListener()
    }

    /**
     * Checks, in a fixed order, that every view the layout must contain exists. The first one
     * found missing produces a NullPointerException naming its resource, so a layout change that
     * drops a view fails here rather than later. When all views exist, it builds
     * ReadFragmentBinding and the helper views and returns the root. Views inside the simple-reply
     * group are searched within that group, not the whole layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        Logger2.printLog(Log.VERBOSE, "ReadFragment", "[monitoring] onCreateView start")
        val model: ReadViewModel? = this.viewModel
        // Without a model, for example after onCreate returned early, it closes and returns an
        // empty placeholder View, so the lifecycle can continue without building anything.
        if (model == null) {
            closeOnError()
            return View(getContext())
        }
        // These three must exist before the helper views below are built, and mailLoader must
        // exist before onViewCreated's isInitialized check.
        toolbar = ReadToolbar(this, model)
        headerController = ReadToolbarHandler(this, model)
        mailLoader = MailLoader(this, model)
        // attachToRoot is false, so the fragment manager attaches the returned view itself.
        val inflate = inflater.inflate(R.layout.read_fragment, viewGroup, false)
        // Set to the id of the first missing top-level view. It is used only by the throw at the
        // end of this method.
        var missingId: Int
        val endDivider = inflate.findViewById<View?>(R.id.end_divider)
        if (endDivider != null) {
            val attachmentGroup = inflate.findViewById<View?>(R.id.read_attachment_group)
            if (attachmentGroup != null) {
                val attachmentSection = AttachmentSectionBinding.bind(attachmentGroup)
                val readContent =
                    inflate.findViewById<MailContentWebView?>(R.id.read_content)
                if (readContent != null) {
                    val readContentLayer =
                        inflate.findViewById<RelativeLayout?>(R.id.read_content_layer)
                    if (readContentLayer != null) {
                        val readContentLoading =
                            inflate.findViewById<CircularProgressView?>(R.id.read_content_loading)
                        if (readContentLoading != null) {
                            val readContentWrap =
                                inflate.findViewById<LinearLayout?>(R.id.read_content_wrap)
                            if (readContentWrap != null) {
                                val headerSubjectGroup =
                                    inflate.findViewById<View?>(R.id.read_header_subject_group)
                                if (headerSubjectGroup != null) {
                                    val headerSubject = ReadHeaderBinding.bind(headerSubjectGroup)
                                    val headerTopGroup =
                                        inflate.findViewById<View?>(R.id.read_header_top_group)
                                    if (headerTopGroup != null) {
                                        val headerTop = ReadHeaderTopBinding.bind(headerTopGroup)
                                        val informViewLayer =
                                            inflate.findViewById<LinearLayout?>(R.id.read_inform_view_layer)
                                        if (informViewLayer != null) {
                                            val loadingFailGroup =
                                                inflate.findViewById<View?>(R.id.read_loading_fail_group)
                                            if (loadingFailGroup != null) {
                                                val loadingFail = ReadStatusBinding.bind(loadingFailGroup)
                                                val moreDownloadLayout =
                                                    inflate.findViewById<View?>(R.id.read_more_download_layout)
                                                if (moreDownloadLayout != null) {
                                                    val moreDownload = MoreDownloadBinding.bind(moreDownloadLayout)
                                                    // The cast assumes the layout root is a FrameLayout;
                                                    // any other root throws ClassCastException. The same
                                                    // object fills both the root and a second
                                                    // FrameLayout slot of the binding.
                                                    val frameLayout =
                                                        inflate as FrameLayout
                                                    val relatedWrapBottom =
                                                        inflate.findViewById<View?>(R.id.read_related_wrap_bottom)
                                                    if (relatedWrapBottom != null) {
                                                        // Both related-mail containers must be LinearLayouts
                                                        // for these casts to succeed.
                                                        val relatedBottom = ContainerBinding(relatedWrapBottom as LinearLayout, 0)
                                                        val relatedWrapTop =
                                                            inflate.findViewById<View?>(R.id.read_related_wrap_top)
                                                        if (relatedWrapTop != null) {
                                                            val relatedTop = ContainerBinding(
                                                                relatedWrapTop as LinearLayout,
                                                                0
                                                            )
                                                            val readScroll =
                                                                inflate.findViewById<ReadScrollView?>(R.id.read_scroll)
                                                            if (readScroll != null) {
                                                                val toggleImageGroup =
                                                                    inflate.findViewById<View?>(R.id.read_toggle_image_group)
                                                                if (toggleImageGroup != null) {
                                                                    val toggleImage = ReadStatusBinding.bindImageToggle(toggleImageGroup)
                                                                    // Only the presence of this wrapper is checked; it
                                                                    // is not passed into the binding.
                                                                    if (inflate.findViewById<FrameLayout?>(R.id.read_toggle_image_layer_wrap) != null) {
                                                                        val simpleReplyGroup =
                                                                            inflate.findViewById<View?>(R.id.simple_reply_group)
                                                                        if (simpleReplyGroup != null) {
                                                                            // Holds the id of the first missing child of the
                                                                            // simple-reply group. The error built from it uses
                                                                            // that group's resources.
                                                                            var missingReplyId: Int
                                                                            val cancelButton = simpleReplyGroup.findViewById<TextView?>(R.id.cancel)
                                                                            if (cancelButton != null) {
                                                                                val sendButton = simpleReplyGroup.findViewById<TextView?>(R.id.send)
                                                                                if (sendButton != null) {
                                                                                    val bottomDivider = simpleReplyGroup.findViewById<View?>(R.id.simple_bottom_divider)
                                                                                    if (bottomDivider != null) {
                                                                                        val bottomKeyboardPadding = simpleReplyGroup.findViewById<View?>(R.id.simple_bottom_keyboard_padding)
                                                                                        if (bottomKeyboardPadding != null) {
                                                                                            val buttonDivider = simpleReplyGroup.findViewById<View?>(R.id.simple_button_divider)
                                                                                            if (buttonDivider != null) {
                                                                                                val replyButtonLayer = simpleReplyGroup.findViewById<LinearLayout?>(R.id.simple_reply_btn_layer)
                                                                                                if (replyButtonLayer != null) {
                                                                                                    val replyButtonLayerDivider = simpleReplyGroup.findViewById<View?>(R.id.simple_reply_btn_layer_divider)
                                                                                                    if (replyButtonLayerDivider != null) {
                                                                                                        val replyEdit = simpleReplyGroup.findViewById<EditText?>(R.id.simple_reply_edittext)
                                                                                                        if (replyEdit != null) {
                                                                                                            val replyIcon = simpleReplyGroup.findViewById<TextView?>(R.id.simple_reply_icon)
                                                                                                            if (replyIcon != null) {
                                                                                                                // The reply group itself fills both the root slot
                                                                                                                // and the layout slot of WalkthroughBinding, so it
                                                                                                                // must be a RelativeLayout.
                                                                                                                val replyLayout = simpleReplyGroup as RelativeLayout
                                                                                                                val profileLayer = simpleReplyGroup.findViewById<LinearLayout?>(R.id.simple_reply_profile_layer)
                                                                                                                if (profileLayer != null) {
                                                                                                                    val replyTitle = simpleReplyGroup.findViewById<TextView?>(R.id.simple_reply_title)
                                                                                                                    if (replyTitle != null) {
                                                                                                                        val simpleReply = WalkthroughBinding(
                                                                                                                            replyLayout,
                                                                                                                            cancelButton,
                                                                                                                            sendButton,
                                                                                                                            bottomDivider,
                                                                                                                            bottomKeyboardPadding,
                                                                                                                            buttonDivider,
                                                                                                                            replyButtonLayer,
                                                                                                                            replyButtonLayerDivider,
                                                                                                                            replyEdit,
                                                                                                                            replyIcon,
                                                                                                                            replyLayout,
                                                                                                                            profileLayer,
                                                                                                                            replyTitle
                                                                                                                        )
                                                                                                                        val webviewProgress =
                                                                                                                            inflate.findViewById<ProgressBar?>(R.id.webview_progress)
                                                                                                                        if (webviewProgress != null) {
                                                                                                                            // This is the only place binding is assigned, and it
                                                                                                                            // happens only after every lookup above has
                                                                                                                            // succeeded.
                                                                                                                            binding = ReadFragmentBinding(
                                                                                                                                frameLayout,
                                                                                                                                endDivider,
                                                                                                                                attachmentSection,
                                                                                                                                readContent,
                                                                                                                                readContentLayer,
                                                                                                                                readContentLoading,
                                                                                                                                headerSubject,
                                                                                                                                headerTop,
                                                                                                                                informViewLayer,
                                                                                                                                loadingFail,
                                                                                                                                moreDownload,
                                                                                                                                frameLayout,
                                                                                                                                relatedBottom,
                                                                                                                                relatedTop,
                                                                                                                                readScroll,
                                                                                                                                toggleImage,
                                                                                                                                simpleReply,
                                                                                                                                webviewProgress
                                                                                                                            )
                                                                                                                            // Stores the bound root in fallbackView and returns
                                                                                                                            // that same view at the end of this block.
                                                                                                                            fallbackView = this.binding.root

                                                                                                                            // Sets the attachment list to disallow intercept, so
                                                                                                                            // it keeps its own touch gestures inside the
                                                                                                                            // surrounding scroll view.
                                                                                                                            binding.readAttachmentGroup.readAttachmentHListview.setDisallowIntercept(true)
                                                                                                                            scrollView = binding.readScroll

                                                                                                                            // Each helper gets this fragment and the shared
                                                                                                                            // model. Some are kept in fields for later calls,
                                                                                                                            // and the others are only constructed here.
                                                                                                                            // ReadHeaderView also binds the header at once.
                                                                                                                            ReadHeaderView(this, model).bindHeader()
                                                                                                                            attachmentView = ReadAttachmentView(this, model)

                                                                                                                            RelatedMessageView(this, model)
                                                                                                                            contentView = ReadContentView(this, model)

                                                                                                                            MailWebViewProgressView(this, model)
                                                                                                                            simpleReplyView = SimpleReplyView(this, model)

                                                                                                                            TooltipView(this, model)
                                                                                                                            ReadErrorView(this, model)

                                                                                                                            ReadInformWarningView(this, model)
                                                                                                                            // The toolbar is updated only after all helper views
                                                                                                                            // exist.
                                                                                                                            toolbar!!.updateToolbar()

                                                                                                                            Logger2.printLog(Log.VERBOSE, "ReadFragment", "[monitoring] " + logPrefix + " onCreateView end")

                                                                                                                            return fallbackView
                                                                                                                        }
                                                                                                                        // the progress bar belongs to the fragment root, not to the reply group
                                                                                                                        throw NullPointerException("Missing required view with ID: " + inflate.getResources().getResourceName(R.id.webview_progress))
                                                                                                                    } else {
                                                                                                                        // Each else branch records which child of the reply
                                                                                                                        // group was missing first, in the order the checks
                                                                                                                        // run. The throw below reports that id by its
                                                                                                                        // resource name.
                                                                                                                        missingReplyId = R.id.simple_reply_title
                                                                                                                    }
                                                                                                                } else {
                                                                                                                    missingReplyId = R.id.simple_reply_profile_layer
                                                                                                                }
                                                                                                            } else {
                                                                                                                missingReplyId = R.id.simple_reply_icon
                                                                                                            }
                                                                                                        } else {
                                                                                                            missingReplyId = R.id.simple_reply_edittext
                                                                                                        }
                                                                                                    } else {
                                                                                                        missingReplyId = R.id.simple_reply_btn_layer_divider
                                                                                                    }
                                                                                                } else {
                                                                                                    missingReplyId = R.id.simple_reply_btn_layer
                                                                                                }
                                                                                            } else {
                                                                                                missingReplyId = R.id.simple_button_divider
                                                                                            }
                                                                                        } else {
                                                                                            missingReplyId = R.id.simple_bottom_keyboard_padding
                                                                                        }
                                                                                    } else {
                                                                                        missingReplyId = R.id.simple_bottom_divider
                                                                                    }
                                                                                } else {
                                                                                    missingReplyId = R.id.send
                                                                                }
                                                                            } else {
                                                                                missingReplyId = R.id.cancel
                                                                            }
                                                                            // Reached only when a child of the simple-reply
                                                                            // group is missing. The message names that child's
                                                                            // resource.
                                                                            throw NullPointerException("Missing required view with ID: " + simpleReplyGroup.getResources().getResourceName(missingReplyId))
                                                                        } else {
                                                                            // The remaining else branches record the first
                                                                            // missing top-level view, for the throw at the end
                                                                            // of the method.
                                                                            missingId = R.id.simple_reply_group
                                                                        }
                                                                    } else {
                                                                        missingId = R.id.read_toggle_image_layer_wrap
                                                                    }
                                                                } else {
                                                                    missingId = R.id.read_toggle_image_group
                                                                }
                                                            } else {
                                                                missingId = R.id.read_scroll
                                                            }
                                                        } else {
                                                            missingId = R.id.read_related_wrap_top
                                                        }
                                                    } else {
                                                        missingId = R.id.read_related_wrap_bottom
                                                    }
                                                } else {
                                                    missingId = R.id.read_more_download_layout
                                                }
                                            } else {
                                                missingId = R.id.read_loading_fail_group
                                            }
                                        } else {
                                            missingId = R.id.read_inform_view_layer
                                        }
                                    } else {
                                        missingId = R.id.read_header_top_group
                                    }
                                } else {
                                    missingId = R.id.read_header_subject_group
                                }
                            } else {
                                missingId = R.id.read_content_wrap
                            }
                        } else {
                            missingId = R.id.read_content_loading
                        }
                    } else {
                        missingId = R.id.read_content_layer
                    }
                } else {
                    missingId = R.id.read_content
                }
            } else {
                missingId = R.id.read_attachment_group
            }
        } else {
            missingId = R.id.end_divider
        }

        // Reached only from a missing top-level view. For example, a layout without read_scroll
        // produces a message naming read_scroll.
        throw NullPointerException("Missing required view with ID: " + inflate.getResources().getResourceName(missingId))
    }

    /**
     * Drops the view-bound helpers so they do not outlive the view. They are rebuilt on the next
     * onCreateView. binding, headerController and mailLoader keep their last values.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        toolbar = null
        attachmentView = null
        contentView = null
        simpleReplyView = null
    }

    /**
     * Continues only when every piece set up by onCreate and onCreateView is present; otherwise it
     * closes the page. The check runs inside the same logging try as onCreate, so a thrown error
     * also ends in closeOnError.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        Logger2.printLog(Log.VERBOSE, "ReadFragment", "onViewCreated")

        val isReady: Boolean? = try {
            val model = viewModel
            // A model whose message has id -1 makes the first term false. A present model with a
            // null message still passes it, and the later viewModel != null term rejects a null
            // model.
            val sMessage = model?.message
            (model == null || sMessage == null || sMessage.id != -1L) &&
                    (readListener != null) && (activity != null) && (viewModel != null) && this::mailLoader.isInitialized
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                Logger2.debug("extension", "tryOrNull " + e.localizedMessage)
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
            null
        }

        // The task is posted to the main thread, not run inline, so it runs after the current
        // view-creation pass finishes.
        if (isReady == true) {
            AppExecutor.runMainPosted(ReadFragmentTask(this, 1))
        } else {
            closeOnError()
        }
    }

    /**
     * Marks the subject text as active again, which undoes the false tag set in onPageSelected.
     * Requires binding and mailLoader to be initialised, since both are read directly.
     */
    override fun onPageReset() {
        super.onPageReset()
        Logger2.printLog(Log.VERBOSE, "ReadFragment", logPrefix + " onPageSelected")

        binding.readHeaderSubjectGroup.subjectText.setTag(R.id.is_active_raed_fragment, true)

        // Only when the loader reports pendingClean are view-resumed and sent notifications sent
        // and the seen-message request subscribed. Each of these passes whether this page is the
        // current one. The safe calls skip everything when viewModel is null.
        if (mailLoader.pendingClean) {
            viewModel?.notifyViewResumed(isCurrentPage())
            viewModel?.notifySentNoti(isCurrentPage())

            // The resulting Single is subscribed through subscribeSingleWithLog under the label
            // "seen_read_onpageselected".
            viewModel?.let { subscribeSingleWithLog(it.seenMessage(isCurrentPage()), "seen_read_onpageselected") }
        }

        // Restores the view hidden by onPageSelected while touch exploration is active.
        if (MailUtils.isTouchExplorationActive(context)) {
            val view = view
            view?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * On restart, it tells the model the view resumed, passing whether this page is the current
     * one.
     */
    override fun dispatchRestart() {
        super.dispatchRestart()
        viewModel?.notifyViewResumed(isCurrentPage())
    }

    companion object {
        const val defaultFlag = 0
    }
}
