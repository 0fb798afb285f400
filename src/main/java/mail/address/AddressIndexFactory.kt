/*
 * Creates a new AddressIndexer on every call, serving as a lazy initializer.
 */
package mail.address

internal object AddressIndexFactory : () -> AddressIndexer {
    override fun invoke(): AddressIndexer = AddressIndexer()
}
