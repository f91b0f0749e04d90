/*
 * Builds value slots on a GeometryView by turning an integer type code into a kind name and a help
 * string resource, which it passes to the ValueSlot constructor. The two-argument constructor
 * looks the code up in the full table, and the variant constructor looks it up in a short table of
 * suffixed kinds. The four-argument constructor passes view, variant and type to ValueSlot
 * unchanged.
 */
package app.geometry.field

import app.element2.ValueSlot
import com.briravo.easygeom.ui.view.GeometryView

class LinePointProperty : ValueSlot {
    /**
     * Calls pair twice with the same code, and both calls return the same Pair, so the name and
     * the resource always match. Any code the table lacks, such as 10 or 18, yields LineGeneralA.
     */
    constructor(view: GeometryView, type: Int) : super(
        view,
        pair(type).first,
        pair(type).second,
    )

    constructor(view: GeometryView, variant: String, type: Int) : super(
        view,
        pair2(type).first,
        pair2(type).second,
        variant,
    )

    constructor(view: GeometryView, variant: String, type: Int, subType: Int) : super(view, variant, type)

    companion object {
        // Kind name and help string resource for each type code.
        private fun pair(type: Int): Pair<String, Int> = when (type) {
            3 -> Pair("LineGeneralB", 2131951815)
            4 -> Pair("LineGeneralC", 2131951816)
            5 -> Pair("LineInterceptionA", 2131951817)
            6 -> Pair("LineInterceptionB", 2131951818)
            7 -> Pair("LineSlopeK", 2131951819)
            8 -> Pair("Mark", 2131952457)
            9 -> Pair("Point", 2131952126)
            11 -> Pair("PointCoordinate", 2131952461)
            12 -> Pair("PointPolar", 2131952462)
            14 -> Pair("PointStart", 2131952140)
            15 -> Pair("PolygonBottomCenter", 2131951820)
            16 -> Pair("PolygonCentroid", 2131951821)
            17 -> Pair("PolygonSideCount", 2131951822)
            19 -> Pair("Size", 2131952467)
            20 -> Pair("SizeClient", 2131952468)
            21 -> Pair("String", 2131952470)
            22 -> Pair("StrokeColor", 2131952434)
            23 -> Pair("StrokeStyle", 2131952454)
            24 -> Pair("StrokeWidth", 2131952439)
            25 -> Pair("Text", 2131952473)
            26 -> Pair("TextColor", 2131952435)
            27 -> Pair("TextSize", 2131952440)
            else -> Pair("LineGeneralA", 2131951814)
        }

        // Kinds that carry a suffix.
        private fun pair2(type: Int): Pair<String, Int> = when (type) {
            // Only 9 and 18 have their own entries. Every other code, including 0, falls back to
            // LineSlopeK.
            9 -> Pair("Point", 2131952126)
            18 -> Pair("PolygonVertex", 2131951823)
            else -> Pair("LineSlopeK", 2131951819)
        }
    }
}
