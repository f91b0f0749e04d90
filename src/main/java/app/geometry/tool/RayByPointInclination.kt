/*
 * Creates a ray from one selected point and the inclination angle of one selected
 * point-inclination line, and records it as one undoable edit. Every selected element goes through
 * the PointCollector. Elements whose styleBits match the tested value also add their Angle slot
 * value to a list. The new element binds that same angle value, so it shares the line's angle. It
 * also gets three fresh double layers for slope and intercepts.
 */
package app.geometry.tool

import app.action.ElementEditAction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import app.lottie.ViewBridge
import app.geometry.builder.BisectorTool
import app.geometry.builder.RayByPointInclination as LineByPointInclination
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.validate.PointCollector
import java.util.LinkedList

class RayByPointInclination : GeometryTool {
  override fun apply(context: ActionContext, stage: Int, handler: InteractHandler): GeometryTool {
    val view = context.geometryView as GeometryView
    val elements = view.elementManager.resolveScope("[scope_selected]")
    val collector = PointCollector(1, 1)
    val lines = LinkedList<GeometryElement>()
    val angles = LinkedList<ElementValue>()
    elements.forEach { element ->
      collector.collect(element)
      // 983297 is the key of a line given by a point and an inclination angle
      if (983297 == element.element.styleBits) {
        lines.addLast(element)
        angles.addLast(element.element.findSlot("Angle").value)
      }
    }
    // Exactly one matching line is required: a point selected with zero matching lines, or with
    // two, records nothing.
    if (collector.isComplete() && lines.size == 1) {
      val line = LineByPointInclination(view)
      val key = view.elementManager.nextLabel(line.typeName)
      val bridge = ViewBridge(view.valueManager)
      ElementPropertyWriter().writeStroke(line, bridge, key)
      val pointIterator = collector.labelIterator()
      val pointLayer = pointIterator.next()
      val angleLayer = angles.iterator().next()
      line.findSlot("PointStart")
        .bind(pointLayer)
      line.findSlot("AngleInclination")
        .bind(angleLayer)
      line.findSlot("LineSlopeK")
        .bind(bridge.addDoubleLayer())
      line.findSlot("LineInterceptionA")
        .bind(bridge.addDoubleLayer())
      line.findSlot("LineInterceptionB")
        .bind(bridge.addDoubleLayer())

      val pointIterator2 = collector.pointIterator()
      val point = pointIterator2.next()
      val validate = BisectorTool(view, line)
      // Only the collected point goes into the added list, and the removed list is empty, unlike
      // the triangle tools.
      view.actionManager.recordCommand(
        ElementEditAction(
          view,
          validate,
          listOf(point),
          emptyList()
        )
      )
    }
    return this
  }

  companion object {
    val command = assemble("ray_by_point_inclination")
  }
}
