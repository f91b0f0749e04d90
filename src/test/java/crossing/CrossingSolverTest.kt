/*
 * Feeds lines and circles built from value layers to a CrossingSolver and checks the crossing
 * points it leaves on its CrossingRender. Each test calls one intersect method per case. It then
 * reads every crossing element's coordinate, keeps only the valid ones, sorts them and formats
 * them to four decimals. This makes the expected lists independent of solver order and
 * floating-point noise. The same render is reused across cases, so each call must reset the points
 * left by the previous one.
 */
package crossing

import android.app.Application
import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.linking.CrossingRender
import app.geometry.linking.ElementToolSchema
import app.login2.LoginReminder
import app.lottie.ViewBridge
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The solver hands its points to the render's crossing points; valid ones are read back sorted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrossingSolverTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var view: GeometryView
    private lateinit var render: CrossingRender
    private lateinit var solver: CrossingSolver

    @Before
    fun init() {
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        view = GeometryView(context)
        render = CrossingRender(view, ElementToolSchema(view, 11))
        // The render's interaction must be a CrossingSolver, or this cast throws.
        solver = render.interaction as CrossingSolver
    }

    /**
     * Builds a schema whose listed slots are registered under their keys. Each slot is bound to a
     * new point layer or double layer.
     */
    private fun schema(vararg slots: Pair<app.element2.ValueSlot, Any>): ElementSchema {
        val bridge = ViewBridge(view.valueManager)
        return ElementToolSchema(view, 131585, R.string.pl_coordinate).apply {
            for ((slot, v) in slots) {
                this.slots[slot.key] = slot
                // A PointD value gets a point layer. Any other value is cast to Double, so only
                // PointD and Double may be passed.
                slot.bind(if (v is PointD) bridge.addPointLayer(0, v) else bridge.addDoubleLayerAt(v as Double))
            }
            dirty = true
        }
    }

    /**
     * A line given by its slope k and two further values. For example, (1, 0, 0) is y = x, and
     * (-1, 2, 2) is y = -x + 2, as the expected crossings below confirm.
     */
    private fun line(k: Double, a: Double, b: Double) = schema(
        LinePointProperty(view, 7) to k, LinePointProperty(view, 5) to a, LinePointProperty(view, 6) to b)

    /**
     * A circle with centre (x, y) and radius r.
     */
    private fun circle(x: Double, y: Double, r: Double) = schema(
        ShapeProperty(view, 6) to PointD(x, y), ShapeProperty(view, 11) to r)

    private fun crossings(): List<String> = render.getCrossings()
        .map { GeometryUtils.getPoint(it.element, "PointCoordinate") }
        .filter { it.isValid() }
        .sortedWith(compareBy({ it.x }, { it.y }))
        .map { "%.4f,%.4f".format(it.x, it.y) }

    @Test
    fun lineLine() {
        solver.intersectLines(line(1.0, 0.0, 0.0), line(-1.0, 2.0, 2.0))
        // y = x and y = -x + 2 meet where x = -x + 2, at (1, 1).
        assertEquals(listOf("1.0000,1.0000"), crossings())
        // Parallel lines leave no point; the earlier crossing point is reset.
        solver.intersectLines(line(1.0, 0.0, 0.0), line(1.0, -1.0, 1.0))
        // Both lines have slope 1, so they are parallel and no valid point remains.
        assertEquals(emptyList<String>(), crossings())
        // Two infinite slopes are two vertical lines, x = 3 and x = 5. They are parallel, so the
        // result is empty.
        solver.intersectLines(line(Double.POSITIVE_INFINITY, 3.0, -Double.MAX_VALUE), line(Double.POSITIVE_INFINITY, 5.0, -Double.MAX_VALUE))
        assertEquals(emptyList<String>(), crossings())
    }

    @Test
    fun lineCircle() {
        solver.intersectLineCircle(line(0.0, -Double.MAX_VALUE, 3.0), circle(0.0, 0.0, 5.0))
        // The line y = 3 meets x² + y² = 25 where x² = 16, giving (-4, 3) and (4, 3).
        assertEquals(listOf("-4.0000,3.0000", "4.0000,3.0000"), crossings())
        solver.intersectLineCircle(line(-1.0, 4.0, 4.0), circle(0.0, 0.0, 4.0))
        // y = -x + 4 on a circle of radius 4 at the origin gives x² + (4 - x)² = 16, so x = 0 or x
        // = 4.
        assertEquals(listOf("0.0000,4.0000", "4.0000,0.0000"), crossings())
        solver.intersectLineCircle(line(0.0, -Double.MAX_VALUE, 5.0), circle(0.0, 0.0, 5.0))
        // y = 5 touches the circle of radius 5 at its top, leaving the single point (0, 5).
        assertEquals(listOf("0.0000,5.0000"), crossings())
    }

    @Test
    fun circleCircle() {
        solver.intersectCircles(circle(1.0, 1.0, 5.0), circle(1.0, 9.0, 5.0))
        // The centres are 8 apart with equal radii 5, so the chord lies at y = 5 with half-width
        // √(25 - 16) = 3. That gives x = 1 ± 3.
        assertEquals(listOf("-2.0000,5.0000", "4.0000,5.0000"), crossings())
        solver.intersectCircles(circle(0.0, 0.0, 5.0), circle(0.0, 3.0, 2.0))
        // The centre distance of 3 equals 5 - 2, so the circles touch internally at (0, 5).
        assertEquals(listOf("0.0000,5.0000"), crossings())
        // Disjoint circles give nothing.
        solver.intersectCircles(circle(0.0, 0.0, 1.0), circle(5.0, 0.0, 1.0))
        // The centres are 5 apart, more than the sum of the radii (1 + 1), so there is no
        // crossing.
        assertEquals(emptyList<String>(), crossings())
    }
}
