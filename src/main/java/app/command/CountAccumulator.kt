/*
 * A two-argument function object: modes 0 and 1 cast both arguments to Int and return their sum,
 * and any other mode returns false.
 */
package app.command

/**
 * 정수 누적 합 또는 항상 false를 돌려주는 함수 객체.
 */
class CountAccumulator(val mode:Int): (Any, Any)-> Any {
    companion object {
        val ADD_FIRST = CountAccumulator(mode = 0)
        val ADD_SECOND = CountAccumulator(mode = 1)
        val ALWAYS_FALSE = CountAccumulator(mode = 2)
    }
    private fun add(acc: Int, count: Int):Int = acc + count

    override fun invoke(first: Any, second: Any): Any {
        return when(mode) {
            0 -> {
                // Throws ClassCastException when either argument is not an Int.
                add(first as Int, second as Int)
            }
            1 -> {
                add(first as Int, second as Int)
            }
            else -> { //2
                false
            }
        }
    }
}
