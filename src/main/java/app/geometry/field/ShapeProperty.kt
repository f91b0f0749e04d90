/*
 * Builds value slots for shape and measurement fields on a GeometryView by mapping an integer type
 * code to a kind name and a help string resource before calling ValueSlot. The variant-only
 * constructor always uses the EllipseFoci kind. The variant-plus-type constructor passes its
 * arguments to ValueSlot unchanged.
 */
package app.geometry.field

import app.element2.ValueSlot
import com.briravo.easygeom.ui.view.GeometryView

class ShapeProperty : ValueSlot {
    /**
     * The code is looked up twice with identical results. Codes missing from the table, such as 2
     * through 5, 19 and 25, fall back to Angle.
     */
    constructor(view: GeometryView, type: Int) : super(
        view,
        pair(type).first,
        pair(type).second,
    )

    constructor(view: GeometryView, variant: String, type: Int) : super(view, variant, type)

    /**
     * Takes no type code, so every slot built here is an EllipseFoci slot that differs only by
     * variant.
     */
    constructor(view: GeometryView, variant: String) : super(
        view,
        "EllipseFoci",
        2131951810,
        variant,
    )

    companion object {
        // Kind name and help string resource for each type code.
        private fun pair(type: Int): Pair<String, Int> = when (type) {
            1 -> Pair("AngleInclination", 2131952428)
            6 -> Pair("CircleCenter", 2131951799)
            7 -> Pair("CircleGeneralD", 2131951800)
            8 -> Pair("CircleGeneralE", 2131951801)
            9 -> Pair("CircleGeneralF", 2131951802)
            10 -> Pair("CirclePoint", 2131951803)
            11 -> Pair("CircleRadius", 2131951804)
            12 -> Pair("CircleStandardA", 2131951805)
            13 -> Pair("CircleStandardB", 2131951806)
            14 -> Pair("CircleStandardR", 2131951807)
            15 -> Pair("Counting", 2131952436)
            16 -> Pair("Double", 2131952442)
            17 -> Pair("DoubleArea", 2131952443)
            18 -> Pair("DoubleDistance", 2131952444)
            20 -> Pair("DoublePerimeter", 2131952447)
            21 -> Pair("ElementFlags", 2131952451)
            22 -> Pair("ElementLabel", 2131952472)
            23 -> Pair("EllipseCenter", 2131951808)
            24 -> Pair("EllipseEccentricity", 2131951809)
            26 -> Pair("EllipsePoint", 2131951811)
            27 -> Pair("EllipseSemiMajorAxis", 2131951812)
            28 -> Pair("EllipseSemiMinorAxis", 2131951813)
            29 -> Pair("Expression", 2131952448)
            else -> Pair("Angle", 2131952426)
        }
    }
}
