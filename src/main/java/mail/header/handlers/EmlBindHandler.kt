/*
 * Drives an EML viewer's content view: kind 0 loads a finished HTML string into the web view,
 * while any other kind handles MailEvent values. On RENDER or COMPLETE it readies the web view and
 * cleans the source body. It then runs the body through a chain of HTML filters and wraps it with
 * the subject away from the main thread. The page goes to a kind-0 instance of this class for
 * loading. REMOVE_MESSAGE forwards a String payload to the view model, and all other events are
 * ignored.
 */
package mail.header.handlers

import app.account.actions.ConsumerCallback
import app.eml.CidImageRewriter
import app.eml.MailEvent
import app.filter.AutoLinkFilter
import app.filter.DetectVhFilter
import app.filter.EmbedBlockFilter
import app.filter.SignatureFilter
import app.filter.UnsupportedHtmlFilter
import app.filter.ViewportScaleFilter
import app.filter2.HtmlFilterChain
import app.filter2.buildHtml
import app.folder.RxHelper
import app.mail.loader.WebViewImageState
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import app.update.EnvManager
import app.view.animation.nullIfBlank
import io.reactivex.Single
import net.daum.android.mail.viewer.eml.view.EMLContentView

class EmlBindHandler constructor(private val view: EMLContentView, private val kind: Int) :
  (Any?) -> Unit {

  override fun invoke(value: Any?) {
    when (kind) {
      0 -> view.webViewManager.loadContent(value as String, WebViewLoadLogger.LOAD_DONE)
      else -> {
        val event = value as MailEvent?
        when (event) {
          // A payload that isn't a String is skipped without any log.
          MailEvent.REMOVE_MESSAGE -> (event.payload as? String)?.let {
            view.viewModel.removeMessage(it)
          }
          MailEvent.RENDER, MailEvent.COMPLETE -> {
            // The web view is set up with images allowed and the stored read size before the page
            // is built and loaded.
            view.webViewManager.prepareWebView(WebViewImageState.ALLOW, EnvManager.getInstance().readSize)
            view.viewModel.let { vm ->
              val subject = vm.message?.getDisplaySubject() ?: ""
              val renderer = vm.source
              // strip invisible characters from both ends; a blank result or a failure falls back to the raw body
              val converted = try {
                renderer.html.trim { Character.isIdentifierIgnorable(it) }.nullIfBlank()
              } catch (e: Throwable) {
                // A NotModifiedException is logged only at verbose level and any other failure as
                // an error; both yield null, so the raw html is used.
                if (e is NotModifiedException) {
                  Logger2.verbose("extension", "tryOrNull ${e.localizedMessage}")
                } else {
                  Logger2.error("extension", "tryOrNull", e)
                }
                null
              }
              val body = MessageUtils.removeBadTagBody(converted ?: renderer.html)
              // A new filter chain is built on every render event.
              val filterChain = HtmlFilterChain()
              filterChain.addFilter(DetectVhFilter(vm))
              filterChain.addFilter(UnsupportedHtmlFilter())
              filterChain.addFilter(AutoLinkFilter())
              filterChain.addFilter(ViewportScaleFilter())
              filterChain.addFilter(SignatureFilter())
              filterChain.addFilter(EmbedBlockFilter())
              filterChain.addFilter(CidImageRewriter(vm))
              // The filters run on the mail pool; the page is delivered on the main thread.
              val source = Single.fromCallable { buildHtml(subject, filterChain.processFilters(body), 1f) }
                  .compose(RxHelper.applyScheudlerSingle())
              // On success the page is handed to a new kind-0 handler that loads it into this same
              // view. The success consumer given to subscribeSingle only casts and drops the
              // value, and errors are logged under the render tag.
              val rendered = source.doOnSuccess(ConsumerCallback(18, EmlBindHandler(view, 0)))
              RxHelper.subscribeSingle(
                  rendered, ConsumerCallback(19, ErrorLogger.IGNORE), ConsumerCallback(20, { e: Any? ->
                    if (e is Throwable) {
                      Logger2.error("EmlBindHandler", "render", e)
                    }
                  }))
            }

          }
          else -> Unit
        }
      }
    }
  }
}
