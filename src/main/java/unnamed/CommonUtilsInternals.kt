package unnamed

import access.AccessProvider
import app.choreo.AccessProviderImpl
import app.mail.sync3.ComposerImpl
import java.util.Arrays
import java.util.ServiceConfigurationError

/**
 * Members of CommonUtils that nothing in the program calls (a composer's flag writer and the
 * service-loader list of access providers), moved here unchanged.
 */
object CommonUtilsInternals {
    /**
     * The four flags are written in argument order, and readers must consume them in that same
     * order.
     */
    fun invoke(
        composer: ComposerImpl,
        boolean: Boolean,
        invoked: Boolean,
        apply: Boolean,
        with: Boolean
    ) {
        composer.writeBoolean(boolean)
        composer.writeBoolean(invoked)
        composer.writeBoolean(apply)
        composer.writeBoolean(with)
    }

    fun loadAccessProviders(): MutableIterator<AccessProvider?> {
        try {
            return Arrays.asList(
                *arrayOf<AccessProvider>(AccessProviderImpl())
            ).iterator()
        } catch (e: Throwable) {
            throw ServiceConfigurationError(e.message, e)
        }
    }
}
