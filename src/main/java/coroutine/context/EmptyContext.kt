package coroutine.context

import java.io.Serializable

/**
 * 空上下文
 * @constructor
 */
public class EmptyContext private constructor() : Context2, Serializable
{
    /**
     * 按键获取元素，始终为空
     * @param E : Element 泛型
     * @param key Element.Key<E> 键
     * @return E? 元素
     */
    @Suppress("",)
    public override fun <E : Element> get(
        key: Element.Key<E>,
    ) : E? = null

    /**
     * 依次对元素执行操作，直接返回初始值
     * @param R 泛型
     * @param initial R 初始值
     * @param operation (R, Element) -> R 操作
     * @return R 结果
     */
    @Suppress("",)
    public override fun <R> fold(
        initial: R,
        operation: (R, Element) -> R,
    ) : R = initial

    /**
     * 移除键对应的元素
     * @param key Element.Key<*> 键
     * @return Context2 自身
     */
    @Suppress("",)
    public override fun minusKey(key: Element.Key<*>): Context2 = this

    /**
     * 与另一个上下文合并
     * @param context Context2 上下文
     * @return Context2 传入的上下文
     */
    public override fun plus(
        context: Context2,
    ) : Context2 = context

    /**
     * 哈希码
     * @return Int 代码
     */
    @Suppress("",)
    public override fun hashCode(): Int = 0

    /**
     * 属性转字符串
     * @return String
     */
    public override fun toString(): String = "EmptyCoroutineContext"

    // The constructor is private, so EMPTY is the only instance made here; CombinedContext and
    // ContextAccumulator test for emptiness by identity against it.
    public companion object
    {
        /**
         * 获取空体
         */
        public val EMPTY: Context2 = EmptyContext()
    }
}
