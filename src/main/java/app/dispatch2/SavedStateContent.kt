/*
 * A three-argument composable body that sets up a lazy subcompose layout. It keeps an
 * ItemContentFactory built from the saveable state holder and the scope. It keeps a layout state
 * that uses ContentTypeReusePolicy over that factory. When an item provider is present, it calls
 * UiHelper.prefetchItems. Last, it keeps a measure policy and passes all of these to a_2.b. A
 * value is built only when the composer's slot holds the empty marker k0.m_2.a, or for the measure
 * policy also when g reports a change; the new value is then handed to m0.
 */
package app.dispatch2

import app.util.UiHelper
import kotlin.jvm.internal.Lambda

class SavedStateContent(
    val itemProvider: SettingsItem?,
    val modifier: v0.o_2,
    val content: Function2<*, *, *>,
    val flags: Int,
    scope: k0.y1_2
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    val scope: k0.r3_2 = scope

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val saveableStateHolder = p1 as s0.e_2
        val composer = p2 as k0.n_2
        (p3 as Number).toInt()
        val composerImpl = composer as k0.i0_2
        composerImpl.a0(-492369756)
        var factory = composerImpl.F()
        val empty = k0.m_2.a
        if (factory === empty) {
            factory = ItemContentFactory(saveableStateHolder, y.k1_2(scope, 2))
            composerImpl.m0(factory)
        }
        composerImpl.u(false)
        val itemContentFactory = factory as ItemContentFactory
        composerImpl.a0(-492369756)
        var layoutState = composerImpl.F()
        if (layoutState === empty) {
            layoutState = n1.x0_2(ContentTypeReusePolicy(itemContentFactory))
            composerImpl.m0(layoutState)
        }
        composerImpl.u(false)
        val subcomposeLayoutState = layoutState as n1.x0_2
        composerImpl.a0(-1523808190)
        val flags = this.flags
        val itemProvider = this.itemProvider
        if (itemProvider != null) {
            // The flags are shifted right by 6 and masked with 0xe, then 0x240 is ORed in. For
            // example, flags 0x80 gives 2, and then 0x242.
            UiHelper.prefetchItems(
                itemProvider,
                itemContentFactory,
                subcomposeLayoutState,
                composer,
                ((flags shr 6) and 0xe) or 0x240
            )
        }
        composerImpl.u(false)
        val modifier = this.modifier
        composerImpl.a0(511388516)
        val factoryChanged = composerImpl.g(itemContentFactory)
        val content = this.content
        val changed = factoryChanged or composerImpl.g(content)
        var measurePolicy = composerImpl.F()
        // The policy is rebuilt when either input changes or nothing is stored yet. It captures
        // both the factory and the content, so keeping an old one would measure with stale values.
        if (changed || measurePolicy === empty) {
            measurePolicy = ComposableBlockInternals(0, itemContentFactory, content)
            composerImpl.m0(measurePolicy)
        }
        composerImpl.u(false)
        // flags is masked with 0x70 and 8 is ORed in. For example, flags 0x1F0 gives 0x70 and then
        // 0x78.
        androidx.compose.ui.layout.a_2.b(
            subcomposeLayoutState,
            modifier,
            measurePolicy as Function2<*, *, *>,
            composer,
            (flags and 0x70) or 8,
            0
        )
        return Unit
    }
}
