/*
 * Undoable command that repositions an element to the last index of its category's list as
 * measured on construction, and undo returns it to the index it held then; each step refreshes the
 * views.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView

/** Moves an element to the last position among the elements of its type.*/
public class ElementSendAction(private val geometryView: GeometryView, private val element: GeometryElement) :
    Command {
    private val topIndex: Int
    private val oldIndex: Int

    init {
        val list: List<GeometryElement> = geometryView.elementManager.getByType(
            element.element.categoryBits
        )
        // Five elements in the category give topIndex 4; an element missing from the list gets
        // oldIndex -1.
        this.topIndex = list.size - 1
        this.oldIndex = list.indexOf(this.element)
        this.redo()
    }

    override fun undo() {
        this.geometryView.elementManager.reposition(this.element, this.oldIndex)
        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        this.geometryView.elementManager.reposition(this.element, this.topIndex)
        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
