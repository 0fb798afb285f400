/*
 * Zero-argument factories: kind 0 makes a new AddressManager on every call, and any other kind
 * makes a new LocalAddressStore.
 */
package app.address

internal class FactoryLambda(private val kind: Int) : Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> AddressManager()
        else -> LocalAddressStore()
    }

    companion object {
        val addressManagerFactory = FactoryLambda(0)
        val addressStoreFactory = FactoryLambda(1)
    }
}
