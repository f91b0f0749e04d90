/*
 * Builds one geometry construction tool chosen by an integer kind and exposes it through
 * ConstructionSession. The init block picks the tool class for that kind and gives it named point,
 * angle, mark or text slots. It registers a new value for each slot with the view's value manager,
 * binds slot and value, collects the slots in one ValueGroup, routes each slot's onChange to the
 * tool's setKey, and attaches a ConstructionHandler. getPoints later casts tool back to the class
 * init chose for the same kind and reads point slots by name, so the two when blocks must agree on
 * kinds, classes and slot names.
 */
package app.geometry.builder

import app.collections.PaintCommitCallback
import app.element.ConstructionSession
import app.element2.ElementSchema
import app.geometry.element.TextLabelElement
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.linking.ElementToolSchema
import geometry.tool.SegmentTool
import app.geometry.triangle.CentroidTriangleSketch
import app.geometry.triangle.DistinctTriangleSketch
import app.geometry.triangle.DistinctTriangleSketchView
import app.geometry.triangle.NonDegenerateTriangle
import app.geometry.triangle.TriangleValidityTool
import app.state.AngleValue
import app.state.TextValue
import app.state.VxMark
import app.state.VxPoint
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

// kind selects which construction tool is built; any kind not listed builds the angle-inclination tool
class GeometryToolFactory(view: GeometryView, @JvmField val kind: Int) : ConstructionSession {
    /**
     * Assigned in every branch of init's when, before that branch creates its handler. Its runtime
     * class is fixed by kind, and getPoints relies on this.
     */
    @JvmField
    val tool: ElementSchema
    /**
     * Starts null and changes only through attachListener or a direct write to the public field.
     * Nothing in this class reads it.
     */
    @JvmField
    var listener: PaintCommitCallback? = null

    /**
     * Replaces rather than adds, so a second call drops the earlier callback and passing null
     * clears it.
     */
    override fun attachListener(listener: PaintCommitCallback?) {
        this.listener = listener
    }

    /**
     * Returns the same object init stored in tool, typed as ElementSchema, so callers that need
     * slot names must know which concrete class the kind produced.
     */
    override val element: ElementSchema get() = tool

