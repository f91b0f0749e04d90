package geometry.construction

import com.briravo.easygeom.PainterDriver
import com.briravo.eflib.App
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "assemble" construction tools: built at once from the selected elements (GT group). */
@RunWith(RobolectricTestRunner::class)
class AssembleTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    @Test
    fun explore() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        val c = p.point(500f, 900f)
        println("A=" + p.coordinate(a) + " B=" + p.coordinate(b) + " C=" + p.coordinate(c) + " sel=" + p.store.selectSet.map { it.key })
        for (cmd in listOf("center_point", "circumscribed_center", "circumscribed_circle", "inscribed_center", "bisector")) {
            val before = p.store.keyMap.keys.toSet()
            if (cmd == "center_point") p.select(a, b) else p.select(a, b, c)
            p.run("assemble $cmd")
            println(cmd + " -> " + p.added(before).map { it.element.typeName + " " + it.element.slots.keys + " " + (if (it.element.slots.containsKey("PointCoordinate")) p.coordinate(it) else "") })
        }
        val s = p.segment(100f, 1200f, 900f, 1200f)
        for (cmd in listOf("projection_point", "parallel_line", "vertical_line")) {
            val before = p.store.keyMap.keys.toSet()
            p.select(c, s)
            p.run("assemble $cmd")
            println(cmd + " -> " + p.added(before).map { it.element.typeName + " " + it.element.slots.keys + " " + (if (it.element.slots.containsKey("PointCoordinate")) p.coordinate(it) else "") })
        }
        p.run("paint circle_by_center_point")
        p.tap(500f, 1200f); p.next(); p.tap(700f, 1200f)
        val circle = p.store.keyMap.values.last { it.element.categoryBits == 131072 }
        val before = p.store.keyMap.keys.toSet()
        p.select(s, circle)
        p.run("assemble cross_point")
        println("cross -> " + p.added(before).map { it.element.typeName + " " + it.element.slots.keys + " " + (if (it.element.slots.containsKey("PointCoordinate")) p.coordinate(it) else "") })
        println("seg " + s.element.slots.keys + " circle " + circle.element.typeName + circle.element.slots.keys)
    }
}
