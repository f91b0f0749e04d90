/*
 * Decides validity for a schema defined by a centroid and one vertex each time its key is set.
 */
package app.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

/**
 * 多边形元素：边数有效，且重心与第一个顶点都有效、互不重合时，才视为有效。
 */
class PolygonValidElement(view: GeometryView, id: Int, styleBits: Int) : ElementSchema(view, id, styleBits) {

    override fun setKey(key: String) {
        val count = findSlot("PolygonSideCount").value
        val centroid = findSlot("PolygonCentroid").value.point()
        val vertex = findSlot("PolygonVertex1").value.point()
        // samePoint is evaluated only when all three values are valid. Any invalid value marks the
        // element not valid before the parent setKey runs.
        dirty = if (!count.isValid() || !centroid.isValid() || !vertex.isValid()) false
        else !DoubleUtil.samePoint(centroid, vertex)
        super.setKey(key)
    }

}
