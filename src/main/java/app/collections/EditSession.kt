/*
 * Holds the state of one edit gesture on a GeometryView: the selected construction session, a
 * numeric mode, the handle points, and a path and matrix for preview drawing. The start and finish
 * methods clear the path and matrix and record a command in the view's actionManager, while
 * applyScale only rebuilds the matrix and refreshes the views. attachElement hooks a
 * PaintCommitCallback into the session; when the session commits, that callback resets mode and
 * selection and records the created element. The mode values set here are 0, 2, 7 and 8.
 */
package app.collections

import android.graphics.Matrix
import android.graphics.Path
import app.action.MovePointCommand
import app.action.PanAction
import app.action.ZoomAction
import app.element.ConstructionSession
import app.geometry.builder.ConstructionHandler
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

class EditSession(geometryView: GeometryView) {
    var selectedElement: ConstructionSession? = null
    var activeTool: ConstructionHandler? = null
    var mode: Int = 0
    val view: GeometryView = geometryView
    val handles = HandleGeometry()
    val pathBuffer = Path()
    val matrix = Matrix()
    val clipPath = Path()
    val anchor = PointD.empty()

    /**
     * The touch pointer as the paint settings preview places it: its position is the handle
     * origin that GeometryView draws the crosshair at.
     */
    inner class Pointer {
        // Being a getter, it returns the handles' ptOrigin object itself each time, so it follows
        // later changes to that point.
        val position: PointD get() = handles.ptOrigin
    }

    val pointer = Pointer()

    fun startMove(vector: SizeD) {
        mode = 0
        pathBuffer.reset()
        matrix.reset()
        // Width and height are truncated toward zero, so SizeD(12.7, -3.2) gives 12 and -3.
        val distance = vector.width.toInt()
        val degrees = vector.height.toInt()
        view.actionManager.recordCommand(PanAction(view, distance, degrees))
    }

    fun startRotate(vector: SizeD, scaleFactor: Double) {
        mode = 8
        pathBuffer.reset()
        matrix.reset()
        val distance = vector.width.toInt()
        val degrees = vector.height.toInt()
        view.actionManager.recordCommand(ZoomAction(view, distance, degrees, scaleFactor))
    }

    /**
     * Scales about the axes offset, then shifts by vector. With factor 2, pivot (100, 50) and
     * vector (5, 0), the point (110, 50) maps to (120, 50) and then to (125, 50). No command is
     * recorded.
     */
    fun applyScale(vector: SizeD, scaleFactor: Double) {
        val manager = view.axesManager
        val scale = scaleFactor.toFloat()
        val pivotX = manager.axesOffsetX.toFloat()
        val pivotY = manager.axesOffsetY.toFloat()
        val offsetX = vector.width.toFloat()
        val offsetY = vector.height.toFloat()
        matrix.reset()
        matrix.setScale(scale, scale, pivotX, pivotY)
        // postTranslate applies the shift after the scale, so the vector itself is not scaled.
        matrix.postTranslate(offsetX, offsetY)
        view.eventManager.refreshViews()
    }

    fun attachElement(item: ConstructionSession) {
        mode = 2
        selectedElement = item
        // The callback has arity 2 and targets this session.
        val callback = PaintCommitCallback(
            2, this, EditSession::class.java, "elementPaintCommit",
            "elementPaintCommit(Lcom/briravo/easygeom/base/geometry/GeometryElement;Ljava/util/List;)V", 0
        )
        item.attachListener(callback)
        view.elementManager.clearSelection()
        val mgrEvent = view.eventManager
        mgrEvent.applyParametric(item)
        mgrEvent.refreshViews()
    }

    fun finishEdit(scale: Boolean, angle: Double) {
        // True gives mode 8 and false gives mode 7.
        mode = if (scale) {
            8
        } else {
            7
        }
        pathBuffer.reset()
        matrix.reset()
        val object1 = view.elementManager.getFirstSelected()
        // A move command is recorded only when an element is selected and has a center; the anchor
        // is reset in every case.
        if (object1 != null) {
            val point = object1.getCenter()
            if (point != null) {
                view.actionManager.recordCommand(MovePointCommand(view, object1, point, angle))
            }
        }
        anchor.reset()
    }

    fun clearSelection() {
        mode = 0
        selectedElement = null
    }
}
