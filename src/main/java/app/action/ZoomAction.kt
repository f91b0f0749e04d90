/*
 * Undoable zoom that records the axes offsets and scale at construction, adds the shifts to get
 * target offsets and applies the factor to get a target scale, then passes target or recorded
 * values to zoomAt on redo and undo.
 */
package app.action

import com.briravo.easygeom.ui.view.GeometryView

/** Zoom (shifting axes and scaling).*/
public class ZoomAction(
    private val geometryView: GeometryView,
    offsetX: Int,
    offsetY: Int,
    scaleFactor: Double,
) : Command {
    private val originX: Int = geometryView.axesManager.axesOffsetX

    private val originY: Int = geometryView.axesManager.axesOffsetY

    private val originScale: Int = geometryView.axesManager.scale

    private val targetX: Int =
        this.originX + offsetX

    private val targetY: Int =
        this.originY + offsetY

    /**
     * toInt truncates toward zero: scale 100 with factor 0.333 gives 33.
     */
    private val targetScale: Int = (this.originScale * scaleFactor).toInt()

    init {
        this.redo()
    }

    override fun undo() {
        this.geometryView.axesManager.zoomAt(this.originX, this.originY, this.originScale)
        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        this.geometryView.axesManager.zoomAt(this.targetX, this.targetY, this.targetScale)
        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
