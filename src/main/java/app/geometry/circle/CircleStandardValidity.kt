/*
 * Defines a schema base whose setKey reads the CircleStandardA, CircleStandardB and
 * CircleStandardR slots. It sets dirty only when A and B differ from -Double.MAX_VALUE and R is
 * strictly positive, then calls ElementSchema.setKey.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import app.element2.ElementSchema

class CircleStandardValidity(view: GeometryView, id: Int, r: Int) : ElementSchema(view, id, r) {

    override fun setKey(key: String) {
        val geometryA = findSlot("CircleStandardA").value.asDouble()
        val geometryB = findSlot("CircleStandardB").value.asDouble()
        val geometryR = findSlot("CircleStandardR").value.asDouble()
        // A NaN or zero R fails the 0.0 < R test, so A = 1, B = 1, R = 0 leaves dirty false.
        dirty = (geometryA != -Double.MAX_VALUE && geometryB != -Double.MAX_VALUE && 0.0 < geometryR)
        super.setKey(key)
    }
}
