/*
 * Wraps an isosceles trapezoid or a rectangle definition as a geometry element. The handler
 * depends on which constructor ran, and both kinds use a PolygonDrawer as painter. The Kind set by
 * the constructor drives every when branch, and each branch casts definition back to the matching
 * concrete type. build links the parts: it points each vertex slot at the definition's setKey and
 * evaluates setKey once. It then registers the handler's update method as a listener and calls it
 * once. getCenter, flags and typeCode all read the same definition.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.render.ElementPainter
import app.render.PolygonDrawer
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

class Quadrilateral : GeometryElement {

    /**
     * Kind records which constructor ran, and every cast in the when branches relies on it
     * matching the runtime type of definition.
     */
    enum class Kind { ISOSCELES_TRAPEZOID, RECTANGLE }

    val kind: Kind
    val definition: ElementSchema
    override val key: String
    val controller: ElementPainter
    val handler: ElementInteraction
    /**
     * element, painter and interaction expose the values fixed in the constructor.
     */
    override val element: ElementSchema
        get() = definition
    override val painter: ElementPainter
        get() = controller
    override val interaction: ElementInteraction
        get() = handler

    constructor(geometryView: GeometryView, def: IsoscelesTrapezoidDefinition) {
        kind = Kind.ISOSCELES_TRAPEZOID
        definition = def
        // The element key is copied from the definition's id.
        key = def.id
        handler = IsoscelesTrapezoidHandler(geometryView, this)
        controller = PolygonDrawer(geometryView, this)
    }

    constructor(geometryView: GeometryView, def: RectangleShape) {
        kind = Kind.RECTANGLE
        definition = def
        key = def.id
        handler = RectangleHandler(geometryView, this)
        controller = PolygonDrawer(geometryView, this)
    }

    /**
     * Both kinds report true.
     */
    override fun isCurve(): Boolean {
        return when (kind) {
            Kind.ISOSCELES_TRAPEZOID -> true
            Kind.RECTANGLE -> true
        }
    }

    override fun build() {
        when (kind) {
            Kind.ISOSCELES_TRAPEZOID -> {
                val def = definition as IsoscelesTrapezoidDefinition
                listOf("PolygonVertex1","PolygonVertex2","PolygonVertex3","PolygonVertex4").forEach {
                    // Every vertex slot change now reruns setKey, which recomputes the dirty flag.
                    def.findSlot(it).onChange = def::setKey
                }
                // The first call with an empty key sets the dirty flag for the starting vertices
                // before the handler runs.
                def.setKey("")
                val handler = handler as IsoscelesTrapezoidHandler
                (handler.isoscelesTrapezoid.definition as IsoscelesTrapezoidDefinition).listeners.add(handler::render)
                // Called once directly, so vertex 4 and the measures are filled in without waiting
                // for a slot change.
                handler.render("")
            }
            Kind.RECTANGLE -> {
                val def = definition as RectangleShape
                listOf("PolygonVertex1","PolygonVertex2","PolygonVertex3","PolygonVertex4").forEach {
                    def.findSlot(it).onChange = def::setKey
                }
                def.setKey("")
                val handler = handler as RectangleHandler
                (handler.rectangle.definition as RectangleShape).listeners.add(handler::recalculate)
                handler.recalculate("")
            }
        }
    }

    override fun getCenter(): PointD {
        return when (kind) {
            Kind.ISOSCELES_TRAPEZOID -> {
                val def = definition as IsoscelesTrapezoidDefinition
                val points = ArrayList<PointD>()
                // Points are gathered from every vertex slot, and the center is their plain
                // average; for example (0,0), (2,0), (2,2), (0,2) give (1,1).
                def.getPolygonVertexSlots().forEach {
                    GeometryUtils.collectPoints(it, points)
                }
                // With two or fewer points an empty point is returned instead of an average.
                if (points.size > 2) {
                    var mx = 0.0; var my = 0.0
                    points.forEach { mx += it.x; my += it.y }
                    PointD(mx / points.size, my / points.size)
                } else PointD.empty()
            }
            Kind.RECTANGLE -> {
                val def = definition as RectangleShape
                val points = ArrayList<PointD>()
                def.getPolygonVertexSlots().forEach {
                    GeometryUtils.collectPoints(it, points)
                }
                if (points.size > 2) {
                    var mx = 0.0; var my = 0.0
                    points.forEach { mx += it.x; my += it.y }
                    PointD(mx / points.size, my / points.size)
                } else PointD.empty()
            }
        }
    }

    /**
     * A new ElementFlags is built from the definition's ElementFlags slot on each read, so it
     * reflects that slot's current value.
     */
    override val flags: ElementFlags
        get() = when (kind) {
            Kind.ISOSCELES_TRAPEZOID -> ElementFlags(
                (definition as IsoscelesTrapezoidDefinition).findSlot("ElementFlags").value
            )
            Kind.RECTANGLE -> ElementFlags(
                (definition as RectangleShape).findSlot("ElementFlags").value
            )
        }

    /**
     * Both kinds return type code 3.
     */
    override fun typeCode(): Int {
        return when (kind) {
            Kind.ISOSCELES_TRAPEZOID -> 3
            Kind.RECTANGLE -> 3
        }
    }
}
