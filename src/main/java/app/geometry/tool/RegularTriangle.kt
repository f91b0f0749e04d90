/*
 * Builds a regular triangle sketch from two selected points and records it as one undoable edit.
 * The selected elements are collected into a PointCollector built with 2 and 1. Once it reports
 * complete, the sketch gets stroke and fill under a label from nextLabel, and its slots are bound.
 * Vertices 2 and 3 come from new color layers, and area and perimeter get fresh double layers. The
 * recorded edit lists the two selected points as added and free points over the two new layers as
 * removed.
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
import app.geometry.triangle.RegularTriangleSketch
import app.util.AppUtils

class RegularTriangle : GeometryTool {
  override fun apply(context: ActionContext, stage: Int, handler: InteractHandler): GeometryTool {
    val view = context.geometryView as GeometryView
    val elements = view.elementManager.resolveScope("[scope_selected]")
    val validate = PointCollector(2, 1)

    elements.forEach { element -> validate.collect(element) }

    // With too few or unsuitable selected elements the block is skipped, and the tool is returned
    // unchanged.
    if (validate.isComplete()) {
      val regularTriangle = RegularTriangleSketch(view)
      val key = view.elementManager.nextLabel(regularTriangle.typeName)
      val bridge = ViewBridge(view.valueManager)
      ElementPropertyWriter().writeStrokeAndFill(regularTriangle, bridge, key)
      val parents = validate.labelIterator()
      val parent0 = parents.next()
      val parent1 = parents.next()
      val parent2 = bridge.addColorLayer(1)
      val parent3 = bridge.addColorLayer(1)
      // The first collected label becomes the centroid, not a vertex. With selection A then B, A
      // is the centroid and B is vertex 1.
      regularTriangle.findSlot("PolygonCentroid")
        .bind(parent0)
      regularTriangle.findSlot("PolygonVertex1")
        .bind(parent1)
      regularTriangle.findSlot("PolygonVertex2")
        .bind(parent2)
      regularTriangle.findSlot("PolygonVertex3")
        .bind(parent3)
      regularTriangle.findSlot("DoubleArea")
        .bind(bridge.addDoubleLayer())
      regularTriangle.findSlot("DoublePerimeter")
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
        regularTriangle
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
    val command = assemble("regular_triangle")
  }
}
