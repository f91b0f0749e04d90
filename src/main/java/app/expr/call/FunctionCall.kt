/*
 * Renders the call as name(args), arguments comma-joined without spaces.
 */
package app.expr.call

/**
 * 已求出参数值的函数调用
 */
class FunctionCall(@JvmField val name: String?, @JvmField val args: Array<Any?>) {
    override fun toString(): String = "$name(${args.joinToString(",")})"
}
