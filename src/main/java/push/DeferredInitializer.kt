/*
 * A callable whose result depends on kind: 0 returns a new PushRegistrar, and any other value
 * shows a fixed toast and returns Unit. The companion holds one shared instance for each
 * behaviour.
 */
package push

import mail.sync4.MailHelper

class DeferredInitializer(val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            PushRegistrar()
        }

        else -> {
            MailHelper.makeToast("토큰이 변경됨").show()
            Unit
        }
    }

    companion object {
        @JvmField
        val factory = DeferredInitializer(0)

        @JvmField
        val changeNotifier = DeferredInitializer(1)
    }
}
