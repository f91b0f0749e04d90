/*
 * Context key that keeps a cast lambda and the root base key. Nested keys collapse, so topKey is
 * never itself an ElementKey.
 */
package app.coroutine2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class ElementKey(
    baseKey: CoroutineContext.Key<*>,
    safeCast: Function1<*, *>
) : CoroutineContext.Key<CoroutineContext.Element> {
    @JvmField
    val safeCast: Lambda<*> = safeCast as Lambda<*>

    @JvmField
    val topKey: CoroutineContext.Key<*> = if (baseKey is ElementKey) baseKey.topKey else baseKey
}
