/*
 * Two function objects used as fold operations over context elements: ContextCombiner joins
 * element strings with ", " for toString, and ContextAccumulator adds one element at a time when
 * contexts are summed.
 */
package coroutine.context

/**
 * 上下文转字符串时拼接元素
 */
internal object ContextCombiner : (String, Element) -> String
{
    override fun invoke(
        acc: String,
        element: Element,
    ): String = if (acc.isEmpty()) "$element" else "$acc, $element"
}

/**
 * 上下文相加时合并元素，拦截器保持在最外层
 */
internal object ContextAccumulator : (Context2, Element) -> Context2
{
    override fun invoke(
        acc: Context2,
        element: Element,
    ): Context2
    {
        // 移除同键的旧元素
        val removed = acc.minusKey(element.key)
        // Replacing the only element leaves just the new element, with no wrapper node.
        if (removed === EmptyContext.EMPTY) return element

        // 没有拦截器时直接合并
        val interceptor = removed[ContinuationInterceptor.Key] ?: return CombinedContext(element, removed)

        // 拦截器放在最外层
        val left = removed.minusKey(ContinuationInterceptor.Key)
        return if (left === EmptyContext.EMPTY)
            CombinedContext(interceptor, element)
        else
            CombinedContext(interceptor, CombinedContext(element, left))
    }
}
