/*
 * Turns three selected points into an isosceles triangle sketch and records the construction as
 * one undoable edit. Every selected element goes to a PointCollector built with 3 and 1. Once it
 * is complete, the sketch gets stroke and fill under a label from nextLabel. Vertices 1 and 2 bind
 * to the first two collected labels, and vertex 3 binds to a new point layer seeded from the third
 * label's position. Area and perimeter each get a fresh double layer.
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
import app.geometry.triangle.TriangleSketch
import app.util.AppUtils

class IsoscelesTriangle : GeometryTool {
  override fun apply(context: ActionContext, stage: Int, handler: InteractHandler): GeometryTool {
    val view = context.geometryView as GeometryView
    val elements = view.elementManager.resolveScope("[scope_selected]")
    val validate = PointCollector(3, 1)
    elements.forEach { element -> validate.collect(element) }

    if (validate.isComplete()) {
      val triangle = TriangleSketch(view)
      val key = view.elementManager.nextLabel(triangle.typeName)
      val bridge = ViewBridge(view.valueManager)
      ElementPropertyWriter().writeStrokeAndFill(triangle, bridge, key)
      val parents = validate.labelIterator()
      val point1 = parents.next()
      val point2 = parents.next()
      val point3 = parents.next()
      // Because point3's position is copied into a new layer, vertex 3 is not bound to the third
      // selected point itself. A free point over this layer is what goes into the removed list,
      // while only two collected points are added.
      val point3Label = bridge.addPointLayer(0, point3.point())
      triangle.findSlot("PolygonVertex1")
        .bind(point1)
      triangle.findSlot("PolygonVertex2")
        .bind(point2)
      triangle.findSlot("PolygonVertex3")
        .bind(point3Label)
      triangle.findSlot("DoubleArea")
        .bind(bridge.addDoubleLayer())
      triangle.findSlot("DoublePerimeter")
        .bind(bridge.addDoubleLayer())

      val pointIterator = validate.pointIterator()
      val parentPoint1 = pointIterator.next()
      val parentPoint2 = pointIterator.next()
      val removed = arrayOf(
        AppUtils.createFreePoint(view, point3Label)
      )
      val added = arrayOf(parentPoint1, parentPoint2)
      val validate2 = PolygonController(
        view,
        triangle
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
    val command = assemble("isosceles_triangle")
  }
}
