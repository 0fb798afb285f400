/*
 * An Rx Action that, when run, logs a verbose line saying the stream named name completed.
 */
package app.folder

import android.util.Log
import app.ui.Logger2

class CompleteLogAction(val name: String, val type: Int) : io.reactivex.functions.Action {
    override fun run() {
        when(type){
            0 -> Logger2.printLog(Log.VERBOSE, "rx_extension", "Completable $name onComplete")
            // Type 1 says Observable, while 0 and any other value say Completable.
            1 -> Logger2.printLog(Log.VERBOSE, "rx_extension", "Observable $name onComplete")
            else -> Logger2.printLog(Log.VERBOSE, "rx_extension", "Completable $name onComplete")
        }
    }
}
