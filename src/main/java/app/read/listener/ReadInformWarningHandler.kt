/*
 * Reacts to read-screen events for the warning layer above a message, with the constructor's type
 * choosing the role. Type 0 answers whether the fragment is still added. Any other type treats the
 * argument as a ReadEvent and dispatches on its type ordinal. Ordinal 14 reports which warning
 * layer, if any, is on screen; 17 builds and shows the SPF failure warning; 18 shows the SSL error
 * layer; 19 shows the spam link warning; and 20 shows why a message is spam. Taps on these layers
 * go to InformWarningClickListener, using the matching type codes.
 */
package app.read.listener

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.children
import app.folder.AppExecutor
import app.mail.util2.MailUtils
import app.read2.ReadEvent
import app.read2.SpfFailEvent
import app.read2.SslErrorEvent
import app.read2.WhySpamEvent
import cinnamon.api.SearchViewTask
import app.ui.Logger2
import app.ui.binding.SecurityWarningBinding
import app.ui3.ClickDispatcher
import mail.sync4.MailHelper
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.folder.SpamFolder
import net.daum.android.mail.read.view.ReadInformWarningView

class ReadInformWarningHandler(private val view: ReadInformWarningView, private val type: Int)
  : (Any?) -> Any? {

  override fun invoke(event: Any?): Any? {

    return when (type) {
      // Type 0 yields a Boolean, while every other type yields Unit.
      0 -> view.fragment.isAdded
      else -> {
        // For any type other than 0, an argument that is not a ReadEvent throws ClassCastException
        // here.
        event as ReadEvent

        // Events are told apart by the ordinal of their type
        when (event.type.ordinal) {

          14 -> {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView",
              "[read|informWarning] ${view.fragment.logPrefix} event ${event.type}")

            val currentFolder = view.viewModel.currentFolder

            // No warning-layer analytics event is sent while the spam folder is open.
            if (currentFolder !is SpamFolder) {
              val container = view.readInformViewLayer
              // Each flag checks whether that layer's root is a current child of the container. A
              // null binding compares against null, so it matches no child and its flag stays
              // false.
              val spamUrlShownByChild: Boolean = container.children.any { it == view.spamUrlBinding?.root }
              val spfWarningShownByChild: Boolean = container.children.any { it == view.warningBinding?.root }
              val sslErrorShownByChild: Boolean = container.children.any { it == view.sslErrorBinding?.root }
              val fragment = view.fragment

              // Only the first layer found is reported, checked in the order spam link, SPF, SSL.
              // For example, with both the spam link and SSL layers present, the type sent is
              // spam_url.
              if (spamUrlShownByChild || spfWarningShownByChild || sslErrorShownByChild) {
                if (spamUrlShownByChild) {
                  val taskParam = mapOf("타입" to "spam_url")
                  MailHelper.getTaskManager().sendEvent(fragment.requireActivity(), "경고_레이어", taskParam)
                } else if (spfWarningShownByChild) {
                  val taskParam = mapOf("타입" to "spf")
                  MailHelper.getTaskManager().sendEvent(fragment.requireActivity(), "경고_레이어", taskParam)
                } else if (sslErrorShownByChild) {
                  val taskParam = mapOf("타입" to "ssl_error")
                  MailHelper.getTaskManager().sendEvent(fragment.requireActivity(), "경고_레이어", taskParam)
                }
              } else {
                val taskParam = mapOf("타입" to "none")
                MailHelper.getTaskManager().sendEvent(fragment.requireActivity(), "경고_레이어", taskParam)
              }
            }
          }

          // SPF check failed: show the warning with the sender's domain
          17 -> {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView",
              "[read|informWarning] ${view.fragment.logPrefix} event ${event.type}")
            val spfEvent = event as? SpfFailEvent
            val domain = spfEvent?.domain

            // Without a sender domain, no warning is shown for this event.
            if (domain != null) {
              val clickListener = InformWarningClickListener(view, 0)
              val fragment = view.fragment
              try {
                val container = view.readInformViewLayer
                // The binding is inflated only once and stored on the view. It starts GONE, so the
                // visibility check below treats it as not yet shown.
                val binding = view.warningBinding
                  ?: SecurityWarningBinding.inflate(LayoutInflater.from(view.viewContext), container).also {
                    it.root.visibility = View.GONE
                    view.warningBinding = it
                  }
                val root = binding.root
                // A visible root means the layer was already added, so a repeated ordinal 17 event
                // does not add it to the container a second time.
                if (root.visibility != View.VISIBLE) {
                  root.visibility = View.VISIBLE
                  container.addView(MailUtils.rootView(binding))
                  val warning = fragment.resources.getString(R.string.read_message_spffail_warning, domain)
                  val inform = fragment.resources.getString(R.string.read_message_spffail_inform)
                  val warningAction = InformWarningSpan(view, clickListener, 0)
                  // The warning text, the inform text and the click span are handed to
                  // AppExecutor.runOnMain through a SearchViewTask.
                  AppExecutor.runOnMain(SearchViewTask(warning, inform, warningAction, binding, view, 2)::invoke)
                }
              } catch (e: Throwable) {
                Logger2.error("extension", "tryIgnore", e)
              }
            }
          }

          18 -> {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView",
              "[read|informWarning] ${view.fragment.logPrefix} event ${event.type}")
            val sslEvent = event as? SslErrorEvent
            val handler = sslEvent?.handler

            try {
              view.showSslError(ClickDispatcher(13, handler, view))
            } catch (ignore: Throwable) {
              // If the layer cannot be shown, the handler is cancelled. When the event is not an
              // SslErrorEvent, the handler is null and nothing is cancelled.
              handler?.cancel()
            }
          }

          19 -> {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView",
              "[read|informWarning] ${view.fragment.logPrefix} event ${event.type}")
            try {
              view.showSpamUrlWarning(InformWarningClickListener(view, 1))
            } catch (e: Throwable) {
              Logger2.error("extension", "tryIgnore", e)
            }
          }

          20 -> {
            Logger2.printLog(Log.VERBOSE, "ReadHeaderView",
              "[read|informWarning] ${view.fragment.logPrefix} event ${event.type}")
            try {
              val whySpamEvent = event as? WhySpamEvent
              // A missing event or reason falls back to an empty string, which is still passed to
              // showWhySpam.
              val whySpamString = whySpamEvent?.whySpam ?: ""
              view.showWhySpam(whySpamString, InformWarningClickListener(view, 2))
            } catch (e: Throwable) {
              Logger2.error("extension", "tryIgnore", e)
            }
          }
        }

        // Unit is returned for every ordinal, including ones that match no branch.
        Unit
      }
    }
  }
}
