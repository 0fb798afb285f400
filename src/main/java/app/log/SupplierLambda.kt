/*
 * Mode 0 builds a new LogFileWriter on each call; any other mode returns Unit.
 */
package app.log

internal class SupplierLambda(val mode: Int): () -> Any {

    override fun invoke(): Any = when (mode) {
        0 -> LogFileWriter()
        else -> Unit
    }

    companion object {
        val writerFactory: SupplierLambda = SupplierLambda(0)
        val unitFactory: SupplierLambda = SupplierLambda(1)
    }
}
