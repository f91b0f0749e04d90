/*
 * Undoable command for one axes setting: it applies the new value on construction, and undo writes
 * back the value read beforehand. Redo writes axisDivisionX for kind 0 and calls setAxesMode
 * otherwise, and both directions refresh the views.
 */
package app.action

import com.briravo.easygeom.ui.view.GeometryView

/** Changes one of two axes settings; kind 1 changes the mode, any other kind the division value. */
public class AxisChangeAction(
    private val geometryView: GeometryView,
    private val newValue: Int,
    private val kind: Int,
) : Command {
    /**
     * Captured in the initializer, which runs before init calls redo, so it holds the value from
     * before the change.
     */
    private val oldValue: Int =
        when (kind) {
            1 -> geometryView.axesManager.axesMode
            else -> geometryView.axesManager.axisDivisionX
        }

    init {
        this.redo()
    }

    override fun undo() {
        when (this.kind) {
            0 -> this.geometryView.axesManager.axisDivisionX = this.oldValue
            else -> this.geometryView.axesManager.setAxesMode(this.oldValue)
        }

        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        when (this.kind) {
            0 -> this.geometryView.axesManager.axisDivisionX = this.newValue
            else -> this.geometryView.axesManager.setAxesMode(this.newValue)
        }

        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
