package app.mail.ui2

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import pagelog.PagingLogger
import pagingsupport.PagingLogHolder
import rxemitter.CompletionSignal

/**
 * The kinds of ActionRunnable that nothing in the program creates and that only reach decompiled
 * library internals (paging's refresh signal, an Rx completion signal, Glide's memory trim), moved
 * here unchanged under the same constructor shape.
 */
class ActionRunnableInternals(val target: Any?, val type: Int) : Runnable {
    override fun run() {
        when(type){
            0-> {
                // A null session makes this a no-op, and so does a null refreshCallback.
                val viewModel = (target as PagingViewModel).session
                viewModel?.let{
                    session ->
                        val pagingController = session.pagingController
                        // Logs only when a paging logger is installed and the "Paging" tag is
                        // loggable at level 3.
                        if(PagingLogHolder.logger != null && Log.isLoggable("Paging",3)){
                            PagingLogger.log(3,"Refresh signal received")
                        }

                    pagingController.refreshCallback?.trigger()
                }
            }
            7 ->{
                (target as CompletionSignal).complete()
            }

            18->{
                Glide.get((target as androidx.biometric.n_2).c.get() as Context).b()
            }
        }
    }
}
