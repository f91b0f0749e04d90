/*
 * Builds an isosceles right triangle sketch from the current selection and records it as one
 * undoable edit. apply resolves the selected elements and feeds each one to a PointCollector. Only
 * when the collector reports complete does it create the sketch, write its stroke and fill under a
 * label from nextLabel, and bind its slots. The first two collected labels drive the sketch, while
 * two more vertices come from new layers on the ViewBridge. The edit then pairs the selected
 * points with free points created over those layers.
 */
package app.geometry.tool

import app.action.ElementEditAction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import app.lottie.ViewBridge
import app.polygon.PolygonController
import app.element2.ElementPropertyWriter
import app.validate.PointCollector
import app.geometry.triangle.IsoscelesRightTriangleTool
import app.util.AppUtils

class IsoscelesRightTriangle : GeometryTool {
  override fun apply(context: ActionContext, stage: Int, handler: InteractHandler): GeometryTool {
    val view = context.geometryView as GeometryView
    val elements = view.elementManager.resolveScope("[scope_selected]")
    val validate = PointCollector(2, 1)

    elements.forEach { element -> validate.collect(element) }

    // An incomplete selection records nothing, and apply still returns this tool, so the call
    // changes nothing.
    if (validate.isComplete()) {
      val isoscelesTriangle = IsoscelesRightTriangleTool(view)
      val key = view.elementManager.nextLabel(isoscelesTriangle.typeName)
      val bridge = ViewBridge(view.valueManager)
      ElementPropertyWriter().writeStrokeAndFill(isoscelesTriangle, bridge, key)
      val parents = validate.labelIterator()
      val parent0 = parents.next()
      val parent1 = parents.next()
      // Vertices 2 and 3 are bound to these fresh layers rather than to selected points, so they
      // start apart from the selection.
      val parent2 = bridge.addColorLayer(1)
      val parent3 = bridge.addColorLayer(1)
      isoscelesTriangle.findSlot("PolygonBottomCenter")
        .bind(parent0)
      isoscelesTriangle.findSlot("PolygonVertex1")
        .bind(parent1)
      isoscelesTriangle.findSlot("PolygonVertex2")
        .bind(parent2)
      isoscelesTriangle.findSlot("PolygonVertex3")
        .bind(parent3)
      isoscelesTriangle.findSlot("DoubleArea")
        .bind(bridge.addDoubleLayer())
      isoscelesTriangle.findSlot("DoublePerimeter")
        .bind(bridge.addDoubleLayer())

      val pointIterator = validate.pointIterator()
      val parentPoint1 = pointIterator.next()
      val parentPoint2 = pointIterator.next()

      val removed = arrayOf(
        AppUtils.createFreePoint(view, parent2),
        AppUtils.createFreePoint(view, parent3)
      )
      val added = arrayOf(parentPoint1, parentPoint2)
      val validate2 = PolygonController(
        view,
        isoscelesTriangle
      )
      view.actionManager.recordCommand(
        ElementEditAction(
          view,
          validate2,
          added.toList(),
          removed.toList()
        )
      )
    }
    return this
  }

  companion object {
    val command = assemble("isosceles_right_triangle")
  }
}
