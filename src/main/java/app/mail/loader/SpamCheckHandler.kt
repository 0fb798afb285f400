/*
 * Runs one of several read-screen steps against a MailLoader host, with kind choosing the step and
 * the type p1 must have. The steps report a detected spam URL, build an Rx chain that checks the
 * mail still exists on the server, and validate sender and spam reason once a message is updated.
 * Others announce body filtering, relay thread-view updates and log a seen result. Results leave
 * mainly through host.postEvent. The host's skipTiaraEvent flag is shared between steps: kind 4
 * sets it, and the analytics event in kind 2 is then skipped, so it matters whether kind 4 runs
 * before kind 2 on the same host.
 */
package app.mail.loader

import app.notify2.MailNotifier
import java.util.Locale
import java.util.concurrent.TimeUnit

import app.command.DownloadMessageCommand
import app.dao.MessageDao
import app.download4.ActionLambda
import app.ui.model.NotModifiedException
import app.executor.ThreadPools
import app.favicon.FaviconMatcher
import app.folder.AppUtils
import app.folder.RxHelper
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import app.mail.folder.FunctionAdapter
import app.move.FilterHandler
import app.read2.EventType
import app.read2.MessageListUpdatedEvent
import app.read2.ReadEvent
import app.read2.SpamUrlInfo
import app.read2.SpfFailEvent
import app.read2.WhySpamEvent
import app.result.TiaraAnalytics
import app.ui.LogUtils
import app.ui.MailStringUtils
import app.util3.MailUtils
import app.write.address.EmailUtils
import mail.sync4.MailHelper
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.folder.daum.DaumSpamFolder
import app.ui.LogHelper
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single

/**
 * host supplies logging, events, context and fragment; kind is fixed at construction and chosen
 * per call in invoke.
 */
class SpamCheckHandler(@JvmField val host: MailLoader, @JvmField val kind: Int) : Function1<Any?, Any?> {

    /**
     * For kinds other than 4 both components must be Collections, or the casts throw. An event is
     * posted only if either side is non-empty: (empty, [a, b]) logs "(0 - 2)" and posts. Kind 4
     * ignores the contents and only sets the flag.
     */
    fun handlePair(it: Pair<*, *>) {
        if (kind != 4) {
            if ((it.first as Collection<*>).isNotEmpty() || (it.second as Collection<*>).isNotEmpty()) {
                host.log("thread-view related message (${(it.first as Collection<*>).size} - ${(it.second as Collection<*>).size})")
                host.postEvent(MessageListUpdatedEvent(it))
            }
        } else {
            host.skipTiaraEvent = true
        }
    }

