/*
 * Undoable pan: it stores the axes offsets at construction and targets them plus the given shifts,
 * so origin (100, 50) with shifts (10, -5) gives (110, 45). Redo and undo pass target or origin to
 * setOffsetFromClient, then refresh the views.
 */
package app.action

import com.briravo.easygeom.ui.view.GeometryView

/** Pan (moving axes by an offset).*/
public class PanAction(private val geometryView: GeometryView, initialOffsetX: Int, initialOffsetY: Int) :
    Command {
    private val originX: Int =
        geometryView.axesManager.axesOffsetX

    private val originY: Int =
        geometryView.axesManager.axesOffsetY

    private val targetX: Int =
        originX + initialOffsetX

    private val targetY: Int =
        originY + initialOffsetY

    init {
        this.redo()
    }

    override fun undo() {
        this.geometryView.axesManager.setOffsetFromClient(this.originX, this.originY)
        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        this.geometryView.axesManager.setOffsetFromClient(this.targetX, this.targetY)
        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
