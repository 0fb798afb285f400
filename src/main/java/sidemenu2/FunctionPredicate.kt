/*
 * Adapts a SideMenuMapper to a Java Predicate by casting its result to Boolean.
 */
package sidemenu2

import java.util.function.Predicate

class FunctionPredicate(mapper: SideMenuMapper) : Predicate<Any?> {
    val function: (Any?) -> Any? = mapper

    override fun test(t: Any?) = function(t) as Boolean
}
