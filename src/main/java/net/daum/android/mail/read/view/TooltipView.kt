/*
 * Shows a one-time reminder tooltip popup over the read screen's reminder icon, driven by read
 * events from the view model. It hides the tooltip while the page pager is dragged or while the
 * header is scrolled under the title bar, and shows it again afterwards. tooltipState records why
 * the tooltip is hidden: STATE_HIDE_FROM_SCROLL can be restored automatically, but STATE_HIDE
 * needs another showTooltip call. showTooltip checks visibility, preference and state, then shows
 * the popup on the main thread after a delay. dismissTooltip resets the state and detaches the
 * scroll listener, and it runs on page selection, stop and configuration change.
 */
package net.daum.android.mail.read.view

import app.ui.LogHelper
import android.content.res.Configuration
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import app.folder.AppExecutor
import app.fragment.ConfigurationListener
import app.fragment.PageScrollListener
import app.preference.PreferenceUtils
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util3.MailUtils
import mail.read.ReadFragment
import mail.read.ReadViewModel
import net.daum.android.mail.R
import net.daum.android.mail.common.base.arch.mvvm.BaseView
import unnamed.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.disposables.Disposable
import app.read.listener.TooltipEventHandler
import app.read2.EventType
import app.read2.ReadEvent

class TooltipView(
  override val fragment: ReadFragment,
  private val viewModel: ReadViewModel
) : BaseView(fragment), PageScrollListener, ConfigurationListener,
  ViewTreeObserver.OnScrollChangedListener {
  companion object {
    private const val TAG = "TooltipView"
    private const val STATE_HIDE = 1
    private const val STATE_HIDE_FROM_SCROLL = 2
    private const val STATE_SHOW = 3
    private const val HEADER_SHOW_RATIO = 0.9f
  }

  /**
   * Starts hidden. Only the drag-idle path and the scroll-back path read STATE_HIDE_FROM_SCROLL to
   * bring the popup back on their own.
   */
  var tooltipState: Int = STATE_HIDE
  /**
   * Stays -1 until the first onScrollChanged, so that first callback can hide the tooltip but
   * never shows it again.
   */
  private var lastScrollY = -1

  val headerView = fragment.binding.readHeaderTopGroup.reminderIcon
  val scrollView = fragment.binding.readScroll
  private val reminderView = fragment.binding.readHeaderTopGroup.reminder
  var popupWindow: PopupWindow? = null

  /**
   * This is also true when the state is STATE_SHOW but the delayed popup has not appeared yet.
   */
  private val isTooltipShowing: Boolean
    get() = popupWindow?.isShowing == true || tooltipState == STATE_SHOW

  /**
   * Read events drive the tooltip (TooltipEventHandler): an error in the stream becomes an
   * EVENT_NONE event, and events pass only while the fragment is added.
   */
  override fun onEvent(disposables: CompositeDisposable) {
    val observable = viewModel.eventSubject
      .onErrorReturn { ReadEvent(EventType.EVENT_NONE) }
      .filter { TooltipEventHandler(this, 0).invoke(it) as Boolean }
      .observeOn(AndroidSchedulers.mainThread())
    val observer = LambdaObserver<ReadEvent>({ TooltipEventHandler(this, 1).invoke(it) },
      Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer<Disposable>())
    observable.subscribe(observer)
    disposables.add(observer)
  }

  override fun onViewCreated() {
  }

  override fun bindViewModel() {
  }

  override fun onPageReset() {
  }

  override fun onPageSelected() {
    Logger2.printLog(Log.VERBOSE, TAG, "[read|tooltip] " + fragment.logPrefix + " onPageUnSelected")
    dismissTooltip()
  }

  /**
   * Rebuilds the popup for the new configuration. dismissTooltip first sets STATE_HIDE, so the
   * state check in showTooltip passes.
   */
  override fun onConfigurationChanged(config: Configuration) {
    if (isTooltipShowing) {
      dismissTooltip()
      showTooltip(500L)
      // This must come after showTooltip, which reads the state at call time. Setting STATE_SHOW
      // first would make it skip the popup.
      tooltipState = STATE_SHOW
    }
  }

  override fun onPageScrollStateChanged(state: Int) {
    Logger2.printLog(Log.VERBOSE, TAG, "[read|tooltip] onPageScrollStateChanged $state")
    when (state) {
      // Only a tooltip hidden by a drag comes back when the pager settles.
      ViewPager2.SCROLL_STATE_IDLE ->
        if (tooltipState == STATE_HIDE_FROM_SCROLL) {
          showTooltip(0L)
          tooltipState = STATE_SHOW
        }

      // Dismisses only the popup, not dismissTooltip, so the scroll listener stays attached and
      // the state marks the tooltip for restoring.
      ViewPager2.SCROLL_STATE_DRAGGING ->
        if (isTooltipShowing) {
          tooltipState = STATE_HIDE_FROM_SCROLL
          popupWindow?.dismiss()
        }
    }
  }

  override fun onScrollChanged() {
    val headerPos = IntArray(2)
    headerView?.getLocationInWindow(headerPos)
    // Example: with a title height of 56 px, a header at y=60 gives 54, so the tooltip hides. At
    // y=70 it gives 63, so the tooltip may show again.
    val headerBottom = baseActivity.resources.getDimensionPixelSize(R.dimen.common_title_height)
    Logger2.printLog(Log.VERBOSE, TAG, "[read|tooltip] header:$headerBottom current pos:${(headerPos[1] * HEADER_SHOW_RATIO)}")
    val currentScrollY = scrollView.scrollY
    // Hide while the header is under the title bar, show again once it scrolls back
    if (headerBottom >= headerPos[1] * HEADER_SHOW_RATIO) {
      if (isTooltipShowing) {
        Logger2.printLog(Log.VERBOSE, TAG, "scroll hide")
        tooltipState = STATE_HIDE_FROM_SCROLL
        popupWindow?.dismiss()
      }
    } else if ((lastScrollY != -1 && lastScrollY != currentScrollY) && tooltipState == STATE_HIDE_FROM_SCROLL) {
      Logger2.printLog(Log.VERBOSE, TAG, "scroll show")
      showTooltip(0L)
      tooltipState = STATE_SHOW
    }
    lastScrollY = currentScrollY
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
    dismissTooltip()
  }

  /**
   * Always ends in STATE_HIDE, so nothing restores the tooltip automatically after this.
   */
  fun dismissTooltip() {
    if (popupWindow != null && popupWindow!!.isShowing) {
      popupWindow?.dismiss()
    }
    tooltipState = STATE_HIDE
    scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
  }

  /**
   * Nothing is shown while touch exploration is on, once the guide preference is true, or if the
   * tooltip is already in STATE_SHOW.
   */
  fun showTooltip(scrollDelay: Long) {
    if (MailUtils.isTouchExplorationActive(appContext)) {
      return
    }
    val showTooltip: Boolean? = try {
      reminderView.isVisible &&
        !PreferenceUtils.getBoolean(
          this@TooltipView.baseActivity,
          "guideLayerReminderTooltip", false
        ) && (tooltipState == STATE_HIDE_FROM_SCROLL || tooltipState == STATE_HIDE)
    } catch (e: Throwable) {
      // Any exception while checking makes the result null, which counts as "do not show".
      if (e is NotModifiedException) {
        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
      } else {
        Logger2.error("extension", "tryOrNull", e)
      }
      null
    }

    if (showTooltip != true) return
    // The tooltip popup is shown (ActionLambda kind 27, which also attaches the scroll listener)
    // only after the delay, and only if the activity is still alive by then.
    AppExecutor.runMainDelayed(scrollDelay) {
      if (baseActivity == null || baseActivity.isFinishing || baseActivity.isDestroyed) {
        return@runMainDelayed
      }
      app.paging.ActionLambda(this, 27).invoke()
    }
  }
}
