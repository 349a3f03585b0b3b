/*
 * Copies a collection into an array by walking its iterator and using size only as a starting
 * capacity, so the result holds exactly the elements the iterator returned even if the count
 * differs. toArray(collection) returns a fresh array, or one shared empty array.
 * toArray(collection, array) fills the caller's array when it is large enough, and otherwise
 * allocates a new array with the same component type. Both grow by about half when the iterator
 * outlasts the size hint.
 */
package app.collections

object CollectionToArray {

    /**
     * Shared zero-length result, so every empty call to toArray(collection) returns this same instance.
     */
    private val EMPTY: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    fun toArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return EMPTY
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) return EMPTY

        var i = 0
        var newArray: Array<Any?> = arrayOfNulls(size)
        while (true) {
            newArray[i++] = iterator.next()

            if (i >= newArray.size) {
                if (!iterator.hasNext()) return newArray

                // Grows by about 1.5x: i = 10 gives (31 ushr 1) = 15. If that is not larger than
                // i, the size jumps to Int.MAX_VALUE - 2, and at that limit an OutOfMemoryError is
                // thrown.
                val newCapacity = (i * 3 + 1) ushr 1
                val newSize = when {
                    newCapacity > i -> newCapacity
                    i < Int.MAX_VALUE - 2 -> Int.MAX_VALUE - 2
                    else -> throw OutOfMemoryError()
                }

                newArray = newArray.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ended early, so the array is trimmed to exactly i; size 5 with 3
                // elements returns a copy of length 3.
                return newArray.copyOf(i)
            }
        }
    }

    @JvmStatic
    fun toArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
        val size = collection.size

        if (size == 0) {
            // With empty input, slot 0 of a non-empty argument is set to null to mark where the
            // elements end.
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty()) {
                array[0] = null
            }
            return array
        }

        var i = 0
        var newArray = if (size > array.size) {
            // Allocated with the argument's runtime component type, so a String[] passed in yields
            // a String[] result.
            java.lang.reflect.Array.newInstance(array::class.java.componentType!!, size) as Array<Any?>
        } else {
            array
        }

        while (true) {

            newArray[i++] = iterator.next()

            if (i >= newArray.size) {
                if (!iterator.hasNext()) return newArray

                val newCapacity = (i * 3 + 1) ushr 1
                val newSize = when {
                    newCapacity > i -> newCapacity
                    i < Int.MAX_VALUE - 2 -> Int.MAX_VALUE - 2
                    else -> throw OutOfMemoryError()
                }

                newArray = newArray.copyOf(newSize)
            } else if (!iterator.hasNext()) {
                return if (newArray === array) {
                    // The caller's array had spare room, so the slot after the last element is set
                    // to null; 3 elements in a length-5 array set index 3 to null.
                    array[i] = null
                    array
                } else {
                    // An array allocated here is trimmed to i instead of being null-terminated.
                    newArray.copyOf(i)
                }
            }
        }
    }
}
