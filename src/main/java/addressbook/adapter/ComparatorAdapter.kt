/*
 * Wraps either a two-argument comparison function or a string array as a Comparator, chosen by
 * compareTo: 0 delegates to the function, and any other value orders strings by their index in the
 * array.
 */
package addressbook.adapter

import java.io.Serializable
import java.util.Comparator

class ComparatorAdapter(private val source: Serializable, private val compareTo: Int) : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        when (compareTo) {
            0 -> {
                return (source as Function2<Any, Any, Int>).invoke(o1, o2)
            }
            else -> {
                val arrayReference = source as Array<String>
                // A string missing from the array gets index -1, so it sorts before every listed
                // string; with ["b","a"], compare("a","b") gives 1.
                val arrayIndexOne = arrayReference.indexOf(o1 as String)
                val arrayIndexTwo = arrayReference.indexOf(o2 as String)
                return when {
                    arrayIndexOne > arrayIndexTwo -> 1
                    arrayIndexOne < arrayIndexTwo -> -1
                    else -> 0
                }
            }
        }
    }
}
