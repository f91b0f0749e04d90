/*
 * Wraps one circle of a drawing, which can be defined by any of nine schema types, behind the
 * GeometryElement interface. Each constructor stores a kind number from 0 to 8, the matching
 * schema, an interaction tool made for that schema and a CircleRenderer. Every later member
 * switches on kind and casts element back to that same schema type. build() must run after
 * construction to connect the schema's input slots to its setKey and its listeners to the tool's
 * refresh or updateCircle. flags is rebuilt from the schema's slot on each read.
 */
package app.geometry.circle

import app.element.GeometryElement

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import app.element.ElementFlags
import app.element.ElementInteraction
import app.element2.ElementSchema
import app.render.CircleRenderer
import app.render.ElementPainter

class CircleElement: app.element.GeometryElement {

    /**
     * Selects the schema and tool type for every when below. Values 0 to 7 match the first eight
     * constructors in order. Any other value is handled as InscribedCircleDocument, and only the
     * constructor that sets 8 stores that type.
     */
    private val kind: Int
    /**
     * Created in each constructor with this element passed in. build() casts it back to the
     * concrete tool class for the kind, so it must always match kind.
     */
    private val handler: ElementInteraction
    /**
     * The same renderer class serves all nine kinds, and painter returns it.
     */
    private val renderer: CircleRenderer
    override val element: ElementSchema
    override val key: String