    /**
     * p1 is cast to the type the kind expects and a mismatch throws ClassCastException; kind 1
     * returns a Single and the other kinds return Unit.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 posts an event only when a spam URL was detected; otherwise it just logs.
                p1 as SpamUrlInfo
                host.log("check spamUrl exist=${p1.isSpamUrlDetected}")
                if (p1.isSpamUrlDetected) {
                    host.postEvent(ReadEvent(EventType.EVENT_EXIST_SPAM_URL))
                }
                return Unit
            }
            1 -> {
                // Builds the chain that checks the mail exists: a download command, bounded by the
                // timeout below, switched to the ThreadPools scheduler, with its result handed to
                // the step below.
                val smessage = p1 as SMessage
                host.log("check Mail Exist ${smessage.mailId}")
                val context = host.context
                val downloadMessageCommand = DownloadMessageCommand(1, context, smessage)
                val created = Single.create(downloadMessageCommand)
                // waits at most 5 seconds for the download, then falls back to true
                val unit = TimeUnit.SECONDS
                val fallback = io.reactivex.Single.just(true)
                val scheduler = Schedulers.computation()
                // On timeout the computation scheduler switches to the fallback, so a slow server
                // counts as the mail existing and nothing is deleted.
                val timeoutSingle = created.timeout(5L, unit, scheduler, fallback)
                val pool = ThreadPools.commonPool
                val poolScheduler = Schedulers.from(pool)
                val scheduledSingle = timeoutSingle.compose(RxHelper.fromScheduler(poolScheduler))
                // As the older read screen did: mail the server no longer has is deleted here, a
                // snackbar says so and the read screen closes.
                val dispatchLambda: (Any?) -> Unit = { exists ->
                    host.log("check has message in server => $exists")
                    if (exists == false) {
                        // The row is deleted on the thread that emits, before any UI work, so it
                        // is gone even if the UI step below is skipped.
                        MessageDao.instance.deleteMessage(context, MessageDao.instance.getWritableDatabase(context), smessage)
                        // If the fragment has no activity, the message and the finish are skipped
                        // silently.
                        host.fragment.activity?.runOnUiThread {
                            ActionDispatchHolder.dispatcher.showMessage(context.getString(R.string.list_interface_error_no_message), null, MailNotifier.TYPE_WARN, null, null)
                            host.fragment.findReadListener().finishWithResult(true, false)
                        }
                    }
                }
                // The consumer only performs the side effect; doOnSuccess passes the emitted value
                // on unchanged.
                val consumer = Function1Consumer(6, dispatchLambda)
                val successSingle = scheduledSingle.doOnSuccess(consumer)
                val actionLambda = ActionLambda(smessage, 2)
                val adapter = FunctionAdapter(1, actionLambda)
                // The chain is returned without being subscribed, so nothing downloads until the
                // caller subscribes.
                return successSingle.map(adapter)
            }
            2 -> {
                val message = p1 as SMessage
                host.log("finish ensureMessageValid")
                // Fields are persisted before the header event, so listeners that reread the
                // message see the update.
                MessageDao.instance.updateMessageFields(MessageDao.instance.getWritableDatabase(host.context), message)
                host.postEvent(ReadEvent(EventType.EVENT_HEADER_UPDATE))
                // Used as the SpfFailEvent text whenever no name or domain can be found.
                val invalidDomain: String = "invalid domain"
                // An SPF failure or a pretend flag posts the sender's domain at once; only when
                // both are clear does the admin-imitation check run.
                if (!message.isSPFFail) {
                    if (!message.isPretend) {
                        // Throws if the message has no account.
                        val messageAccount = MailUtils.getMessageAccount(message)!!
                        if (messageAccount.isIncomingCinnamon) {
                            if (!MailUtils.isFromAutoOrigin(message) && !message.isExternalMail) {
                                val from = message.from
                                // A parse failure is logged and treated as no address, leaving
                                // both name and email empty so the check below passes.
                                val firstAddress = try {
                                    MailStringUtils.parseFirstAddress(from)
                                } catch (th: Throwable) {
                                    if (th is NotModifiedException) {
                                        LogHelper.logWithPrefix("tryOrNull ", th.localizedMessage, "extension")
                                    } else {
                                        LogUtils.e("extension", "tryOrNull", th)
                                    }
                                    null
                                }
                                val pair = if (firstAddress != null) {
                                    kotlin.Pair(
                                        firstAddress.personal?.trim() ?: "",
                                        firstAddress.address ?: ""
                                    )
                                } else {
                                    kotlin.Pair("", "")
                                }
                                val senderName = pair.component1()
                                val senderEmail = pair.component2()
                                // the sender name imitates the Daum admin but the address is not an official one
                                if ((senderName.trim() == "다음메일" || senderName.trim() == "다음 메일" || (senderName.contains("DAUM") && senderName.contains("고객센터")))
                                    && !FaviconMatcher.adminEmails.contains(senderEmail)
                                ) {
                                    host.log("this mail pretend daum admin")
                                    // From is parsed again so the event carries the untrimmed
                                    // personal name; a missing name or a parse failure falls back
                                    // to the invalid-domain text.
                                    var personalName: String? = null
                                    try {
                                        val senderAddress = MailStringUtils.parseFirstAddress(message.from)
                                        if (senderAddress != null) {
                                            personalName = senderAddress.personal
                                        }
                                    } catch (th: Throwable) {
                                        if (th is NotModifiedException) {
                                            LogHelper.logWithPrefix("tryOrNull ", th.localizedMessage, "extension")
                                        } else {
                                            LogUtils.e("extension", "tryOrNull", th)
                                        }
                                    }
                                    host.postEvent(SpfFailEvent(personalName ?: invalidDomain))
                                } else {
                                    host.log("checkSpfFail passed")
                                }
                            } else {
                                host.log("checkSpfFail passed")
                            }
                        } else {
                            host.log("checkSpfFail passed")
                        }
                    } else {
                        host.log("this mail failed spf(${message.isSPFFail}) or pretend(${message.isPretend})")
                        host.postEvent(SpfFailEvent(EmailUtils.getDomain(message.from) ?: invalidDomain))
                    }
                } else {
                    host.log("this mail failed spf(${message.isSPFFail}) or pretend(${message.isPretend})")
                    host.postEvent(SpfFailEvent(EmailUtils.getDomain(message.from) ?: invalidDomain))
                }
                val folder = MailUtils.getMessageFolder(message)
                // The spam reason is shown only for messages in a Daum spam folder.
                if (folder is DaumSpamFolder) {
                    // A null reason becomes an empty string and is uppercased with the default
                    // locale before the lookup, so "x" is matched as "X".
                    if (message.whySpam.orEmpty().uppercase(Locale.getDefault()) in FilterHandler.TYPE_NAMES) {
                        host.log("this is spam, whyspam(${message.whySpam}")
                        host.postEvent(WhySpamEvent(message.whySpam.orEmpty().uppercase(Locale.getDefault())))
                    } else {
                        host.log("check whyspam passed")
                    }
                } else {
                    host.log("check whyspam passed")
                }
                // Kind 4 having run on this host earlier suppresses this event.
                if (!host.skipTiaraEvent) {
                    host.log("sendTiaraEvent")
                    // requireActivity throws if the fragment is not attached at this point.
                    MailHelper.getTaskManager().sendEvent(
                        host.fragment.requireActivity(),
                        "읽기_선택",
                        mapOf(
                            "광고메일" to message.isADSubject.toString(),
                            "첨부_뷰" to AppUtils.getAttachViewMode(host.context).name,
                            "첨부_여부" to (message.attachmentCount > 0).toString()
                        )
                    )
                }
                return Unit
            }
            3 -> {
                host.log("EVENT_MAIL_BODY_FILTERING_START")
                // Kind 3 only announces that body filtering has started.
                host.postEvent(ReadEvent(EventType.EVENT_MAIL_BODY_FILTERING_START))
                return Unit
            }
            4 -> {
                // Kind 4 only sets skipTiaraEvent and does not post the pair.
                handlePair(p1 as Pair<*, *>)
                return Unit
            }
            5 -> {
                host.log("success to seen message")
                return Unit
            }
            else -> {
                // Any kind not listed, such as 6 or a negative value, relays the pair like the
                // non-4 path of handlePair.
                handlePair(p1 as Pair<*, *>)
                return Unit
            }
        }
    }
}
