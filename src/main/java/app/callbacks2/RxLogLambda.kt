/*
 * Runs one of several one-argument actions on value, picked by kind: setting semantics, running
 * SQL, finding provider nodes in XML, logging reactive results or pairing value with an Account.
 * invoke casts its input to the type that kind expects, so a wrong input type ends in a cast
 * exception. The logging kinds go on to logSuccess and logError, which choose their message by
 * kind again.
 */
package app.callbacks2

import android.util.Log
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import kotlin.jvm.internal.Lambda
import app.ui.Logger2
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util2.ViewUtils
import net.daum.android.mail.legacy.model.Account
import org.w3c.dom.Node
import org.xml.sax.InputSource

// One class serves several lambdas; kind picks which one runs.
class RxLogLambda(val value: String, val kind: Int) : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 both set value as the content description; only 0 also marks the
                // node as an image.
                val receiver = input as SemanticsPropertyReceiver
                receiver.contentDescription = value
                receiver.role = Role.Image
                return Unit
            }
            1 -> {
                val receiver = input as SemanticsPropertyReceiver
                receiver.contentDescription = value
                return Unit
            }
            2 -> {
                val db = input as SupportSQLiteDatabase
                // Kind 2 runs value as one SQL statement and returns null, not Unit.
                db.execSQL(value)
                return null
            }
            3 -> {
                val source = input as InputSource
                val xPath = XPathFactory.newInstance().newXPath()
                // No XPath object means no nodes rather than an exception.
                if (xPath == null) {
                    return emptyArray<Node>()
                }
                // The domain is bound as a variable so it is never read as part of the expression.
                xPath.setXPathVariableResolver { value }
                return try {
                    // Only the first provider whose domain attribute equals value is used; its
                    // incoming and outgoing children come back together or not at all, so one
                    // missing gives an empty array.
                    val provider = xPath.evaluate("//provider[@domain=\$domain]", source, XPathConstants.NODE) as? Node
                    if (provider != null) {
                        val incoming = xPath.evaluate("incoming", provider, XPathConstants.NODE) as? Node
                        val outgoing = xPath.evaluate("outgoing", provider, XPathConstants.NODE) as? Node
                        if (incoming != null && outgoing != null) arrayOf(incoming, outgoing) else emptyArray<Node>()
                    } else {
                        emptyArray<Node>()
                    }
                } catch (t: XPathExpressionException) {
                    // A bad expression is reported with value in the message and yields the same
                    // empty array as no match.
                    Logger2.reportError("CANNOT_MAKE_ACCOUNT_BY_PROVIDER $value", t)
                    emptyArray<Node>()
                }
            }
            // Error and success kinds are listed by number; any kind not named here, such as 14,
            // pairs value with the Account input.
            4, 6, 8, 10, 11, 13 -> {
                logError(input as Throwable)
                return Unit
            }
            5, 7, 9, 12 -> {
                logSuccess(input)
                return Unit
            }
            else -> {
                val account = input as Account
                return value to account
            }
        }
    }

    fun logSuccess(result: Any?) {
        when (kind) {
            // Kinds 5, 7 and 9 log only the name; the rest, including 12, also print the result.
            5 -> ViewUtils.logConcatenated("Single ", value, " onSuccess", Log.VERBOSE, "rx_extension")
            7 -> ViewUtils.logConcatenated("Maybe ", value, " onSuccess", Log.VERBOSE, "rx_extension")
            9 -> ViewUtils.logConcatenated("Observable ", value, " onNext", Log.VERBOSE, "rx_extension")
            else -> Logger2.printLog(Log.VERBOSE, "rx_extension", "Single $value onSuccess value=$result")
        }
    }

    fun logError(error: Throwable) {
        when (kind) {
            // Each error kind names its source type in the message; 11 uses the same Completable
            // text as 4, and any other kind, 13 included, uses the Single text.
            4 -> Logger2.error("rx_extension", "Completable $value onError", error)
            6 -> Logger2.error("rx_extension", "Single $value onError", error)
            8 -> Logger2.error("rx_extension", "Maybe $value onError", error)
            10 -> Logger2.error("rx_extension", "Observable $value onError", error)
            11 -> Logger2.error("rx_extension", "Completable $value onError", error)
            else -> Logger2.error("rx_extension", "Single $value onError", error)
        }
    }
}
