/*
 * Recomputes the inherited dirty flag whenever setKey is called: true only if the three vertex
 * points are valid and no two of them are equal, after which the base setKey runs with the same
 * key.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class ValidatedTriangleDefinition(value: GeometryView, scopeId: Int, layoutRes: Int) : ElementSchema(value, scopeId, layoutRes) {
    override fun setKey(key: String) {
        val vertices = listOf(
                    findSlot("PolygonVertex1").value.point,
                    findSlot("PolygonVertex2").value.point,
                    findSlot("PolygonVertex3").value.point)

        // The list has three entries, so the flag starts true and only the checks below can set it
        // to false.
        var flag = vertices.size >= 3

        // An invalid vertex makes the shape unusable
        for (vertex in vertices) {
            if (!vertex.isValid()) {
                flag = false
                break
            }
        }

        if (flag) {
            // Coincident vertices make the shape degenerate
            val n = vertices.size
            // Compares (0,1), (0,2) and (1,2); for example (2,2), (2,2), (5,1) fails at the first
            // pair.
            outer@ for (i in 0 until n - 1) {
                for (j in i + 1 until n) {
                    if (vertices[i] == vertices[j]) {
                        flag = false
                        break@outer
                    }
                }
            }
        }

        // The flag is stored before delegating, so the base setKey works with the updated value.
        dirty = flag
        super.setKey(key)
    }
}
