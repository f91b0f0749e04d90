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
            // the axes coordinates are read but only the client y enters the test
            val x1 = axesPoint.x
            val x2 = axesPoint.x
            val precision = DoubleUtil.PRECISION

            // The tested distance is twice the client y, so a hit occurs only near y = 0 in client
            // coordinates, whatever the function.
            return DoubleUtil.isWithin(abs(0.0 - ptClient.y + 0.0 - ptClient.y), distanceThreshold)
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
