/*
 * Adapts a Kotlin function so it can be passed wherever RxJava expects a Consumer, for example as
 * a subscribe callback. The index is fixed at construction, but the outcome does not depend on it:
 * every branch, the else included, calls the callback once with the same value. The callback's
 * return value is dropped, since accept returns nothing.
 */
package account.login

import app.passcode.BasePasswordActivity
import app.read2.SentNotiReadModel
import mail.read.ReadViewModel
import net.daum.android.mail.login.account.setting.GoogleLoginActivity
import net.daum.android.mail.login.google.GoogleLoginToImapActivity
import push.PushRegistrar
import io.reactivex.functions.Consumer

// Forwards every accepted value to the wrapped callback
class ConsumerAdapter(private val index: Int, private val callback: (Any?) -> Any?) : Consumer<Any> {

    /**
     * The value reaches the callback unchanged, with no cast or null check, so the callback must
     * accept whatever type the source emits. Anything the callback throws propagates out of accept
     * to RxJava, which handles it as a failure of this consumer.
     */
    override fun accept(value: Any?) {
        when (index) {
            0 -> {
                callback(value)
            }
            1 -> {
                callback(value)
            }
            2 -> {
                callback(value)
            }
            3 -> {
                callback(value)
            }
            4 -> {
                callback(value)
            }
            5 -> {
                callback(value)
            }
            6 -> {
                callback(value)
            }
            7 -> {
                callback(value)
            }
            8 -> {
                callback(value)
            }
            9 -> {
                callback(value)
            }
            10 -> {
                callback(value)
            }
            11 -> {
                callback(value)
            }
            12 -> {
                callback(value)
            }
            13 -> {
                callback(value)
            }
            14 -> {
                callback(value)
            }
            15 -> {
                BasePasswordActivity.defaultCode
                callback(value)
            }
            16 -> {
                PushRegistrar.INSTANCE_LAZY
                callback(value)
            }
            17 -> {
                callback(value)
            }
            18 -> {
                callback(value)
            }
            19 -> {
                callback(value)
            }
            20 -> {
                callback(value)
            }
            21 -> {
                callback(value)
            }
            22 -> {
                callback(value)
            }
            23 -> {
                callback(value)
            }
            24 -> {
                callback(value)
            }
            25 -> {
                callback(value)
            }
            26 -> {
                callback(value)
            }
            27 -> {
                callback(value)
            }
            28 -> {
                callback(value)
            }
            else -> {
                callback(value)
            }
        }
    }

}
