/*
 * Wraps one of two edits as an undoable command: creating an element together with its dependency
 * elements (mode 0), or deleting a selection together with its descendants (mode 1). Both
 * constructors prepare their data and then call redo, so the edit is already applied once
 * construction finishes. target and dependencies hold different types in each mode, and undo and
 * redo recover those types by casting.
 */
package app.action

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import java.util.LinkedList

class CreateElementCommand : Command {

    /**
     * 0 comes from the create constructor and 1 from the delete constructor; any value other than
     * 0 takes the delete branches.
     */
    private val mode: Int
    private val view: GeometryView

    private val target: Any
    /**
     * In mode 0 this is the list of elements added before the target. In mode 1 it maps each
     * deleted element to the list getTargets returned for it, which undo passes back to add.
     */
    private val dependencies: Any

    // 创建命令
    constructor(view: GeometryView, element: GeometryElement, dependencies: List<GeometryElement>) {
        this.mode = 0
        this.view = view

        this.target = element
        this.dependencies = dependencies

        redo()
    }

    // 删除命令
    constructor(view: GeometryView, selection: List<GeometryElement>) {
        this.mode = 1
        this.view = view

        val dependencies = HashMap<GeometryElement, Any>()
        this.dependencies = dependencies

        val elements = view.elementManager
        val target = LinkedList<GeometryElement>()

        // 寻找所有子元素
        for (e in selection) {
            elements.collectDescendants(target, e)
        }

        // 唯一来源被删除的参数元素一并删除
        val parametrics = elements.catalogMap.get(65536) as LinkedList<GeometryElement>?
        parametrics?.forEach {
            val sourceElements = elements.getSources(it)
            // A listed element joins the deletion only when it has exactly one source and that
            // source is already in target; an element with two or more sources stays.
            if (sourceElements.size == 1 && target.contains(sourceElements[0])) {
                target.add(it)
            }
        }

        this.target = target

        // This is recorded before redo removes anything, so each list reflects the graph before
        // deletion.
        target.forEach {
            val targets = elements.getTargets(it)
            dependencies[it] = targets
        }

        redo()
    }

    override fun undo() {
        when (mode) {
            0 -> {
                val elements = view.elementManager
                // The target is removed before its dependencies, the reverse of the order in which
                // redo adds them.
                elements.remove(target as GeometryElement)
                (dependencies as List<GeometryElement>).forEach {
                    elements.remove(it)
                }
                val event = view.eventManager
                event.applyParametric(null)
                event.refreshViews()
            }
            else -> {
                val elements = view.elementManager
                (target as List<GeometryElement>).forEach {
                    val sources = (dependencies as HashMap<GeometryElement, List<GeometryElement>>)[it] ?: emptyList()
                    elements.add(it, sources)
                }
                view.eventManager.refreshViews()
            }
        }
    }

    override fun redo() {
        when (mode) {
            0 -> {
                val elements = view.elementManager
                (dependencies as List<GeometryElement>).forEach {
                    // Each dependency is added with no sources and built before the target is
                    // added with the dependencies as its sources.
                    elements.add(it, emptyList())
                    it.build()
                }
                elements.add(target as GeometryElement, dependencies)
                target.build()
                elements.clearSelection()
                elements.select(target)
                val event = view.eventManager
                event.applyParametric(target)
                event.refreshViews()
            }
            else -> {
                val elements = view.elementManager
                (target as List<GeometryElement>).forEach {
                    elements.remove(it)
                }
                val event = view.eventManager
                // Once removal is done, the first element still selected becomes the parametric
                // target.
                val first = elements.getFirstSelected()
                event.applyParametric(first)
                event.refreshViews()
            }
        }
    }

    override fun release() {
        when (mode) {
            // Only mode 0 disposes anything, namely the element underlying the created target.
            0 -> {
                (target as GeometryElement).element.dispose()
            }
            else -> {

            }
        }
    }


}
