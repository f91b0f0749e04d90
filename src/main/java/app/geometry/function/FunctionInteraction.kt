package app.geometry.function

import app.element.ElementInteraction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.DoubleUtil
import kotlin.math.abs

class FunctionInteraction(geometryView: GeometryView, function: FunctionElement): ElementInteraction
{
    private val geometryView = geometryView
    val function = function

    // Only a dirty expression can be hit; otherwise this always returns false.
    override fun hitTest(ptClient: PointD, distanceThreshold: Double): Boolean
    {
        if ((function.element as ExpressionElement).dirty) {
            val axesPoint = geometryView.axesManager.toAxes(ptClient)
            // the tap's axes x gives the point of the curve above or below the tap
            val x1 = axesPoint.x
            val x2 = axesPoint.x
            val precision = DoubleUtil.PRECISION

            // A hit is a tap within the threshold of the curve, measured along the client y.
            val curve = geometryView.axesManager.toClient(PointD(x1, (function.element as ExpressionElement).function()(x2)))
            return DoubleUtil.isWithin(abs(curve.y - ptClient.y), distanceThreshold)
        }
        return false
    }

    // Functions have no interior, so containment always fails; dragging and moving do nothing.
    override fun containsPoint(ptClient: PointD, distanceThreshold: Double): Boolean
    {
        return false
    }

    override fun drag(ptClient: PointD, distanceThreshold: Double)
    {
    }

    override fun translate(offsetAxes: SizeD)
    {
    }
}
