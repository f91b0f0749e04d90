/*
 * Undoable view reset: construction records the axes offsets and scale, then resets through
 * axesStrategy; undo feeds the recorded values back to zoomAt, and both steps refresh the views.
 */
package app.action

import com.briravo.easygeom.ui.view.GeometryView

/** Resets the axes; undo restores the previous offset and scale.*/
public class ResetViewAction(private val geometryView: GeometryView) : Command {
    /**
     * Read in initializers, which run before init performs the reset.
     */
    private val originX: Int = this.geometryView.axesManager.axesOffsetX
    private val originY: Int = this.geometryView.axesManager.axesOffsetY
    private val originScale: Int = this.geometryView.axesManager.scale

    init {
        this.redo()
    }

    override fun undo() {
        this.geometryView.axesManager.zoomAt(this.originX, this.originY, this.originScale)
        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        this.geometryView.axesManager.axesStrategy.reset()
        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
