/*
 * Undoable command that repositions an element to index 0 among the elements sharing its
 * categoryBits, recording its index beforehand so undo can put it back; construction applies the
 * move and every step refreshes the views.
 */
package app.action

import app.element.GeometryElement
import app.collections.DrawingStore as ElementManager
import com.briravo.easygeom.ui.view.GeometryView
import java.util.LinkedList

/** Moves an element to the first position among the elements of its type.*/
public class ElementOrderAction(private val geometryView: GeometryView, private val element: GeometryElement) :
    Command {
    private val oldIndex: Int

    init {
        val elementManager: ElementManager = geometryView.elementManager
        val type: Int = this.element.element.categoryBits
        val list = elementManager.catalogMap[type] as LinkedList<*>?
        this.oldIndex = list?.indexOf(this.element) ?: -1
        this.redo()
    }

    override fun undo() {
        this.geometryView.elementManager.reposition(this.element, this.oldIndex)
        this.geometryView.eventManager.refreshViews()
    }

    override fun redo() {
        this.geometryView.elementManager.reposition(this.element, 0)
        this.geometryView.eventManager.refreshViews()
    }

    override fun release() {}
}
