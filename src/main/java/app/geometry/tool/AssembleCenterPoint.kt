/*
 * When the selection satisfies a two-point collector, builds a LineThroughTwoPoints element from
 * those points and records it as an edit action. The element gets a generated label, flags, a
 * point radius from the app profile (or a default bundle), and style layers made by a ViewBridge
 * over the view's value manager. Slots are filled by name before the element is wrapped, so the
 * recorded action carries a fully bound element. Nothing is built when the selection falls short.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.LineThroughTwoPoints
import app.lottie.ViewBridge
import app.profile.ProfileBundle
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

/** 组装中点 */
class AssembleCenterPoint : GeometryTool {

    companion object {
        @JvmField
        val label = "assemble center_point"
    }

    override fun apply(context: ActionContext, count: Int, handler: InteractHandler): GeometryTool {
        /* 获取 */
        val geometryView = context.geometryView as GeometryView
        val elementManager = geometryView.elementManager
        val actionManager = geometryView.actionManager
        // Every selected item is offered to the collector, which alone decides whether the
        // selection qualifies.
        val scopeSelected = geometryView.elementManager.resolveScope("[scope_selected]")
        val validator = PointCollector(2, 1)
        scopeSelected.forEach { validator.collect(it) }
        // On an incomplete selection no element is created and no action is recorded; the tool is
        // still returned.
        if (validator.isComplete()) {
            /* 1 初始化 */
            val element = LineThroughTwoPoints(geometryView)
            // The label is drawn from the element manager by the element's type name and is bound
            // into the ElementLabel slot below.
            val label = elementManager.nextLabel(element.typeName)
            /* 2 设置数据 */
            val viewAdapter = ViewBridge(geometryView.valueManager)
            val app = App.instance
            val profile = app.profile
            // 没有配置时使用默认配置
            val profileBundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
            val pointRadius = profileBundle.pointRadius
            element.findSlot("ElementFlags").bind(viewAdapter.addIndexLayer(4))
            element.findSlot("ElementLabel").bind(viewAdapter.addStringLayer(label))
            element.findSlot("PointRadius").bind(viewAdapter.addRangeLayer(10, 100, pointRadius))
            // The same collector supplies the labels bound into Point1 and Point2 here and the
            // point elements passed to the action below, each read in the collector's order.
            val labelIterator = validator.labelIterator()
            val point1 = labelIterator.next()
            val point2 = labelIterator.next()
            element.findSlot("Point1").bind(point1)
            element.findSlot("Point2").bind(point2)
            element.findSlot("PointCoordinate").bind(viewAdapter.addColorLayer(0x1))
            element.findSlot("PointPolar").bind(viewAdapter.addEmptyLayer())
            /* 3 执行 */
            val pointIterator = validator.pointIterator()
            val element1 = pointIterator.next()
            val element2 = pointIterator.next()
            val wrapper = ElementWrapper(geometryView, element)
            // The two collected points are the action's input list; the second list is empty.
            val action = ElementEditAction(geometryView, wrapper, listOf(element1, element2), emptyList())
            actionManager.recordCommand(action)
        }
        // The same instance is returned whether or not an element was made.
        return this
    }
}
