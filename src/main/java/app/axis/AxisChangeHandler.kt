/*
 * Routes a one-argument callback to one of many receiver types, chosen by an integer index fixed
 * when the handler is built. Each call casts the argument to String and the receiver to the type
 * its index selects, then passes the string to that type's setKey, render, drawLabel or
 * updateText. Some indexes share a branch (0–1, 2–3, 5–6, 8–10, 21–24, 26–27). Any index that
 * matches no branch falls into the else branch, which treats the receiver as a DoubleLabel.
 */
package app.axis

import angle.AngleByStraights
import angle.AngleByStraightsData
import angle.AngleByThreePoints
import angle.AngleLabelElement
import angle.AngleLabelPainter
import angle.AngleValidity
import angle.CountingElement
import angle.CountingLabelPainter
import angle.CountingValidity
import angle.CoordinateElement
import angle.CoordinateLabelPainter
import angle.CoordinateValidity
import angle.DistanceElement
import angle.DistanceLabel
import angle.DistanceLabelPainter
import angle.DoubleCheckElement
import angle.DoubleLabel
import angle.PointLineDistanceElement
import angle.ThreePointsElement

/**
 * Implements Function1 so an instance can be stored wherever an (Any) -> Unit callback is
 * expected. AxisXElement and AxisYElement store instances this way in their onChange slots, using
 * indexes 0–3.
 */
class AxisChangeHandler(
    arity: Int,
    val receiver: Any,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val index: Int
) : Function1<Any, Unit> {

    /**
     * Throws ClassCastException if o is not a String, or if receiver is not the type that the
     * index's branch expects.
     */
    override fun invoke(o: Any) {
        when (index) {
            // AxisXElement gives index 0 to its AxesLengthX slot and index 1 to its AxesOffsetY
            // slot; both forward the new string to setKey.
            0, 1 -> {
                val s = o as String
                (receiver as AxisXElement).setKey(s)
            }
            // AxisYElement gives index 2 to its AxesLengthY slot and index 3 to its AxesOffsetX
            // slot, so these casts must match that class.
            2, 3 -> {
                val s = o as String
                (receiver as AxisYElement).setKey(s)
            }
            4 -> {
                val s = o as String
                (receiver as AngleByStraights).render(s)
            }
            5, 6 -> {
                val s = o as String
                (receiver as AngleByStraightsData).setKey(s)
            }
            7 -> {
                val s = o as String
                (receiver as AngleByThreePoints).render(s)
            }
            8, 9, 10 -> {
                val s = o as String
                (receiver as ThreePointsElement).setKey(s)
            }
            11 -> {
                val s = o as String
                (receiver as AngleValidity).setKey(s)
            }
            12 -> {
                val s = o as String
                (receiver as AngleLabelPainter).drawLabel(s)
            }
            13 -> {
                val s = o as String
                (receiver as AngleLabelElement).setKey(s)
            }
            14 -> {
                val s = o as String
                (receiver as CoordinateValidity).setKey(s)
            }
            15 -> {
                val s = o as String
                (receiver as CoordinateLabelPainter).drawLabel(s)
            }
            16 -> {
                val s = o as String
                (receiver as CoordinateElement).setKey(s)
            }
            17 -> {
                val s = o as String
                (receiver as CountingValidity).setKey(s)
            }
            18 -> {
                val s = o as String
                (receiver as CountingLabelPainter).drawLabel(s)
            }
            19 -> {
                val s = o as String
                (receiver as CountingElement).setKey(s)
            }
            20 -> {
                val s = o as String
                (receiver as DistanceLabelPainter).drawLabel(s)
            }
            // The index only chooses the receiver type here, so all four of these indexes behave
            // the same.
            21, 22, 23, 24 -> {
                val s = o as String
                (receiver as PointLineDistanceElement).setKey(s)
            }
            25 -> {
                val s = o as String
                (receiver as DistanceLabel).updateText(s)
            }
            26, 27 -> {
                val s = o as String
                (receiver as DistanceElement).setKey(s)
            }
            28 -> {
                val s = o as String
                (receiver as DoubleCheckElement).setKey(s)
            }
            else -> {
                // Any index above 28 or below 0 ends up here; index 29 and index -1 both cast
                // receiver to DoubleLabel.
                val s = o as String
                (receiver as DoubleLabel).updateText(s)
            }
        }
    }
}