    /**
     * Returns the point coordinates of the current tool in the order each branch lists them. Each
     * branch casts to the class init built for the same kind. kind is a val and both whens use the
     * same keys, so the casts line up. A kind added to only one of the two whens would instead
     * reach a mismatched class or the else branch, and the cast there would fail. For example,
     * kind 4 yields three points and kind 8 yields an empty list.
     */
    override fun getPoints(): List<PointD> =
        when (kind) {
            // Kind 0 is not listed in init, so init builds the AngleLineDefinition for it. Only
            // the start point is returned because the second slot holds an angle, not a point.
            0 -> {
                val tool = this.tool as AngleLineDefinition
                val p1 = tool.findSlot("PointStart").value.point
                listOf(p1)
            }
            // Returns the start point, then the second point. This matches the order in which init
            // adds the two slots to the ValueGroup.
            1 -> {
                val tool = this.tool as TwoPointElement
                val p1 = tool.findSlot("PointStart").value
                val p2 = tool.findSlot("Point2").value
                listOf(p1.point, p2.point)
            }
            // The slots read here are the ones init registers under the names of
            // LinePointProperty(view, "1", 9) and LinePointProperty(view, "2", 9). These lookups depend on
            // those names matching.
            2 -> {
                val tool = this.tool as SegmentTool
                val p1 = tool.findSlot("Point1").value
                val p2 = tool.findSlot("Point2").value
                listOf(p1.point, p2.point)
            }
            // "PolygonBottomCenter" is put under a literal key. "PolygonVertex1" is read from the
            // slot registered under LinePointProperty(view, "1", 18).name, so the two must stay
            // consistent.
            3 -> {
                val tool = this.tool as NonDegenerateTriangle
                val p1 = tool.findSlot("PolygonBottomCenter").value
                val p2 = tool.findSlot("PolygonVertex1").value
                listOf(p1.point, p2.point)
            }
            // Reads the three vertex slots that init keys from LinePointProperty(view,
            // "1"/"2"/"3", 18), always in the order 1, 2, 3.
            4 -> {
                val tool = this.tool as TriangleValidityTool
                val p1 = tool.findSlot("PolygonVertex1").value
                val p2 = tool.findSlot("PolygonVertex2").value
                val p3 = tool.findSlot("PolygonVertex3").value
                listOf(p1.point, p2.point, p3.point)
            }
            // The centroid comes first, then one vertex. init registers only these two slots for
            // kind 5, so no other vertex can be looked up here.
            5 -> {
                val tool = this.tool as CentroidTriangleSketch
                val p1 = tool.findSlot("PolygonCentroid").value
                val p2 = tool.findSlot("PolygonVertex1").value
                listOf(p1.point, p2.point)
            }
            // Same three-vertex read as kind 4. Only the cast target differs.
            6 -> {
                val tool = this.tool as DistinctTriangleSketch
                val p1 = tool.findSlot("PolygonVertex1").value
                val p2 = tool.findSlot("PolygonVertex2").value
                val p3 = tool.findSlot("PolygonVertex3").value
                listOf(p1.point, p2.point, p3.point)
            }
            // Same three-vertex read as kind 6, cast to the view variant built in init.
            7 -> {
                val tool = this.tool as DistinctTriangleSketchView
                val p1 = tool.findSlot("PolygonVertex1").value
                val p2 = tool.findSlot("PolygonVertex2").value
                val p3 = tool.findSlot("PolygonVertex3").value
                listOf(p1.point, p2.point, p3.point)
            }
            // Kind 8 binds a VxMark rather than a point, so there are no coordinates to report.
            8 -> emptyList()
            9 -> {
                // This cast matches kind 9, where init builds a TextLabelElement.
                val tool = this.tool as TextLabelElement
                // Only the anchor point is returned. The Text slot that init also registers for
                // kind 9 holds a TextValue, not a point.
                val p1 = tool.findSlot("PointCoordinate").value
                listOf(p1.point)
            }
            // For any other unlisted kind, init builds an AngleLineDefinition, as for kind 0.
            else -> {
                val tool = this.tool as AngleLineDefinition
                val p1 = tool.findSlot("PointStart").value.point
                listOf(p1)
            }
        }
    init {
        // Every branch keeps the same order. It creates a slot, puts it in tool.slots, draws a key
        // from valueMgr, builds and registers a value under that key, and binds the slot to it. It
        // then groups the slots, wires onChange, stores the tool and attaches a handler. The
        // findSlot calls come after all the puts, so each name they look up is already registered.
        when (kind) {
            1 -> {
                val valueMgr = view.valueManager
                val tool = TwoPointElement(view, 0x20302, 2131952213)
                val labelGenerator = LinePointProperty(view, 14)
                // The start slot goes in under a literal key, unlike the second slot below, which
                // uses the generator's own key.
                tool.slots.put("PointStart", labelGenerator)
                val key = valueMgr.generateKey()
                // Both coordinates start at -Double.MAX_VALUE, the most negative finite double,
                // rather than at 0.0.
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                // The value is registered with the manager before the slot binds to it, and each
                // branch repeats this order for every slot.
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "2", 9)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                // A single ValueGroup holds all of the tool's slots. Their order here matches the
                // order in which getPoints returns the points.
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                // Both slots call the same setKey on the tool, so a change to either point reaches
                // it the same way.
                tool.findSlot("PointStart").onChange = tool::setKey
                // "Point2" is read back by name here, but it was put under ellipseGenerator.key.
                // The lookup relies on that name resolving to "Point2".
                tool.findSlot("Point2").onChange = tool::setKey
                // tool is stored before the handler is created, so the handler receives a factory
                // whose tool is already set.
                this.tool = tool
                // The handler gets this factory, the view and the literal kind number. It goes
                // into the tool's own listener list, not the view's.
                tool.listeners.add(
                    ConstructionHandler(this, view, 1)
                )
            }
            2 -> {
                val valueMgr = view.valueManager
                val tool = SegmentTool(view, 0x20101, 2131952214)
                val labelGenerator = LinePointProperty(view, "1", 9)
                // Here both slot keys come from the generators, built with names "1" and "2",
                // unlike kind 1, which uses a literal key for its first slot.
                tool.slots.put(labelGenerator.key, labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "2", 9)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                // Wiring is the same as kind 1, with Point1 taking the place of PointStart.
                tool.findSlot("Point1").onChange = tool::setKey
                tool.findSlot("Point2").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 2)
                )
            }

            3 -> {
                val valueMgr = view.valueManager
                val tool = NonDegenerateTriangle(view, 0x20602, 2131952217)
                val labelGenerator = LinePointProperty(view, 15)
                // This branch mixes a literal key for the bottom-centre slot with a generator key
                // for the vertex, as kind 1 does for its two points.
                tool.slots.put("PolygonBottomCenter", labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "1", 18)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                // These lookups run after both puts above. A misspelt literal here or in getPoints
                // would not match the key "PolygonBottomCenter".
                tool.findSlot("PolygonBottomCenter").onChange = tool::setKey
                tool.findSlot("PolygonVertex1").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 3)
                )
            }

            4 -> {
                val valueMgr = view.valueManager
                // Three vertex slots are built one after another. Each draws its own key, value
                // and binding before the next one starts.
                val tool = TriangleValidityTool(view, 0x20601, 2131952216)
                val labelGenerator = LinePointProperty(view, "1", 18)
                tool.slots.put(labelGenerator.key, labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "2", 18)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val labelGenerator2 = LinePointProperty(view, "3", 18)
                tool.slots.put(labelGenerator2.key, labelGenerator2)
                val key2 = valueMgr.generateKey()
                val value2 = VxPoint(key2, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value2)
                labelGenerator2.bind(value2)
                // All three vertices share one group, in order 1, 2, 3, matching the list
                // getPoints builds for kind 4.
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                valueGroup.slots.add(labelGenerator2)
                // Each vertex routes to the same setKey, so moving any one of the three points
                // triggers it.
                tool.findSlot("PolygonVertex1").onChange = tool::setKey
                tool.findSlot("PolygonVertex2").onChange = tool::setKey
                tool.findSlot("PolygonVertex3").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 4)
                )
            }

            5 -> {
                val valueMgr = view.valueManager
                // The layout matches kind 3, with a centroid slot under a literal key in place of
                // the bottom centre.
                val tool = CentroidTriangleSketch(view, 0x20603, 2131952218)
                val labelGenerator = LinePointProperty(view, 16)
                tool.slots.put("PolygonCentroid", labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "1", 18)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                // The literal "PolygonCentroid" must match the key used in the put above and in
                // getPoints for kind 5.
                tool.findSlot("PolygonCentroid").onChange = tool::setKey
                tool.findSlot("PolygonVertex1").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 5)
                )
            }

            6 -> {
                val valueMgr = view.valueManager
                // Slot setup matches kind 4 and kind 7. Only the tool class and its constructor
                // arguments differ.
                val tool = DistinctTriangleSketch(view, 0x20604, 2131952219)
                val labelGenerator = LinePointProperty(view, "1", 18)
                tool.slots.put(labelGenerator.key, labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "2", 18)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val labelGenerator2 = LinePointProperty(view, "3", 18)
                tool.slots.put(labelGenerator2.key, labelGenerator2)
                val key2 = valueMgr.generateKey()
                val value2 = VxPoint(key2, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value2)
                labelGenerator2.bind(value2)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                valueGroup.slots.add(labelGenerator2)
                // As in kind 4, all three vertex slots feed the same setKey.
                tool.findSlot("PolygonVertex1").onChange = tool::setKey
                tool.findSlot("PolygonVertex2").onChange = tool::setKey
                tool.findSlot("PolygonVertex3").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 6)
                )
            }

            7 -> {
                val valueMgr = view.valueManager
                // Built exactly like kind 6, apart from the tool class and its constructor
                // arguments.
                val tool = DistinctTriangleSketchView(view, 0x20605, 2131952215)
                val labelGenerator = LinePointProperty(view, "1", 18)
                tool.slots.put(labelGenerator.key, labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, "2", 18)
                tool.slots.put(ellipseGenerator.key, ellipseGenerator)
                val key1 = valueMgr.generateKey()
                val value1 = VxPoint(key1, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val labelGenerator2 = LinePointProperty(view, "3", 18)
                tool.slots.put(labelGenerator2.key, labelGenerator2)
                val key2 = valueMgr.generateKey()
                val value2 = VxPoint(key2, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(value2)
                labelGenerator2.bind(value2)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                valueGroup.slots.add(labelGenerator2)
                tool.findSlot("PolygonVertex1").onChange = tool::setKey
                tool.findSlot("PolygonVertex2").onChange = tool::setKey
                tool.findSlot("PolygonVertex3").onChange = tool::setKey
                // tool is assigned before the handler so that the handler's factory already
                // exposes this DistinctTriangleSketchView.
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 7)
                )
            }

            8 -> {
                val valueMgr = view.valueManager
                // This is the only branch with a single slot and no onChange wiring. Its value is
                // a VxMark, not a point.
                val tool = ElementToolSchema(view, 0xe0101, 2131952229)
                val labelGenerator = LinePointProperty(view, 8)
                tool.slots.put("Mark", labelGenerator)
                val key = valueMgr.generateKey()
                // The VxMark takes the new key and the number 1, where the point values in other
                // branches take 0 as their second argument.
                val valI = VxMark(key, 1)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                // tool is assigned before the demonManager callback is replaced below, so that
                // callback sees a factory with its tool set.
                this.tool = tool
                // Kind 8 does not add to tool.listeners. It assigns the view's demonManager
                // callback instead, which replaces whatever callback was set there before.
                view.demonManager.activeTool =
                    ConstructionHandler(this, view, 8)
            }

            9 -> {
                val valueMgr = view.valueManager
                // Pairs a point slot with a text slot. Both are keyed by literals that getPoints
                // and the findSlot calls below must repeat exactly.
                val tool = TextLabelElement(view, 0xe0102, 2131952230)
                val labelGenerator = LinePointProperty(view, 11)
                tool.slots.put("PointCoordinate", labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                val ellipseGenerator = LinePointProperty(view, 25)
                tool.slots.put("Text", ellipseGenerator)
                val key1 = valueMgr.generateKey()
                // The text value starts as an empty string rather than null.
                val value1 = TextValue(key1, 0, "")
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                // Edits to either the anchor point or the text call the tool's setKey.
                tool.findSlot("PointCoordinate").onChange = tool::setKey
                tool.findSlot("Text").onChange = tool::setKey
                this.tool = tool
                tool.listeners.add(
                    ConstructionHandler(this, view, 9)
                )
            }

            else -> {
                val valueMgr = view.valueManager
                // Built for kind 0 and for every kind outside 1 to 9, negative values included.
                val tool = AngleLineDefinition(view, 0x20301, 2131952212)
                val labelGenerator = LinePointProperty(view, 14)
                tool.slots.put("PointStart", labelGenerator)
                val key = valueMgr.generateKey()
                val valI = VxPoint(key, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                valueMgr.register(valI)
                labelGenerator.bind(valI)
                // The second slot is a ShapeProperty bound to an AngleValue rather than a
                // LinePointProperty. This is why getPoints returns a single point for these kinds.
                val ellipseGenerator = ShapeProperty(view, 1)
                tool.slots.put("AngleInclination", ellipseGenerator)
                val key1 = valueMgr.generateKey()
                // The angle starts at -Double.MAX_VALUE, just as unset point coordinates do
                // elsewhere.
                val value1 = AngleValue(key1, 0, -Double.MAX_VALUE)
                valueMgr.register(value1)
                ellipseGenerator.bind(value1)
                val valueGroup = ValueGroup(view, 1)
                tool.groups.add(valueGroup)
                valueGroup.slots.add(labelGenerator)
                valueGroup.slots.add(ellipseGenerator)
                tool.findSlot("PointStart").onChange = tool::setKey
                // Changing either the start point or the inclination calls setKey.
                tool.findSlot("AngleInclination").onChange = tool::setKey
                this.tool = tool
                // The handler receives 0 rather than kind, so for an unlisted kind such as 12 it
                // sees the same number as kind 0.
                tool.listeners.add(
                    ConstructionHandler(this, view, 0)
                )
            }
        }
    }
}
