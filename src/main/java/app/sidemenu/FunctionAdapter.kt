/*
 * Wraps one Kotlin function so RxJava can use it as a Function, Predicate or Consumer: accept
 * discards the result, test casts it to Boolean, and apply casts it to a type chosen by kind.
 */
package app.sidemenu

import app.mail.MailEvent
import mail.attachment.SenderItem
import sidemenu.SideMenuState
import java.io.InputStream

class FunctionAdapter(private val kind: Int,private val function: (Any?)->Any?) : io.reactivex.functions.Function<Any?, Any?>, io.reactivex.functions.Predicate<Any?>, io.reactivex.functions.Consumer<Any?> {
    override fun accept(p1: Any?) {
        function(p1)
    }

    override fun test(p1: Any): Boolean {
        // A null or non-Boolean result makes this cast throw.
        return function(p1) as Boolean
    }

    override fun apply(p1: Any): Any {
        // Kind picks the cast on the result; unlisted kinds, such as 1, must return a io.reactivex.Maybe.
        return when(kind){
            0->function(p1) as SideMenuState
            13->function(p1) as SenderItem
            2->function(p1) as MailEvent
            4->function(p1) as MailEvent
            6->function(p1) as MailEvent
            8->function(p1) as String
            9->function(p1) as InputStream
            10->function(p1) as javax.mail.internet.MimeMessage
            // Kinds 11 and 12 check only that a Single comes back, not its element type, because
            // generic types are erased at runtime.
            12->function(p1) as io.reactivex.Single<*>
            11->function(p1) as io.reactivex.Single<*>
            else-> {
                function(p1) as io.reactivex.Maybe<*>
            }
        }
    }
}
