/*
 * Implements a mutable, random-access view onto a range of the array owned by a RootArrayList.
 * Reads index the shared array at offset plus the view index. Structural changes are forwarded
 * with absolute array indices up the parent chain to the root, and each view along the way adjusts
 * its own length. Each view snapshots the root's modification counter and most operations compare
 * against it, so a view whose root was changed elsewhere throws ConcurrentModificationException;
 * public mutators first require that the root is not read-only.
 */
package util.list

import app.util.BaseMutableList
import app.util.ListChecks
import app.geometry.io.GeometryIoUtils
import app.util2.GeometryMath
import java.io.Serializable
import java.util.Arrays
import java.util.RandomAccess

class SubListView(
    backing: Array<Any?>,
    offset: Int,
    length: Int,
    parent: SubListView?,
    root: RootArrayList,
) : BaseMutableList(), RandomAccess, Serializable {
    /**
     * Reference to the root's array, reassigned from root.elements after each insert so the view
     * reads the array the root holds after the change.
     */
    var elements: Array<Any?>
    /**
     * Number of elements visible through this view; every forwarded insert or removal adjusts it.
     */
    var length: Int
    override val size: Int
        get() {
            checkForComodification()
            return length
        }

    /**
     * Absolute index in elements of this view's first element; it is fixed for the life of the
     * view.
     */
    val offset: Int
    /**
     * Enclosing view, or null when this view was taken directly from the root; changes pass
     * through it so that its length stays current too.
     */
    val parent: SubListView?
    val root: RootArrayList

    init {
        this.elements = backing
        this.offset = offset
        this.length = length
        this.parent = parent
        this.root = root
        // Snapshot checked by checkForComodification; a later change made through the root or
        // through a view outside this chain leaves it behind.
        modCount = root.modCount
    }

    override fun add(element: Any?): Boolean {
        checkMutable()
        checkForComodification()
        // offset + length is the absolute slot just after this view's last element, so the new
        // element lands at the end of the view.
        insertAt(offset + length, element)
        return true
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        checkMutable()
        checkForComodification()
        val n = elements.size
        insertAll(elements, offset + length, n)
        return n > 0
    }

    override fun listIterator(): MutableListIterator<Any?> {
        return listIterator(0)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> toArray(array: Array<T>): Array<T> {
        checkForComodification()
        // A too-small array is replaced by a new one of the same runtime type; otherwise the range
        // is copied into the caller's array, which is then passed to
        // GeometryIoUtils.terminateArray.
        return if (array.size < length)
            Arrays.copyOfRange(elements, offset, offset + length, array.javaClass)
        else {
            (elements as Array<T>).copyInto(array, 0, offset, offset + length)
            GeometryIoUtils.terminateArray(length, array)
            array
        }
    }

    override fun listIterator(index: Int): MutableListIterator<Any?> {
        checkForComodification()
        ListChecks.checkPositionIndex(index, length)
        return ListIteratorImpl(this, index)
    }

    override fun add(index: Int, element: Any?) {
        checkMutable()
        checkForComodification()
        ListChecks.checkPositionIndex(index, length)
        insertAt(offset + index, element)
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        checkMutable()
        checkForComodification()
        ListChecks.checkPositionIndex(index, length)
        val n = elements.size
        insertAll(elements, offset + index, n)
        return n > 0
    }

    override fun toArray(): Array<Any?> {
        checkForComodification()
        return elements.copyOfRange(offset, offset + length)
    }

    /**
     * index is absolute in the root array. Each view on the chain bumps its own modCount once,
     * forwards the call, then picks up the root's array and grows by count.
     */
    fun insertAll(collection: Collection<Any?>, index: Int, count: Int) {
        modCount++
        if (parent != null) {
            parent.insertAll(collection, index, count)
        } else {
            root.insertAll(collection, index, count)
        }
        elements = root.elements
        length += count
    }

    /**
     * Single-element form of insertAll: same chain, same absolute index, and length grows by one.
     */
    fun insertAt(index: Int, `object`: Any?) {
        modCount++
        if (parent != null) {
            parent.insertAt(index, `object`)
        } else {
            root.insertAt(index, `object`)
        }
        elements = root.elements
        length++
    }

    override fun clear() {
        checkMutable()
        checkForComodification()
        // Passes the absolute start and the view length, so only this view's range is removed from
        // the root.
        removeRange(offset, length)
    }

    /**
     * Fails whenever this view's snapshot differs from the root's counter, for example after a
     * sibling view inserts, because only views on the inserting chain bump their own counters.
     */
    fun checkForComodification() {
        if (root.modCount != modCount) {
            throw ConcurrentModificationException()
        }
    }

    fun checkMutable() {
        if (root.isReadOnly) {
            throw UnsupportedOperationException()
        }
    }

    override fun equals(other: Any?): Boolean {
        checkForComodification()
        return if (other === this) {
            true
        } else {
            if (other is List<*>) {
                // Only another List can compare equal; the element comparison over this view's
                // range is done by GeometryMath.arrayRangeEquals.
                if (GeometryMath.arrayRangeEquals(elements, offset, length, other)) {
                    return true
                }
            }
            false
        }
    }

    /**
     * index is absolute; returns the element the root removed and shrinks each view on the chain
     * by one.
     */
    fun removeAtImpl(index: Int): Any? {
        modCount++
        val obj: Any? = if (parent != null) {
            parent.removeAtImpl(index)
        } else {
            root.removeAtImpl(index)
        }
        length--
        return obj
    }

    fun removeRange(index: Int, count: Int) {
        // An empty removal leaves this view's counter unchanged but is still passed down the
        // chain.
        if (count > 0) {
            modCount++
        }
        if (parent != null) {
            parent.removeRange(index, count)
        } else {
            root.removeRange(index, count)
        }
        length -= count
    }

    override operator fun get(index: Int): Any? {
        checkForComodification()
        ListChecks.checkElementIndex(index, length)
        // View index 0 maps to elements[offset].
        return elements[offset + index]
    }

    override fun hashCode(): Int {
        checkForComodification()
        // Same formula as List.hashCode over the view's range, with null counting as 0: for [1, 2]
        // the result is 31·(31·1 + 1) + 2 = 994.
        var result = 1
        val end = offset + length
        for (i in offset until end) {
            val element: Any? = elements[i]
            result = 31 * result + (element?.hashCode() ?: 0)
        }
        return result
    }

    /**
     * Filters the absolute range starting at start with the given size; removeAll passes
     * complement false and retainAll passes true. The counter is bumped only when the root reports
     * removals, and length shrinks by that count.
     */
    fun batchRemove(start: Int, size: Int, collection: Collection<Any?>, complement: Boolean): Int {
        var count: Int
        if (parent != null) {
            count = parent.batchRemove(start, size, collection, complement)
        } else {
            count = root.batchRemove(start, size, collection, complement)
        }
        if (count > 0) {
            modCount++
        }
        this.length -= count
        return count
    }

    override fun indexOf(element: Any?): Int {
        checkForComodification()
        var result = -1
        for (i in 0 until length) {
            // Compares with equals, so null matches null; the returned index is relative to the
            // view, not the array.
            if (elements[offset + i] == element) {
                result = i
                break
            }
        }
        return result
    }

    override fun isEmpty(): Boolean {
        checkForComodification()
        return length == 0
    }

    override fun iterator(): MutableIterator<Any?> {
        return listIterator(0)
    }

    override fun lastIndexOf(element: Any?): Int {
        checkForComodification()
        var result = -1
        for (i in length - 1 downTo 0) {
            if (elements[offset + i] == element) {
                result = i
                break
            }
        }
        return result
    }

    override fun remove(element: Any?): Boolean {
        checkMutable()
        checkForComodification()
        // Only the first match is removed.
        val index: Int = indexOf(element)
        if (index >= 0) {
            removeAt(index)
        }
        return index >= 0
    }

    override fun removeAll(elements: Collection<Any?>): Boolean {
        checkMutable()
        checkForComodification()
        val result = batchRemove(offset, length, elements, false) > 0
        return result
    }

    override fun removeAt(index: Int): Any? {
        checkMutable()
        checkForComodification()
        ListChecks.checkElementIndex(index, length)
        return this.removeAtImpl(offset + index)
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        checkMutable()
        checkForComodification()
        return batchRemove(offset, length, elements, true) > 0
    }

    override operator fun set(index: Int, value: Any?): Any? {
        checkMutable()
        checkForComodification()
        ListChecks.checkElementIndex(index, length)
        val oldValue: Any? = elements[offset + index]
        // Replaces in place without a structural change, so modCount is left alone.
        elements[offset + index] = value
        return oldValue
    }

    override fun subList(fromIndex: Int, toIndex: Int): MutableList<Any?> {
        ListChecks.checkRangeIndexes(fromIndex, toIndex, length)
        // The child gets this view as parent and an absolute offset, so its changes pass through
        // here and keep this length correct: with offset 3, subList(1, 4) gives offset 4 and
        // length 3.
        return SubListView(elements, offset + fromIndex, toIndex - fromIndex, this, root)
    }

    override fun toString(): String {
        checkForComodification()
        return GeometryMath.arrayToString(elements, offset, length, this)
    }
}
