package app.render

import android.graphics.Canvas
import android.graphics.Path
import com.briravo.eflib.math.structure.RectD

/**
 * Draws one element in layers (fill, stroke, label, selection highlight) and gives its outline
 * as a path; hitTest tells whether the element meets a rectangle in view coordinates.
 */
interface ElementPainter {

    fun drawFill(canvas: Canvas)

    fun drawStroke(canvas: Canvas)

    fun drawLabel(canvas: Canvas)

    fun drawHighlight(canvas: Canvas)

    fun buildPath(): Path

    /**
     * rect is in view coordinates; LinePainter converts it to model coordinates before testing.
     */
    fun hitTest(rect: RectD): Boolean
}
