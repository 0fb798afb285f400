/*
 * Produces a message's rendered HTML body as an Rx stream of (state, text) pairs. A cached body is
 * only passed through the owner's inlineFilters. Otherwise the body is fetched, cleaned, run
 * through owner.filters, wrapped with the subject by buildHtml and emitted as FILTERING_PRE_DONE.
 * After owner.downloadInline() it is post-processed, wrapped again, cached and emitted as
 * FILTERING_DONE. Every path ends in RxHelper.completeSubjectIfActive(emitter), and failures go to
 * tryOnError.
 */
package app.filter2

import app.dao.MessageDao
import app.error.MessageException
import app.filter.FilteringState
import app.folder.RxHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.plugins.RxJavaPlugins
import app.ui.Logger2
import app.ui.MessageUtils
import app.ui.model.NotModifiedException
import app.util3.MailUtils
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.exception.SizeException

class FilteringTask(val owner: MailBodyTask, val threshold: Float) : ObservableOnSubscribe<Pair<FilteringState, String>> {

    override fun subscribe(emitter: ObservableEmitter<Pair<FilteringState, String>>) {
        try {
            val mailAddress = owner.message
            val context = owner.context
            val scaleValue = threshold
            val appliedFilter = owner.filters

            // POP3 accounts skip the cache lookup and always start with an empty body, forcing a
            // fetch.
            var bodyText = if (MailUtils.getMessageAccount(mailAddress)?.isIncomingPop3 == true) {
                ""
            } else {
                BodyCache.instance.value[MailUtils.getBodyCacheKey(mailAddress)]
            } ?: ""

            if (bodyText.length == 0) {
                // A fetch failure is logged and treated like an empty body.
                bodyText = try {
                    getBody(context, mailAddress, false)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        Logger2.debug("extension", "tryOrNull ${e.localizedMessage}")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                } ?: ""

                if (bodyText.length == 0) {
                    val mailDbHelper = MessageDao.instance


                    val errorFlag = mailDbHelper.getMessageById(
                        context,
                        mailAddress.id
                    )?.isTooLargeMail == true



                    // An empty fetched body errors with SizeException when the stored message is
                    // marked too large, else MessageException("no_data").
                    val errorObj = if (errorFlag) {
                        SizeException(507)
                    } else {
                        null
                    } ?: MessageException("no_data")

                    // If the emitter is disposed the error is dropped; if tryOnError refuses it,
                    // it goes to RxJavaPlugins.
                    if (!emitter.isDisposed() && !emitter.tryOnError(errorObj)) {
                        RxJavaPlugins.onError(errorObj)
                    }
                    RxHelper.completeSubjectIfActive(emitter)
                    return
                }

                val s = MessageUtils.removeBadTagBody(bodyText)
                val preprocessedText = appliedFilter.processFilters(s)


                val bodyBuilder = (mailAddress.subject ?: "no_subject")
                val documentString = buildHtml(bodyBuilder, preprocessedText, scaleValue)

                // A first rendering is emitted before downloadInline runs, so subscribers get text
                // before post-processing.
                if (!emitter.isDisposed()) {
                    emitter.onNext(Pair(FilteringState.FILTERING_PRE_DONE, documentString))
                }

                owner.downloadInline()

                // postProcess works on the document processFilters just built, so these two calls
                // must stay in this order.
                val docFinalized = appliedFilter.postProcess(preprocessedText)

                bodyText = buildHtml(mailAddress.subject ?: "no_subject", docFinalized, threshold)
                MailHelper.cacheMessageBody(mailAddress, bodyText)
            } else {
                bodyText = owner.inlineFilters.applyFilters(bodyText)
            }

            if (!emitter.isDisposed()) {
                emitter.onNext(Pair(FilteringState.FILTERING_DONE, bodyText))
            }
        } catch (e: Throwable) {
            if (!emitter.isDisposed() && !emitter.tryOnError(e)) {
                RxJavaPlugins.onError(e)
            }
        } finally {
            RxHelper.completeSubjectIfActive(emitter)
        }
    }
}
