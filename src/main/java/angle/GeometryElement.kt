/*
 * Builds one construction session for a geometry view. An integer kind chooses which schema is
 * created, which named input slots it holds and what kind of value each slot is bound to. The
 * constructor fills the schema, registers fresh values with the view's value manager, groups the
 * slots, attaches a change handler to each slot and adds a ShapeCreator that points back at this
 * session. After construction, kind is read again by element, which casts the stored model back to
 * the type built for it, and by getPoints, which reads that schema's point-valued slots into a
 * list. attachListener stores a paint commit callback in owner, which stays null until it is
 * called.
 */
package angle

import app.axis.AxisChangeHandler
import app.collections.PaintCommitCallback
import app.element.ConstructionSession
import app.element2.ElementSchema
import app.geometry.circle.CircleCenterRadiusDef
import app.geometry.circle.CircleGeneralFormDef
import app.geometry.circle.CircleShape
import app.geometry.circle.CircleStandardValidity
import app.geometry.circle.ThreePointsValidity
import app.geometry.constraint.ConstraintDispatcher
import app.geometry.constraint.PointValidityElement
import app.geometry.ellipse.EllipseElementBase
import app.geometry.ellipse.FocusPointDocument
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.function.ExpressionElementBase
import app.geometry.group.ValueGroup
import app.geometry.line.GeneralLine
import app.geometry.line.LineByPointsForm
import app.geometry.line.GeneralLineModel
import app.geometry.line.LineInterceptionForm
import app.geometry.line.PointSlopeForm
import app.geometry.io.GeometryIoUtils
import app.geometry.polygon.CentroidShape
import app.geometry.polygon.ElementDispatchAdapter
import app.geometry.polygon.QuadrilateralBase
import app.geometry.polygon.QuadrilateralShape
import app.geometry.polygon.TriangleBase
import app.geometry.polygon.TriangleDefinition
import app.geometry.polygon.ValidatedTriangleDefinition
import app.geometry.GeometryUtils
import app.polygon.PolygonGroup
import app.polygon.PolygonValidElement
import app.state.AngleValue
import app.state.CountingValue
import app.state.SizeValue
import app.state.StringValue
import app.state.VxExpression
import app.state.VxPoint
import app.util.ArrayUtils
import app.util.CollectionUtils2
import app.util.EmptyLists
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * Holds the schema built for one kind and the callback supplied later. The constructor, element
 * and getPoints each branch on the same kind number and must agree on the schema type and slot
 * names for it. Adding or changing a kind therefore means editing the matching branch in all three
 * places together, or the cast in element or the lookups in getPoints will not match what was
 * built.
 */
class GeometryElement : ConstructionSession {

    /**
     * Assigned exactly once, in whichever constructor branch runs; Kotlin requires every branch of
     * the when, including else, to set this val. Its runtime type depends on kind, and element
     * casts it back using the same number, so the two must stay in step.
     */
    @JvmField
    val model: ElementSchema

    /**
     * Null from construction until attachListener stores a callback. Inside the constructor the
     * parameter also called owner, a GeometryView, shadows this field, so every owner written
     * there means the view and never this callback.
     */
    @JvmField
    var owner: PaintCommitCallback? = null

    // Selects which kind of construction this session builds and how its model is read back
    @JvmField
    var kind: Int = 0

