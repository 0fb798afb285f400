/*
 * Wraps a subcompose measure scope for lazy item measurement. Every density, conversion,
 * layout-direction and layout call is forwarded to sm unchanged. The class also holds the item
 * content taken from the factory's provider and a measuredCache map that starts empty.
 */
package app.dispatch2

class ItemMeasureScope(
    val itemContentFactory: ItemContentFactory,
    subcomposeMeasureScope: n1.y0_2
) : n1.f0_2 {
    val sm: n1.y0_2 = subcomposeMeasureScope
    /**
     * The provider is invoked once, during construction, and its result is cast to b0.m_2. Any
     * other result type fails here with ClassCastException.
     */
    val itemContent: b0.m_2 = itemContentFactory.itemContentProvider.invoke() as b0.m_2
    val measuredCache: HashMap<Any, Any> = HashMap<Any, Any>()

    override fun H(): Float {
        return sm.H()
    }

    override fun J(value: Float): Float {
        return sm.J(value)
    }

    override fun T(value: Float): Int {
        return sm.T(value)
    }

    override fun W(value: Long): Long {
        return sm.W(value)
    }

    override fun Y(value: Long): Float {
        return sm.Y(value)
    }

    override fun getDensity(): Float {
        return sm.getDensity()
    }

    override fun getLayoutDirection(): l2.j_2 {
        return sm.getLayoutDirection()
    }

    override fun n(
        width: Int,
        height: Int,
        alignmentLines: Map<Any?, Any?>,
        placementBlock: Function1<Any?, Any?>
    ): n1.d0_2 {
        return sm.n(width, height, alignmentLines, placementBlock)
    }

    override fun z(value: Int): Float {
        return sm.z(value)
    }
}
