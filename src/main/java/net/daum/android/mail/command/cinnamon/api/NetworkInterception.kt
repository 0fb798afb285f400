package net.daum.android.mail.command.cinnamon.api

import jn.f0_2
import jn.k0_2
import jn.w_2
import jn.x_2

import app.ui.Logger2

import pn.e_2

class NetworkInterception: x_2 {
    override fun intercept(chain: w_2): k0_2 {
        // The cast assumes the chain is always an e_2; any other chain type throws
        // ClassCastException.
        val realChain = chain as e_2
        val request = realChain.e
        val builder = f0_2(request).apply {
            g("User-Agent")
            a("User-Agent", ApiWrapper.getUserAgent())
            g("Referer")
            a("Referer", ApiWrapper.getReferer())
        }
        Logger2.printLog(2, "CinnamonAPI", "intercept url:${request.b}")
        return realChain.b(builder.b())
    }
}
