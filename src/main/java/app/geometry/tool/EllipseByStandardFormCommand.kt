/*
 * Builds an ellipse from a center point, two numbers and an angle chosen in the current selection,
 * and records it as an undoable edit. apply sorts the selected elements by their style bits into
 * an angle list and a number list, reading each one's Angle or Double slot value. Every element
 * also goes to a PointCollector. The ellipse is built only when the collector is complete and
 * exactly two numbers and one angle are selected. Its foci are new layers, which also become free
 * point elements handed to the action.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.ellipse.EllipseElement
import app.geometry.ellipse.EllipseStandardFormDocument
import app.lottie.ViewBridge
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class EllipseByStandardFormCommand : GeometryTool {

    override fun apply(ctx: ActionContext, priority: Int, scope: InteractHandler): GeometryTool {
        val geometryView = ctx.geometryView
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")

        val anglePool: LinkedList<GeometryElement> = LinkedList()
        val angleValues: LinkedList<ElementValue> = LinkedList()
        val selectedNumbers: LinkedList<GeometryElement> = LinkedList()
        val selectedNumbersValues: LinkedList<ElementValue> = LinkedList()
        val pointCollector = PointCollector(1, 1)
        // Elements and their slot values are appended in step, so position i in each value list
        // belongs to element i in the matching element list.
        for (p in selectedElements) {
            if (983297 == p.element.styleBits) {
                anglePool.addLast(p)
                angleValues.addLast(p.element.findSlot("Angle").value)
            }
            if (983300 == p.element.styleBits) {
                selectedNumbers.addLast(p)
                selectedNumbersValues.addLast(p.element.findSlot("Double").value)
            }
            pointCollector.collect(p)
        }

        // Any other count, such as three numbers or no angle, skips construction without recording
        // anything.
        if (pointCollector.isComplete() && 2 == selectedNumbers.size && 1 == anglePool.size) {
            val ellipseDocument = EllipseStandardFormDocument(geometryView)
            val nodeStrokeAndFill = geometryView.elementManager.nextLabel(ellipseDocument.typeName)
            val viewBridge = ViewBridge(geometryView.valueManager)
            val geometryBuilder = ElementPropertyWriter()
            geometryBuilder.writeStrokeAndFill(ellipseDocument, viewBridge, nodeStrokeAndFill)

            val pointLabels = pointCollector.labelIterator()
            val pointCenter = pointLabels.next()

            val selectedNumbersValuesIterator = selectedNumbersValues.iterator()
            // The order in which the selection is iterated assigns the numbers. With 5 met before
            // 3, valueA is 5 and binds the semi-major axis, while valueB is 3 and binds the
            // semi-minor axis.
            val valueA = selectedNumbersValuesIterator.next()
            val valueB = selectedNumbersValuesIterator.next()

            val angleValuesIterator = angleValues.iterator()
            val angle = angleValuesIterator.next()

            val positionU = pointCenter
            val positionV = valueA
            val positionW = valueB
            val positionX = angle

            ellipseDocument.findSlot("EllipseCenter").bind(positionU)
            ellipseDocument.findSlot("EllipseSemiMajorAxis").bind(positionV)
            ellipseDocument.findSlot("EllipseSemiMinorAxis").bind(positionW)
            ellipseDocument.findSlot("AngleInclination").bind(positionX)

            // The foci are outputs, so each gets a fresh color layer. These same two layers are
            // reused below to create the focus point elements.
            val foci1 = viewBridge.addColorLayer(1)
            val foci2 = viewBridge.addColorLayer(1)
            ellipseDocument.findSlot("EllipseFoci1").bind(foci1)
            ellipseDocument.findSlot("EllipseFoci2").bind(foci2)

            ellipseDocument.findSlot("EllipseEccentricity").bind(viewBridge.addDoubleLayer())
            ellipseDocument.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
            ellipseDocument.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

            // Only the center point element is the action's input; the two numbers and the angle
            // are bound as slot values but are not passed to the action.
            val points = pointCollector.pointIterator()
            val inputA = points.next()

            // The two focus point elements are made from the ellipse's bound foci and are passed
            // as the state list.
            val focusPoint1 = AppUtils.createFreePoint(geometryView, foci1)
            val focusPoint2 = AppUtils.createFreePoint(geometryView, foci2)

            val ellipseElement = EllipseElement(geometryView, ellipseDocument)
            val inputCollection = listOf(inputA)

            val inputs = listOf(focusPoint1, focusPoint2)
            val action = ElementEditAction(geometryView, ellipseElement, inputCollection, inputs)
            geometryView.actionManager.recordCommand(action)
        }

        return this
    }

    companion object {
        //标准方程法画椭圆操作
        @JvmField
        val ellipseByStandardFormCommand: String = run {
            // Yields "assemble ellipse_by_standard_form".
            val builder = StringBuilder("assemble")
            for (part in listOf("ellipse_by_standard_form")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
