/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer. Every kind value, whether inside
 * 0..28 or not, just invokes the function with the item.
 */
package search

class Function1Consumer(val kind: Int, val function: Function1<Any?, Any?>) : io.reactivex.functions.Consumer<Any?> {
	
	override fun accept(item: Any?) {
		
		when (kind) {
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
			10,
			11,
			12,
			13,
			14,
			15,
			16,
			17,
			18,
			19,
			20,
			21,
			22,
			23,
			24,
			25,
			26,
			27,
			28,
			-> {
				function.invoke(item)
			}
			
			else -> {
				function.invoke(item)
			}
		}
		
	}
}
