/*
 * Robolectric tests of the undo history. A relabel command recorded on a real painter activity
 * changes the label and marks the file dirty. Undo and redo, sent as dispatched actions, then swap
 * the label back and forth. A second test checks that recording a command releases those waiting
 * for redo. It also checks that clearing the history releases the rest.
 */
package app.collections

import android.app.Application
import app.action.Command
import app.action.RelabelCommand
import app.element2.ElementPropertyWriter
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.lottie.ViewBridge
import app.login2.LoginReminder
import com.briravo.easygeom.PainterActivity
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import geometry.construction.ActionContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryStackTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun initApp() {
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
    }

    @Test
    fun relabelIsUndoneAndRedoneThroughTheHistory() {
        val activity = Robolectric.buildActivity(PainterActivity::class.java).setup().get()
        val view = activity.geometryView
        view.fileManager.resetDrawing()
        val schema = FreePointElement(view)
        val bridge = ViewBridge(view.valueManager)
        ElementPropertyWriter().writePointStyle(schema, bridge, "A", false)
        schema.findSlot("PointCoordinate").bind(bridge.addPointLayer(0, PointD(1.0, 1.0)))
        schema.findSlot("PointPolar").bind(bridge.addEmptyLayer())
        val point = ElementWrapper(view, schema)
        view.elementManager.add(point, emptyList())
        point.build()
        // The label value is fetched once and checked after each step, so every step must change
        // this same value.
        val label = schema.findSlot("ElementLabel").value

        // Recording applies the command at once: the label reads B with no separate redo.
        view.actionManager.recordCommand(RelabelCommand(view, point, "B"))
        assertEquals("B", label.toString())
        assertTrue(view.fileManager.dirty)

        // Undo and redo go through the activity's action dispatch, not straight to actionManager.
        activity.dispatch(ActionContext(view, "action undo"))
        assertEquals("A", label.toString())
        activity.dispatch(ActionContext(view, "action redo"))
        assertEquals("B", label.toString())
    }

    @Test
    fun newCommandReleasesTheUndoneOnes() {
        val view = com.briravo.easygeom.ui.view.GeometryView(context)
        val released = mutableListOf<String>()
        fun command(name: String) = object : Command {
            override fun undo() {}
            override fun redo() {}
            override fun release() { released += name }
        }
        val history = view.actionManager
        history.recordCommand(command("first"))
        // Pushed straight onto redoStack, as if undone, without going through undo.
        history.redoStack.push(command("undone"))

        history.recordCommand(command("second"))

        // Only the redo entry is released by the new record. "first" stays on the undo stack with
        // "second", giving a size of 2.
        assertEquals(listOf("undone"), released)
        assertTrue(history.redoStack.isEmpty())
        assertEquals(2, history.undoStack.size)
        history.clearHistory()
        // clearHistory then releases the undo entries oldest first, after the earlier release of
        // "undone".
        assertEquals(listOf("undone", "first", "second"), released)
    }
}
