/*
 * Wraps one of seven polygon or triangle schemas behind a single GeometryElement, choosing
 * behaviour from an integer kind that the matching constructor fixes. Each constructor pairs the
 * schema with its own interaction handler and a PolygonDrawer. Every other member switches on kind
 * to cast element or interaction back to that concrete type. build wires the schema: changes to
 * its defining slots revalidate it, and the handler's recompute method is registered and run once.
 * getCenter, flags and typeCode then read the same schema, so their results follow the current
 * slot values.
 */
package app.polygon

import app.element.GeometryElement
import app.element.ElementFlags
import app.element.ElementInteraction
import app.element2.ElementSchema
import app.geometry.polygon.QuadrilateralWithCentroid
import app.geometry.polygon.SquareHandler
import app.geometry.triangle.IsoscelesRightTriangleHandler
import app.geometry.triangle.IsoscelesRightTriangleTool
import app.geometry.triangle.IsoscelesTriangleHandler
import app.geometry.triangle.TriangleShape as ObtuseTriangleSketch
import app.geometry.triangle.TriangleTool as ObtuseTriangleHandler
import app.geometry.triangle.RegularTriangleSketch
import app.geometry.triangle.RegularTriangleTool
import app.geometry.triangle.RightTriangleSketch
import app.geometry.triangle.RightTriangleTool
import app.geometry.triangle.TriangleSketch
import app.render.ElementPainter
import app.polygon.RegularPolygonElement as CentroidVertexSketch
import app.polygon.RegularPolygonTool as ElementManager
import app.render.PolygonDrawer
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

class PolygonController : GeometryElement {
    /**
     * Set once by the constructor to one of the companion constants. Every cast below relies on it
     * matching the runtime types of element and interaction, and a mismatched pair would throw
     * ClassCastException.
     */
    val kind: Int
    /**
     * Copied from element.id at construction, and never reassigned afterwards.
     */
    override val key: String
    /**
     * Same object as element, cast to its concrete schema by number. 1 is the square, 2 to 6 are
     * the triangles in companion-constant order, and anything else, which in practice is 0, is the
     * generic polygon.
     */
    val model: ElementSchema
        get() = when (kind) {
            1 -> element as QuadrilateralWithCentroid
            2 -> element as IsoscelesRightTriangleTool
            3 -> element as TriangleSketch
            4 -> element as RegularTriangleSketch
            5 -> element as RightTriangleSketch
            6 -> element as ObtuseTriangleSketch
            else -> element as CentroidVertexSketch
        }
    override val element: ElementSchema
    /**
     * The concrete handler chosen by the constructor; build registers its recompute method as a
     * listener on the schema.
     */
    override val interaction: ElementInteraction
    /**
     * The drawer built for this controller, exposed through painter.
     */
    val handles: PolygonDrawer

    /**
     * Each constructor follows the same order. kind, element and key are assigned before the
     * handler and drawer are created, so those fields are already set when both receive this.
     */
    constructor(view: GeometryView, element: QuadrilateralWithCentroid) {
        kind = SQUARE
        this.element = element
        key = element.id
        interaction = SquareHandler(view, this)
        handles = PolygonDrawer(view, this)
    }
    constructor(view: GeometryView, element: IsoscelesRightTriangleTool) {
        kind = ISOSCELES_RIGHT_TRIANGLE
        this.element = element
        key = element.id
        interaction = IsoscelesRightTriangleHandler(view, this)
        handles = PolygonDrawer(view, this)
    }
    constructor(view: GeometryView, element: TriangleSketch) {
        kind = ISOSCELES_TRIANGLE
        this.element = element
        key = element.id
        interaction = IsoscelesTriangleHandler(view, this)
        handles = PolygonDrawer(view, this)
    }
    constructor(view: GeometryView, element: RegularTriangleSketch) {
        kind = REGULAR_TRIANGLE
        this.element = element
        key = element.id
        interaction = RegularTriangleTool(view, this)
        handles = PolygonDrawer(view, this)
    }
    constructor(view: GeometryView, element: RightTriangleSketch) {
        kind = RIGHT_TRIANGLE
        this.element = element
        key = element.id
        interaction = RightTriangleTool(view, this)
        handles = PolygonDrawer(view, this)
    }
    constructor(view: GeometryView, element: ObtuseTriangleSketch) {
        kind = OBTUSE_TRIANGLE
        this.element = element
        key = element.id
        interaction = ObtuseTriangleHandler(view, this)
        handles = PolygonDrawer(view, this)
    }
    /**
     * The generic polygon uses kind 0, which is also the value that the model getter's else branch
     * covers.
     */
    constructor(view: GeometryView, element: CentroidVertexSketch) {
        kind = GENERIC_POLYGON
        this.element = element
        key = element.id
        interaction = ElementManager(view, this)
        handles = PolygonDrawer(view, this)
    }

