package app.geometry.builder

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Tool input made of a start point and an angle of inclination;
 * it is ready once both inputs are valid.
 */
class AngleLineDefinition(geometryView: GeometryView, anchor: Int, kind: Int) : ElementSchema(geometryView, anchor, kind) {
    /**
     * Recomputes the ready flag each time the key is set, before delegating to the superclass. The
     * flag is true only when both the start point and the inclination are valid.
     */
    override fun setKey(key: String) {
        val startClient = findSlot("PointStart").value
        val shapeClient = findSlot("AngleInclination").value
        dirty = startClient.isValid() && shapeClient.isValid()
        super.setKey(key)
    }
}
