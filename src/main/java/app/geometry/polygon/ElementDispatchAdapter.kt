/*
 * Routes one string argument to a method on a receiver picked by a fixed integer code. The adapter
 * is a (String) -> Unit function, so it can be passed wherever such a callback is expected. Each
 * call casts the stored receiver to the type tied to its dispatchId, then calls setKey,
 * recalculate or updateShape on it.
 */
package app.geometry.polygon

/**
 * 按 [dispatchId] 把字符串参数转交给对应元素或处理器的方法。
 */
class ElementDispatchAdapter(
        val dispatchId: Int, private val receiver: Any,
) : Function1<String, Unit> {

    override fun invoke(p1: String): Unit {
        // Several ids share one target, for example 0 to 3 all go to QuadrilateralElement.setKey.
        // A receiver of the wrong type for its id fails the cast with a ClassCastException.
        when (dispatchId) {
            0 -> (receiver as QuadrilateralElement).setKey(p1)
            1 -> (receiver as QuadrilateralElement).setKey(p1)
            2 -> (receiver as QuadrilateralElement).setKey(p1)
            3 -> (receiver as QuadrilateralElement).setKey(p1)
            4 -> (receiver as TriangleBase).setKey(p1)
            5 -> (receiver as TriangleBase).setKey(p1)
            6 -> (receiver as TriangleBase).setKey(p1)
            7 -> (receiver as RectangleHandler).recalculate(p1)
            8 -> (receiver as RectangleShape).setKey(p1)
            9 -> (receiver as RectangleShape).setKey(p1)
            10 -> (receiver as RectangleShape).setKey(p1)
            11 -> (receiver as RectangleShape).setKey(p1)
            12 -> (receiver as QuadrilateralShape).setKey(p1)
            13 -> (receiver as QuadrilateralShape).setKey(p1)
            14 -> (receiver as QuadrilateralShape).setKey(p1)
            15 -> (receiver as RightTrapezoidHandler).recalculate(p1)
            16 -> (receiver as RightTrapezoidShape).setKey(p1)
            17 -> (receiver as RightTrapezoidShape).setKey(p1)
            18 -> (receiver as RightTrapezoidShape).setKey(p1)
            19 -> (receiver as RightTrapezoidShape).setKey(p1)
            20 -> (receiver as CentroidShape).setKey(p1)
            21 -> (receiver as CentroidShape).setKey(p1)
            22 -> (receiver as SquareHandler).recalculate(p1)
            23 -> (receiver as QuadrilateralWithCentroid).setKey(p1)
            24 -> (receiver as QuadrilateralWithCentroid).setKey(p1)
            25 -> (receiver as QuadrilateralBase).setKey(p1)
            26 -> (receiver as QuadrilateralBase).setKey(p1)
            27 -> (receiver as QuadrilateralBase).setKey(p1)
            // Any id other than 0 through 28, negatives included, falls through to the branch
            // after this one, which calls TrapezoidInteraction.updateShape.
            28 -> (receiver as QuadrilateralBase).setKey(p1)
            else -> (receiver as TrapezoidInteraction).updateShape(p1)
        }
    }
}
