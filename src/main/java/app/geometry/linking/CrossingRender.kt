/*
 * Wraps one crossing schema as a geometry element whose behaviour is set by an integer kind from 0
 * to 27. The kind is fixed by which public constructor overload is called. The private constructor
 * stores the schema and its id and builds a CrossingSolver whose argument pattern matches the
 * kind, handing it this render; build later goes through that solver to reach the view's element
 * manager. build collects matching source elements into crossings. Given exactly two curve
 * targets, it then attaches a pair of kind-specific listener objects to the targets' schemas and,
 * for some kinds, asks the solver to intersect them at once. The remaining accessors branch on the
 * kind but give the same answer for every kind.
 */
package app.geometry.linking

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.render.ElementPainter
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import crossing.CrossingSolver
import geometry.construction.InteractTool

/**
 * Each instance is bound to one CrossingSchema for its whole life. kind, element, key, context and
 * style are all set once in the private constructor and never reassigned. crossings is the only
 * state that grows, and it grows only inside build and its private helpers.
 */
class CrossingRender : GeometryElement {
    // Selects which pair of curve types this render intersects.
    @JvmField val kind: Int
    /**
     * Holds the CrossingSchema given to the constructor under the wider ElementSchema type, which
     * is why build and flags cast it back; that cast cannot fail because nothing else is ever
     * assigned here.
     */
    override val element: ElementSchema
    /**
     * Copied from element.id once at construction, so a later change to the schema's id is not
     * seen through this field.
     */
    override val key: String
    /**
     * The CrossingSolver built for this kind, stored as ElementInteraction; build casts it back to
     * reach view, handler and the intersect calls, and interaction returns it as is.
     */
    @JvmField val context: ElementInteraction
    /**
     * Returned by painter for every kind; nothing in this class changes it after construction.
     */
    @JvmField val style: InteractTool
    /**
     * Filled by build with source elements whose schema styleBits equal 65795. It starts empty, is
     * never cleared in this class, and getCrossings hands out this same list rather than a copy.
     */
    @JvmField val crossings = ArrayList<GeometryElement>()

