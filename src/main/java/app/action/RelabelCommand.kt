/*
 * Changes an element's label as one undoable step. Property initializers run before the later init
 * block, so the old flags and label are captured before redo changes them.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView

/** 更改元素标签命令 */
class RelabelCommand(
    private val view: GeometryView,
    private val element: GeometryElement,
    private val newLabel: String
) : Command {

    //还原属性
    private val flags = element.element.findSlot("ElementFlags").value.intValue()
    private val oldLabel = element.element.findSlot("ElementLabel").value.toString()

    init {
        redo()
    }

    override fun undo() {
        element.element.findSlot("ElementFlags").value.setValue(flags)
        element.element.findSlot("ElementLabel").value.setValue(oldLabel)
        view.eventManager.refreshViews()
    }
    override fun redo() {
        // Redo also sets flag 8, and undo restores the whole saved flags value.
        element.flags.setFlag(8, true)
        element.element.findSlot("ElementLabel").value.setValue(newLabel)
        view.eventManager.refreshViews()
    }
    override fun release() {

    }

}