    /**
     * Every branch follows one order: create the schema, create each input property and put it in
     * the schema's slots, generate a key, create the value with that key, register it, bind it to
     * the property, group the properties, attach change handlers, assign model and finally add a
     * ShapeCreator listener. For example kind 8 ends up with two slots, CircleCenter and
     * CirclePoint, each bound to its own freshly keyed VxPoint and both held in one ValueGroup.
     */
    constructor(owner: GeometryView, type: Int) {
        // kind keeps the number exactly as passed in, including numbers that reach the else branch
        // below, and element and getPoints later branch on this stored number rather than on which
        // constructor branch ran.
        kind = type
        when (type) {
            1 -> {
                // Kind 1 has a single point input, stored under the name PointCoordinate and bound
                // to a VxPoint; the two numeric schema arguments are passed on unchanged.
                val cv = CoordinateValidity(owner, 983305, 2131952461)
                // The view's value manager supplies the keys and holds the registered values; each
                // branch reads it once and uses it for all of its slots.
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 11)
                cv.slots.put("PointCoordinate", slot0)
                // Every slot in every branch gets its own generateKey call and its own new value
                // object, so no two slots are bound to the same value.
                val key = vm.generateKey()
                // VxPoint is built from the key, 0 and two equal doubles; every point slot in this
                // constructor uses these same arguments, so new points differ only in their key.
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                // The value is registered with the manager before it is bound to the slot; this
                // register-then-bind order is repeated for every VxPoint, CountingValue,
                // VxExpression, SizeValue, StringValue and AngleValue below.
                vm.register(value)
                slot0.bind(value)
                // After the next two lines the property sits in two places: the schema's slots map
                // under its name, and this group's slot list, which the schema reaches through its
                // groups.
                val group = ValueGroup(owner, 1)
                cv.groups.add(group)
                group.slots.add(slot0)
                // findSlot is called with the same name that slots.put used a few lines earlier,
                // so renaming a slot means changing both strings together.
                val axisSlot = cv.findSlot("PointCoordinate")
                // Kinds 0 to 3 attach an AxisChangeHandler built from the schema, its class and
                // the onChanged(String) name and descriptor; only the last argument differs
                // between them (11 for kind 0, 14 here, 17 for kind 2, 28 for kind 3), and it is
                // passed as given.
                axisSlot.onChange = AxisChangeHandler(
                    1, cv, CoordinateValidity::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 14
                )
                // model is assigned before this is handed to ShapeCreator, so a creator that reads
                // element while it is being constructed already finds the schema in place.
                model = cv
                // The third ShapeCreator argument equals the branch's kind in branches 1 to 29;
                // only the else branch passes 0 regardless of the requested number.
                val creator = ShapeCreator(this, owner, 1)
                // Adding the creator to the schema's listeners is the last step of each branch,
                // after all slots, groups and handlers exist.
                cv.listeners.add(creator)
            }
            2 -> {
                // Kind 2 has a single Counting slot bound to a CountingValue; it is built with the
                // same fixed arguments as kind 22's PolygonSideCount value, with the key passed
                // last rather than first.
                val cv = CountingValidity(owner, 983299, 2131952436)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 15)
                cv.slots.put("Counting", slot0)
                val key = vm.generateKey()
                val v2 = CountingValue(0, 3, 50, 5, key)
                vm.register(v2)
                slot0.bind(v2)
                val g1 = ValueGroup(owner, 1)
                cv.groups.add(g1)
                g1.slots.add(slot0)
                val s2 = cv.findSlot("Counting")
                s2.onChange = AxisChangeHandler(
                    1, cv, CountingValidity::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 17
                )
                model = cv
                val creator = ShapeCreator(this, owner, 2)
                cv.listeners.add(creator)
            }
            3 -> {
                // Kind 3 has a single Double slot. Its value comes from
                // GeometryUtils.createDoubleValue, which receives the value manager itself, and no
                // separate register call follows here, unlike the point, counting and angle
                // branches; every other double slot below is made the same way.
                val parser = DoubleCheckElement(owner, 983300, 2131952442)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 16)
                parser.slots.put("Double", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val group = ValueGroup(owner, 1)
                parser.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = parser.findSlot("Double")
                axisSlot.onChange = AxisChangeHandler(
                    1, parser, DoubleCheckElement::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 28
                )
                model = parser
                val creator = ShapeCreator(this, owner, 3)
                parser.listeners.add(creator)
            }
            4 -> {
                // Kind 4 has a single Expression slot bound to a VxExpression; kind 15 repeats
                // this setup with ExpressionElementBase as the schema.
                val el = ExpressionValidity(owner, 983301, 2131952448)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 29)
                el.slots.put("Expression", slot0)
                val key = vm.generateKey()
                val expr = VxExpression(key, 0, "")
                vm.register(expr)
                slot0.bind(expr)
                val group = ValueGroup(owner, 1)
                el.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = el.findSlot("Expression")
                // Kinds 4 to 7 pass the schema's setKey itself where kinds 0 to 3 use
                // AxisChangeHandler; both end in the same method.
                axisSlot.onChange = el::setKey
                model = el
                val creator = ShapeCreator(this, owner, 4)
                el.listeners.add(creator)
            }
            5 -> {
                // Kind 5 has a single Size slot bound to a SizeValue, built with the same argument
                // pattern as VxPoint: the key, 0 and two equal doubles.
                val se = SizeElement(owner, 983313, 2131952467)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 19)
                se.slots.put("Size", slot0)
                val key = vm.generateKey()
                val value = SizeValue(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val group = ValueGroup(owner, 1)
                se.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = se.findSlot("Size")
                axisSlot.onChange = se::setKey
                model = se
                val creator = ShapeCreator(this, owner, 5)
                se.listeners.add(creator)
            }
            6 -> {
                // Kind 6 has a single String slot bound to a StringValue, the only value in this
                // constructor created from the key alone.
                val se = StringElement(owner, 983314, 2131952470)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 21)
                se.slots.put("String", slot0)
                val key = vm.generateKey()
                val value = StringValue(key)
                vm.register(value)
                slot0.bind(value)
                val group = ValueGroup(owner, 1)
                se.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = se.findSlot("String")
                axisSlot.onChange = se::setKey
                model = se
                val creator = ShapeCreator(this, owner, 6)
                se.listeners.add(creator)
            }
            7 -> {
                // Kind 7 repeats kind 1's PointCoordinate slot and VxPoint binding on a
                // PointValidityElement schema.
                val slot = PointValidityElement(owner, 65796, 2131952126)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 11)
                slot.slots.put("PointCoordinate", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                // This is the only group in the constructor created with 0 as its second argument;
                // every other branch passes 1.
                val group = ValueGroup(owner, 0)
                slot.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = slot.findSlot("PointCoordinate")
                axisSlot.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 7)
                slot.listeners.add(creator)
            }
            8 -> {
                // Kind 8 describes a circle by two points, CircleCenter and CirclePoint, both
                // VxPoint values in one group; getPoints later returns them in this same order.
                val slot = CircleShape(owner, 132097, 2131952182)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 6)
                slot.slots.put("CircleCenter", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, 10)
                slot.slots.put("CirclePoint", slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("CircleCenter")
                // Kinds 8 and 9 attach one ConstraintDispatcher per slot instead of
                // AxisChangeHandler or setKey. Each is built with the schema, its class and the
                // onChanged(String) name and descriptor, and only the last argument differs: 21
                // and 22 here, 26 and 27 for kind 9.
                axisSlot.onChange = ConstraintDispatcher(
                    1, slot, CircleShape::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 21
                )
                val axisSlot2 = slot.findSlot("CirclePoint")
                axisSlot2.onChange = ConstraintDispatcher(
                    1, slot, CircleShape::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 22
                )
                model = slot
                val creator = ShapeCreator(this, owner, 8)
                slot.listeners.add(creator)
            }
            9 -> {
                // Kind 9 pairs a CircleCenter point with a numeric CircleRadius; since only the
                // center is a point, getPoints returns a single entry for this kind.
                val slot = CircleCenterRadiusDef(owner, 132098, 2131952183)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 6)
                slot.slots.put("CircleCenter", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, 11)
                slot.slots.put("CircleRadius", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("CircleCenter")
                axisSlot.onChange = ConstraintDispatcher(
                    1, slot, CircleCenterRadiusDef::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 26
                )
                val axisSlot2 = slot.findSlot("CircleRadius")
                axisSlot2.onChange = ConstraintDispatcher(
                    1, slot, CircleCenterRadiusDef::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 27
                )
                model = slot
                val creator = ShapeCreator(this, owner, 9)
                slot.listeners.add(creator)
            }
            10 -> {
                // Kind 10 holds three numbers, CircleGeneralD, CircleGeneralE and CircleGeneralF,
                // all made through createDoubleValue; with no point-valued slot, getPoints returns
                // the empty list for this kind.
                val slot = CircleGeneralFormDef(owner, 132099, 2131952184)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 7)
                slot.slots.put("CircleGeneralD", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, 8)
                slot.slots.put("CircleGeneralE", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val slot2 = ShapeProperty(owner, 9)
                slot.slots.put("CircleGeneralF", slot2)
                val key3 = vm.generateKey()
                val value3 = GeometryUtils.createDoubleValue(key3, 0, -1.7976931348623157E308, vm)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("CircleGeneralD")
                // All three slots get the same setKey reference, so the schema receives changes to
                // any of the three through one method.
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("CircleGeneralE")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("CircleGeneralF")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 10)
                slot.listeners.add(creator)
            }
            11 -> {
                // Kind 11 mirrors kind 10 with slots CircleStandardA, CircleStandardB and
                // CircleStandardR, ShapeProperty second arguments 12, 13 and 14, and again no
                // point for getPoints.
                val slot = CircleStandardValidity(owner, 132100, 2131952185)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 12)
                slot.slots.put("CircleStandardA", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, 13)
                slot.slots.put("CircleStandardB", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val slot2 = ShapeProperty(owner, 14)
                slot.slots.put("CircleStandardR", slot2)
                val key3 = vm.generateKey()
                val value3 = GeometryUtils.createDoubleValue(key3, 0, -1.7976931348623157E308, vm)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("CircleStandardA")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("CircleStandardB")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("CircleStandardR")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 11)
                slot.listeners.add(creator)
            }
            12 -> {
                // Kind 12 holds three points. Each LinePointProperty is made from a label "1", "2"
                // or "3" and stored under the property's own key rather than a literal name, while
                // the handlers below look the slots up as Point1, Point2 and Point3.
                val slot = ThreePointsValidity(owner, 132101, 2131952186)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 9)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 9)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 9)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("Point1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("Point2")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("Point3")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 12)
                slot.listeners.add(creator)
            }
            13 -> {
                // Kind 13 holds three VxPoint slots. The first two ShapeProperty slots are made
                // from the labels "1" and "2", stored under their own keys and later looked up as
                // EllipseFoci1 and EllipseFoci2; the third is stored directly under EllipsePoint.
                val slot = FocusPointDocument(owner, 132353, 2131952190)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, "1")
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, "2")
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = ShapeProperty(owner, 26)
                slot.slots.put("EllipsePoint", slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("EllipseFoci1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("EllipseFoci2")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("EllipsePoint")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 13)
                slot.listeners.add(creator)
            }
            14 -> {
                // Kind 14 has four slots, tied with kinds 25 and 29 for the most in one branch: a
                // VxPoint center, two doubles for EllipseSemiMajorAxis and EllipseSemiMinorAxis,
                // and an AngleValue for AngleInclination.
                val slot = EllipseElementBase(owner, 132354, 2131952191)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 23)
                slot.slots.put("EllipseCenter", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = ShapeProperty(owner, 27)
                slot.slots.put("EllipseSemiMajorAxis", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val slot2 = ShapeProperty(owner, 28)
                slot.slots.put("EllipseSemiMinorAxis", slot2)
                val key3 = vm.generateKey()
                val value3 = GeometryUtils.createDoubleValue(key3, 0, -1.7976931348623157E308, vm)
                slot2.bind(value3)
                val slot3 = ShapeProperty(owner, 1)
                slot.slots.put("AngleInclination", slot3)
                val key4 = vm.generateKey()
                // AngleValue takes the key first and a single double, the same form used for kind
                // 0's Angle slot, and is registered directly, whereas the two axis lengths come
                // from createDoubleValue.
                val value4 = AngleValue(key4, 0, -1.7976931348623157E308)
                vm.register(value4)
                slot3.bind(value4)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                group.slots.add(slot3)
                val axisSlot = slot.findSlot("EllipseCenter")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("EllipseSemiMajorAxis")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("EllipseSemiMinorAxis")
                axisSlot3.onChange = slot::setKey
                val axisSlot4 = slot.findSlot("AngleInclination")
                axisSlot4.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 14)
                slot.listeners.add(creator)
            }
            15 -> {
                // Kind 15 is kind 4's expression setup on an ExpressionElementBase schema;
                // getPoints returns the empty list for it.
                val ep = ExpressionElementBase(owner, 196097, 2131952192)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 29)
                ep.slots.put("Expression", slot0)
                val key = vm.generateKey()
                val expr = VxExpression(key, 0, "")
                vm.register(expr)
                slot0.bind(expr)
                val group = ValueGroup(owner, 1)
                ep.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = ep.findSlot("Expression")
                axisSlot.onChange = ep::setKey
                model = ep
                val creator = ShapeCreator(this, owner, 15)
                ep.listeners.add(creator)
            }
            16 -> {
                // Kind 16 holds three numbers, LineGeneralA, LineGeneralB and LineGeneralC, in
                // LinePointProperty slots with second arguments 2, 3 and 4, all made through
                // createDoubleValue, so no point reaches getPoints.
                val slot = GeneralLineModel(owner, 131585, 2131952194)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 2)
                slot.slots.put("LineGeneralA", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, 3)
                slot.slots.put("LineGeneralB", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, 4)
                slot.slots.put("LineGeneralC", slot2)
                val key3 = vm.generateKey()
                val value3 = GeometryUtils.createDoubleValue(key3, 0, -1.7976931348623157E308, vm)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("LineGeneralA")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("LineGeneralB")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("LineGeneralC")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 16)
                slot.listeners.add(creator)
            }
            17 -> {
                // Kind 17 holds two numbers, LineInterceptionA and LineInterceptionB; kind 20
                // reuses the LineInterceptionB name with the same property argument 6.
                val slot = LineInterceptionForm(owner, 131586, 2131952195)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 5)
                slot.slots.put("LineInterceptionA", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, 6)
                slot.slots.put("LineInterceptionB", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("LineInterceptionA")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("LineInterceptionB")
                axisSlot2.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 17)
                slot.listeners.add(creator)
            }
            18 -> {
                // Kind 18 pairs a VxPoint under Point with a double under LineSlopeK; only the
                // point is returned by getPoints.
                val slot = PointSlopeForm(owner, 131588, 2131952196)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 9)
                slot.slots.put("Point", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                // The name LineSlopeK and argument 7 are shared with kind 20's slope slot.
                val slot1 = LinePointProperty(owner, 7)
                slot.slots.put("LineSlopeK", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("Point")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("LineSlopeK")
                axisSlot2.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 18)
                slot.listeners.add(creator)
            }
            19 -> {
                // Kind 19 is kind 12's labelled-point setup with two points instead of three,
                // looked up as Point1 and Point2; getPoints returns both in label order.
                val slot = LineByPointsForm(owner, 131587, 2131952197)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 9)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 9)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("Point1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("Point2")
                axisSlot2.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 19)
                slot.listeners.add(creator)
            }
            20 -> {
                // Kind 20 holds a slope LineSlopeK and an intercept LineInterceptionB, both
                // doubles, so getPoints reports no point for this kind.
                val slot = GeneralLine(owner, 131589, 2131952198)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 7)
                slot.slots.put("LineSlopeK", slot0)
                val key = vm.generateKey()
                val value = GeometryUtils.createDoubleValue(key, 0, -1.7976931348623157E308, vm)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, 6)
                slot.slots.put("LineInterceptionB", slot1)
                val key2 = vm.generateKey()
                val value2 = GeometryUtils.createDoubleValue(key2, 0, -1.7976931348623157E308, vm)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("LineSlopeK")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("LineInterceptionB")
                axisSlot2.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 20)
                slot.listeners.add(creator)
            }
            21 -> {
                // Kind 21 is the only branch that creates no slots, values, group or handlers
                // here: the PolygonGroup is built from the view alone, and getPoints reads its
                // vertices through getPolygonVertexSlots instead of named lookups.
                val slot = PolygonGroup(owner)
                model = slot
                val creator = ShapeCreator(this, owner, 21)
                slot.listeners.add(creator)
            }
            22 -> {
                // Kind 22 holds a side count, a centroid point and one labelled vertex; the count
                // uses the same CountingValue arguments as kind 2.
                val slot = PolygonValidElement(owner, 133122, 2131952202)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 17)
                slot.slots.put("PolygonSideCount", slot0)
                val key = vm.generateKey()
                val value = CountingValue(0, 3, 50, 5, key)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, 16)
                slot.slots.put("PolygonCentroid", slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                // A label plus argument 18 is the vertex form used by every polygon kind from 22
                // to 29; the handler below reaches this one as PolygonVertex1.
                val slot2 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("PolygonSideCount")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("PolygonCentroid")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("PolygonVertex1")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 22)
                slot.listeners.add(creator)
            }
            23 -> {
                // Kind 23 holds three labelled vertices "1" to "3", each bound to a VxPoint and
                // wired to setKey; kind 24 repeats it with ValidatedTriangleDefinition and its own
                // constructor numbers.
                val slot = TriangleDefinition(owner, 132865, 2131952204)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 23)
                slot.listeners.add(creator)
            }
            24 -> {
                val slot = ValidatedTriangleDefinition(owner, 132866, 2131952205)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 24)
                slot.listeners.add(creator)
            }
            25 -> {
                // Kind 25 holds four labelled vertices with a setKey handler on each, and
                // getPoints reads all four back.
                val slot = QuadrilateralBase(owner, 132867, 2131952203)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val slot3 = LinePointProperty(owner, "4", 18)
                slot.slots.put(slot3.key, slot3)
                val key4 = vm.generateKey()
                val value4 = VxPoint(key4, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value4)
                slot3.bind(value4)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                group.slots.add(slot3)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = slot::setKey
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = slot::setKey
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = slot::setKey
                val axisSlot4 = slot.findSlot("PolygonVertex4")
                axisSlot4.onChange = slot::setKey
                model = slot
                val creator = ShapeCreator(this, owner, 25)
                slot.listeners.add(creator)
            }
            26 -> {
                // Kinds 26 to 29 attach an ElementDispatchAdapter per slot, built from a number
                // and the schema. The numbers are 4, 5 and 6 here, 12 to 14 for kind 27, 20 and 21
                // for kind 28 and 25 to 28 for kind 29, and are passed as given.
                val slot = TriangleBase(owner, 132868, 2131952206)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = ElementDispatchAdapter(4, slot)
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = ElementDispatchAdapter(5, slot)
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = ElementDispatchAdapter(6, slot)
                model = slot
                val creator = ShapeCreator(this, owner, 26)
                slot.listeners.add(creator)
            }
            27 -> {
                // Kind 27 builds only three vertex slots on its QuadrilateralShape, so getPoints
                // reads three vertices for this kind, not four.
                val slot = QuadrilateralShape(owner, 132869, 2131952207)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = ElementDispatchAdapter(12, slot)
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = ElementDispatchAdapter(13, slot)
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = ElementDispatchAdapter(14, slot)
                model = slot
                val creator = ShapeCreator(this, owner, 27)
                slot.listeners.add(creator)
            }
            28 -> {
                // Kind 28 holds the same two slots as kind 22's centroid and first vertex, without
                // the side count, with the centroid stored first.
                val slot = CentroidShape(owner, 132870, 2131952208)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, 16)
                slot.slots.put("PolygonCentroid", slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                val axisSlot = slot.findSlot("PolygonCentroid")
                axisSlot.onChange = ElementDispatchAdapter(20, slot)
                val axisSlot2 = slot.findSlot("PolygonVertex1")
                axisSlot2.onChange = ElementDispatchAdapter(21, slot)
                model = slot
                val creator = ShapeCreator(this, owner, 28)
                slot.listeners.add(creator)
            }
            29 -> {
                // Kind 29 builds a second QuadrilateralBase with its own constructor numbers and
                // ElementDispatchAdapter handlers. element and getPoints have no case 29 and reach
                // it through their else branches, which both treat the model as a
                // QuadrilateralBase with four vertices.
                val slot = QuadrilateralBase(owner, 132871, 2131952209)
                val vm = owner.valueManager
                val slot0 = LinePointProperty(owner, "1", 18)
                slot.slots.put(slot0.key, slot0)
                val key = vm.generateKey()
                val value = VxPoint(key, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val slot1 = LinePointProperty(owner, "2", 18)
                slot.slots.put(slot1.key, slot1)
                val key2 = vm.generateKey()
                val value2 = VxPoint(key2, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value2)
                slot1.bind(value2)
                val slot2 = LinePointProperty(owner, "3", 18)
                slot.slots.put(slot2.key, slot2)
                val key3 = vm.generateKey()
                val value3 = VxPoint(key3, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value3)
                slot2.bind(value3)
                val slot3 = LinePointProperty(owner, "4", 18)
                slot.slots.put(slot3.key, slot3)
                val key4 = vm.generateKey()
                val value4 = VxPoint(key4, 0, -1.7976931348623157E308, -1.7976931348623157E308)
                vm.register(value4)
                slot3.bind(value4)
                val group = ValueGroup(owner, 1)
                slot.groups.add(group)
                group.slots.add(slot0)
                group.slots.add(slot1)
                group.slots.add(slot2)
                group.slots.add(slot3)
                val axisSlot = slot.findSlot("PolygonVertex1")
                axisSlot.onChange = ElementDispatchAdapter(25, slot)
                val axisSlot2 = slot.findSlot("PolygonVertex2")
                axisSlot2.onChange = ElementDispatchAdapter(26, slot)
                val axisSlot3 = slot.findSlot("PolygonVertex3")
                axisSlot3.onChange = ElementDispatchAdapter(27, slot)
                val axisSlot4 = slot.findSlot("PolygonVertex4")
                axisSlot4.onChange = ElementDispatchAdapter(28, slot)
                model = slot
                val creator = ShapeCreator(this, owner, 29)
                slot.listeners.add(creator)
            }
            else -> {
                // Kind 0 and any unknown kind build the angle construction
                val angle = AngleValidity(owner, 983297, 2131952426)
                val vm = owner.valueManager
                val slot0 = ShapeProperty(owner, 0)
                angle.slots.put("Angle", slot0)
                val key = vm.generateKey()
                val value = AngleValue(key, 0, -1.7976931348623157E308)
                vm.register(value)
                slot0.bind(value)
                val group = ValueGroup(owner, 1)
                angle.groups.add(group)
                group.slots.add(slot0)
                val axisSlot = angle.findSlot("Angle")
                // The angle slot gets the AxisChangeHandler form shared with kinds 1 to 3, with 11
                // as its last argument.
                axisSlot.onChange = AxisChangeHandler(
                    1, angle, AngleValidity::class.java,
                    "onChanged", "onChanged(Ljava/lang/String;)V", 0, 11
                )
                model = angle
                // This branch always passes 0 to ShapeCreator, while the kind field keeps whatever
                // number the caller gave.
                val creator = ShapeCreator(this, owner, 0)
                angle.listeners.add(creator)
            }
        }
    }

    /**
     * Every branch, including else, assigns the same argument, so the stored callback does not
     * depend on kind. Passing null replaces any callback set earlier with null.
     */
    override fun attachListener(owner: PaintCommitCallback?) {
        when (kind) {
            0 -> this.owner = owner
            1 -> this.owner = owner
            2 -> this.owner = owner
            3 -> this.owner = owner
            4 -> this.owner = owner
            5 -> this.owner = owner
            6 -> this.owner = owner
            7 -> this.owner = owner
            8 -> this.owner = owner
            9 -> this.owner = owner
            10 -> this.owner = owner
            11 -> this.owner = owner
            12 -> this.owner = owner
            13 -> this.owner = owner
            14 -> this.owner = owner
            15 -> this.owner = owner
            16 -> this.owner = owner
            17 -> this.owner = owner
            18 -> this.owner = owner
            19 -> this.owner = owner
            20 -> this.owner = owner
            21 -> this.owner = owner
            22 -> this.owner = owner
            23 -> this.owner = owner
            24 -> this.owner = owner
            25 -> this.owner = owner
            26 -> this.owner = owner
            27 -> this.owner = owner
            28 -> this.owner = owner
            else -> this.owner = owner
        }
    }

    /**
     * Returns model cast to the type the constructor created for the current kind; for example
     * kind 13 yields the FocusPointDocument and kind 21 the PolygonGroup. Kind 29 reaches else and
     * is cast to QuadrilateralBase, which is the type its constructor branch built.
     */
    override val element: ElementSchema get() {
        when (kind) {
            0 -> return model as AngleValidity
            1 -> return model as CoordinateValidity
            2 -> return model as CountingValidity
            3 -> return model as DoubleCheckElement
            4 -> return model as ExpressionValidity
            5 -> return model as SizeElement
            6 -> return model as StringElement
            7 -> return model as PointValidityElement
            8 -> return model as CircleShape
            9 -> return model as CircleCenterRadiusDef
            10 -> return model as CircleGeneralFormDef
            11 -> return model as CircleStandardValidity
            12 -> return model as ThreePointsValidity
            13 -> return model as FocusPointDocument
            14 -> return model as EllipseElementBase
            15 -> return model as ExpressionElementBase
            16 -> return model as GeneralLineModel
            17 -> return model as LineInterceptionForm
            18 -> return model as PointSlopeForm
            19 -> return model as LineByPointsForm
            20 -> return model as GeneralLine
            21 -> return model as PolygonGroup
            22 -> return model as PolygonValidElement
            23 -> return model as TriangleDefinition
            24 -> return model as ValidatedTriangleDefinition
            25 -> return model as QuadrilateralBase
            26 -> return model as TriangleBase
            27 -> return model as QuadrilateralShape
            28 -> return model as CentroidShape
            else -> return model as QuadrilateralBase
        }
    }

    /**
     * Returns the point-valued inputs of the current schema, read back through their slots in the
     * order the slots were created. Kinds whose inputs are only numbers, counts, text or
     * expressions return EmptyLists.EMPTY, and so do kinds 1 and 7 although each holds a
     * PointCoordinate slot.
     */
    override fun getPoints(): List<PointD>? {
        when (kind) {
            0 -> return EmptyLists.EMPTY
            1 -> return EmptyLists.EMPTY
            2 -> return EmptyLists.EMPTY
            3 -> return EmptyLists.EMPTY
            4 -> return EmptyLists.EMPTY
            5 -> return EmptyLists.EMPTY
            6 -> return EmptyLists.EMPTY
            7 -> return EmptyLists.EMPTY
            8 -> {
                val elem = model as CircleShape
                // Any null read is dropped by the filterNotNull below, so the list can be shorter
                // than the number of slots; for instance a null for CirclePoint would leave a list
                // holding only the center.
                val center = elem.findSlot("CircleCenter").value.toPoint()
                val radPt = elem.findSlot("CirclePoint").value.toPoint()
                // The array is filled in slot order, so before nulls are removed index 0 holds the
                // center and index 1 the point on the circle.
                val list = arrayOfNulls<PointD>(2)
                list[0] = center
                list[1] = radPt
                return ArrayUtils.asList(list).filterNotNull()
            }
            9 -> {
                val elem = model as CircleCenterRadiusDef
                val center = elem.findSlot("CircleCenter").value.toPoint()
                // A single point goes through singletonListOf rather than the array and
                // filterNotNull path used for two or more points.
                return GeometryIoUtils.singletonListOf(center)
            }
            10 -> return EmptyLists.EMPTY
            11 -> return EmptyLists.EMPTY
            12 -> {
                val elem = model as ThreePointsValidity
                // The lookups use Point1 to Point3, the names the constructor's handlers were
                // attached under, not the labels "1" to "3" the properties were made from.
                val p1 = elem.findSlot("Point1").value.toPoint()
                val p2 = elem.findSlot("Point2").value.toPoint()
                val p3 = elem.findSlot("Point3").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = p1
                list[1] = p2
                list[2] = p3
                return ArrayUtils.asList(list).filterNotNull()
            }
            13 -> {
                val elem = model as FocusPointDocument
                // The two foci come first and the point on the ellipse last, matching the order
                // the constructor created the slots.
                val f1 = elem.findSlot("EllipseFoci1").value.toPoint()
                val f2 = elem.findSlot("EllipseFoci2").value.toPoint()
                val pt = elem.findSlot("EllipsePoint").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = f1
                list[1] = f2
                list[2] = pt
                return ArrayUtils.asList(list).filterNotNull()
            }
            14 -> {
                val elem = model as EllipseElementBase
                // Only the center is a point; the semi axes and the inclination angle stay out of
                // the list.
                val center = elem.findSlot("EllipseCenter").value.toPoint()
                return GeometryIoUtils.singletonListOf(center)
            }
            15 -> return EmptyLists.EMPTY
            16 -> return EmptyLists.EMPTY
            17 -> return EmptyLists.EMPTY
            18 -> {
                val elem = model as PointSlopeForm
                // Only the point is returned; the slope under LineSlopeK is a number and is left
                // out.
                val pt = elem.findSlot("Point").value.toPoint()
                return GeometryIoUtils.singletonListOf(pt)
            }
            19 -> {
                val elem = model as LineByPointsForm
                // Both points are read in label order, so a null for Point1 shifts Point2 to index
                // 0 after filtering.
                val p1 = elem.findSlot("Point1").value.toPoint()
                val p2 = elem.findSlot("Point2").value.toPoint()
                val list = arrayOfNulls<PointD>(2)
                list[0] = p1
                list[1] = p2
                return ArrayUtils.asList(list).filterNotNull()
            }
            20 -> return EmptyLists.EMPTY
            21 -> {
                val group = model as PolygonGroup
                // The list is presized from the slot collection through
                // CollectionUtils2.sizeOrDefault, and GeometryUtils.addPoint decides for each slot
                // what, if anything, is appended, so the result follows the order
                // getPolygonVertexSlots returns.
                val slots = group.getPolygonVertexSlots()
                val result = ArrayList<PointD>(CollectionUtils2.sizeOrDefault(slots))
                for (slot in slots) {
                    GeometryUtils.addPoint(slot, result)
                }
                return result
            }
            22 -> {
                val elem = model as PolygonValidElement
                // The side count is not a point and is skipped; the centroid comes first, then the
                // first vertex.
                val centroid = elem.findSlot("PolygonCentroid").value.toPoint()
                val vertex1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val list = arrayOfNulls<PointD>(2)
                list[0] = centroid
                list[1] = vertex1
                return ArrayUtils.asList(list).filterNotNull()
            }
            23 -> {
                val elem = model as TriangleDefinition
                // Vertices are read as PolygonVertex1 to PolygonVertex3, the same names the
                // constructor's setKey handlers were attached under for kind 23.
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                return ArrayUtils.asList(list).filterNotNull()
            }
            24 -> {
                val elem = model as ValidatedTriangleDefinition
                // Same three-vertex read as kind 23, against the ValidatedTriangleDefinition built
                // for kind 24.
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                return ArrayUtils.asList(list).filterNotNull()
            }
            25 -> {
                val elem = model as QuadrilateralBase
                // Four lookups match the four vertex slots built for kind 25, giving up to four
                // points before nulls are dropped.
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val v4 = elem.findSlot("PolygonVertex4").value.toPoint()
                val list = arrayOfNulls<PointD>(4)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                list[3] = v4
                return ArrayUtils.asList(list).filterNotNull()
            }
            26 -> {
                val elem = model as TriangleBase
                // Three lookups match the three slots whose ElementDispatchAdapter handlers were
                // attached for kind 26.
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                return ArrayUtils.asList(list).filterNotNull()
            }
            27 -> {
                val elem = model as QuadrilateralShape
                // Only three vertices are read because the kind 27 constructor branch created only
                // PolygonVertex1 to PolygonVertex3.
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val list = arrayOfNulls<PointD>(3)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                return ArrayUtils.asList(list).filterNotNull()
            }
            28 -> {
                val elem = model as CentroidShape
                // The centroid comes first and the first vertex second, the same order as kind
                // 22's list.
                val centroid = elem.findSlot("PolygonCentroid").value.toPoint()
                val vertex1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val list = arrayOfNulls<PointD>(2)
                list[0] = centroid
                list[1] = vertex1
                return ArrayUtils.asList(list).filterNotNull()
            }
            else -> {
                // Reached by kind 29, whose constructor branch built a four-vertex
                // QuadrilateralBase, so four vertex lookups are made here.
                val elem = model as QuadrilateralBase
                val v1 = elem.findSlot("PolygonVertex1").value.toPoint()
                val v2 = elem.findSlot("PolygonVertex2").value.toPoint()
                val v3 = elem.findSlot("PolygonVertex3").value.toPoint()
                val v4 = elem.findSlot("PolygonVertex4").value.toPoint()
                val list = arrayOfNulls<PointD>(4)
                list[0] = v1
                list[1] = v2
                list[2] = v3
                list[3] = v4
                return ArrayUtils.asList(list).filterNotNull()
            }
        }
    }
}