    /**
     * Every branch, including else, returns true, so the result does not depend on kind.
     */
    override fun isCurve(): Boolean {
        return when (kind) {
            GENERIC_POLYGON -> true
            SQUARE -> true
            ISOSCELES_RIGHT_TRIANGLE -> true
            ISOSCELES_TRIANGLE -> true
            REGULAR_TRIANGLE -> true
            RIGHT_TRIANGLE -> true
            OBTUSE_TRIANGLE -> true
            else -> true
        }
    }

    /**
     * 链接值，刷新元素。
     */
    override fun build() {
        // Each branch takes four steps in order. It routes changes of the defining slots to
        // element.setKey, and runs setKey once with an empty key to compute validity from the
        // current points. It then adds the handler's recompute method to element.listeners and
        // calls it once directly, so derived values exist before any further slot change. There is
        // no else branch, and every constructor sets one of the seven listed kinds.
        when (kind) {
            // The centroid-defined kinds (this one, SQUARE and REGULAR_TRIANGLE) watch only
            // PolygonCentroid and PolygonVertex1.
            GENERIC_POLYGON -> {
                (element as CentroidVertexSketch).findSlot("PolygonCentroid").onChange = element::setKey
                (element as CentroidVertexSketch).findSlot("PolygonVertex1").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as ElementManager)::recomputeVertices)
                (interaction as ElementManager).recomputeVertices("")
            }
            SQUARE -> {
                (element as QuadrilateralWithCentroid).findSlot("PolygonCentroid").onChange = element::setKey
                (element as QuadrilateralWithCentroid).findSlot("PolygonVertex1").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as SquareHandler)::recalculate)
                (interaction as SquareHandler).recalculate("")
            }
            // Watches PolygonBottomCenter in place of a centroid, together with PolygonVertex1.
            ISOSCELES_RIGHT_TRIANGLE -> {
                (element as IsoscelesRightTriangleTool).findSlot("PolygonBottomCenter").onChange = element::setKey
                (element as IsoscelesRightTriangleTool).findSlot("PolygonVertex1").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as IsoscelesRightTriangleHandler)::updateDerivedVertices)
                (interaction as IsoscelesRightTriangleHandler).updateDerivedVertices("")
            }
            // Triangles defined by three free vertices watch all three vertex slots, and
            // OBTUSE_TRIANGLE and RIGHT_TRIANGLE below do the same.
            ISOSCELES_TRIANGLE -> {
                (element as TriangleSketch).findSlot("PolygonVertex1").onChange = element::setKey
                (element as TriangleSketch).findSlot("PolygonVertex2").onChange = element::setKey
                (element as TriangleSketch).findSlot("PolygonVertex3").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as IsoscelesTriangleHandler)::updateDerivedVertices)
                (interaction as IsoscelesTriangleHandler).updateDerivedVertices("")
            }
            REGULAR_TRIANGLE -> {
                (element as RegularTriangleSketch).findSlot("PolygonCentroid").onChange = element::setKey
                (element as RegularTriangleSketch).findSlot("PolygonVertex1").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as RegularTriangleTool)::recalculate)
                (interaction as RegularTriangleTool).recalculate("")
            }
            OBTUSE_TRIANGLE -> {
                (element as ObtuseTriangleSketch).findSlot("PolygonVertex1").onChange = element::setKey
                (element as ObtuseTriangleSketch).findSlot("PolygonVertex2").onChange = element::setKey
                (element as ObtuseTriangleSketch).findSlot("PolygonVertex3").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as ObtuseTriangleHandler)::updateMeasures)
                (interaction as ObtuseTriangleHandler).updateMeasures("")
            }
            RIGHT_TRIANGLE -> {
                (element as RightTriangleSketch).findSlot("PolygonVertex1").onChange = element::setKey
                (element as RightTriangleSketch).findSlot("PolygonVertex2").onChange = element::setKey
                (element as RightTriangleSketch).findSlot("PolygonVertex3").onChange = element::setKey
                element.setKey("")
                element.listeners.add((interaction as RightTriangleTool)::recalculate)
                (interaction as RightTriangleTool).recalculate("")
            }
        }
    }

    /**
     * 每个元素都有一个中心。对于多边形来说，它是重心。
     */
    override fun getCenter(): PointD {
        // The centroid-defined kinds return the stored PolygonCentroid point. The other triangles
        // compute the mean of their vertex points instead.
        return when (kind) {
            GENERIC_POLYGON -> (element as CentroidVertexSketch).findSlot("PolygonCentroid").value.point()
            SQUARE -> (element as QuadrilateralWithCentroid).findSlot("PolygonCentroid").value.point()
            ISOSCELES_RIGHT_TRIANGLE -> {
                // Vertex mean: for (0,0), (4,0) and (0,2) the sums are 4 and 2, giving (4/3, 2/3).
                // Fewer than three collected points give PointD.empty(), so the division never
                // uses a count of zero.
                val vertices = mutableListOf<PointD>()
                (element as IsoscelesRightTriangleTool).getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
                if (2 < vertices.size) {
                    var sx = 0.0
                    var sy = 0.0
                    vertices.forEach { sx += it.x; sy += it.y }
                    PointD(sx / vertices.size, sy / vertices.size)
                } else {PointD.empty()}
            }
            ISOSCELES_TRIANGLE -> {
                val vertices = mutableListOf<PointD>()
                (element as TriangleSketch).getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
                if (2 < vertices.size) {
                    var sx = 0.0
                    var sy = 0.0
                    vertices.forEach { sx += it.x; sy += it.y }
                    PointD(sx / vertices.size, sy / vertices.size)
                } else {PointD.empty()}
            }
            REGULAR_TRIANGLE -> (element as RegularTriangleSketch).findSlot("PolygonCentroid").value.point()
            RIGHT_TRIANGLE -> {
                val vertices = mutableListOf<PointD>()
                (element as RightTriangleSketch).getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
                if (2 < vertices.size) {
                    var sx = 0.0
                    var sy = 0.0
                    vertices.forEach { sx += it.x; sy += it.y }
                    PointD(sx / vertices.size, sy / vertices.size)
                } else {PointD.empty()}
            }
            else -> { // OBTUSE_TRIANGLE
                val vertices = mutableListOf<PointD>()
                (element as ObtuseTriangleSketch).getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
                if (2 < vertices.size) {
                    var sx = 0.0
                    var sy = 0.0
                    vertices.forEach { sx += it.x; sy += it.y }
                    PointD(sx / vertices.size, sy / vertices.size)
                } else {PointD.empty()}
            }
        }
    }

    /**
     * Returns 2 for the generic polygon, the square, the isosceles right triangle and the regular
     * triangle. It returns 3 for the right, obtuse and isosceles triangles, and the else branch
     * also gives 3.
     */
    override fun typeCode(): Int {
        return when (kind) {
            GENERIC_POLYGON -> 2
            SQUARE -> 2
            ISOSCELES_RIGHT_TRIANGLE -> 2
            REGULAR_TRIANGLE -> 2
            RIGHT_TRIANGLE -> 3
            OBTUSE_TRIANGLE -> 3
            ISOSCELES_TRIANGLE -> 3
            else -> 3
        }
    }

    /**
     * Returns the same PolygonDrawer instance on every access.
     */
    override val painter: ElementPainter
        get() = handles

    /**
     * Returns the same object as interaction. The casts only check that it has the handler type
     * chosen for this kind, and they throw ClassCastException otherwise. The declared return type
     * stays ElementInteraction.
     */
    fun getRenderer(): ElementInteraction {
        return when (kind) {
            GENERIC_POLYGON -> interaction as ElementManager
            SQUARE -> interaction as SquareHandler
            ISOSCELES_RIGHT_TRIANGLE -> interaction as IsoscelesRightTriangleHandler
            ISOSCELES_TRIANGLE -> interaction as IsoscelesTriangleHandler
            REGULAR_TRIANGLE -> interaction as RegularTriangleTool
            RIGHT_TRIANGLE -> interaction as RightTriangleTool
            else -> interaction as ObtuseTriangleHandler
        }
    }

    /**
     * Builds a new ElementFlags from the ElementFlags slot value on every read, so the result
     * reflects the slot at call time. Every kind looks up the same slot name.
     */
    override val flags: ElementFlags
        get() = when (kind) {
            GENERIC_POLYGON -> ElementFlags((element as CentroidVertexSketch).findSlot("ElementFlags").value)
            SQUARE -> ElementFlags((element as QuadrilateralWithCentroid).findSlot("ElementFlags").value)
            ISOSCELES_RIGHT_TRIANGLE -> ElementFlags((element as IsoscelesRightTriangleTool).findSlot("ElementFlags").value)
            ISOSCELES_TRIANGLE -> ElementFlags((element as TriangleSketch).findSlot("ElementFlags").value)
            REGULAR_TRIANGLE -> ElementFlags((element as RegularTriangleSketch).findSlot("ElementFlags").value)
            RIGHT_TRIANGLE -> ElementFlags((element as RightTriangleSketch).findSlot("ElementFlags").value)
            else -> ElementFlags((element as ObtuseTriangleSketch).findSlot("ElementFlags").value)
        }
    /**
     * These are the values for kind. The numeric cases in model assume SQUARE is 1 and the
     * triangles run up to OBTUSE_TRIANGLE at 6.
     */
    companion object {
        const val GENERIC_POLYGON = 0
        const val SQUARE = 1
        const val ISOSCELES_RIGHT_TRIANGLE = 2
        const val ISOSCELES_TRIANGLE = 3
        const val REGULAR_TRIANGLE = 4
        const val RIGHT_TRIANGLE = 5
        const val OBTUSE_TRIANGLE = 6
    }
}
