package coroutine.context

import app.util2.GeometryMath

/**
 * 上下文元素抽象基类
 * @property key Element.Key<*> 元素键
 * @constructor
 */
public abstract class AbstractElement(
    override val key: Element.Key<*>,
) : Element
{
    /**
     * 依次对元素执行操作
     * @param R 泛型
     * @param initial R 初始值
     * @param operation (R, Element) -> R 操作
     * @return R 结果
     */
    public override fun <R> fold(
        initial: R,
        operation: (R, Element) -> R,
    ): R = GeometryMath.foldContext(
        sphere = this,
        initial = initial,
        operation = operation ,
    )

    /**
     * 按键获取元素
     * @param E : Element 泛型
     * @param key Element.Key<E> 键
     * @return E? 元素
     */
    public override fun <E : Element> get(key: Element.Key<E>): E? = GeometryMath.getElement(
        sphere = this,
        key = key ,
    )

    /**
     * 移除键对应的元素
     * @param key Element.Key<*> 键
     * @return Context2 剩余上下文
     */
    public override fun minusKey(
        key: Element.Key<*>,
    ): Context2 = GeometryMath.minusKey(
        sphere = this,
        key = key ,
    )

    /**
     * 与另一个上下文合并
     * @param context Context2 上下文
     * @return Context2 合并后的上下文
     */
    public override operator fun plus(
        context: Context2,
    ): Context2 = GeometryMath.plusContext(
        sphere = this,
        context = context ,
    )
}
