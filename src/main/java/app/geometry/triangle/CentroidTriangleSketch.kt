/*
 * Marks a triangle given by a centroid and a first vertex as dirty only when both points are valid
 * and isSamePoint reports them apart. It then passes the key on to ElementSchema.setKey.
 */
package app.geometry.triangle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

/**
 * Схема треугольника, заданного центром и первой вершиной
 */
class CentroidTriangleSketch(geometryView: GeometryView, title: Int, est: Int)
            : ElementSchema(geometryView, title, est) {

    override fun setKey(key: String) {
        val polygonCentroid = findSlot("PolygonCentroid").value.point
        val polygonVertext1 = findSlot("PolygonVertex1").value.point
        // If either point is invalid, dirty is cleared whatever the other point holds.
        when {
            polygonCentroid.isValid() && polygonVertext1.isValid() -> dirty = !DoubleUtil.isSamePoint(polygonCentroid, polygonVertext1)
            else -> dirty = false
        }
        return super.setKey(key)
    }
}