    /**
     * The public overloads differ only in the types of their unused trailing arguments, and that
     * signature alone picks the kind: no extra argument gives 0, and a single Byte, Char, Int or
     * Short gives 1, 2, 3 or 4.
     */
    constructor(geometryView: GeometryView, element: CrossingSchema) : this(0, element, geometryView)
    /**
     * Only the type of each trailing argument matters; its value is never read, so any Byte
     * selects kind 1.
     */
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte) : this(1, element, geometryView)
    /**
     * With two trailing arguments, the first type sets a base: 5 for Byte, 10 for Char, 15 for Int
     * or 20 for Short. The second adds 0 for Boolean, 1 for Byte, 2 for Char, 3 for Int or 4 for
     * Short. For example, Byte then Byte gives 5 + 1 = 6.
     */
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte, dummy2: Byte) : this(6, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte, dummy2: Char) : this(7, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte, dummy2: Int) : this(8, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte, dummy2: Short) : this(9, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Byte, dummy2: Boolean) : this(5, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char) : this(2, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char, dummy2: Byte) : this(11, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char, dummy2: Char) : this(12, element, geometryView)
    /**
     * Worked example of the rule: Char then Int is 10 + 3 = 13. Kind 13 builds a solver with a
     * Char and an Int argument, and build wires ConnectLineRayAction listeners for it.
     */
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char, dummy2: Int) : this(13, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char, dummy2: Short) : this(14, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Char, dummy2: Boolean) : this(10, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int) : this(3, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int, dummy2: Byte) : this(16, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int, dummy2: Char) : this(17, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int, dummy2: Int) : this(18, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int, dummy2: Short) : this(19, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Int, dummy2: Boolean) : this(15, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short) : this(4, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short, dummy2: Byte) : this(21, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short, dummy2: Char) : this(22, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short, dummy2: Int) : this(23, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short, dummy2: Short) : this(24, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Short, dummy2: Boolean) : this(20, element, geometryView)
    /**
     * The three-argument overloads all start with Boolean then Short, and the third argument picks
     * 25 for Boolean, 26 for Char or 27 for Short. Kind 27 is the only kind that reaches the else
     * branches of the constructor's when and of build.
     */
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Boolean, dummy2: Short, dummy3: Char) : this(26, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Boolean, dummy2: Short, dummy3: Short) : this(27, element, geometryView)
    constructor(geometryView: GeometryView, element: CrossingSchema, dummy1: Boolean, dummy2: Short, dummy3: Boolean) : this(25, element, geometryView)

    /**
     * Only the public overloads call this, each with a literal kind from 0 to 27, so no other kind
     * value can ever be stored. Fields are assigned in this order: kind, element, key, the solver,
     * then style.
     */
    private constructor(kind: Int, element: CrossingSchema, geometryView: GeometryView) {
        this.kind = kind
        this.element = element
        this.key = element.id
        // Each kind uses its own solver variant.
        this.context = when (kind) {
            0 -> CrossingSolver(geometryView, this)
            1 -> CrossingSolver(geometryView, this, 0.toByte())
            2 -> CrossingSolver(geometryView, this, '\u0000')
            3 -> CrossingSolver(geometryView, this, 0)
            4 -> CrossingSolver(geometryView, this, 0.toShort())
            5 -> CrossingSolver(geometryView, this, 0.toByte(), false)
            6 -> CrossingSolver(geometryView, this, 0.toByte(), 0.toByte())
            7 -> CrossingSolver(geometryView, this, 0.toByte(), '\u0000')
            8 -> CrossingSolver(geometryView, this, 0.toByte(), 0)
            9 -> CrossingSolver(geometryView, this, 0.toByte(), 0.toShort())
            10 -> CrossingSolver(geometryView, this, '\u0000', false)
            11 -> CrossingSolver(geometryView, this, '\u0000', 0.toByte())
            12 -> CrossingSolver(geometryView, this, '\u0000', '\u0000')
            13 -> CrossingSolver(geometryView, this, '\u0000', 0)
            14 -> CrossingSolver(geometryView, this, '\u0000', 0.toShort())
            15 -> CrossingSolver(geometryView, this, 0, false)
            16 -> CrossingSolver(geometryView, this, 0, 0.toByte())
            17 -> CrossingSolver(geometryView, this, 0, '\u0000')
            18 -> CrossingSolver(geometryView, this, 0, 0)
            19 -> CrossingSolver(geometryView, this, 0, 0.toShort())
            20 -> CrossingSolver(geometryView, this, 0.toShort(), false)
            21 -> CrossingSolver(geometryView, this, 0.toShort(), 0.toByte())
            22 -> CrossingSolver(geometryView, this, 0.toShort(), '\u0000')
            23 -> CrossingSolver(geometryView, this, 0.toShort(), 0)
            24 -> CrossingSolver(geometryView, this, 0.toShort(), 0.toShort())
            25 -> CrossingSolver(geometryView, this, false, 0.toShort(), false)
            26 -> CrossingSolver(geometryView, this, false, 0.toShort(), '\u0000')
            else -> CrossingSolver(geometryView, this, false, 0.toShort(), 0.toShort())
        }
        // Assigned last, after the solver constructor has already received this render, so style
        // is still unset while that constructor runs. The argument is the same for every kind.
        this.style = InteractTool(9)
    }

    /**
     * Every case follows the same steps: mark the schema dirty, add qualifying sources to
     * crossings, then check the targets and either attach two listeners or log an error. The cases
     * differ only in the listener class and in whether the solver is asked to intersect straight
     * away, which happens for kinds 0, 3, 8, 11, 12, 13, 15, 16, 19, 20, 21, 24, 25, 26 and 27.
     * Nothing guards against a second call, so each call repeats every step.
     */
    override fun build() {
        when (this.kind) {
            // The dirty flag is set before any check, so the schema is marked dirty even when the
            // targets turn out invalid and only an error is logged.
            0 -> {
                (element as CrossingSchema).dirty = true
                // Casting context back to CrossingSolver succeeds for every kind, since the
                // constructor stores a CrossingSolver in each branch.
                val solver = context as CrossingSolver
                // The element manager is reached through the solver's view rather than through a
                // field of this render, and the cast throws ClassCastException if that view is not
                // a GeometryView.
                val manager = (solver.view as GeometryView).elementManager
                // All lookups below use the handler held by the solver, cast to CrossingRender,
                // rather than this; the cast throws if the handler has any other type.
                val self = solver.handler as CrossingRender
                // Sources are read and filtered in full before targets are examined, so crossings
                // grows even when wiring later fails.
                val deps = manager.getSources(self)
                // Collect the crossing points that depend on this render.
                for (dep in deps) {
                    // Only an exact equality with 65795 qualifies, not a bit test, so a source
                    // with any extra or missing bit is skipped; a source that is not a
                    // GeometryElement makes the cast throw.
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        // Earlier entries are not removed, so running build again on the same
                        // render adds each matching source a second time.
                        self.crossings.add(dep)
                    }
                }

                // Exactly two targets are required, and both must report `isCurve()` as true. Any
                // other count, or a non-curve target, skips wiring entirely. It only logs, it does
                // not throw, so the render stays unwired.
                val targets = manager.getTargets(self)
                // The size check comes first so the index reads below cannot go out of range, and
                // && stops at the first non-curve target. Because isCurve returns false for every
                // CrossingRender, a target that is itself a CrossingRender always fails this
                // check.
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    // The listeners and the solver receive the targets' schemas, not their
                    // GeometryElement wrappers, and e1 is always the first target in the manager's
                    // order.
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    // Both listeners get the same pair in the same order. The last argument, 0 for
                    // the listener on e1 and 1 for the one on e2, is the only difference between
                    // them.
                    val l1 = CircleUnlockHandler(solver, e1, e2, 0)
                    // Listeners are appended without checking for an existing one, so a repeated
                    // build registers another pair on each schema.
                    e1.listeners.add(l1)
                    val l2 = CircleUnlockHandler(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    // The solver intersects only after both listeners are attached, with e1 as the
                    // first argument and e2 as the second.
                    solver.intersectCircles(e1, e2)
                } else {
                    // Each branch logs its own tag naming its pair. The dirty flag and any
                    // crossings collected above stay as they are.
                    AppLogs.error("InvalidDependency@CircleCircleCrossingRender.build")
                }
            }
            // Kind 1 wires CircleEllipseHandler listeners but, unlike kind 0, build itself calls
            // no intersect method.
            1 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = CircleEllipseHandler(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = CircleEllipseHandler(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@CircleEllipseCrossingRender.build")
                }
            }
            // Kind 2 attaches CircleFunctionHandler listeners and, like kind 1, makes no solver
            // call here.
            2 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = CircleFunctionHandler(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = CircleFunctionHandler(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@CircleFunctionCrossingRender.build")
                }
            }
            // Kind 3 is wired like kind 0: ConnectCirclePolygonAction listeners on both schemas,
            // followed by an immediate intersectCirclePolygon call.
            3 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectCirclePolygonAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectCirclePolygonAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectCirclePolygon(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@CirclePolygonCrossingRender.build")
                }
            }
            // Kinds 4 to 7 each attach a listener pair and stop there; none of them calls an
            // intersect method during build.
            4 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = EllipseEllipseNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = EllipseEllipseNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@EllipseEllipseCrossingRender.build")
                }
            }
            // Kind 5 uses EllipseFunctionNoop for both sides, and as with kind 4 the solver is not
            // called here.
            5 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = EllipseFunctionNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = EllipseFunctionNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@EllipseFunctionCrossingRender.build")
                }
            }
            // Kind 6 follows the same listener-only pattern with EllipsePolygonNoop.
            6 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = EllipsePolygonNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = EllipsePolygonNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@EllipsePolygonCrossingRender.build")
                }
            }
            // Kind 7 attaches FunctionFunctionNoop to both targets and makes no solver call.
            7 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = FunctionFunctionNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = FunctionFunctionNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@FunctionFunctionCrossingRender.build")
                }
            }
            // Kind 8 attaches ConnectLineCircleAction listeners, then calls intersectLineCircle
            // with the manager's first target as the first argument.
            8 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectLineCircleAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectLineCircleAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectLineCircle(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@LineCircleCrossingRender.build")
                }
            }
            // Kind 9 attaches LineEllipseNoop listeners only.
            9 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = LineEllipseNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = LineEllipseNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@LineEllipseCrossingRender.build")
                }
            }
            // Kind 10 attaches LineFunctionNoop listeners only, with no intersect call afterwards.
            10 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = LineFunctionNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = LineFunctionNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@LineFunctionCrossingRender.build")
                }
            }
            // Kind 11 pairs ConnectLineLineAction listeners with an immediate intersectLines call.
            11 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectLineLineAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectLineLineAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectLines(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@LineLineCrossingRender.build")
                }
            }
            // Kind 12 wires ConnectLinePolygonAction on both schemas and calls
            // intersectLinePolygon once both are attached.
            12 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    // The immediate call is the same `intersectLinePolygon` that the listeners
                    // run.
                    val l1 = ConnectLinePolygonAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectLinePolygonAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectLinePolygon(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@LinePolygonCrossingRender.build")
                }
            }
            // Kind 13 is reached from the Char-then-Int overload, and its listener class is
            // ConnectLineRayAction.
            13 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    // The immediate call here is `intersectLineRay`, after both listeners are
                    // attached.
                    val l1 = ConnectLineRayAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectLineRayAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectLineRay(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@LineRayCrossingRender.build")
                }
            }
            // Kind 14 attaches PolygonFunctionNoop and calls no intersect method.
            14 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = PolygonFunctionNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = PolygonFunctionNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@PolygonFunctionCrossingRender.build")
                }
            }
            // Kind 15, reached from the Int-then-Boolean overload, attaches
            // ConnectPolygonPolygonAction and then calls intersectPolygons.
            15 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectPolygonPolygonAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectPolygonPolygonAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectPolygons(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@PolygonPolygonCrossingRender.build")
                }
            }
            // Kind 16 attaches ConnectRayCircleAction and then calls intersectRayCircle.
            16 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectRayCircleAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectRayCircleAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectRayCircle(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@RayCircleCrossingRender.build")
                }
            }
            // Kind 17 attaches RayEllipseNoop listeners only.
            17 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = RayEllipseNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = RayEllipseNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@RayEllipseCrossingRender.build")
                }
            }
            // Kind 18 attaches RayFunctionNoop listeners only.
            18 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = RayFunctionNoop(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = RayFunctionNoop(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                } else {
                    AppLogs.error("InvalidDependency@RayFunctionCrossingRender.build")
                }
            }
            // Kind 19 attaches ConnectRayPolygonAction and then calls intersectRayPolygon.
            19 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectRayPolygonAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectRayPolygonAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectRayPolygon(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@RayPolygonCrossingRender.build")
                }
            }
            // Kind 20, from the Short-then-Boolean overload, attaches ConnectRayRayAction and
            // calls intersectRays.
            20 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = ConnectRayRayAction(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = ConnectRayRayAction(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectRays(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@RayRayCrossingRender.build")
                }
            }
            // Kind 21 is the last case handled inline: it attaches SegmentCircleBinding and calls
            // intersectSegmentCircle.
            21 -> {
                (element as CrossingSchema).dirty = true
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = SegmentCircleBinding(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = SegmentCircleBinding(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectSegmentCircle(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@SegmentCircleCrossingRender.build")
                }
            }
            // Kinds 22 to 26 delegate to private methods that repeat the same steps in the same
            // order; only the listener class and the intersect call differ.
            22 -> buildSegmentEllipseCrossing()
            23 -> buildSegmentFunctionCrossing()
            24 -> buildSegmentLineCrossing()
            25 -> buildSegmentPolygonCrossing()
            26 -> buildSegmentRayCrossing()
            else -> {
                (element as CrossingSchema).dirty = true
                // Only kind 27, from the Boolean, Short, Short overload, arrives here. It attaches
                // SegmentPairHandler and calls intersectSegments.
                val solver = context as CrossingSolver
                val manager = (solver.view as GeometryView).elementManager
                val self = solver.handler as CrossingRender
                val deps = manager.getSources(self)
                for (dep in deps) {
                    if (65795 == (dep as GeometryElement).element.styleBits) {
                        self.crossings.add(dep)
                    }
                }

                val targets = manager.getTargets(self)
                if (2 == targets.size &&
                    (targets[0] as GeometryElement).isCurve() &&
                    (targets[1] as GeometryElement).isCurve()) {
                    val e1 = (targets[0] as GeometryElement).element
                    val e2 = (targets[1] as GeometryElement).element
                    val l1 = SegmentPairHandler(solver, e1, e2, 0)
                    e1.listeners.add(l1)
                    val l2 = SegmentPairHandler(solver, e1, e2, 1)
                    e2.listeners.add(l2)
                    solver.intersectSegments(e1, e2)
                } else {
                    AppLogs.error("InvalidDependency@SegmentSegmentCrossingRender.build")
                }
            }
        }
    }

    /**
     * Runs build's shared steps for kind 22 with SegmentEllipseBinding listeners. Like the other
     * listener-only kinds, it calls no intersect method.
     */
    private fun buildSegmentEllipseCrossing() {
        (element as CrossingSchema).dirty = true
        val solver = context as CrossingSolver
        val manager = (solver.view as GeometryView).elementManager
        val self = solver.handler as CrossingRender
        // As in build, sources are read and filtered into crossings before the targets are
        // examined.
        val deps = manager.getSources(self)
        for (dep in deps) {
            if (65795 == (dep as GeometryElement).element.styleBits) {
                self.crossings.add(dep)
            }
        }

        val targets = manager.getTargets(self)
        if (2 == targets.size &&
            (targets[0] as GeometryElement).isCurve() &&
            (targets[1] as GeometryElement).isCurve()) {
            val e1 = (targets[0] as GeometryElement).element
            val e2 = (targets[1] as GeometryElement).element
            val l1 = SegmentEllipseBinding(solver, e1, e2, 0)
            e1.listeners.add(l1)
            val l2 = SegmentEllipseBinding(solver, e1, e2, 1)
            e2.listeners.add(l2)
        } else {
            AppLogs.error("InvalidDependency@SegmentEllipseCrossingRender.build")
        }
    }

    /**
     * Runs the same steps for kind 23 with SegmentFunctionBinding listeners, again without an
     * intersect call.
     */
    private fun buildSegmentFunctionCrossing() {
        (element as CrossingSchema).dirty = true
        val solver = context as CrossingSolver
        val manager = (solver.view as GeometryView).elementManager
        val self = solver.handler as CrossingRender
        val deps = manager.getSources(self)
        for (dep in deps) {
            if (65795 == (dep as GeometryElement).element.styleBits) {
                self.crossings.add(dep)
            }
        }

        val targets = manager.getTargets(self)
        if (2 == targets.size &&
            (targets[0] as GeometryElement).isCurve() &&
            (targets[1] as GeometryElement).isCurve()) {
            val e1 = (targets[0] as GeometryElement).element
            val e2 = (targets[1] as GeometryElement).element
            val l1 = SegmentFunctionBinding(solver, e1, e2, 0)
            e1.listeners.add(l1)
            val l2 = SegmentFunctionBinding(solver, e1, e2, 1)
            e2.listeners.add(l2)
        } else {
            AppLogs.error("InvalidDependency@SegmentFunctionCrossingRender.build")
        }
    }

    /**
     * Runs the same steps for kind 24 with SegmentLineHandler listeners, ending in an
     * intersectSegmentLine call on the two schemas.
     */
    private fun buildSegmentLineCrossing() {
        (element as CrossingSchema).dirty = true
        val solver = context as CrossingSolver
        val manager = (solver.view as GeometryView).elementManager
        val self = solver.handler as CrossingRender
        val deps = manager.getSources(self)
        for (dep in deps) {
            if (65795 == (dep as GeometryElement).element.styleBits) {
                self.crossings.add(dep)
            }
        }

        val targets = manager.getTargets(self)
        if (2 == targets.size &&
            (targets[0] as GeometryElement).isCurve() &&
            (targets[1] as GeometryElement).isCurve()) {
            val e1 = (targets[0] as GeometryElement).element
            val e2 = (targets[1] as GeometryElement).element
            val l1 = SegmentLineHandler(solver, e1, e2, 0)
            e1.listeners.add(l1)
            val l2 = SegmentLineHandler(solver, e1, e2, 1)
            e2.listeners.add(l2)
            solver.intersectSegmentLine(e1, e2)
        } else {
            AppLogs.error("InvalidDependency@SegmentLineCrossingRender.build")
        }
    }

    /**
     * Kind 25's version attaches SegmentPolygonHandler listeners, then calls
     * intersectSegmentPolygon.
     */
    private fun buildSegmentPolygonCrossing() {
        (element as CrossingSchema).dirty = true
        val solver = context as CrossingSolver
        val manager = (solver.view as GeometryView).elementManager
        val self = solver.handler as CrossingRender
        val deps = manager.getSources(self)
        for (dep in deps) {
            if (65795 == (dep as GeometryElement).element.styleBits) {
                self.crossings.add(dep)
            }
        }

        val targets = manager.getTargets(self)
        if (2 == targets.size &&
            (targets[0] as GeometryElement).isCurve() &&
            (targets[1] as GeometryElement).isCurve()) {
            val e1 = (targets[0] as GeometryElement).element
            val e2 = (targets[1] as GeometryElement).element
            val l1 = SegmentPolygonHandler(solver, e1, e2, 0)
            e1.listeners.add(l1)
            val l2 = SegmentPolygonHandler(solver, e1, e2, 1)
            e2.listeners.add(l2)
            solver.intersectSegmentPolygon(e1, e2)
        } else {
            AppLogs.error("InvalidDependency@SegmentPolygonCrossingRender.build")
        }
    }

    /**
     * Kind 26's version attaches SegmentRayHandler listeners, then calls intersectSegmentRay.
     */
    private fun buildSegmentRayCrossing() {
        (element as CrossingSchema).dirty = true
        val solver = context as CrossingSolver
        val manager = (solver.view as GeometryView).elementManager
        val self = solver.handler as CrossingRender
        val deps = manager.getSources(self)
        for (dep in deps) {
            if (65795 == (dep as GeometryElement).element.styleBits) {
                self.crossings.add(dep)
            }
        }

        val targets = manager.getTargets(self)
        if (2 == targets.size &&
            (targets[0] as GeometryElement).isCurve() &&
            (targets[1] as GeometryElement).isCurve()) {
            val e1 = (targets[0] as GeometryElement).element
            val e2 = (targets[1] as GeometryElement).element
            val l1 = SegmentRayHandler(solver, e1, e2, 0)
            e1.listeners.add(l1)
            val l2 = SegmentRayHandler(solver, e1, e2, 1)
            e2.listeners.add(l2)
            solver.intersectSegmentRay(e1, e2)
        } else {
            AppLogs.error("InvalidDependency@SegmentRayCrossingRender.build")
        }
    }

    /**
     * Returns null for every kind. Each when block tests two kinds and falls through otherwise,
     * and the last block's else also returns null, so kinds 16 to 27 end there.
     */
    override fun getCenter(): PointD? {
        when (this.kind) {
            0 -> return null
            1 -> return null
            else -> {}
        }
        when (this.kind) {
            2 -> return null
            3 -> return null
            else -> {}
        }
        when (this.kind) {
            4 -> return null
            5 -> return null
            else -> {}
        }
        when (this.kind) {
            6 -> return null
            7 -> return null
            else -> {}
        }
        when (this.kind) {
            8 -> return null
            9 -> return null
            else -> {}
        }
        when (this.kind) {
            10 -> return null
            11 -> return null
            else -> {}
        }
        when (this.kind) {
            12 -> return null
            13 -> return null
            else -> {}
        }
        when (this.kind) {
            14 -> return null
            15 -> return null
            else -> return null
        }
    }

    /**
     * Returns false for every kind through the same chain of when blocks. As a result, build's
     * isCurve check never accepts a CrossingRender as a target.
     */
    override fun isCurve(): Boolean {
        when (this.kind) {
            0 -> return false
            1 -> return false
            else -> {}
        }
        when (this.kind) {
            2 -> return false
            3 -> return false
            else -> {}
        }
        when (this.kind) {
            4 -> return false
            5 -> return false
            else -> {}
        }
        when (this.kind) {
            6 -> return false
            7 -> return false
            else -> {}
        }
        when (this.kind) {
            8 -> return false
            9 -> return false
            else -> {}
        }
        when (this.kind) {
            10 -> return false
            11 -> return false
            else -> {}
        }
        when (this.kind) {
            12 -> return false
            13 -> return false
            else -> {}
        }
        when (this.kind) {
            14 -> return false
            15 -> return false
            else -> return false
        }
    }

    /**
     * Returns style whatever the kind, so each read gives the same InteractTool created in the
     * constructor.
     */
    override val painter: ElementPainter get() {
        when (this.kind) {
            0 -> return this.style
            1 -> return this.style
            else -> {}
        }
        when (this.kind) {
            2 -> return this.style
            3 -> return this.style
            else -> {}
        }
        when (this.kind) {
            4 -> return this.style
            5 -> return this.style
            else -> {}
        }
        when (this.kind) {
            6 -> return this.style
            7 -> return this.style
            else -> {}
        }
        when (this.kind) {
            8 -> return this.style
            9 -> return this.style
            else -> {}
        }
        when (this.kind) {
            10 -> return this.style
            11 -> return this.style
            else -> {}
        }
        when (this.kind) {
            12 -> return this.style
            13 -> return this.style
            else -> {}
        }
        when (this.kind) {
            14 -> return this.style
            15 -> return this.style
            else -> return this.style
        }
    }

    /**
     * The element property already produces a JVM getter named getElement, so this function is
     * renamed getElementByKind on the JVM to avoid a signature clash. It returns element for every
     * kind.
     */
    @JvmName("getElementByKind") fun getElement(): ElementSchema {
        when (this.kind) {
            0 -> return this.element
            1 -> return this.element
            else -> {}
        }
        when (this.kind) {
            2 -> return this.element
            3 -> return this.element
            else -> {}
        }
        when (this.kind) {
            4 -> return this.element
            5 -> return this.element
            else -> {}
        }
        when (this.kind) {
            6 -> return this.element
            7 -> return this.element
            else -> {}
        }
        when (this.kind) {
            8 -> return this.element
            9 -> return this.element
            else -> {}
        }
        when (this.kind) {
            10 -> return this.element
            11 -> return this.element
            else -> {}
        }
        when (this.kind) {
            12 -> return this.element
            13 -> return this.element
            else -> {}
        }
        when (this.kind) {
            14 -> return this.element
            15 -> return this.element
            else -> return this.element
        }
    }

    /**
     * Returns context for every kind, typed as ElementInteraction.
     */
    override val interaction: ElementInteraction get() {
        when (this.kind) {
            0 -> return this.context
            1 -> return this.context
            else -> {}
        }
        when (this.kind) {
            2 -> return this.context
            3 -> return this.context
            else -> {}
        }
        when (this.kind) {
            4 -> return this.context
            5 -> return this.context
            else -> {}
        }
        when (this.kind) {
            6 -> return this.context
            7 -> return this.context
            else -> {}
        }
        when (this.kind) {
            8 -> return this.context
            9 -> return this.context
            else -> {}
        }
        when (this.kind) {
            10 -> return this.context
            11 -> return this.context
            else -> {}
        }
        when (this.kind) {
            12 -> return this.context
            13 -> return this.context
            else -> {}
        }
        when (this.kind) {
            14 -> return this.context
            15 -> return this.context
            else -> return this.context
        }
    }

    /**
     * Every kind takes the same path: look up the schema slot named ElementFlags and wrap its
     * value in a new ElementFlags. Each read therefore builds a fresh object from the slot's value
     * at that moment.
     */
    override val flags: ElementFlags get() {
        when (this.kind) {
            0 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            1 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            2 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            3 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            4 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            5 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            6 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            7 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            8 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            9 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            10 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            11 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        when (this.kind) {
            12 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            13 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> {}
        }
        // The last block's else covers kinds 16 to 27, so those kinds also reach the same slot
        // lookup.
        when (this.kind) {
            14 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            15 -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
            else -> return ElementFlags((element as CrossingSchema).findSlot("ElementFlags").value)
        }
    }

    /**
     * Renamed on the JVM for the same reason as getElementByKind, because the key property already
     * produces a getKey getter. It returns the key fixed at construction for every kind, so the
     * nullable return type never actually yields null.
     */
    @JvmName("getKeyByKind") fun getKey(): String? {
        when (this.kind) {
            0 -> return this.key
            1 -> return this.key
            else -> {}
        }
        when (this.kind) {
            2 -> return this.key
            3 -> return this.key
            else -> {}
        }
        when (this.kind) {
            4 -> return this.key
            5 -> return this.key
            else -> {}
        }
        when (this.kind) {
            6 -> return this.key
            7 -> return this.key
            else -> {}
        }
        when (this.kind) {
            8 -> return this.key
            9 -> return this.key
            else -> {}
        }
        when (this.kind) {
            10 -> return this.key
            11 -> return this.key
            else -> {}
        }
        when (this.kind) {
            12 -> return this.key
            13 -> return this.key
            else -> {}
        }
        when (this.kind) {
            14 -> return this.key
            15 -> return this.key
            else -> return this.key
        }
    }

    /**
     * Returns 11 for every kind; the kind-by-kind blocks do not change the result.
     */
    override fun typeCode(): Int {
        when (this.kind) {
            0 -> return 11
            1 -> return 11
            else -> {}
        }
        when (this.kind) {
            2 -> return 11
            3 -> return 11
            else -> {}
        }
        when (this.kind) {
            4 -> return 11
            5 -> return 11
            else -> {}
        }
        when (this.kind) {
            6 -> return 11
            7 -> return 11
            else -> {}
        }
        when (this.kind) {
            8 -> return 11
            9 -> return 11
            else -> {}
        }
        when (this.kind) {
            10 -> return 11
            11 -> return 11
            else -> {}
        }
        when (this.kind) {
            12 -> return 11
            13 -> return 11
            else -> {}
        }
        when (this.kind) {
            14 -> return 11
            15 -> return 11
            else -> return 11
        }
    }

    fun getCrossings(): ArrayList<GeometryElement> {
        when (this.kind) {
            0 -> return this.crossings
            1 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            2 -> return this.crossings
            3 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            4 -> return this.crossings
            5 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            6 -> return this.crossings
            7 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            8 -> return this.crossings
            9 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            10 -> return this.crossings
            11 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            12 -> return this.crossings
            13 -> return this.crossings
            else -> {}
        }
        when (this.kind) {
            14 -> return this.crossings
            15 -> return this.crossings
            else -> return this.crossings
        }
    }
}
