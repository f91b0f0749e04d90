/*
 * Adapts a bound Kotlin function reference into a one-argument callback that takes a key string
 * and forwards it to either a schema's setKey or a tool's refresh. The integer type chooses the
 * receiver class. The receiver is the bound receiver given to the FunctionReferenceImpl
 * constructor, so each type code must be paired with a receiver of the matching class, or the cast
 * throws ClassCastException.
 */
package app.geometry.circle

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * 按 type 把键回调分派到绑定的接收者
 */
class ActionInvoker(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val type: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        // A non-String argument makes this cast throw ClassCastException.
        val key = p1 as String
        // Several codes share one target; for example, 5, 6 and 7 all reach
        // CircleByGeneralForm.setKey. Any unlisted code, including negatives and values above 28,
        // ends in CircleByDiameterTool.refresh.
        when (type) {
            0 -> (receiver as CircleByCenterRadiusDef).setKey(key)

            1, 2, 3 -> (receiver as CircleGeneralFormDef).setKey(key)

            4 -> (receiver as CircleByGeneralFormTool).refresh(key)

            5, 6, 7 -> (receiver as CircleByGeneralForm).setKey(key)

            8, 9, 10 -> (receiver as CircleStandardFormDef).setKey(key)

            11 -> (receiver as CircleStandardFormTool).refresh(key)

            12, 13, 14 -> (receiver as CircleByStandardForm).setKey(key)

            15, 16, 17 -> (receiver as CircleThreePointsDef).setKey(key)

            18 -> (receiver as CircleByThreePointsTool).refresh(key)

            19, 20, 21 -> (receiver as CircleByThreePoints).setKey(key)

            22 -> (receiver as CircumscribedCircleTool).refresh(key)

            23, 24 -> (receiver as CircumscribedCircle).setKey(key)

            25 -> (receiver as InscribedCircleTool).refresh(key)

            26, 27, 28 -> (receiver as InscribedCircle).setKey(key)

            else -> (receiver as CircleByDiameterTool).refresh(key)
        }
        // The result is always Unit, so callers get nothing back from the dispatch.
        return Unit
    }
}
