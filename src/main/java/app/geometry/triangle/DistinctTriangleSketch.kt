/*
 * Checks three vertex points that it reads by key but does not create. dirty becomes true only
 * when all three are valid and no two are equal, and every branch then passes the key to
 * ElementSchema.setKey.
 */
package app.geometry.triangle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * Схема треугольника, который корректен при трёх допустимых и попарно различных вершинах
 */
class DistinctTriangleSketch(geometryView: GeometryView, title: Int, est: Int)
            : ElementSchema(geometryView, title, est) {

    override fun setKey(key: String) {
        val vertext1 = findSlot("PolygonVertex1").value.point
        val vertext2 = findSlot("PolygonVertex2").value.point
        val vertext3 = findSlot("PolygonVertex3").value.point
        val vertexes: List<PointD> = listOf(vertext1, vertext2, vertext3)
        when {
            vertexes.size >= 3 -> {
                // The first invalid vertex ends the check early with dirty false, so the pair loop
                // only ever sees valid points.
                for (point in vertexes) {
                    if (!point.isValid()) {
                        dirty = false
                        return super.setKey(key)
                    }
                }
                val size = vertexes.size
                // For three points this compares the pairs (0,1), (0,2) and (1,2). Equality is
                // PointD's ==, not isSamePoint as in the centroid-based sketches.
                for (i in 0 until size - 1) {
                    for (j in i + 1 until size) {
                        if (vertexes[i] == vertexes[j]) {
                            dirty = false
                            return super.setKey(key)
                        }
                    }
                }
                dirty = true
            }
            else -> dirty = false
        }
        super.setKey(key)
    }
}