    /**
     * Kind 0. Every constructor sets all five fields. key is copied from schema.id once, so a
     * later change to the schema's id is not seen here.
     */
    constructor(geometryView: GeometryView, schema:CircleByCenterPointDef) {
        kind = 0
        element = schema
        key = schema.id
        // The tool receives this element, so tool and element refer to each other from
        // construction on.
        handler = CircleByCenterPointTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByCenterRadiusDef) {
        kind = 1
        element = schema
        key = schema.id
        handler = CircleByCenterRadiusTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByGeneralForm) {
        kind = 2
        element = schema
        key = schema.id
        handler = CircleByGeneralFormTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByStandardForm) {
        kind = 3
        element = schema
        key = schema.id
        handler = CircleStandardFormTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByThreePoints) {
        kind = 4
        element = schema
        key = schema.id
        handler = CircleByThreePointsTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByCenterAndPoint) {
        kind = 5
        element = schema
        key = schema.id
        handler = CircleByCenterAndPointTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircumscribedCircleByThreePoints) {
        kind = 6
        element = schema
        key = schema.id
        handler = CircumscribedCircleTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:CircleByCenterAndTwoPoints) {
        kind = 7
        element = schema
        key = schema.id
        handler = InscribedCircleTool(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, schema:InscribedCircleDocument) {
        kind = 8
        element = schema
        key = schema.id
        handler = InscribedCircleHandler(geometryView, this)
        renderer = CircleRenderer(geometryView, this)
    }

    /**
     * Wires each kind's input slots so that a change in any of them calls schema.setKey. It then
     * runs setKey("") once to set up state from the current slot values. Next it adds the tool's
     * refresh or updateCircle to schema.listeners and calls that method once with "", so the tool
     * starts in step with the schema.
     */
    override fun build() {
        when (kind) {
            0 -> {
                val schema = element as CircleByCenterPointDef
                schema.findSlot("CircleCenter").onChange = schema::setKey
                schema.findSlot("CirclePoint").onChange = schema::setKey
                // The first setKey runs before the tool's listener is added. The tool is brought
                // up to date by the direct call just below instead.
                schema.setKey("")
                schema.listeners.add((handler as CircleByCenterPointTool)::refresh)
                (handler as CircleByCenterPointTool).refresh("")
            }
            1 -> {
                val schema = element as CircleByCenterRadiusDef
                schema.findSlot("CircleCenter").onChange = schema::setKey
                schema.findSlot("CircleRadius").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircleByCenterRadiusTool)::refresh)
                (handler as CircleByCenterRadiusTool).refresh("")
            }
            // The general form watches only the D, E and F slots.
            2 -> {
                val schema = element as CircleByGeneralForm
                schema.findSlot("CircleGeneralD").onChange = schema::setKey
                schema.findSlot("CircleGeneralE").onChange = schema::setKey
                schema.findSlot("CircleGeneralF").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircleByGeneralFormTool)::refresh)
                (handler as CircleByGeneralFormTool).refresh("")
            }
            3 -> {
                val schema = element as CircleByStandardForm
                schema.findSlot("CircleStandardA").onChange = schema::setKey
                schema.findSlot("CircleStandardB").onChange = schema::setKey
                schema.findSlot("CircleStandardR").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircleStandardFormTool)::refresh)
                (handler as CircleStandardFormTool).refresh("")
            }
            4 -> {
                val schema = element as CircleByThreePoints
                schema.findSlot("Point1").onChange = schema::setKey
                schema.findSlot("Point2").onChange = schema::setKey
                schema.findSlot("Point3").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircleByThreePointsTool)::refresh)
                (handler as CircleByThreePointsTool).refresh("")
            }
            5 -> {
                val schema = element as CircleByCenterAndPoint
                schema.findSlot("CircleCenter").onChange = schema::setKey
                schema.findSlot("CirclePoint").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircleByCenterAndPointTool)::refresh)
                (handler as CircleByCenterAndPointTool).refresh("")
            }
            // Kinds 6, 7 and 8 register updateCircle rather than refresh. Otherwise they follow
            // the same steps.
            6 -> {
                val schema = element as CircumscribedCircleByThreePoints
                schema.findSlot("Point1").onChange = schema::setKey
                schema.findSlot("Point2").onChange = schema::setKey
                schema.findSlot("Point3").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as CircumscribedCircleTool)::updateCircle)
                (handler as CircumscribedCircleTool).updateCircle("")
            }
            // Kind 7 pairs CircleByCenterAndTwoPoints with InscribedCircleTool and watches one
            // center slot and two point slots.
            7 -> {
                val schema = element as CircleByCenterAndTwoPoints
                schema.findSlot("CircleCenter").onChange = schema::setKey
                schema.findSlot("Point1").onChange = schema::setKey
                schema.findSlot("Point2").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as InscribedCircleTool)::updateCircle)
                (handler as InscribedCircleTool).updateCircle("")
            }
            else -> {
                // Reached for kind 8, the only value left that a constructor can set.
                val schema = element as InscribedCircleDocument
                schema.findSlot("Point1").onChange = schema::setKey
                schema.findSlot("Point2").onChange = schema::setKey
                schema.findSlot("Point3").onChange = schema::setKey
                schema.setKey("")
                schema.listeners.add((handler as InscribedCircleHandler)::updateCircle)
                (handler as InscribedCircleHandler).updateCircle("")
            }
        }
    }

    /**
     * Returns the CircleRenderer made in the constructor; it is not created again on each read.
     */
    override val painter: ElementPainter
        get() = renderer

    /**
     * Only kinds 0 and 4 read a center, from their "CircleCenter" slot converted with toPoint().
     * Every other kind returns null.
     */
    override fun getCenter(): PointD? {
        return when (kind) {
            0 -> {
                (element as CircleByCenterPointDef).findSlot("CircleCenter").value.toPoint()
            }
            4 -> {
                (element as CircleByThreePoints).findSlot("CircleCenter").value.toPoint()
            }
            else -> {
                null
            }
        }
    }

    /**
     * Kind 0 gives 2, kind 1 gives 1, kind 4 gives 3, and every other kind gives 11.
     */
    override fun typeCode(): Int {
        return when (kind) {
            0 -> 2
            1 -> 1
            4 -> 3
            else -> 11
        }
    }


    /**
     * Makes a new ElementFlags from the current value of the schema's "ElementFlags" slot each
     * time it is read. Each branch casts to the type its kind was built with.
     */
    override val flags: ElementFlags
        get() = when (kind) {
            0 -> ElementFlags((element as CircleByCenterPointDef).findSlot("ElementFlags").value)
            1 -> ElementFlags((element as CircleByCenterRadiusDef).findSlot("ElementFlags").value)
            2 -> ElementFlags((element as CircleByGeneralForm).findSlot("ElementFlags").value)
            3 -> ElementFlags((element as CircleByStandardForm).findSlot("ElementFlags").value)
            4 -> ElementFlags((element as CircleByThreePoints).findSlot("ElementFlags").value)
            5 -> ElementFlags((element as CircleByCenterAndPoint).findSlot("ElementFlags").value)
            6 -> ElementFlags((element as CircumscribedCircleByThreePoints).findSlot("ElementFlags").value)
            7 -> ElementFlags((element as CircleByCenterAndTwoPoints).findSlot("ElementFlags").value)
            else -> ElementFlags((element as InscribedCircleDocument).findSlot("ElementFlags").value)
        }

    override val interaction: ElementInteraction
        get() = handler

    /**
     * Every branch, the fallback included, returns true, so each circle counts as a curve that
     * points and crossings can lie on.
     */
    override fun isCurve(): Boolean {
        return when (kind) {
            0 -> true
            1 -> true
            2 -> true
            3 -> true
            4 -> true
            5 -> true
            6 -> true
            7 -> true
            else -> true
        }
    }
}
