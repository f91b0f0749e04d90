/*
 * Drags an element at a fixed point by delta as an undoable step, and undo drags it at the same
 * point by -delta. The drag runs once on construction, and each undo or redo refreshes the views.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

class MovePointCommand(
    private val view: GeometryView,
    private val element: GeometryElement,
    private val point: PointD,
    private val delta: Double
) :
    Command {

    init {
        redo()
    }

    override fun undo() {
        element.interaction.drag(point, -delta)
        view.eventManager.refreshViews()
    }

    override fun redo() {
        element.interaction.drag(point, delta)
        view.eventManager.refreshViews()
    }

    override fun release() {

    }

}
