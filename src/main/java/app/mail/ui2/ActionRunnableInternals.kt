package app.mail.ui2

import android.content.Context
import com.bumptech.glide.Glide
import rxemitter.CompletionSignal

/**
 * The kinds of ActionRunnable that nothing in the program creates and that only reach decompiled
 * library internals (an Rx completion signal, Glide's memory trim), moved here unchanged under the
 * same constructor shape.
 */
class ActionRunnableInternals(val target: Any?, val type: Int) : Runnable {
    override fun run() {
        when(type){
            7 ->{
                (target as CompletionSignal).complete()
            }

            18->{
                Glide.get((target as androidx.biometric.n_2).c.get() as Context).b()
            }
        }
    }
}
