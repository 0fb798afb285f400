/*
 * Creates a new AccountManager2 for type 0 and a new EmailProviderManager for any other type,
 * building a fresh object on each call.
 */
package account

class ServiceFactory(val type: Int) : () -> Any {
    companion object {
        val INSTANCE_ALT = ServiceFactory(1)
        val INSTANCE_DEFAULT = ServiceFactory(0)
    }

    override fun invoke(): Any {
        return when(type) {
            0 -> AccountManager2()
            else -> EmailProviderManager()
        }
    }
}
