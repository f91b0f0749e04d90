/*
 * Turns a finished tool into a new geometry element when invoked, and kind decides which tool
 * class is expected and which element is built. Most branches follow the same order: return if the
 * tool is not dirty, create the element, and take a label for its type name. Style values are then
 * written through a ViewBridge over the view's value manager, the tool's input values are bound
 * into the element's slots, the tool is disposed, and fresh values are bound for derived slots.
 * The element is then wrapped and passed, with any extra created values, to the factory's optional
 * listener. Kind 8 instead builds a mark from a point list passed as input and has no dirty check.
 */
package app.geometry.builder

import android.graphics.PointF
import app.collections.ValueManager
import app.element2.ElementPropertyWriter
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import app.geometry.element.TextLabelElement
import app.geometry.function.FunctionElement
import app.geometry.linking.ElementToolSchema as MarkTool
import geometry.tool.SegmentProperties
import geometry.tool.SegmentTool
import app.geometry.triangle.CentroidTriangleSketch
import app.geometry.triangle.DistinctTriangleSketch
import app.geometry.triangle.DistinctTriangleSketchView
import app.geometry.triangle.IsoscelesRightTriangleTool
import app.geometry.triangle.NonDegenerateTriangle
import app.geometry.triangle.RegularTriangleSketch
import app.geometry.triangle.RightTriangleSketch
import app.geometry.triangle.TriangleSketch
import app.geometry.triangle.TriangleValidityTool
import app.geometry.triangle.TriangleShape as TriangleView
import app.geometry.GeometryUtils
import app.lottie.ViewBridge
import app.polygon.PolygonController
import app.profile.ProfileBundle
import app.state.VxMark
import app.util.AppUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD

/**
 * Completes a construction tool: moves the tool's inputs into a new element,
 * creates its derived values and hands the element to the mode's listener.
 */
