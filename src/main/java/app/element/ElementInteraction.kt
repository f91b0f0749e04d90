package app.element

import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

/**
 * How an element answers the pointer: a hit on its stroke, a hit inside its area, a drag of the
 * picked part to a point, and a shift of the whole element by an offset in axes units.
 */
interface ElementInteraction {

    /**
     * distPicker is the pick tolerance in client length.
     */
    fun hitTest(ptClient: PointD, distPicker: Double): Boolean

    fun containsPoint(ptClient: PointD, distPicker: Double): Boolean

    /**
     * ptAxes is in axes units, while hitTest and containsPoint take client points.
     */
    fun drag(ptAxes: PointD, distPicker: Double)

    fun translate(offsetAxes: SizeD)
}
