/*
 * Rebuilds the incoming d_2 on the stored context, keeping its b and c, setting d and e true, and
 * passes it to a fresh h_2.
 */
package app.work

import android.content.Context
import b5.d_2
import b5.e_2
import b5.f_2
import app.search.ui.h_2

class OpenHelperFactory(val context: Context) : e_2 {
    override fun b(configuration: d_2): f_2 {
        val builder = d_2(context)
        builder.b = configuration.b
        builder.c = configuration.c
        builder.d = true
        builder.e = true

        val factory = h_2()
        return factory.b(builder.a())
    }
}
