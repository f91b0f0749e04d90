/*
 * Routes a string callback to one of many line forms, line handlers or a polygon group, chosen by
 * an integer kind fixed at construction. The class is a function reference bound to a receiver.
 * Invoking it with a key casts that receiver to the type the kind selects, then calls that type's
 * key setter or update method. Kind and receiver must be paired correctly, since any other pairing
 * fails at the cast.
 */
package app.geometry.line

import app.polygon.PolygonGroup
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference that forwards a key string to the handler of
 * [receiver] selected by [kind].
 */
class CircleEllipseCrossing(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (String) -> Unit {
    /**
     * Several kinds share one target type; for example, kinds 0, 1 and 2 all call setKey on a
     * LineGeneralForm. Any kind not listed, above 28 or negative, falls through to
     * PolygonGroup.setKey. A receiver of another type throws ClassCastException.
     */
    override fun invoke(value: String) {
        when (kind) {
            0, 1, 2 -> (receiver as LineGeneralForm).setKey(value)
            3, 4 -> (receiver as LineInterceptionForm).setKey(value)
            // Kinds 5, 10, 15, 20, 23 and 26 go to a handler and call an update method that
            // recomputes derived slots, not a form's setKey.
            5 -> (receiver as LineByInterceptionsHandler).updateSlope(value)
            6, 7 -> (receiver as LineByInterceptionsForm).setKey(value)
            8, 9 -> (receiver as PointSlopeForm).setKey(value)
            10 -> (receiver as LineByPointSlopeHandler).updateInterceptions(value)
            11, 12 -> (receiver as LineByPointSlopeForm).setKey(value)
            13, 14 -> (receiver as LineByPointsForm).setKey(value)
            15 -> (receiver as LineByPointsHandler).updateFromPoints(value)
            16, 17 -> (receiver as TwoPointLine).setKey(value)
            18, 19 -> (receiver as GeneralLine).setKey(value)
            20 -> (receiver as LineBySlopeInterceptionTool).updateInterceptionA(value)
            21, 22 -> (receiver as LineBySlopeInterception).setKey(value)
            23 -> (receiver as ParallelLineTool).updateParallelIntercepts(value)
            24, 25 -> (receiver as ParallelLine).setKey(value)
            26 -> (receiver as VerticalLineTool).updateVerticalIntercepts(value)
            27, 28 -> (receiver as VerticalLine).setKey(value)
            else -> (receiver as PolygonGroup).setKey(value)
        }
    }
}
