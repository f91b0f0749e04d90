/*
 * Undoable command that sets or clears flag 1 on a list of elements, applied once on construction.
 * For kind 0, redo sets the flag, deselects the elements and hands the first element still
 * selected, or null, to applyParametric; undo just clears the flag. For other kinds, redo clears
 * the flag and undo deselects the elements before setting it again. Each step sets orderFlag and
 * refreshes the views.
 */
package app.action

import app.element.GeometryElement
import app.collections.DrawingStore as ElementManager
import app.collections.ScopeDialogController as EventManager
import com.briravo.easygeom.ui.view.GeometryView

/** Sets (kind 0) or clears (other kinds) flag 1 on a group of elements.*/
public class ElementSelectionAction(
    private val geometryView: GeometryView,
    private val elements: List<GeometryElement>,
    private val kind: Int,
) : Command {

    init {
        this.redo()
    }

    override fun undo() {
        when (this.kind) {
            0 -> {
                for (element in this.elements) {
                    element.flags.setFlag(1, false)
                }

                this.geometryView.elementManager.orderFlag = true
                this.geometryView.eventManager.refreshViews()
            }
            else -> {
                val elementManager: ElementManager = this.geometryView.elementManager
                // Deselecting first means the restored elements come back flagged but not
                // selected.
                elementManager.deselect(this.elements)

                for (element in this.elements) {
                    element.flags.setFlag(1, true)
                }

                elementManager.orderFlag = true
                this.geometryView.eventManager.refreshViews()
            }
        }
    }

    override fun redo() {
        when (this.kind) {
            0 -> {
                for (element in this.elements) {
                    element.flags.setFlag(1, true)
                }

                val elementManager: ElementManager = this.geometryView.elementManager
                // Deselection happens before getFirstSelected, so these elements are no longer in
                // the selection it reads.
                elementManager.deselect(this.elements)
                val selected: GeometryElement? = elementManager.getFirstSelected()
                elementManager.orderFlag = true
                val eventManager: EventManager = this.geometryView.eventManager
                eventManager.applyParametric(selected)
                eventManager.refreshViews()
            }
            else -> {
                for (element in this.elements) {
                    element.flags.setFlag(1, false)
                }

                this.geometryView.elementManager.orderFlag = true
                this.geometryView.eventManager.refreshViews()
            }
        }
    }

    override fun release() {}
}
