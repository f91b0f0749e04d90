/*
 * Sets or clears flag 8 on a list of elements as one undoable step. The constructor saves each
 * element's ElementFlags value and then applies the change.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import java.util.LinkedList

/** 更改元素标志命令 */
class ElementFlagsCommand(
    private val view: GeometryView,
    private val elements: List<GeometryElement>,
    private val flag: Boolean
) : Command {

    // 原有属性
    private val oldFlags = LinkedList<Int>()

    init {
        for (i in elements.indices) {
            // oldFlags keeps the same order as elements, so undo can restore each whole flags
            // value by index.
            oldFlags.add(elements[i].element.findSlot("ElementFlags").value.intValue())
        }
        redo()
    }

    override fun undo() {
        for (i in elements.indices) {
            elements[i].element.findSlot("ElementFlags").value.setValue(oldFlags[i])
        }
        view.eventManager.refreshViews()
    }

    override fun redo() {
        for (element in elements) {
            element.flags.setFlag(8, flag)
        }
        view.eventManager.refreshViews()
    }

    override fun release() {

    }

}
