/*
 * Stores long keys in ascending order, with a parallel array of values in which a null value marks
 * a slot that insert drops. findIndex finds a key by binary search, and insert returns a new node
 * and leaves this one unchanged.
 */
package app.collections3

internal class LongSparseNode (
    val size: Int,
    val keys: LongArray,
    val values: Array<out Any?>
) {
    // Binary search over the keys; a miss returns a negative value
    fun findIndex(key:Long): Int {
        // size becomes the inclusive upper bound of the search. An empty node returns -1, which is
        // insertion point 0.
        var size = this.size-1
        if (size == -1) return -1

        if (size != 0) {
            var start = 0
            while (start <= size) {
                val check = (start + size) ushr 1
                val cmp = keys[check] - key

                if (cmp < 0) {
                    start = check + 1
                } else {
                    if (cmp > 0) {
                        size = check - 1
                    }
                    else {
                        return check
                    }
                }
            }

            // The insertion point is encoded as -(point + 1). For keys 10, 20, 30 and key 25,
            // start ends at 2, so the result is -3.
            start = -(start + 1)
            return start
        } else {
            // A single key follows the same rule: -1 puts the new key before it and -2 puts it
            // after it.
            val value = keys[0]
            return if (value == key) {
                0
            } else {
                if (value < key) {
                    -2
                }
                else {
                    -1
                }
            }
        }
    }

    /*
     * Returns a copy that drops the null entries and holds the
     * given key and value at its place in key order.
     */
    fun insert(key:Long, value: Any?): LongSparseNode {
        var nonnulls = 0
        for (elem in values) {
            if (elem != null)  nonnulls += 1
        }


        val newSize = nonnulls+1 // add 1 key,value
        val newKeys = LongArray(newSize)
        val newValues = arrayOfNulls<Any>(newSize)

        if(newSize > 1) {
            var outIndex = 0
            var inIndex = 0

            // Copies the live entries whose keys are not above the new key. A null value is
            // skipped, but inIndex still moves past it.
            while (outIndex < newSize && inIndex < size) {
                if (keys[inIndex] > key) {
                    newKeys[outIndex] = key
                    newValues[outIndex] = value
                    outIndex+= 1
                    break
                }

                else if (values[inIndex] != null) {
                    newKeys[outIndex] = keys[inIndex]
                    newValues[outIndex] = values[inIndex]
                    outIndex+=1

                }
                inIndex+=1
            }


            // No old key was above the new key, so the new pair goes last, at index nonnulls.
            if (inIndex == size) {

                newKeys[nonnulls] = key
                newValues[nonnulls] = value

            } else {

                // The break left inIndex on the first larger key, so copying resumes there. For
                // keys 5, 9 with values a, c, inserting 7 gives keys 5, 7, 9.
                while (outIndex < newSize) {

                    if (values[inIndex] != null) {

                        newKeys[outIndex] = keys[inIndex]
                        newValues[outIndex] = values[inIndex]
                        outIndex+=1

                    }
                    inIndex+=1
                }
            }
        } else {
            // newSize is 1 only when no old value was non-null, so the result holds just the new
            // pair.
            newKeys[0] = key
            newValues[0] = value
        }

        val newSparse = LongSparseNode(newSize, newKeys, newValues)

        return newSparse
    }
}
