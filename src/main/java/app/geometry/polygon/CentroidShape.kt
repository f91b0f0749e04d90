/*
 * Element schema whose setKey marks the shape usable only when its centroid and first vertex are
 * both defined and not equal under DoubleUtil.areEqual. It stores that result in dirty before the
 * base setKey runs.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

class CentroidShape(geometryView: GeometryView, key: Int, captionResource: Int) :
    ElementSchema(geometryView, key, captionResource) {

    override fun setKey(key: String) {
        val x = findSlot("PolygonCentroid")
            .value.point

        val pt1 = findSlot("PolygonVertex1")
            .value.point

        // centroid and first vertex must both be defined and distinct
        val validFlag = if (x.isValid())
                if (pt1.isValid())
                    !DoubleUtil.areEqual(x, pt1)
                else false
            else false

        dirty = validFlag
        super.setKey(key)
    }

}
