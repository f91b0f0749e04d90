package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.activity.option.OptionUnlockFragment
import com.briravo.eflib.ui.view.toolbar.OptionBar
import crossing.CrossingSolver

/**
 * Shared callback whose field types depend on selector: 0 and 1 expect CrossingSolver plus two
 * ElementSchema, any other value expects an unlock fragment.
 */
class CircleUnlockHandler(
    private val owner: Any,
    private val content: com.briravo.eflib.storage.binary.BinaryContent,
    private val secondary: Any,
    private val selector: Int
) : ValueCallback {
    override operator fun invoke(p1: Any?): Any? {
        when (selector) {
            0 -> {
                // Casts throw ClassCastException if selector does not match the objects supplied.
                val o = owner as CrossingSolver
                o.intersectCircles(content as ElementSchema, secondary as ElementSchema)
                return Unit
            }
            1 -> {
                val o = owner as CrossingSolver
                o.intersectCircles(content as ElementSchema, secondary as ElementSchema)
                return Unit
            }
            else -> {
                // Here p1 must be a non-null Int, or the cast throws. The fragment keeps this
                // choice logic in the value listener it sets on the bar, so the index goes there.
                val o = owner as OptionUnlockFragment
                return (secondary as OptionBar).onValueChangedListener(p1 as Int)
            }
        }
    }
}
