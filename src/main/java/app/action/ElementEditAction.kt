/*
 * One undoable command class covering four edits, chosen by kind, whose private constructor keeps
 * everything in three untyped slots: target, oldState and newState. Each public constructor fills
 * the slots in its own layout, and undo, redo and release cast them back by kind, so the casts in
 * a branch must match the constructor that sets that kind. Construction performs the edit at once
 * via redo, and every branch ends by refreshing the views.
 */
package app.action

import app.element.GeometryElement
import app.element2.ElementValue
import app.geometry.linking.CrossingRender
import app.collections.DrawingStore as ElementManager
import app.collections.ScopeDialogController as EventManager
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.SizeD

/**
 * Element edit action. Kind 0 adds an element with new parents, kind 1 adds a crossing render of two
 * outlines, kind 2 moves an element by an offset, kind 3 changes a value.
 */
public class ElementEditAction private constructor(
    private val kind: Int,
    private val geometryView: GeometryView,
    private val target: Any,
    private val oldState: Any?,
    private val newState: Any?,
) : Command {

    /**
     * Kind 0: target is the added node, oldState the dependencies it keeps, newState the parent
     * elements added alongside it.
     */
    constructor(
        geometryView: GeometryView,
        nodeAdded: GeometryElement,
        oldDependencies: List<GeometryElement>,
        parents: List<GeometryElement>,
    ) : this(0, geometryView, nodeAdded, oldDependencies, parents)

    /**
     * Kind 3: oldState gets the value to set and newState the value read now, so redo writes
     * newValue and undo restores the earlier value.
     */
    constructor(geometryView: GeometryView, value: ElementValue, newValue: Any) :
        this(3, geometryView, value, newValue, value.getValue())

    /**
     * Kind 2: redo translates by offsetForward and undo by its flipHV result.
     */
    constructor(geometryView: GeometryView, geometryElement: GeometryElement, offsetForward: SizeD) :
        this(2, geometryView, geometryElement, offsetForward, offsetForward.flipHV())

    /**
     * Kind 1: outline1 is stored as target, the render as oldState and outline2 as newState.
     */
    constructor(
        geometryView: GeometryView,
        crossingRender: CrossingRender,
        outline1: GeometryElement,
        outline2: GeometryElement,
    ) : this(1, geometryView, outline1, crossingRender, outline2)

    init {
        this.redo()
    }

    override fun undo() {
        when (this.kind) {
            0 -> {
                val elementManager: ElementManager = this.geometryView.elementManager
                // Removes the target and then only the parents redo added; the elements in
                // oldState were never added by this command and remain.
                elementManager.remove(this.target as GeometryElement)
                for (element in newState as List<GeometryElement>) {
                    elementManager.remove(element)
                }

                val eventManager: EventManager = this.geometryView.eventManager
                // The target that redo gave to applyParametric is gone, so null is passed instead.
                eventManager.applyParametric(null)
                eventManager.refreshViews()
            }
            1 -> {
                val elementManager: ElementManager = this.geometryView.elementManager
                val crossingRender = this.oldState as CrossingRender
                // Each crossing is removed before the render that produced it.
                for (crossing in crossingRender.crossings) {
                    elementManager.remove(crossing as GeometryElement)
                }

                elementManager.remove(crossingRender)
                val eventManager: EventManager = this.geometryView.eventManager
                eventManager.applyParametric(null)
                eventManager.refreshViews()
            }
            2 -> {
                (target as GeometryElement).interaction.translate(newState as SizeD)
                this.geometryView.eventManager.refreshViews()
            }
            else -> {
                (this.target as ElementValue).setValue(this.newState!!)
                this.geometryView.eventManager.refreshViews()
            }
        }
    }

    override fun redo() {
        when (this.kind) {
            0 -> {
                val elementManager: ElementManager = this.geometryView.elementManager
                val parents = newState as List<GeometryElement>
                for (element in parents) {
                    // Each new parent is added with no parents of its own and built before the
                    // target is added with them.
                    elementManager.add(element, emptyList())
                    element.build()
                }

                val newParents: List<GeometryElement> =
                    (oldState as List<GeometryElement>) + parents

                val target: GeometryElement = this.target as GeometryElement
                elementManager.add(target, newParents)
                target.build()
                // Leaves the new target as the only selected element.
                elementManager.clearSelection()
                elementManager.select(target)
                val eventManager: EventManager = this.geometryView.eventManager
                eventManager.applyParametric(target)
                eventManager.refreshViews()
            }
            1 -> {
                val elementManager: ElementManager = this.geometryView.elementManager
                elementManager.clearSelection()
                val parents: List<GeometryElement> =
                    listOf(this.target as GeometryElement, newState as GeometryElement)
                val crossingRender: CrossingRender = this.oldState as CrossingRender

                elementManager.add(crossingRender, parents)
                crossingRender.build()
                val eventManager: EventManager = this.geometryView.eventManager
                // applyParametric gets the first crossing built, or null when build yielded none.
                if (crossingRender.crossings.isNotEmpty()) {
                    eventManager.applyParametric(crossingRender.crossings[0] as GeometryElement)
                } else {
                    eventManager.applyParametric(null)
                }

                eventManager.refreshViews()
            }
            2 -> {
                (target as GeometryElement).interaction.translate(oldState as SizeD)
                this.geometryView.eventManager.refreshViews()
            }
            else -> {
                (this.target as ElementValue).setValue(this.oldState!!)
                this.geometryView.eventManager.refreshViews()
            }
        }
    }

    override fun release() {
        // Only kinds 0 and 1 create an element, so only they dispose of one; moves and value
        // changes leave release empty.
        when (this.kind) {
            0 -> {
                (target as GeometryElement).element.dispose()
            }
            1 -> {
                (oldState as CrossingRender).element.dispose()
            }
            else -> {}
        }
    }
}
