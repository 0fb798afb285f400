/*
 * Bundles three separate jobs behind one no-argument function, picked by the mode field that each
 * constructor fixes. The search constructor sets mode 0, and invoke then builds a grep or lunar
 * search Call from the stored options, account, header path, index range and keyword, without
 * executing it. The login constructor sets mode 1, and its run finishes a refresh. The warning
 * constructor takes its mode from the caller, and its run lays out a warning message. The untyped
 * fields hold different types per mode, so each branch casts them back, and a mismatched mode
 * throws ClassCastException.
 */
package cinnamon.api

import android.util.Log
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import app.lazylist.MultiActionLambda
import app.read.listener.InformWarningSpan
import app.ui.DisplayUtils
import app.ui.Logger2
import app.ui.binding.SecurityWarningBinding
import app.view.animation.maskEmail
import app.widget.filter.MarginIndentSpan
import login2.LoginInterface
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.read.view.ReadInformWarningView
import net.daum.android.mail.search.model.SearchOptionModel

class SearchViewTask : () -> Any?{

    /**
     * 0 means search, 1 means login completion and any other value means warning layout; it
     * decides how invoke branches and how the untyped fields are cast.
     */
    private val mode: Int
    private val prefix: String
    private val string: String
    /**
     * target, descriptor and darkModel hold a different type in each mode; for example, descriptor
     * is an Account in modes 0 and 1 but a SecurityWarningBinding otherwise.
     */
    private val target: Any?
    private val descriptor: Any?
    private val darkModel: Any?

    constructor(
        inform: String,
        message: String,
        informWarningSpan: InformWarningSpan,
        layer: SecurityWarningBinding,
        popupView: ReadInformWarningView,
        mode: Int
    ) {
        // The mode must not be 0 or 1, because those branches cast the fields to search or login
        // types.
        this.mode = mode
        this.prefix = inform
        this.string = message
        this.target = informWarningSpan
        this.descriptor = layer
        this.darkModel = popupView
    }

    constructor(
        account: Account,
        desc: String,
        threadName: String,
        action: MultiActionLambda,
        loginInterface: LoginInterface
    ) {
        // Fixed to 1 so that invoke routes to the login-completion branch of applyResult.
        this.mode = 1
        this.descriptor = account
        this.prefix = desc
        this.string = threadName
        this.target = action
        this.darkModel = loginInterface
    }

    constructor(
        searchOption: SearchOptionModel,
        account: Account,
        mailPath: String,
        range: IntRange,
        keyword: String
        ) {
        // Fixed to 0; the IntRange goes into darkModel and the header path into prefix.
        this.mode = 0
        this.target = searchOption
        this.descriptor = account
        this.prefix = mailPath
        this.darkModel = range
        this.string = keyword
    }

    private fun applyResult() {
        @Suppress("KotlinConstantConditions")
        when (mode) {
            1 -> {
                val email = (descriptor as Account).email
                Logger2.printLog(
                    Log.INFO,
                    "LoginInterface",
                    "[mobile Login] innerRefreshIfNeed complete " + email?.maskEmail() + " desc=" + prefix
                )
                // Renames the running thread before the stored action runs, and the name stays
                // after this returns; the LoginInterface job is cleared afterwards.
                Thread.currentThread().name = string
                (target as Function0<*>).invoke()
                (darkModel as LoginInterface).job = null

                return Unit
            }
            2 -> {
                val layer = descriptor as  SecurityWarningBinding
                val informWarningSpan = target as InformWarningSpan
                // Two spaces separate prefix and message: prefix "Note" and message "Hi" give
                // "Note  Hi", so startSpan is 4 + 2 = 6 and indentEndSpan is 6 + 2 = 8. That puts
                // the warning span over "Hi" only.
                val spannableString = SpannableString(prefix + "  " + string)
                val startSpan = prefix.length + 2
                val indentEndSpan = startSpan + string.length
                spannableString.setSpan(informWarningSpan, startSpan, indentEndSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The prefix indent is the inform layer's measured width plus 5 dp; if that layer
                // has not been measured yet, its width is 0 and only the 5 dp remains.
                val offset = layer.informLayer.measuredWidth + DisplayUtils.dpToPxInt(
                    (darkModel as ReadInformWarningView).viewContext, 5)
                spannableString.setSpan(MarginIndentSpan(offset), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                layer.message.setText(spannableString)
                // LinkMovementMethod lets clickable spans in the message receive taps.
                layer.message.movementMethod = LinkMovementMethod.getInstance()

                return Unit
            }
            else -> {
                // Lays out the message exactly as mode 2 does.
                val layer = descriptor as  SecurityWarningBinding
                val informWarningSpan = target as InformWarningSpan
                val spannableString = SpannableString(prefix + "  " + string)
                val startSpan = prefix.length + 2
                spannableString.setSpan(
                    informWarningSpan,
                    startSpan,
                    startSpan + string.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val offset = layer.informLayer.measuredWidth + DisplayUtils.dpToPxInt(
                    (darkModel as ReadInformWarningView).viewContext, 5
                )
                spannableString.setSpan(
                    MarginIndentSpan(offset),
                    0,
                    prefix.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                layer.message.setText(spannableString)
                layer.message.movementMethod = LinkMovementMethod.getInstance()

                return Unit
            }
        }
    }

    override fun invoke(): Any? {
        return when (mode) {
            // Returns the Call unexecuted, and the caller runs it.
            0 -> {
                val searchOption = target as SearchOptionModel
                val detailSearch = searchOption.isDetailSearch()
                if (detailSearch) {
                    val account = descriptor as Account
                    val api = CinnamonClient.longApiFor(account)
                    val headers = CinnamonClient.headersFor(account, prefix)
                    val range = darkModel as IntRange
                    val folderId = searchOption.searchFolderId
                    // Each field gets the keyword only when hasOption reports its flag; the other
                    // fields stay null.
                    val to = if (searchOption.hasOption(1)) string else null;
                    val cc = if (searchOption.hasOption(2)) string else null;
                    val bcc = if (searchOption.hasOption(2)) string else null;
                    val from = if (searchOption.hasOption(4)) string else null;
                    val subject =
                        if (searchOption.hasOption(8)) string else null;
                    val body = if (searchOption.hasOption(16)) string else null;

                    // range.first and range.last are passed as they are, so 0..19 sends 0 and 19
                    // as an inclusive end; the last argument is always null here.
                    api.grepSearch(
                        headers,
                        range.first,
                        range.last,
                        folderId,
                        to,
                        cc,
                        bcc,
                        from,
                        subject,
                        body,
                        null
                    )
                } else {
                    val account = descriptor as Account
                    val api = CinnamonClient.longApiFor(account)
                    val headers = CinnamonClient.headersFor(account, prefix)
                    val range = darkModel as IntRange

                    // Lunar search ignores the option flags and sends the keyword with the range
                    // bounds; the two trailing arguments are null.
                    api.lunarSearch(headers, range.first, range.last, string, null, null)
                }
            }
            // Modes 1, 2 and any other value return Unit after applyResult's side effects.
            1 -> {
                applyResult()
            }
            2 -> {
                applyResult()
            }
            else -> {
                applyResult()
            }
        }
    }
}
