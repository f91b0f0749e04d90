/*
 * Element schema that, on every setKey, stores in dirty whether vertices 1 to 3 are all defined
 * and pairwise unequal, then hands the key on to the base setKey.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class QuadrilateralShape(geometryView: GeometryView, key: Int, captionResource: Int) :
    ElementSchema(geometryView, key, captionResource) {

    override fun setKey(key: String) {
        val points = listOf(
            findSlot("PolygonVertex1").value.point,
            findSlot("PolygonVertex2").value.point,
            findSlot("PolygonVertex3").value.point
        )

        // valid only with three defined, pairwise distinct vertices
        var validFlag = false
        if (points.size >= 3 && points.all { it.isValid() }) {
            validFlag = true
            // Each pair is compared once (0-1, 0-2, 1-2), and the first equal pair leaves both
            // loops.
            outer@ for (i in 0 until points.size - 1) {
                for (k in i + 1 until points.size) {
                    if (points[i] == points[k]) {
                        validFlag = false
                        break@outer
                    }
                }
            }
        }

        dirty = validFlag
        super.setKey(key)
    }

}
