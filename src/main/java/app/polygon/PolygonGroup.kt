/*
 * Keeps a polygon schema whose vertex slots follow an integer side-count slot. The init block
 * registers that slot, binds it to a CountingValue from the view's value manager and routes its
 * changes into setKey. setKey then either resizes the vertex slots when the side count changed, or
 * recomputes the dirty flag from the vertex points and passes the key to the superclass. Each
 * vertex slot created here routes its own changes back into setKey, so editing it reruns the
 * validity check.
 */
package app.polygon

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.group.ValueGroup
import app.state.CountingValue
import app.state.VxPoint
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

class PolygonGroup(view: GeometryView) : ElementSchema(view, 133121, 2131952201) {

    private val view: GeometryView = view

    init {
        val sideCountSlot = LinePointProperty(view, 17)
        slots["PolygonSideCount"] = sideCountSlot
        val group = ValueGroup(view, 1)
        groups.add(group)
        group.slots.add(sideCountSlot)
        findSlot("PolygonSideCount").onChange = this::setKey
        val valueManager = view.valueManager
        // The value takes a fresh key from the view's manager and is registered before binding,
        // the same order setKey uses for new vertex values.
        val countValue = CountingValue(0, 3, 50, 5, valueManager.generateKey())
        valueManager.register(countValue)
        sideCountSlot.bind(countValue)
    }

    override fun setKey(key: String) {
        // A side-count change returns without calling super.setKey. When the count already equals
        // the number of vertex slots, nothing is reset or changed.
        if (key == "PolygonSideCount") {
            // Grow or shrink the vertex slots to match the side count
            val slots = findGroup("Parameters").slots
            // One entry of the Parameters group is treated as not being a vertex, and the rest are
            // counted as vertex slots.
            var vertexCount = slots.size - 1
            var sideCount = findSlot("PolygonSideCount").value.intValue()

            val slotsMap = this.slots
            // Surviving vertex slots have their values reset before the extra ones go. For 5
            // vertices and a side count of 3, PolygonVertex1 to PolygonVertex3 are reset, and
            // PolygonVertex4 and PolygonVertex5 are removed from both the map and the group.
            if (sideCount < vertexCount) {
                var slot = 0
                while (slot < sideCount) {
                    findSlot("PolygonVertex${++slot}").value.reset()
                }
                while (sideCount < vertexCount) {
                    sideCount++
                    val pointSlot = slotsMap.remove("PolygonVertex$sideCount")
                    if (pointSlot != null) {
                        pointSlot.unbind()
                    }
                    if (pointSlot != null) {
                        pointSlot.unbind()
                        slots.remove(pointSlot)
                    }
                }
            } else if (vertexCount < sideCount) {
                // Growing also resets the existing vertices, then appends new slots numbered on
                // from the old count. Going from 3 to 5 adds vertices 4 and 5, each bound to a
                // newly registered VxPoint.
                val registry = view.valueManager

                var slot = 0
                while (slot < vertexCount) {
                    findSlot("PolygonVertex${++slot}").value.reset()
                }

                while (vertexCount < sideCount) {
                    vertexCount++
                    val vertexSlot = LinePointProperty(view, vertexCount.toString(), 18)

                    slotsMap[vertexSlot.key] = vertexSlot
                    val value = VxPoint(registry.generateKey(), 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                    registry.register(value)
                    vertexSlot.bind(value)
                    vertexSlot.onChange = this::setKey
                    slots.add(vertexSlot)
                }
            }
        } else {
            val sideCount = findSlot("PolygonSideCount").value
            val points = ArrayList<PointD>()
            for (slot in getPolygonVertexSlots()) {
                GeometryUtils.addPoint(slot, points)
            }
            // Valid when all vertices are set and no two of them coincide
            var valid = false
            // Fewer than three collected points, an invalid side count or any invalid point leave
            // valid false, and the pair check is skipped.
            if (sideCount.isValid() && points.size >= 3 && points.all { it.isValid() }) {
                valid = true
                // Each pair is compared once with ==, and the labeled break ends both loops at the
                // first match. For (0,0), (1,0), (0,0), the pair at indices 0 and 2 matches and
                // valid becomes false.
                outer@ for (i in 0 until points.size - 1) {
                    for (j in i + 1 until points.size) {
                        if (points[i] == points[j]) {
                            valid = false
                            break@outer
                        }
                    }
                }
            }
            // Assigned on every key other than the side count, so a later invalid edit clears an
            // earlier true value.
            this.dirty = valid
            super.setKey(key)
        }
    }
}
