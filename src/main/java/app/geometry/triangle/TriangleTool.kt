/*
 * Handles pointer interaction and measurement for a triangle element held by a PolygonController.
 * Each method casts the controller's element to TriangleShape. Measuring, hit-testing and
 * containment act only while the shape's dirty flag is set; they gather vertices from its polygon
 * vertex slots and work in axes coordinates converted from the client point. drag and translate
 * clear the shape's enabled flag, move all three PolygonVertex slots and then call refresh.
 */
package app.geometry.triangle

import app.element.ElementInteraction
import app.polygon.PolygonController
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures
import app.geometry.GeometryUtils

class TriangleTool(
	geometryView: GeometryView,
	triangle: PolygonController,
) : ElementInteraction {
	val view = geometryView
	val triangle = triangle

	/**
	 * Writes the area and perimeter of the collected vertices into the DoubleArea and
	 * DoublePerimeter slots; when the shape is not dirty, both slots keep their previous values.
	 */
	fun updateMeasures(key: String) {
		val shape = triangle.element as TriangleShape
		if (shape.dirty) {
			val vertices = mutableListOf<PointD>()
			
			for (slot in shape.getPolygonVertexSlots()) {
				GeometryUtils.collectValue(slot, vertices)
			}
			
			shape.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
			shape.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
		}
	}
	
	override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
		val shape = triangle.element as TriangleShape
		if (shape.dirty) {

			val ptView = ptClient
			val axesManager = view.axesManager
			val vertices = mutableListOf<PointD>()
			
			for (slot in shape.getPolygonVertexSlots()) {
				GeometryUtils.collectValue(slot, vertices)
			}

			val ptAxes = axesManager.toAxes(ptView)
			// The tolerance is converted to an axes distance so it can be compared with segment
			// distances measured between axes points.
			val fTolerance = axesManager.axesStrategy.toAxesDistance(tolerance)
			val count = vertices.size

			if (2 < count) {

				// Each edge is checked, including the closing one from the last vertex back to the first.
				var i = count - 1

				// For three vertices the (i, j) pairs are (2,0), (0,1), (1,2); a point strictly
				// closer than the tolerance to any of these segments is a hit.
				for (j in 0 until count) {

					if ((GeometryMath.distancePointToSegment(
							ptAxes,
							vertices[i],
							vertices[j]
						) < fTolerance)
					) {
						return true
					}
					i = j
				}
			}
		}
		return false
	}

	override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
		val slotContainer = triangle.element as TriangleShape
		// Interior tests also require flag 16 on the controller, so a shape without it never
		// reports containment here.
		if (slotContainer.dirty && triangle.flags.hasFlag(16)) {
				val ptView = ptClient
				val axesManager = view.axesManager
				val vertices = mutableListOf<PointD>()
				
				for (slot in slotContainer.getPolygonVertexSlots()) {
					GeometryUtils.collectValue(slot, vertices)
				}

				val ptAxes = axesManager.toAxes(ptView)
				return PolygonMeasures.containsPoint(ptAxes, vertices)
		}
		return false
	}

	/**
	 * Rotates all three vertices about origin by amount: the first two through
	 * GeometryUtils.rotateValue, the third through GeometryMath.rotatePoint followed by setValue.
	 */
	override fun drag(origin: PointD, amount: Double) {
		val container = triangle.element as TriangleShape
		container.enabled = false
		val ptView = origin
		
		GeometryUtils.rotateValue(container.findSlot("PolygonVertex1").value, ptView, amount)
		GeometryUtils.rotateValue(container.findSlot("PolygonVertex2").value, ptView, amount)
		
		val vertex3 = container.findSlot("PolygonVertex3").value
		val ptLocal1 = GeometryMath.rotatePoint(amount, vertex3.point, ptView)
		vertex3.setValue(ptLocal1)
		container.refresh()
	}
	
	/**
	 * Shifts every vertex by the same axes offset, so the triangle keeps its shape and
	 * orientation; the shape is disabled before the moves and refreshed after all three.
	 */
	override fun translate(offsetAxes: SizeD) {
		val container = triangle.element as TriangleShape
		container.enabled = false

		val vertex1 = container.findSlot("PolygonVertex1").value
		val ptLocal1 = GeometryMath.offsetPoint(vertex1.point, offsetAxes)
		vertex1.setValue(ptLocal1)

		val vertex2 = container.findSlot("PolygonVertex2").value
		val ptLocal2 = GeometryMath.offsetPoint(vertex2.point, offsetAxes)
		vertex2.setValue(ptLocal2)

		val vertex3 = container.findSlot("PolygonVertex3").value
		val ptLocal3 = GeometryMath.offsetPoint(vertex3.point, offsetAxes)
		vertex3.setValue(ptLocal3)

		container.refresh()
	}
}
