/*
 * Wraps a BisectorElement, a RayByPointInclination or a RayByTwoPoints behind the GeometryElement
 * interface. The public constructor that is called fixes variant, and every member branches on it
 * to pick the matching interaction class, type code, center and flag slot. build must be called
 * once after construction. It hooks input-slot changes to the element's setKey and runs setKey
 * once. It then registers the interaction's recompute method as an element listener and runs that
 * method once. Every variant is drawn by a LineDrawer.
 */
package app.geometry.builder

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.render.LineDrawer
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * 几何元件：角平分线与射线
 */
class BisectorTool private constructor
    (
    val variant: Int,
    override val element: ElementSchema,
    geometryView: GeometryView
) : GeometryElement {
    // Each public constructor maps its element type to a variant: RayByTwoPoints to 2,
    // BisectorElement to 0 and RayByPointInclination to 1. The casts throughout this class rely on
    // that pairing.
    constructor(geometryView: GeometryView, element: RayByTwoPoints) : this(
        2,
        element,
        geometryView
    )

    constructor(geometryView: GeometryView, element: BisectorElement) : this(
        0,
        element,
        geometryView
    )

    constructor(geometryView: GeometryView, element: RayByPointInclination) : this(
        1,
        element,
        geometryView
    )

    override val key = element.id
    override val interaction: ElementInteraction
    override val painter: LineDrawer

    // Codes per variant: 0 gives 11, 1 gives 1, and every other value gives 2.
    override fun typeCode(): Int
        {
            when (variant) {
                0 -> return 11
                1 -> return 1
                else -> return 2
            }
        }

    override fun build() {
        when (variant) {
            0 -> {
                val be = element as BisectorElement
                be.findSlot("Point1").onChange = { newKey ->
                    be.setKey(
                        newKey
                    )
                }
                be.findSlot("PointStart").onChange = { newKey ->
                    be.setKey(
                        newKey
                    )
                }
                be.findSlot("Point2").onChange = { newKey ->
                    be.setKey(
                        newKey
                    )
                }

                // Computes dirty from the current points before render("") below checks it.
                // Otherwise the first render would see the flag's earlier value.
                be.setKey("")

                // bi.bisector is this tool, so bc is the same object as be, and the listener is
                // registered on this element.
                val bi = interaction as BisectorInteraction
                val bc = bi.bisector.element as BisectorElement
                bc.listeners.add({ newKey ->
                    bi.render(
                        newKey
                    )
                })
                bi.render("")
            }

            // Same wiring for the inclination variant: changing the start point or the inclination
            // re-keys the element, then updateLineFromInclination is registered and run once.
            1 -> {
                val biHorizontal = element as RayByPointInclination
                biHorizontal.findSlot("PointStart").onChange =
                    { newKey ->
                        biHorizontal.setKey(
                            newKey
                        )
                    }
                biHorizontal.findSlot("AngleInclination").onChange =
                    { newKey ->
                        biHorizontal.setKey(
                            newKey
                        )
                    }

                biHorizontal.setKey("")

                val biTool = interaction as RayByPointInclinationTool
                val biHorizontalComponent = biTool.mRayByPointInclination.element as RayByPointInclination
                biHorizontalComponent.listeners.add({ newKey ->
                    biTool.updateLineFromInclination(
                        newKey
                    )
                })
                biTool.updateLineFromInclination("")
            }

            else -> {
                // In the two-point variant only PointStart and Point2 are wired as inputs.
                val bpts = element as RayByTwoPoints
                bpts.findSlot("PointStart").onChange = { newKey ->
                    bpts.setKey(
                        newKey
                    )
                }
                bpts.findSlot("Point2").onChange = { newKey ->
                    bpts.setKey(
                        newKey
                    )
                }

                bpts.setKey("")

                val biTool = interaction as RayByTwoPointsTool
                val biTwoPointsComponent = biTool.mRayByPoints.element as RayByTwoPoints
                biTwoPointsComponent.listeners.add({ newKey ->
                    biTool.updateLineFromPoints(
                        newKey
                    )
                })
                biTool.updateLineFromPoints("")
            }
        }
    }

    // Every variant reports true.
    override fun isCurve(): Boolean {
        when (variant) {
            0 -> return true
            1 -> return true
            else -> return true
        }
    }

    // Only the two-point variant has a center, its PointStart; the other variants return null.
    override fun getCenter(): PointD? = when (variant) {
            0 -> null
            1 -> null
            else -> (element as RayByTwoPoints).findSlot("PointStart").value.point
        }

    // Built anew on each read from the ElementFlags slot of the element type that the variant
    // names; nothing is cached.
    override val flags: ElementFlags
        get() {
            when (variant) {
                0 -> return ElementFlags((element as BisectorElement).findSlot("ElementFlags").value)
                1 -> return ElementFlags((element as RayByPointInclination).findSlot("ElementFlags").value)
                else -> return ElementFlags((element as RayByTwoPoints).findSlot("ElementFlags").value)
            }
        }

    // interaction and painter are assigned here and receive this while construction is still
    // running. variant, element and key are already set at that point, since constructor
    // properties and the key initializer run before this block.
    init {
        when (variant) {
            0 -> {
                this.interaction = BisectorInteraction(geometryView, this)
                this.painter = LineDrawer(geometryView, this)
            }

            1 -> {
                this.interaction = RayByPointInclinationTool(geometryView, this)
                this.painter = LineDrawer(geometryView, this)
            }

            else -> {
                this.interaction = RayByTwoPointsTool(geometryView, this)
                this.painter = LineDrawer(geometryView, this)
            }
        }
    }
}
