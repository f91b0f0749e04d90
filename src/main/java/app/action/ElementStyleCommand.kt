/*
 * Writes one integer to a chosen style slot across a list of elements, undoably. mode picks the
 * slot name. The constructor saves each element's current value of that slot in list order and
 * then applies the new value. Undo writes the saved values back index by index.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import java.util.LinkedList

/** 设定元素样式参数命令 */
class ElementStyleCommand (
    private val view: GeometryView,
    private val elements: List<GeometryElement>,
    private val value: Int,
    private val mode: Int
) : Command {

    /**
     * Modes 0 to 4 map to named slots; any other mode, such as 5 or -1, selects TextSize.
     */
    private val key = when (mode) {
        0 -> "PointRadius"
        1 -> "StrokeColor"
        3 -> "StrokeWidth"
        2 -> "StrokeStyle"

        4 -> "TextColor"
        else -> "TextSize"
    }

    // 原有属性
    private val oldValues = LinkedList<Int>()

    init {
        for (i in elements.indices) {
            oldValues.add(elements[i].element.findSlot(key).value.intValue())
        }
        redo()
    }

    override fun undo() {

        when (mode) {
            else -> {
                for (i in elements.indices) {
                    elements[i].element.findSlot(key).value.setValue(oldValues[i])
                }
                view.eventManager.refreshViews()
            }
        }
    }

    override fun redo() {
        when (mode) {
            else -> {
                elements.forEach {
                    it.element.findSlot(key).value.setValue(value)
                }
                view.eventManager.refreshViews()
            }
        }
    }

    override fun release() {
        when (mode) {
            else -> {

            }
        }
    }

}
