/*
 * Adapts a function to an RxJava Consumer, with accept passing each value to function. The
 * no-argument constructor leaves function unset.
 */
package app.functional

import app.folder.NoticeInfoCallback
import io.reactivex.functions.Consumer

class FunctionConsumer : Consumer<Any?> {
    lateinit var function: (Any?) -> Any?

    constructor(callback: NoticeInfoCallback) {
        this.function = { callback(it!!) }
    }

    constructor()

    override fun accept(t: Any?) {
        function(t)
    }
}
