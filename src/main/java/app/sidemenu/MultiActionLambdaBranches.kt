package app.sidemenu

import app.mail.compose.AttachmentHandler
import app.mail.display.FeatureFlags
import net.jalvovia.HttpResult
import java.security.cert.X509Certificate

/**
 * The kinds of [MultiActionLambda] that nothing in the program creates (7: an attachment send
 * through FeatureFlags.sendAttachments; 10 and above: a certificate chain, OkHttp's handshake
 * lambda over net.jalvovia.HttpResult), whose classes and members no file holds; moved here
 * unchanged. Types above 9 return a certificate list.
 */
class MultiActionLambdaBranches(
    private val target: Any,
    private val type: Int,
) : Function0<Any> {

    override fun invoke(): Any {
        return when (type) {
            7 -> {
                val handler = target as AttachmentHandler
                handler.sending = true
                FeatureFlags.sendAttachments(handler.context, handler.account, null)
            }
            else -> {
                // Returns the certificate chain as X.509 certificates
                val certs = fun(): List<X509Certificate> {
                    // Type 10 returns target as is, without checking its elements. Other types
                    // need an HttpResult whose holder is non-null and whose certificates are all
                    // X509Certificate, otherwise this throws.
                    if (type == 10) {
                        return target as List<X509Certificate>
                    }
                    val holder = (target as HttpResult).holder!!
                    val list = mutableListOf<X509Certificate>()
                    for (c in holder.certificates()) list.add(c as X509Certificate)
                    return list
                }
                certs()
            }
        }
    }
}
