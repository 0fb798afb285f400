/*
 * Holds tint target and integer value pairs.
 */
package app.settings

class Action(val actions: List<Pair<TintTarget, Int>>) {
    /**
     * Wraps one pair as a single-item list.
     */
    constructor(attr: TintTarget, value: Int) : this(listOf(Pair(attr, value)))
}
