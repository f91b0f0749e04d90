/*
 * Keeps a general-form line's derived slope and intercept slots in step with its coefficients, and
 * hit-tests the line in axes coordinates. LineElement.build registers render as a model listener
 * and calls it once. Both render and hitTest act only while the model's dirty flag is set, and
 * hitTest reads the slots that render wrote. Containment, dragging and translation do nothing
 * here.
 */
package app.geometry.line

import app.element.ElementInteraction
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

/**
 * 一般式直线的交互处理
 *
 * 模型更改时更新斜率与截距，并对直线进行命中测试
 */
class LineByGeneralFormHandler(geometryView: GeometryView, lineByGeneralForm: LineElement) : ElementInteraction {
    val view: GeometryView
    val element: LineElement

    init {
        this.view = geometryView
        this.element = lineByGeneralForm
    }

    /** 更新斜率和截距的依赖项 */
    fun render(key: String) {
        val line = element.element as LineGeneralForm?
        if (line!!.dirty) { // 先检查直线模型
            val a = line.findSlot("LineGeneralA").value.doubleValue()
            val b = line.findSlot("LineGeneralB").value.doubleValue()
            val c = line.findSlot("LineGeneralC").value.doubleValue()
            // Example: a = 2, b = 1, c = -4 gives slope -2, x-intercept 2 and y-intercept 4. With
            // b = 0, double division makes the slope infinite.
            line.findSlot("LineSlopeK").value.setValue(-a / b) // 模型中的斜率
            line.findSlot("LineInterceptionA").value.setValue(-c / a) // 模型中的横轴截距
            line.findSlot("LineInterceptionB").value.setValue(-c / b) // 模型中的纵轴截距
        }
    }

    override fun hitTest(ptClient: PointD, d2: Double): Boolean {
        val line = element.element as LineGeneralForm
        var dirty = false
        if (line.dirty) { // 先检查直线模型
            val axes = view.axesManager
            val ptAxes = axes.toAxes (ptClient)
            // d2 is converted to an axes length so the point and the tolerance share one scale. A
            // model that is not dirty never hits.
            dirty = GeometryMath.getNearestPoint(
                axes.axesStrategy.toAxesLength(d2),
                line.findSlot("LineSlopeK").value.doubleValue(),
                line.findSlot("LineInterceptionA").value.doubleValue(),
                line.findSlot("LineInterceptionB").value.doubleValue(),
                ptAxes
            )
        }
        return dirty
    }

    override fun containsPoint(ptClient: PointD, d2: Double): Boolean = false

    override fun drag(p1: PointD, p2: Double) {
    }

    override fun translate(offsetAxes: SizeD) {
    }
}
