/*
 * Robolectric tests of the saved drawing format. The first test builds two points, a point derived
 * from them and a circle, writes values then elements to bytes, and reads them into a fresh view.
 * It then compares elements, relations, catalogs, recomputed values and the label counter. The
 * second test feeds a hand-made stream and expects the element read to fail with IOException.
 */
package app.collections

import android.app.Application
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.circle.CircleByCenterAndPoint
import app.geometry.circle.CircleElement
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.constraint.LineThroughTwoPoints
import app.lottie.ViewBridge
import app.login2.LoginReminder
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrawingStoreTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * App.instance is set up before each test with the Robolectric application as its context.
     */
    @Before
    fun initApp() {
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
    }

    /**
     * Each view starts from resetDrawing, so the saved view and the loaded one begin from the same
     * empty state.
     */
    private fun newDrawing(): GeometryView = GeometryView(context).also { it.fileManager.resetDrawing() }

    /**
     * Writes the point style with the next label, binds the coordinate slot to a new point layer
     * at (x, y) and the polar slot to an empty layer, then adds the point with no dependencies.
     */
    private fun point(view: GeometryView, x: Double, y: Double): GeometryElement {
        val schema = FreePointElement(view)
        val bridge = ViewBridge(view.valueManager)
        ElementPropertyWriter().writePointStyle(schema, bridge, view.elementManager.nextLabel(schema.typeName), false)
        schema.findSlot("PointCoordinate").bind(bridge.addPointLayer(0, PointD(x, y)))
        schema.findSlot("PointPolar").bind(bridge.addEmptyLayer())
        return add(view, ElementWrapper(view, schema), emptyList())
    }

    /**
     * Point1 and Point2 bind to the coordinate values of a and b, which are also passed as
     * dependencies. The test expects (1,2) and (4,6) to give (2.5, 4.0).
     */
    private fun midpoint(view: GeometryView, a: GeometryElement, b: GeometryElement): GeometryElement {
        val schema = LineThroughTwoPoints(view)
        val bridge = ViewBridge(view.valueManager)
        ElementPropertyWriter().writePointStyle(schema, bridge, view.elementManager.nextLabel(schema.typeName), false)
        schema.findSlot("Point1").bind(a.element.findSlot("PointCoordinate").value)
        schema.findSlot("Point2").bind(b.element.findSlot("PointCoordinate").value)
        schema.findSlot("PointCoordinate").bind(bridge.addColorLayer(1))
        schema.findSlot("PointPolar").bind(bridge.addEmptyLayer())
        return add(view, ElementWrapper(view, schema), listOf(a, b))
    }

    /**
     * Center and point slots bind to the coordinates of the two points. Radius, area and perimeter
     * get fresh double layers, and the test expects them to be computed when the circle is built.
     */
    private fun circle(view: GeometryView, center: GeometryElement, on: GeometryElement): GeometryElement {
        val schema = CircleByCenterAndPoint(view)
        val bridge = ViewBridge(view.valueManager)
        ElementPropertyWriter().writeStrokeAndFill(schema, bridge, view.elementManager.nextLabel(schema.typeName))
        schema.findSlot("CircleCenter").bind(center.element.findSlot("PointCoordinate").value)
        schema.findSlot("CirclePoint").bind(on.element.findSlot("PointCoordinate").value)
        schema.findSlot("CircleRadius").bind(bridge.addDoubleLayer())
        schema.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
        schema.findSlot("DoublePerimeter").bind(bridge.addDoubleLayer())
        return add(view, CircleElement(view, schema), listOf(center, on))
    }

    /**
     * The element is registered with its dependencies first and built only afterwards.
     */
    private fun add(view: GeometryView, element: GeometryElement, dependencies: List<GeometryElement>): GeometryElement {
        view.elementManager.add(element, dependencies)
        element.build()
        return element
    }

    /**
     * Values are written before elements, and load must read them back in that same order.
     */
    private fun save(view: GeometryView): ByteArray {
        val out = ByteArrayOutputStream()
        val writer = BinaryWriter(out)
        view.valueManager.write(writer)
        view.elementManager.write(writer)
        return out.toByteArray()
    }

    /**
     * Reads into a newly reset view, never into the one that was saved.
     */
    private fun load(bytes: ByteArray): GeometryView {
        val view = newDrawing()
        val reader = BinaryReader(ByteArrayInputStream(bytes))
        view.valueManager.read(reader)
        view.elementManager.read(reader)
        return view
    }

    /** Every element by key: its type id, each slot's value key and the value as shown. */
    private fun contents(view: GeometryView): Map<String, List<String>> =
        view.elementManager.keyMap.filterValues { 16318464 != it.element.categoryBits }.mapValues { (_, e) ->
            listOf(e.element.styleBits.toString()) + e.element.slots.keys.sorted().map { slot ->
                val value = e.element.findSlot(slot).value
                "$slot=${value.key}:${value.typeCode}:$value"
            }
        }

    /**
     * Relations are compared as pairs of keys, so the check does not depend on object identity
     * across the two views.
     */
    private fun relations(view: GeometryView): Set<Pair<String, String>> =
        view.elementManager.relationSet.map { it.first.key to it.second.key }.toSet()

    @Test
    fun drawingOfSeveralKindsIsReadBackEqual() {
        val view = newDrawing()
        val a = point(view, 1.0, 2.0)
        val b = point(view, 4.0, 6.0)
        val m = midpoint(view, a, b)
        val c = circle(view, a, b)

        // Round trip through bytes into a separate view.
        val copy = load(save(view))

        assertEquals(contents(view), contents(copy))
        assertEquals(relations(view), relations(copy))
        // Each catalog list is compared key by key in order, so a reordered list after reading
        // fails the test.
        assertEquals(view.elementManager.catalogMap.mapValues { (_, l) -> l.map { it.key } },
            copy.elementManager.catalogMap.mapValues { (_, l) -> l.map { it.key } })
        // The read drawing is built: derived values are computed again from the read inputs.
        val midpoint = copy.elementManager.getByKey(m.key)!!.element.findSlot("PointCoordinate").value.point
        // Midpoint of (1,2) and (4,6): ((1+4)/2, (2+6)/2) = (2.5, 4.0).
        assertEquals(2.5, midpoint.x, 1e-9)
        assertEquals(4.0, midpoint.y, 1e-9)
        // The radius is the distance from (1,2) to (4,6): the square root of 3²+4², which is 5.
        assertEquals(5.0, copy.elementManager.getByKey(c.key)!!.element.findSlot("CircleRadius").value.toDouble(), 1e-9)
        // Labels keep counting after the reload instead of starting again at 1.
        assertEquals(view.elementManager.labelIndex, copy.elementManager.labelIndex)
    }

    @Test
    fun unknownElementTypeFailsTheRead() {
        // The stream is written by hand and ends in 4242, which the test expects no element type
        // to match.
        val out = ByteArrayOutputStream()
        val writer = BinaryWriter(out)
        writer.write(12)
        writer.writeInteger(0)
        writer.write(12)
        writer.writeInteger(1)
        writer.writeInteger(4242)
        val view = newDrawing()
        val failure = runCatching { view.elementManager.read(BinaryReader(ByteArrayInputStream(out.toByteArray()))) }
        // runCatching keeps the throw from ending the test. Only an IOException passes, so a
        // different exception or a read that succeeds fails.
        assertTrue(failure.exceptionOrNull() is IOException)
    }
}
