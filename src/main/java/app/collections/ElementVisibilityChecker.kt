/*
 * Decides whether a geometry element counts as visible. An element with flag 4 always does;
 * otherwise its type code selects how many of its parents from elementManager.getTargets are
 * checked, recursively.
 */
package app.collections

import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView

class ElementVisibilityChecker(val geometryView: GeometryView) {
    /** element带标志4, 或其前siblings个父元素(-1为全部)中有一个满足isElementVisible */
    fun allElementsVisible(element: GeometryElement, siblings: Int): Boolean {
        if (!element.flags.hasFlag(4)) {
            var collapseCount = siblings
            val parents = geometryView.elementManager.getTargets(element)
            val parentCount = parents.size
            if (collapseCount == -1) {
                collapseCount = parentCount
            } else {
                collapseCount = Math.min(collapseCount, parentCount)
            }
            var result = false
            // result turns true at the first visible parent and stays true, so this is an any-of
            // check. No parents, or siblings 0, gives false. Example: siblings 2 with three
            // parents, where only the second is visible, checks two parents and returns true.
            for (index in 0..<collapseCount) {
                val parent = parents[index]
                if (!result && !isElementVisible(parent as GeometryElement)) {
                    result = false
                } else {
                    result = true
                }
            }
            return result
        }
        return true
    }

    /** element是否可见 */
    fun isElementVisible(element: GeometryElement): Boolean {
        if (!element.flags.hasFlag(4)) {
            val type = element.typeCode()
            // Types 1, 2 and 3 check their first 1, 2 and 3 parents, type 12 checks all parents,
            // type 13 is never visible and any other type is visible.
            if (type != 1) {
                if (type != 2) {
                    if (type != 13) {
                        if (type != 12) {
                            if (type != 3) {
                                return true
                            }
                            return allElementsVisible(element, 3)
                        }
                        return allElementsVisible(element, -1)
                    }
                    return false
                }
                return allElementsVisible(element, 2)
            }
            return allElementsVisible(element, 1)
        }
        return true
    }
}
