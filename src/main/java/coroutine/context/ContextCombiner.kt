/*
 * A context is stored as a left-leaning chain: each node holds one element plus the rest of the
 * context in left, and the innermost left is a single element. Lookups walk the chain in a loop,
 * fold handles left before this node's element, and minusKey and plus build new nodes instead of
 * changing existing ones.
 */
package coroutine.context

import java.io.Serializable

/**
 * 由多个元素组成的上下文
 */
@PublishedApi
internal class CombinedContext(
    val element: Element,
    val left: Context2,
) : Context2, Serializable
{
    override fun <E : Element> get(key: Element.Key<E>): E?
    {
        var cur = this

        // 逐层查找键对应的元素
        while (true)
        {
            // 当前元素匹配则返回
            cur.element[key]?.let { result ->
                return result
            }

            // 转到下一层
            val next = cur.left

            if (next is CombinedContext)
                cur = next
            else
                return next[key]
        }
    }

    // Left is folded before this node's element, so elements added earlier are visited first and
    // toString lists them in that order.
    override fun <R> fold(
        initial: R,
        operation: (R, Element) -> R,
    ): R = operation(left.fold(initial, operation), element)

    private fun contains(element: Element): Boolean = this[element.key] == element

    private fun containsAll(context: CombinedContext): Boolean
    {
        var cur = context
        while (true)
        {
            if (!contains(cur.element)) return false
            val next = cur.left

            if (next is CombinedContext)
                cur = next
            else
                return contains(next as Element)
        }
    }

    private fun size(): Int
    {
        var cur = this
        // Starts at 2 because a node counts its own element plus the single element at the end of
        // the chain; Combined(c, Combined(b, a)) gives 3.
        var size = 2

        while (true)
        {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    override fun equals(other: Any?): Boolean
    {
        // Order does not matter: equal when both have the same size and every element of this is
        // found in other by key and equals.
        return this === other || other is CombinedContext
                && other.size() == size()
                && other.containsAll(this)
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun minusKey(
        key: Element.Key<*>,
    ): Context2
    {
        val obj = element[key]

        // 当前元素即为要移除的元素
        if (obj !== null) return left

        // 从剩余部分中移除
        val new = left.minusKey(key)
        return when
        {
            // 剩余部分未变化
            new === left -> this
            // 只剩当前元素
            new === EmptyContext.EMPTY -> element
            // 重新组合
            else -> CombinedContext(element, new)
        }
    }

    public override fun plus(
        context: Context2,
    ) : Context2 = if (context === EmptyContext.EMPTY) this else context.fold(this, ContextAccumulator)

    override fun toString(): String =
        "[${fold("", ContextCombiner)}]"
}
