package app.functional

import app.folder.NoticeInfoCallback
import yc.d_2

class FunctionConsumer : d_2<Any?> {
    lateinit var function: (Any?) -> Any?

    constructor(callback: NoticeInfoCallback) {
        this.function = callback
    }

    /**
     * Leaves function unset, so accept throws until something assigns it.
     */
    constructor()

    override fun accept(t: Any?) {
        function(t)
    }
}
