/*
 * Builds an ellipse from two foci and a point on it, taken from the current selection, and records
 * it as an undoable edit. apply feeds the selection to a PointCollector. Only when the collector
 * is complete does it create the document, label and style it, bind the three inputs and the
 * derived slots, then record an ElementEditAction. A center point element is created from the same
 * layer that is bound to the ellipse's center slot. The companion holds the command string.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseElement
import app.lottie.ViewBridge
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class EllipseByFocusPointCommand : GeometryTool {

    override fun apply(ctx: ActionContext, priority: Int, scope: InteractHandler): GeometryTool {

        val geometryView = ctx.geometryView
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")
        //选中的点
        val pointCollector = PointCollector(3, 1)
        for (p in selectedElements) {
            pointCollector.collect(p)
        }

        // If the selection does not complete the collector, nothing is built or recorded and the
        // same tool instance is still returned.
        if (pointCollector.isComplete()) {
            val ellipse = EllipseDocument(geometryView)
            val nodeStrokeAndFill = geometryView.elementManager.nextLabel(ellipse.typeName)

            val viewBridge = ViewBridge(geometryView.valueManager)
            val geometryBuilder = ElementPropertyWriter()
            geometryBuilder.writeStrokeAndFill(ellipse, viewBridge, nodeStrokeAndFill)
            val inputPoints = pointCollector.pointIterator()
            val inputPoint1 = inputPoints.next()
            val inputPoint2 = inputPoints.next()
            val inputPoint3 = inputPoints.next()
            val pointLabels = pointCollector.labelIterator()
            // The collector's label order decides the roles: the first label is one focus, the
            // second is the other focus, and the third is the point on the ellipse.
            val pointFocus1 = pointLabels.next()
            val pointFocus2 = pointLabels.next()
            val pointOnEllipse = pointLabels.next()

            ellipse.findSlot("EllipseFoci1").bind(pointFocus1)
            ellipse.findSlot("EllipseFoci2").bind(pointFocus2)
            ellipse.findSlot("EllipsePoint").bind(pointOnEllipse)

            // The same color layer is bound to EllipseCenter and then turned into a free point, so
            // the center element and the ellipse's center slot share one value.
            val pointCenter = viewBridge.addColorLayer(1)
            ellipse.findSlot("EllipseCenter").bind(pointCenter)
            ellipse.findSlot("EllipseSemiMajorAxis").bind(viewBridge.addDoubleLayer())
            ellipse.findSlot("EllipseSemiMinorAxis").bind(viewBridge.addDoubleLayer())
            ellipse.findSlot("AngleInclination").bind(viewBridge.addTextLayer())
            ellipse.findSlot("EllipseEccentricity").bind(viewBridge.addDoubleLayer())
            ellipse.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
            ellipse.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

            val gemCenter = AppUtils.createFreePoint(geometryView, pointCenter)

            val ellipseElement = EllipseElement(geometryView, ellipse)
            val inputs = listOf(inputPoint1, inputPoint2, inputPoint3)
            val state = listOf(gemCenter)
            val action = ElementEditAction(geometryView, ellipseElement, inputs, state)

            geometryView.actionManager.recordCommand(action)
        }

        return this
    }

    companion object {
        //焦点法画椭圆操作
        @JvmField
        val ellipseByFocusPointCommand: String = run {
            // Yields "assemble ellipse_by_focus_point".
            val builder = StringBuilder("assemble")
            for (part in listOf("ellipse_by_focus_point")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