class ConstructionHandler(
    val controller: GeometryToolFactory,
    val geometryView: GeometryView,
    val kind: Int,
) : (Any?) -> Unit {
    /**
     * Only kind 8 reads input; every other kind ignores what the caller passes. If owner.tool is
     * not the class a branch casts to, a ClassCastException is thrown before anything is created.
     */
    override fun invoke(input: Any?) {
        // Each
        // branch then casts its tool to the type that kind expects.
        val owner = controller
        // Kinds 0 and 1 build rays, 2 a segment, 3 to 7 triangles and 8 a mark. Any other value,
        // negative ones included, falls to the text branch.
        when (kind) {
            0 -> {
                val tool = owner.tool as AngleLineDefinition
                // An incomplete tool produces nothing. For AngleLineDefinition, dirty is true only
                // once both PointStart and AngleInclination report valid.
                if (!tool.dirty) return
                val old = RayByPointInclination(geometryView)
                // The label is requested with the new element's typeName, not the tool's.
                // writeStroke then stores it together with the stroke style through the same
                // bridge used for the derived values below.
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStroke(old, bridge, id)

                // The tool's slot values are handed straight to the new element's slots of the
                // same names.
                val startClient = tool.findSlot("PointStart").value
                val shapeRef = tool.findSlot("AngleInclination").value
                old.findSlot("PointStart").bind(startClient)
                old.findSlot("AngleInclination").bind(shapeRef)

                // Disposal comes only after every tool slot this branch needs has been read, and
                // the tool is not touched again afterwards.
                tool.dispose()

                // Fresh inputs for the derived (line) pipeline.
                old.findSlot("LineSlopeK").bind(bridge.addDoubleLayer())
                // Slope and intercept A get new doubles from the bridge. LineInterceptionB goes
                // through trackValue with the start point, and its result is the only extra value
                // given to the listener in this branch.
                old.findSlot("LineInterceptionA").bind(bridge.addDoubleLayer())
                val rendered = GeometryUtils.trackValue(
                    bridge, old.findSlot("LineInterceptionB"), geometryView, startClient,
                )

                val geo = BisectorTool(geometryView, old)
                // When listener is null, nothing receives the element, but it has still been built
                // and the tool already disposed.
                owner.listener?.invoke(geo, listOf(rendered))
            }

            1 -> {
                val tool = owner.tool as TwoPointElement
                // Unlike kind 0, the inclination is not an input here; only the two points come
                // from the tool.
                if (!tool.dirty) return
                val old = RayByTwoPoints(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStroke(old, bridge, id)

                val pointStart = tool.findSlot("PointStart").value
                val point2 = tool.findSlot("Point2").value
                old.findSlot("PointStart").bind(pointStart)
                old.findSlot("Point2").bind(point2)

                tool.dispose()

                // Because the tool supplies no angle, AngleInclination gets a fresh text value
                // instead of a tool input.
                old.findSlot("AngleInclination").bind(bridge.addTextLayer())
                old.findSlot("LineSlopeK").bind(bridge.addDoubleLayer())
                old.findSlot("LineInterceptionA").bind(bridge.addDoubleLayer())
                val bCoeff = GeometryUtils.trackValue(bridge, old.findSlot("LineInterceptionB"), geometryView, pointStart)
                // Point2 gets a free point, which is listed after the tracked coefficient;
                // PointStart is used only by trackValue.
                val rendered = AppUtils.createFreePoint(geometryView, point2)

                val geo = BisectorTool(geometryView, old)
                owner.listener?.invoke(geo, listOf(bCoeff, rendered))
            }

            2 -> {
                val tool = owner.tool as SegmentTool
                if (!tool.dirty) return
                val old = SegmentProperties(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStroke(old, bridge, id)

                // Segments read Point1 and Point2 where rays read PointStart.
                val point1 = tool.findSlot("Point1").value
                val point2 = tool.findSlot("Point2").value
                old.findSlot("Point1").bind(point1)
                old.findSlot("Point2").bind(point2)

                tool.dispose()

                // Length, slope and intercept A are new doubles. The segment is wrapped in
                // FunctionElement rather than BisectorTool.
                old.findSlot("DoubleLength").bind(bridge.addDoubleLayer())
                old.findSlot("LineSlopeK").bind(bridge.addDoubleLayer())
                old.findSlot("LineInterceptionA").bind(bridge.addDoubleLayer())
                val bCoeff = GeometryUtils.trackValue(bridge, old.findSlot("LineInterceptionB"), geometryView, point1)
                val rendered = AppUtils.createFreePoint(geometryView, point2)

                val geo = FunctionElement(geometryView, old)
                owner.listener?.invoke(geo, listOf(bCoeff, rendered))
            }

            3 -> {
                // This tool supplies only a bottom-center reference and a first vertex. Vertices 2
                // and 3 are new values created by the bridge and bound alongside them.
                val tool = owner.tool as NonDegenerateTriangle
                if (!tool.dirty) return
                val old = IsoscelesRightTriangleTool(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                // Triangles get stroke and fill styles, where the line kinds get stroke only.
                ElementPropertyWriter().writeStrokeAndFill(old, bridge, id)

                val ref = tool.findSlot("PolygonBottomCenter").value
                val pvertex1 = tool.findSlot("PolygonVertex1").value
                val vertex2 = bridge.addColorLayer(1)
                val vertex3 = bridge.addColorLayer(1)

                old.findSlot("PolygonBottomCenter").bind(ref)
                old.findSlot("PolygonVertex1").bind(pvertex1)
                old.findSlot("PolygonVertex2").bind(vertex2)
                old.findSlot("PolygonVertex3").bind(vertex3)

                tool.dispose()

                old.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
                // The perimeter is tracked from the reference point, not from a vertex. The
                // listener receives it first, followed by free points for vertices 1, 2 and 3 in
                // that order, four entries in all.
                val perimeter = GeometryUtils.trackValue(bridge, old.findSlot("DoublePerimeter"), geometryView, ref)
                val rendered1 = AppUtils.createFreePoint(geometryView, pvertex1)
                val rendered2 = AppUtils.createFreePoint(geometryView, vertex2)
                val rendered3 = AppUtils.createFreePoint(geometryView, vertex3)

                val geo = PolygonController(geometryView, old)
                owner.listener?.invoke(geo, listOf(perimeter, rendered1, rendered2, rendered3))
            }

            4 -> {
                // Here the tool supplies all three vertices. The perimeter tracks vertex 1, and
                // only vertices 2 and 3 get free points, so the listener list has three entries.
                val tool = owner.tool as TriangleValidityTool
                if (!tool.dirty) return
                val old = TriangleSketch(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStrokeAndFill(old, bridge, id)

                val pv1 = tool.findSlot("PolygonVertex1").value
                val pv2 = tool.findSlot("PolygonVertex2").value
                val pv3 = tool.findSlot("PolygonVertex3").value
                old.findSlot("PolygonVertex1").bind(pv1)
                old.findSlot("PolygonVertex2").bind(pv2)
                old.findSlot("PolygonVertex3").bind(pv3)

                tool.dispose()

                old.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
                val perimeter = GeometryUtils.trackValue(bridge, old.findSlot("DoublePerimeter"), geometryView, pv1)
                val rendered1 = AppUtils.createFreePoint(geometryView, pv2)
                val rendered2 = AppUtils.createFreePoint(geometryView, pv3)

                val geo = PolygonController(geometryView, old)
                owner.listener?.invoke(geo, listOf(perimeter, rendered1, rendered2))
            }

            5 -> {
                val tool = owner.tool as CentroidTriangleSketch
                if (!tool.dirty) return
                val old = RegularTriangleSketch(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStrokeAndFill(old, bridge, id)

                // Same sequence as kind 3, with PolygonCentroid as the reference slot in place of
                // PolygonBottomCenter.
                val ref = tool.findSlot("PolygonCentroid").value
                val pvertex1 = tool.findSlot("PolygonVertex1").value
                val vertex2 = bridge.addColorLayer(1)
                val vertex3 = bridge.addColorLayer(1)

                old.findSlot("PolygonCentroid").bind(ref)
                old.findSlot("PolygonVertex1").bind(pvertex1)
                old.findSlot("PolygonVertex2").bind(vertex2)
                old.findSlot("PolygonVertex3").bind(vertex3)

                tool.dispose()

                old.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
                val perimeter = GeometryUtils.trackValue(bridge, old.findSlot("DoublePerimeter"), geometryView, ref)
                val rendered1 = AppUtils.createFreePoint(geometryView, pvertex1)
                val rendered2 = AppUtils.createFreePoint(geometryView, vertex2)
                val rendered3 = AppUtils.createFreePoint(geometryView, vertex3)

                val geo = PolygonController(geometryView, old)
                owner.listener?.invoke(geo, listOf(perimeter, rendered1, rendered2, rendered3))
            }

            // Repeats the kind 4 sequence with a DistinctTriangleSketch tool and a
            // RightTriangleSketch element.
            6 -> {
                val tool = owner.tool as DistinctTriangleSketch
                if (!tool.dirty) return
                val old = RightTriangleSketch(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStrokeAndFill(old, bridge, id)

                val pv1 = tool.findSlot("PolygonVertex1").value
                val pv2 = tool.findSlot("PolygonVertex2").value
                val pv3 = tool.findSlot("PolygonVertex3").value
                old.findSlot("PolygonVertex1").bind(pv1)
                old.findSlot("PolygonVertex2").bind(pv2)
                old.findSlot("PolygonVertex3").bind(pv3)

                tool.dispose()

                old.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
                val perimeter = GeometryUtils.trackValue(bridge, old.findSlot("DoublePerimeter"), geometryView, pv1)
                val rendered1 = AppUtils.createFreePoint(geometryView, pv2)
                val rendered2 = AppUtils.createFreePoint(geometryView, pv3)

                val geo = PolygonController(geometryView, old)
                owner.listener?.invoke(geo, listOf(perimeter, rendered1, rendered2))
            }

            // Repeats the kind 4 sequence again, with a DistinctTriangleSketchView tool and a
            // TriangleView element.
            7 -> {
                val tool = owner.tool as DistinctTriangleSketchView
                if (!tool.dirty) return
                val old = TriangleView(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeStrokeAndFill(old, bridge, id)

                val pv1 = tool.findSlot("PolygonVertex1").value
                val pv2 = tool.findSlot("PolygonVertex2").value
                val pv3 = tool.findSlot("PolygonVertex3").value
                old.findSlot("PolygonVertex1").bind(pv1)
                old.findSlot("PolygonVertex2").bind(pv2)
                old.findSlot("PolygonVertex3").bind(pv3)

                tool.dispose()

                old.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
                val perimeter = GeometryUtils.trackValue(bridge, old.findSlot("DoublePerimeter"), geometryView, pv1)
                val rendered1 = AppUtils.createFreePoint(geometryView, pv2)
                val rendered2 = AppUtils.createFreePoint(geometryView, pv3)

                val geo = PolygonController(geometryView, old)
                owner.listener?.invoke(geo, listOf(perimeter, rendered1, rendered2))
            }

            8 -> {
                // input must be a List whose entries are PointD, which are converted, or PointF;
                // anything else fails the cast. PointF entries are kept as the same objects, so
                // the shift below changes the caller's points in place.
                @Suppress("UNCHECKED_CAST")
                // The canvas collects the drag trail as PointD; the mark keeps PointF.
                val pts = (input as List<*>).map { if (it is PointD) PointF(it.x.toFloat(), it.y.toFloat()) else it as PointF }
                val axesManager = geometryView.axesManager
                val old = MarkElement(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                // The style comes from the app profile's ProfileBundle. When there is no profile
                // or no bundle, ProfileBundle(null) supplies the color, style and width.
                val b = App.instance.profile?.getBundle(ProfileBundle::class) as ProfileBundle?
                val profile = b ?: ProfileBundle(null)
                val color = profile.strokeColor
                val styleColor = profile.strokeStyle
                val width = profile.strokeWidth
                // This branch binds the style slots itself instead of using ElementPropertyWriter:
                // flags at index 0, the label, and stroke color, style and width. The width is
                // created as a range value with arguments 1 and 40 around the profile width.
                old.findSlot("ElementFlags").bind(bridge.addIndexLayer(0))
                old.findSlot("ElementLabel").bind(bridge.addStringLayer(id))
                old.findSlot("StrokeColor").bind(bridge.addIntLayer(color))
                old.findSlot("StrokeStyle").bind(bridge.addIndexLayer(styleColor))
                old.findSlot("StrokeWidth").bind(bridge.addRangeLayer(1, 40, width))

                (owner.tool as MarkTool).dispose()

                // Anchor the mark at the lowest x/y of its points and store the points relative to it.
                var lowX = Float.MAX_VALUE
                // For points (10, 20) and (4, 30), the loop gives lowX 4 and lowY 20. The shift
                // then stores (6, 0) and (0, 10), and the anchor is the axes conversion of (4,
                // 20). With an empty list, both lows stay Float.MAX_VALUE and that pair is
                // converted as the anchor.
                var lowY = Float.MAX_VALUE
                for (p in pts) {
                    lowX = Math.min(p.x, lowX)
                    lowY = Math.min(p.y, lowY)
                }
                // Only the anchor goes through toAxes; the shifted points are stored without axes
                // conversion.
                val pointDouble = axesManager.toAxes(PointD(lowX.toDouble(), lowY.toDouble()))
                for (p in pts) {
                    p.x = p.x - lowX
                    p.y = p.y - lowY
                }
                val value = bridge.addColorLayer(0)
                value.setValue(pointDouble)
                // The bridge's host must be a ValueManager. The mark value is registered under a
                // newly generated key before the shifted points are set on it.
                val vxv = bridge.host as ValueManager
                val mark = vxv.generateKey()
                val vxMark = VxMark(mark, 0)
                vxv.register(vxMark)
                vxMark.setValue(pts)
                old.findSlot("PointCoordinate").bind(value)
                old.findSlot("Mark").bind(vxMark)
                val geoTool = FunctionElement(geometryView, old)
                // The mark is the only element that has no derived values, so its listener list is
                // empty.
                owner.listener?.invoke(geoTool, emptyList<Any>())
            }

            else -> {
                // Any other kind expects a TextLabelElement. Its coordinate and text inputs are
                // bound as they are, and no derived value is created.
                val tool = owner.tool as TextLabelElement
                if (!tool.dirty) return
                val old = TextElement(geometryView)
                val id = geometryView.elementManager.nextLabel(old.typeName)
                val bridge = ViewBridge(geometryView.valueManager)
                ElementPropertyWriter().writeTextOnly(old, bridge, id)

                val coordClient = tool.findSlot("PointCoordinate").value
                val textClient = tool.findSlot("Text").value
                old.findSlot("PointCoordinate").bind(coordClient)
                old.findSlot("Text").bind(textClient)

                tool.dispose()

                val geo = FunctionElement(geometryView, old)
                // As with the mark, nothing extra was created, so the listener gets an empty list.
                owner.listener?.invoke(geo, emptyList<Any>())
            }
        }
    }
}
