/*
 * Routes a single String argument to one of many element methods, choosing the target by the
 * integer kind fixed at construction. invoke casts the stored receiver to the class that the kind
 * expects and passes the string on. Most kinds go to setKey; the others go to an updateCircle,
 * updateEllipse or updateLine method. The FunctionReferenceImpl base holds the receiver, name and
 * signature, and ValueCallback is the interface callers invoke it through. The kind and receiver
 * given to the constructor must therefore match, or the cast fails.
 */
package app.geometry.circle

import callback.ValueCallback
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseStandardFormDocument
import app.geometry.ellipse.EllipseElementBase
import app.geometry.ellipse.EllipseFocusHandler
import app.geometry.ellipse.EllipseStandardFormHandler
import app.geometry.ellipse.FocusPointDocument
import app.geometry.function.ExpressionElement
import app.geometry.function.ExpressionElementBase
import app.geometry.function.FunctionInteraction
import app.geometry.line.LineDocument
import app.geometry.line.LineHandler
import kotlin.jvm.internal.FunctionReferenceImpl

class CallbackDispatcher(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), ValueCallback {

    /**
     * Each branch first casts p1 to String and then casts receiver. A non-String argument or a
     * receiver of another class throws ClassCastException instead of being skipped. The return
     * value is always Unit.
     */
    override fun invoke(p1: Any?): Any
    {
        when (kind)
        {
            // Kinds 0 to 2 share one target, CircleByCenterAndTwoPoints.setKey, which recomputes
            // that schema's dirty flag before delegating.
            0, 1, 2 -> {
                val p2 = p1 as String
                (receiver as CircleByCenterAndTwoPoints).setKey(p2)
            }
            3 ->
            {
                val p2 = p1 as String
                (receiver as InscribedCircleHandler).updateCircle(p2)
            }
            4, 5, 6 ->
            {
                val p2 = p1 as String
                (receiver as InscribedCircleElement).setKey(p2)
            }
            7, 8, 9 ->
            {
                val p2 = p1 as String
                (receiver as EllipseElementBase).setKey(p2)
            }
            10 ->
            {
                val p2 = p1 as String
                (receiver as EllipseFocusHandler).updateEllipse(p2)
            }
            11, 12, 13 ->
            {
                val p2 = p1 as String
                (receiver as EllipseDocument).setKey(p2)
            }
            14, 15, 16, 17 ->
            {
                val p2 = p1 as String
                (receiver as FocusPointDocument).setKey(p2)
            }
            18 ->
            {
                val p2 = p1 as String
                (receiver as EllipseStandardFormHandler).updateEllipse(p2)
            }
            19, 20, 21, 22 ->  {
                val p2 = p1 as String
                (receiver as EllipseStandardFormDocument).setKey(p2)
            }
            23 ->
            {
                val p2 = p1 as String
                (receiver as ExpressionElementBase).setKey(p2)
            }
            24 ->
            {
                // the target does nothing; only the argument and receiver are checked
                p1 as String
                receiver as FunctionInteraction
            }
            25 ->
            {
                val p2 = p1 as String
                (receiver as ExpressionElement).setKey(p2)
            }
            26, 27, 28 ->
            {
                val p2 = p1 as String
                (receiver as LineDocument).setKey(p2)
            }
            else -> {
                // Every kind not listed above, such as 29 or a negative value, lands here, so all
                // of them need a LineHandler receiver.
                val p2 = p1 as String
                (receiver as LineHandler).updateLine(p2)
            }
        }
        return Unit
    }
}
