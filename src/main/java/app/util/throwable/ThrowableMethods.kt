/*
 * Finds by reflection, once when the companion is initialized, the public addSuppressed method of
 * Throwable that takes one Throwable, and keeps it in addSuppressedMethod. If the running platform
 * has no such method, the field stays null, so callers must check it before invoking it.
 */
package app.util.throwable

import java.lang.reflect.Method

abstract class ThrowableMethods {
    companion object {
        val addSuppressedMethod: Method?
        init {
            var method: Method? = null
            val methods = Throwable::class.java.methods
            for (i in methods.indices) {
                val method1 = methods[i]
                val name = method1.getName()
                if (name == "addSuppressed") {
                    val p = method1.parameterTypes
                    val length = p.size
                    // Methods with any other parameter count give a null type and are skipped.
                    val type = if (length == 1) p[0] else null
                    if (type == Throwable::class.java) {
                        method = method1
                        break
                    }
                }
            }
            addSuppressedMethod = method
            for (i in methods.indices) {
                val method1 = methods[i]
                val name = method1.getName()
                if (name == "getSuppressed") break
            }
        }
    }
}
