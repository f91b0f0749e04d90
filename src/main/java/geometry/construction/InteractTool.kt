/*
 * Turns the words of a parsed command into geometry actions, and formats text arguments taken from
 * JSON. The constructor's kind picks the behaviour: apply sends 10 to createShape, 11 to element
 * management, 14 to property editing and any other value to the axes commands, while formatText
 * reads 1, 2 and 3. Each level reads one word with command.argAt and passes the next index on. A
 * known word records an action on the view's actionManager, opens a dialog or list, or hands off
 * to another tool; an unknown word becomes a command.suggest hint sent to the handler as a
 * LoginReminder.
 */
package geometry.construction

import android.graphics.Canvas
import android.graphics.Path
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import app.action.AxisChangeAction
import app.action.CreateElementCommand
import app.action.ElementEditAction
import app.action.ElementFlagsCommand
import app.action.ElementOrderAction
import app.action.ElementSelectionAction
import app.action.ElementSendAction
import app.action.ResetViewAction
import geometry.tool.SegmentProperties as SegmentElement
import app.collections.HistoryStack as ActionManager
import app.dialogs.ChoiceClickListener
import app.dialogs.ChoiceDialog
import app.element.GeometryElement
import app.element2.ElementValue
import app.element2.ElementPropertyWriter
import expr.tokenizer.CrossingHandler
import app.dialog.listener.ValidatorDispatch
import app.geometry.builder.RayByTwoPoints
import app.geometry.builder.BisectorTool as RayElement
import app.geometry.circle.CircleByGeneralForm
import app.geometry.circle.CircleByStandardForm
import app.geometry.circle.CircleElement
import app.geometry.constraint.ElementWrapper
import app.geometry.field.LinePointProperty as FieldValue
import app.geometry.function.ExpressionElement
import app.geometry.function.FunctionElement
import app.callbacks.CircleElement as PointOnCircleElement
import app.callbacks.FunctionElement as PointOnCurveElement
import app.callbacks.EllipseElement as PointOnEllipseElement
import app.callbacks.PointOnLineElement
import app.callbacks.PointOnDistanceElement as PointOnPerimeterElement
import app.callbacks.RayElement as PointOnRayElement
import app.callbacks.SegmentElement as PointOnSegmentElement
import app.geometry.polygon.IsoscelesTrapezoidDefinition
import app.geometry.polygon.Quadrilateral as QuadrilateralController
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.RectangleShape
import app.geometry.tool.AssembleCenterPoint
import app.geometry.tool.AssembleCircumscribedCenter
import app.geometry.tool.AxesFirstQuadrantCommand
import app.geometry.tool.AxesGridDotsCommand
import app.geometry.tool.AxesGridLineCommand
import app.geometry.tool.AxesGridOffCommand
import app.geometry.tool.AxesGridPolarCommand
import app.geometry.tool.AxesRectangularCommand
import app.geometry.tool.AxesScreenCommand
import app.geometry.tool.BisectorTool
import app.geometry.tool.CircleByCenterPointCommand
import app.geometry.tool.CircleByCenterRadiusCommand
import app.geometry.tool.CircleByGeneralFormCommand
import app.geometry.tool.CircleByStandardFormCommand
import app.geometry.tool.CircleByThreePointsCommand
import app.geometry.tool.CircumscribedCircleTool
import app.geometry.tool.ColorDialogListener
import app.geometry.tool.CountingDialogListener
import app.geometry.tool.CrossingAssembler
import app.geometry.tool.DeselectElement
import app.geometry.tool.DialogDismissListener
import app.geometry.tool.ElementManageCommand
import app.geometry.tool.TextBoxColorSetter as ElementPropertyColor
import app.geometry.tool.TextBoxSizeSetter as ElementPropertySize
import app.geometry.tool.SetPropertyTextCommand as ElementPropertyText
import app.geometry.tool.SetLabelInvisibleCommand as ElementStatusInvisible
import app.geometry.tool.SetStatusVisibleCommand as ElementStatusVisible
import app.geometry.tool.EllipseByFocusPointCommand
import app.geometry.tool.EllipseByStandardFormCommand
import app.geometry.tool.FlipToBackElement
import app.geometry.tool.FlipToFrontElement
import app.geometry.tool.FunctionCommandRegistry
import app.geometry.tool.GeometryTool
import app.geometry.tool.HideElement
import app.geometry.tool.InscribedCenterAssembler
import app.geometry.tool.InscribedCircleTool
import app.geometry.tool.IsoscelesRightTriangle
import app.geometry.tool.IsoscelesTrapezoidTool
import app.geometry.tool.IsoscelesTriangle
import app.geometry.tool.LineByPointsTool
import app.geometry.tool.LineGeneralFormTool
import app.geometry.tool.LineInterceptsTool
import app.geometry.tool.LinePointSlopeTool
import app.geometry.tool.LineSlopeInterceptTool
import app.geometry.tool.ListScopeAxes
import app.geometry.tool.ListScopeParameter
import app.geometry.tool.ListScopePoint
import app.geometry.tool.ListScopeShape
import app.geometry.tool.ListScopeTag
import app.geometry.tool.ManageScopeCurrent
import app.geometry.tool.ManageScopeHidden
import app.geometry.tool.ManageScopeSelected
import app.geometry.tool.ElementManageCommand as ManageScopeVisible
import app.geometry.tool.OutlinePointAssembler
import app.geometry.tool.ParallelLineTool
import app.geometry.tool.ParallelogramTool
import app.geometry.tool.PointRadiusSetter
import app.geometry.tool.AssemblePolygonCommand as PolygonTool
import app.geometry.tool.ProjectionPointAction
import app.geometry.tool.QuadrilateralTool
import app.geometry.tool.RayByPointInclination
import app.geometry.tool.RayByPoints
import app.geometry.tool.RectangleTool
import app.geometry.tool.RegularPolygonTool
import app.geometry.tool.RegularTriangle
import app.geometry.tool.ResetAxesCommand
import app.geometry.tool.RightTrapezoidTool
import app.geometry.tool.RightTriangle
import app.geometry.tool.Segment as SegmentTool
import app.geometry.tool.SelectElementCommand
import app.geometry.tool.ShowElementCommand
import app.geometry.tool.SquareTool
import app.geometry.tool.StrokeColorSetter
import app.geometry.tool.StrokeTypeSetter
import app.geometry.tool.StrokeWidthSetter
import app.geometry.tool.TrapezoidTool
import app.geometry.tool.Triangle as TriangleTool
import app.geometry.tool.AssembleVerticalLineCommand as VerticalLineTool
import app.geometry.triangle.TriangleShape as TriangleDefinition
import app.login2.LoginReminder
import app.polygon.PolygonController
import app.polygon.PolygonElement
import app.polygon.RegularPolygonElement
import app.profile.ProfileBundle
import app.render.ElementPainter
import app.state.AngleValue
import app.util.AppUtils
import app.validate.PointCollector
import app.lottie.ViewBridge
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.StringDialog
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import org.json.JSONException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random

/**
 * kind is set at construction and is the only state; apply and formatText both branch on it, so
 * one class serves as shape builder, element manager, property editor and axes switcher. apply
 * creates fresh instances with kinds 12, 13, 16, 17, 18 and 19 and returns them when the word
 * after a verb is not one of the expected ones. It applies InteractTool(15) at once for the axes
 * words, and because 15 is not 10, 11 or 14, that call lands in apply's last branch.
 */
class InteractTool(private val kind: Int)
    : CrossingHandler, ElementPainter, GeometryTool {

    /**
     * Returns the start index unchanged and never touches the list, so this handler reads and adds
     * no tokens.
     */
    override fun parseToken(s: String, i: Int, list: LinkedList<Any?>): Int {
        return i
    }

    /**
     * 1: localized text from the "i18n" section (key, section, fallback);
     * 2: string field of a JSON text (json, key, fallback);
     * 3: whether the first argument parses as a number;
     * otherwise the first argument that is neither empty nor "null".
     */
    fun formatText(json: JSONObject?, args: Array<out Any?>?): Any? {
        // s stays null unless a branch sets it; kinds 1, 2 and the default return it, so null
        // means the arguments were missing, malformed or all blank. Kind 3 returns a Boolean
        // instead, which is why the return type is Any?.
        var s: String? = null
        when (kind) {
            1 -> {
                // Exactly three arguments are needed; any other count, or a null array, returns
                // null rather than a fallback. The fallback in args[2] is stored first, so a
                // missing i18n object, missing section or empty text leaves it as the result. With
                // key "ok", section "buttons" and fallback "OK", the result is the non-empty value
                // at i18n.buttons.ok, or else "OK". A null fallback element becomes the string
                // "null" through toString.
                if (null != args && 3 == args.size) {
                    s = args[2].toString()
                    val section = args[1].toString()
                    val key = args[0].toString()
                    // An empty key or a null json skips the lookup, and both return the fallback.
                    if (!TextUtils.isEmpty(key) && null != json) {
                        val i18n = json.optJSONObject("i18n")
                        if (null != i18n) {
                            val texts = i18n.optJSONObject(section)
                            if (null != texts) {
                                // optString gives an empty string for an absent key, and the
                                // emptiness test below treats that the same as a missing entry, so
                                // the fallback survives.
                                val text = texts.optString(key)
                                if (!TextUtils.isEmpty(text)) {
                                    s = text
                                }
                            }
                        }
                    }
                }
                return s
            }
            2 -> {
                if (null != args && 3 == args.size) {
                    // Here args[0] is JSON source text, args[1] the key and args[2] the default
                    // handed to optString. For source {"a":"x"}, key "a" and default "d" the
                    // result is "x"; with key "b" it is "d". Empty source text skips parsing and
                    // returns null.
                    val source = args[0].toString()
                    if (!TextUtils.isEmpty(source)) {
                        // Malformed source is caught and its stack trace printed, and the result
                        // then stays null rather than taking the default; an empty key also leaves
                        // null.
                        try {
                            val parsed = JSONObject(source)
                            val key = args[1].toString()
                            if (!TextUtils.isEmpty(key)) {
                                // The default applies only when the parsed object lacks the key;
                                // an existing key returns its value as a string.
                                s = parsed.optString(key, args[2].toString())
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
                return s
            }
            3 -> {
                var isNumber = false
                if (null != args && args.isNotEmpty()) {
                    try {
                        args[0].toString().toDouble()
                        isNumber = true
                    } catch (e: NumberFormatException) {
                        return false
                    }

                }
                return isNumber
            }
            else -> {
                // Default kind: scans the arguments in order and returns the first whose text is
                // neither empty nor the literal "null". Because toString on a null element yields
                // "null", null entries are skipped too. For (null, "", "x", "y") the result is
                // "x"; with no usable argument it is null.
                if (null != args && args.isNotEmpty()) {
                    for (arg in args) {
                        val text = arg.toString()
                        if (!TextUtils.isEmpty(text) && !TextUtils.equals(text, "null")) {
                            s = text
                            break
                        }
                    }
                }
                return s
            }
        }
    }

    /**
     * Always false, so no rectangle hit-test picks this tool; the drawing members around it are
     * empty, and nothing is painted for it.
     */
    override fun hitTest(rect: RectD): Boolean {
        return false
    }

    override fun drawFill(canvas: Canvas) {

    }

    override fun drawStroke(canvas: Canvas) {

    }

    /**
     * Each call returns a new empty Path, so no geometry is shared between callers.
     */
    override fun buildPath(): Path {
        return Path()
    }

    override fun drawLabel(canvas: Canvas) {

    }

    override fun drawHighlight(canvas: Canvas) {

    }

    /**
     * Reads the shape name at i. For names whose builder reads its own arguments, a new builder is
     * applied at i + 1 and returned. For quadrilateral, rectangle, isosceles_trapezoid, function,
     * circle_by_general_form, triangle, ray_by_points, outline_point, segment, regular_polygon and
     * circle_by_standard_form, the element is assembled here from the current selection and
     * recorded as one ElementEditAction. When the selection does not fit, nothing is recorded and
     * no hint is given, but the matching tool is still returned. Any other name falls through to
     * the hint at the end.
     */
    private fun createShape(command: ActionContext, i: Int, handler: InteractHandler): GeometryTool {
        val s = command.argAt(i)
        // One shared empty list is passed wherever an ElementEditAction below has no sources or no
        // created points.
        val emptyElements = emptyList<Nothing>()
        // The cast throws ClassCastException if the command's view is not a GeometryView, before
        // any name is checked.
        val geometryView = command.geometryView as GeometryView
        when (s) {
            "ellipse_by_focus_point" -> {
                // Every delegating branch has this shape: build the tool, let its apply read the
                // remaining words from i + 1 with the same handler, and return that instance. The
                // value its apply returns is not used; the branch always returns the instance it
                // built.
                var n: EllipseByFocusPointCommand = EllipseByFocusPointCommand()
                n.apply(command, i + 1, handler)
                return n
            }
            "isosceles_triangle" -> {
                var n: IsoscelesTriangle = IsoscelesTriangle()
                n.apply(command, i + 1, handler)
                return n
            }
            "line_by_point_slope" -> {
                var n: LinePointSlopeTool = LinePointSlopeTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "regular_triangle" -> {
                var n: RegularTriangle = RegularTriangle()
                n.apply(command, i + 1, handler)
                return n
            }
            "line_by_slope_intercept" -> {
                var n: LineSlopeInterceptTool = LineSlopeInterceptTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "circle_by_three_points" -> {
                var n: CircleByThreePointsCommand = CircleByThreePointsCommand()
                n.apply(command, i + 1, handler)
                return n
            }
            "cross_point" -> {
                var n: CrossingAssembler = CrossingAssembler()
                n.apply(command, i + 1, handler)
                return n
            }
            "vertical_line" -> {
                var n: VerticalLineTool = VerticalLineTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "square" -> {
                var n: SquareTool = SquareTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "isosceles_right_triangle" -> {
                var n: IsoscelesRightTriangle = IsoscelesRightTriangle()
                n.apply(command, i + 1, handler)
                return n
            }
            "polygon" -> {
                var n: PolygonTool = PolygonTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "projection_point" -> {
                var n: ProjectionPointAction = ProjectionPointAction()
                n.apply(command, i + 1, handler)
                return n
            }
            "ray_by_point_inclination" -> {
                var n: RayByPointInclination = RayByPointInclination()
                n.apply(command, i + 1, handler)
                return n
            }
            "line_by_intercepts" -> {
                var n: LineInterceptsTool = LineInterceptsTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "ellipse_by_standard_form" -> {
                var n: EllipseByStandardFormCommand = EllipseByStandardFormCommand()
                n.apply(command, i + 1, handler)
                return n
            }
            "right_triangle" -> {
                var n: RightTriangle = RightTriangle()
                n.apply(command, i + 1, handler)
                return n
            }
            "circle_by_center_radius" -> {
                var n: CircleByCenterRadiusCommand = CircleByCenterRadiusCommand()
                n.apply(command, i + 1, handler)
                return n
            }
            "circle_by_center_point" -> {
                var n: CircleByCenterPointCommand = CircleByCenterPointCommand()
                n.apply(command, i + 1, handler)
                return n
            }
            "center_point" -> {
                var n: AssembleCenterPoint = AssembleCenterPoint()
                n.apply(command, i + 1, handler)
                return n
            }
            "line_by_points" -> {
                var n: LineByPointsTool = LineByPointsTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "line_by_general_form" -> {
                var n: LineGeneralFormTool = LineGeneralFormTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "circumscribed_center" -> {
                var n: AssembleCircumscribedCenter = AssembleCircumscribedCenter()
                n.apply(command, i + 1, handler)
                return n
            }
            "circumscribed_circle" -> {
                var n: CircumscribedCircleTool = CircumscribedCircleTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "parallel_line" -> {
                var n: ParallelLineTool = ParallelLineTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "parallelogram" -> {
                var n: ParallelogramTool = ParallelogramTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "right_trapezoid" -> {
                var n: RightTrapezoidTool = RightTrapezoidTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "inscribed_center" -> {
                var n: InscribedCenterAssembler = InscribedCenterAssembler()
                n.apply(command, i + 1, handler)
                return n
            }
            "inscribed_circle" -> {
                var n: InscribedCircleTool = InscribedCircleTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "bisector" -> {
                var n: BisectorTool = BisectorTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "trapezoid" -> {
                var n: TrapezoidTool = TrapezoidTool()
                n.apply(command, i + 1, handler)
                return n
            }
            "quadrilateral" -> {
                // Quadrilateral from four selected points. PointCollector(4, 1) is fed every
                // selected element in selection order, and nothing is read from it unless
                // isComplete() is true. All four vertices come from existing elements, so the
                // action lists those four as sources and creates no new points.
                var tool = QuadrilateralTool()
                // resolveScope's result is cast to List<GeometryElement>; this generic cast is
                // unchecked at run time, and the same cast starts every selection-based branch.
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(4, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: QuadrilateralElement = QuadrilateralElement(geometryView)
                    // The label is requested from the element manager by the definition's typeName
                    // and handed to writeStrokeAndFill together with a ViewBridge over the view's
                    // valueManager. The same bridge later allocates the area and perimeter values,
                    // so all new values for this element go through one bridge.
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    // Vertex values are read from labelIterator in order and bound to
                    // PolygonVertex1 to PolygonVertex4; the source elements are then read
                    // separately from pointIterator in the same order.
                    val valueIterator = collector.labelIterator()
                    val vertex1 = valueIterator.next() as ElementValue
                    val vertex2 = valueIterator.next() as ElementValue
                    val vertex3 = valueIterator.next() as ElementValue
                    val vertex4 = valueIterator.next() as ElementValue
                    report.findSlot("PolygonVertex1").bind(vertex1)
                    report.findSlot("PolygonVertex2").bind(vertex2)
                    report.findSlot("PolygonVertex3").bind(vertex3)
                    report.findSlot("PolygonVertex4").bind(vertex4)
                    // Area and perimeter are not taken from the selection: each gets a new value
                    // from addDoubleLayer on the bridge.
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val element3 = elementIterator.next() as GeometryElement
                    val element4 = elementIterator.next() as GeometryElement
                    val element = PolygonElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(
                        element1,
                        element2,
                        element3,
                        element4
                    )
                    // The new PolygonElement is handed only to ElementEditAction, which is
                    // recorded on the view's actionManager, with the four points as sources and
                    // the empty list as created points.
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                }
                return tool
            }
            "rectangle" -> {
                // Rectangle from three selected points. Only the first two become sources. The
                // third gives only its pointValue(), from which addPointLayer(0, ...) makes a new
                // value for vertex 3, and vertex 4 is a new value from addColorLayer(1). Both new
                // values are wrapped by createFreePoint and passed as created points, so the third
                // selected element is not among the action's sources.
                var tool = RectangleTool()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(3, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: RectangleShape = RectangleShape(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    val valueIterator = collector.labelIterator()
                    val vertex1 = valueIterator.next() as ElementValue
                    val vertex2 = valueIterator.next() as ElementValue
                    // The third value from labelIterator is read here, inside the addPointLayer
                    // call, so the iterator is still advanced three times in total.
                    val vertex3 = values.addPointLayer(0, (valueIterator.next() as ElementValue).pointValue())
                    val vertex4 = values.addColorLayer(1)
                    report.findSlot("PolygonVertex1").bind(vertex1)
                    report.findSlot("PolygonVertex2").bind(vertex2)
                    report.findSlot("PolygonVertex3").bind(vertex3)
                    report.findSlot("PolygonVertex4").bind(vertex4)
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val point3 = AppUtils.createFreePoint(geometryView, vertex3)
                    val point4 = AppUtils.createFreePoint(geometryView, vertex4)
                    val element = QuadrilateralController(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(element1, element2)
                    val points = listOf(
                        point3,
                        point4
                    )
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, points))
                }
                return tool
            }
            "isosceles_trapezoid" -> {
                // Isosceles trapezoid from three selected points: they become vertices 1 to 3 and
                // the action's sources, unlike rectangle, where the third point is replaced. Only
                // vertex 4 is new, a value from addColorLayer(1) wrapped by createFreePoint and
                // passed as the single created point.
                var tool: IsoscelesTrapezoidTool = IsoscelesTrapezoidTool()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(3, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: IsoscelesTrapezoidDefinition = IsoscelesTrapezoidDefinition(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    val valueIterator = collector.labelIterator()
                    val vertex1 = valueIterator.next() as ElementValue
                    val vertex2 = valueIterator.next() as ElementValue
                    val vertex3 = valueIterator.next() as ElementValue
                    val vertex4 = values.addColorLayer(1)
                    report.findSlot("PolygonVertex1").bind(vertex1)
                    report.findSlot("PolygonVertex2").bind(vertex2)
                    report.findSlot("PolygonVertex3").bind(vertex3)
                    report.findSlot("PolygonVertex4").bind(vertex4)
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val element3 = elementIterator.next() as GeometryElement
                    val point4 = AppUtils.createFreePoint(geometryView, vertex4)
                    val element = QuadrilateralController(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(element1, element2, element3)
                    val points = listOf(point4)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, points))
                }
                return tool
            }
            "function" -> {
                // Only selected elements whose element.styleBits equals 983301 are counted, and
                // their Expression slot values are collected alongside them. Exactly one match is
                // required; zero matches, or two or more, record nothing.
                var tool: FunctionCommandRegistry = FunctionCommandRegistry()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val functions: LinkedList<GeometryElement> = LinkedList<GeometryElement>()
                val expressions: LinkedList<ElementValue> = LinkedList<ElementValue>()
                for (element in selected) {
                    // The test compares the whole styleBits value, not single bits, so any other
                    // value, even one sharing bits with 983301, is ignored.
                    if (983301 == element.element.styleBits) {
                        functions.addLast(element)
                        expressions.addLast(element.element.findSlot("Expression").value)
                    }
                }
                if (1 == functions.size) {
                    val report: ExpressionElement = ExpressionElement(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    // Only writeStroke is used here, not writeStrokeAndFill. The new
                    // ExpressionElement's Expression slot is bound to the same ElementValue object
                    // taken from the selected element, and the action gets no sources and no
                    // created points.
                    initializer.writeStroke(report, values, label)
                    val iterator = expressions.iterator()
                    val expression = iterator.next()
                    report.findSlot("Expression").bind(expression)
                    val element = FunctionElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    actionManager.recordCommand(ElementEditAction(geometryView, element, emptyElements, emptyElements))
                }
                return tool
            }
            "circle_by_general_form" -> {
                var tool: CircleByGeneralFormCommand = CircleByGeneralFormCommand()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                // Collects selected elements whose styleBits equal 983300, together with their
                // Double slot values, in selection order. Exactly three are required: the first,
                // second and third values become CircleGeneralD, CircleGeneralE and
                // CircleGeneralF, so selecting the same three elements in another order changes
                // which coefficient each fills.
                val doubles: LinkedList<GeometryElement> = LinkedList<GeometryElement>()
                val doubleValues: LinkedList<ElementValue> = LinkedList<ElementValue>()
                for (element in selected) {
                    if (983300 == element.element.styleBits) {
                        doubles.addLast(element)
                        doubleValues.addLast(element.element.findSlot("Double").value)
                    }
                }
                if (3 == doubles.size) {
                    val report: CircleByGeneralForm = CircleByGeneralForm(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    val iterator = doubleValues.iterator()
                    val valueD = iterator.next()
                    val valueE = iterator.next()
                    val valueF = iterator.next()
                    report.findSlot("CircleGeneralD").bind(valueD)
                    report.findSlot("CircleGeneralE").bind(valueE)
                    report.findSlot("CircleGeneralF").bind(valueF)
                    // The centre is a new value from addColorLayer(1), bound to CircleCenter and
                    // also wrapped by createFreePoint; that point is the only created element. The
                    // three coefficient elements are not listed as sources; they reach the circle
                    // only through the bound values.
                    val center = values.addColorLayer(1)
                    report.findSlot("CircleCenter").bind(center)
                    report.findSlot("CircleRadius").bind(values.addDoubleLayer())
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val centerPoint = AppUtils.createFreePoint(geometryView, center)
                    val element = CircleElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val points = listOf(centerPoint)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, emptyElements, points))
                }
                return tool
            }
            "triangle" -> {
                // Triangle from three selected points: vertices are bound in labelIterator order,
                // the three elements from pointIterator are the sources, and nothing new is
                // created. The controller here is PolygonController, whereas quadrilateral uses
                // PolygonElement.
                var tool: TriangleTool = TriangleTool()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(3, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: TriangleDefinition = TriangleDefinition(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    val valueIterator = collector.labelIterator()
                    val vertex1 = valueIterator.next() as ElementValue
                    val vertex2 = valueIterator.next() as ElementValue
                    val vertex3 = valueIterator.next() as ElementValue
                    report.findSlot("PolygonVertex1").bind(vertex1)
                    report.findSlot("PolygonVertex2").bind(vertex2)
                    report.findSlot("PolygonVertex3").bind(vertex3)
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val element3 = elementIterator.next() as GeometryElement
                    val element = PolygonController(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(element1, element2, element3)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                }
                return tool
            }
            "ray_by_points" -> {
                // Ray from two selected points: the first collected value becomes PointStart and
                // the second Point2, so swapping the selection order swaps them. Only writeStroke
                // is applied.
                var tool: RayByPoints = RayByPoints()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(2, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: RayByTwoPoints = RayByTwoPoints(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStroke(report, values, label)
                    val valueIterator = collector.labelIterator()
                    val start = valueIterator.next() as ElementValue
                    val point2 = valueIterator.next() as ElementValue
                    report.findSlot("PointStart").bind(start)
                    report.findSlot("Point2").bind(point2)
                    // AngleInclination gets a value from addTextLayer, while slope and both
                    // interceptions get addDoubleLayer values.
                    report.findSlot("AngleInclination").bind(values.addTextLayer())
                    report.findSlot("LineSlopeK").bind(values.addDoubleLayer())
                    report.findSlot("LineInterceptionA").bind(values.addDoubleLayer())
                    report.findSlot("LineInterceptionB").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val element = RayElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(element1, element2)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                }
                return tool
            }
            "outline_point" -> {
                // Places a point at a random position on the single selected outline.
                var tool: OutlinePointAssembler = OutlinePointAssembler()
                // Only elements for which isCurve() is true count as outlines; exactly one is
                // needed, and any other count records nothing.
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val outlines: LinkedList<GeometryElement> = LinkedList<GeometryElement>()
                for (element in selected) {
                    if (element.isCurve()) {
                        outlines.addLast(element)
                    }
                }
                if (1 == outlines.size) {
                    // The bounds from the current axes strategy are used only in the line and ray
                    // cases, where they give the border crossings that limit the random position.
                    val axesManager = geometryView.axesManager
                    val bounds = axesManager.axesStrategy.getBounds()
                    val iterator = outlines.iterator()
                    val outline = iterator.next()
                    val shapeType = outline.element.typeBits
                    val data = outline.element
                    // java.util.Random with the same seed gives the same sequence, so two outline
                    // points created within the same millisecond get the same random fractions.
                    val current = System.currentTimeMillis()
                    val random = Random(current)
                    val valueManager = geometryView.valueManager
                    val values = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    // Dispatches on the outline's typeBits. Each case builds a different point
                    // definition, styles it, binds its position values and records it with the
                    // outline as its only source. A typeBits value not listed records nothing, and
                    // the OutlinePointAssembler is still returned.
                    when (shapeType) {
                        131328 -> {
                            val report = PointOnSegmentElement(geometryView)
                            // writePointStyle receives the next label for this point type; the
                            // last argument is false in every case of this branch.
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val length = GeometryUtils.doubleOf(data, "DoubleLength")
                            // The distance is uniform in [0, length): with DoubleLength 8.0 and
                            // nextDouble 0.25, DoubleDistance becomes 2.0. PointCoordinate and
                            // PointPolar get new values from addColorLayer(0) and addEmptyLayer().
                            val distance = random.nextDouble() * length
                            report.findSlot("DoubleDistance").bind(values.addDoubleLayerAt(distance))
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // Both typeBits values are handled alike: k, a and b are read from the
                        // outline's own slots and turned into a LineD. The position starts as the
                        // projection of the bounds' centre onto the line; with two border
                        // crossings it is replaced by a random point between them, with exactly
                        // one by that crossing, and with none the projection stays.
                        131584, 16318464 -> {
                            val report = PointOnLineElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val doubleK = data.findSlot("LineSlopeK").value
                            val doubleA = data.findSlot("LineInterceptionA").value
                            val doubleB = data.findSlot("LineInterceptionB").value
                            // Centre of the bounds; for left 0, right 10, top 0 and bottom 6 it is
                            // (5, 3).
                            val point2d = PointD((bounds.left + bounds.right) / 2, (bounds.top + bounds.bottom) / 2)
                            val k = doubleK.doubleValue()
                            val a = doubleA.doubleValue()
                            val b = doubleB.doubleValue()
                            val lineD = LineD(k, a, b)
                            // point is a var because the crossing cases below may replace this
                            // projection.
                            var point = GeometryMath.project(point2d, k, a, b)
                            val list = LineIntersections.intersectRectLine(bounds, lineD)
                            if (2 == list.size) {
                                val start = list[0] as PointD
                                val end = list[1] as PointD
                                val dx = end.x - start.x
                                // The span comes from GeometryUtils.distance over the two
                                // crossings, and pointAt gets a random fraction of it with start
                                // and end; for crossings 10.0 apart and nextDouble 0.3, pointAt
                                // receives 3.0.
                                val distanceLimit: Double =
                                    GeometryUtils.distance(start, end.y, dx)
                                point = GeometryMath.pointAt(
                                    random.nextDouble() * distanceLimit, start, end
                                )
                            } else if (1 == list.size) {
                                point = list[0] as PointD
                            }
                            // Unlike the segment case, no DoubleDistance is stored: the chosen
                            // coordinate itself is fixed through addPointLayer(0, point).
                            report.findSlot("PointCoordinate").bind(values.addPointLayer(0, point))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // The ray's start and inclination come from its slots, and the border
                        // crossings of its full line are computed first, then filtered by
                        // direction.
                        131840 -> {
                            val report = PointOnRayElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val doubleK = data.findSlot("LineSlopeK").value
                            val doubleA = data.findSlot("LineInterceptionA").value
                            val doubleB = data.findSlot("LineInterceptionB").value
                            val pointStart = data.findSlot("PointStart").value
                            val angleInclination = data.findSlot("AngleInclination").value
                            val k = doubleK.doubleValue()
                            val a = doubleA.doubleValue()
                            val b = doubleB.doubleValue()
                            val lineD = LineD(k, a, b)
                            val point = pointStart.pointValue()
                            val r = angleInclination.doubleValue()
                            // intersectRectLine works on the whole LineD, so it can return
                            // crossings on both sides of the ray's start.
                            val list = LineIntersections.intersectRectLine(bounds, lineD)
                            // Keep only the border crossings that lie in the ray's direction.
                            val list2: MutableList<PointD> = ArrayList<PointD>()
                            for (item in list) {
                                val p = item as PointD
                                // isClose compares the stored inclination r with the angle
                                // GeometryUtils.angle gives from the start point to the crossing,
                                // so a crossing is kept only when that angle matches r.
                                if (DoubleUtil.isClose(r, GeometryUtils.angle(point, p.x, p.y - point.y))) {
                                    list2.add(p)
                                }
                            }
                            // The limit depends on how many crossings were kept: with one, it is
                            // the distance from the ray's start to it; with two, the distance
                            // between them; with none, axesStrategy.lengthToAxes(100.0) is used.
                            val distanceLimit =
                                if (1 == list2.size) {
                                    val end = list2[0]
                                    GeometryUtils.distance(point, end.y, end.x - point.x)
                                } else if (2 == list2.size) {
                                    val start: PointD = list2[0]
                                    val end: PointD = list2[1]
                                    GeometryUtils.distance(start, end.y, end.x - start.x)
                                } else {
                                    axesManager.axesStrategy.lengthToAxes(100.0)
                                }
                            // Example: a limit of 12.0 and nextDouble 0.5 give DoubleDistance 6.0.
                            val distance = random.nextDouble() * distanceLimit
                            report.findSlot("DoubleDistance").bind(values.addDoubleLayerAt(distance))
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // The point is placed by angle instead of distance: a uniform angle in [0,
                        // 2π) radians becomes a new AngleValue bound to AngleInclination. For
                        // nextDouble 0.25 the angle is π/2. The ellipse and curve cases below
                        // repeat this pattern.
                        132096 -> {
                            val report = PointOnCircleElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val angle = random.nextDouble() * 2.0 * Math.PI
                            val inclination = report.findSlot("AngleInclination")
                            // The angle value is created directly rather than through the
                            // ViewBridge, so it needs its own key from generateKey and an explicit
                            // register call before it is bound.
                            val key = valueManager.generateKey()
                            val angleValue = AngleValue(key, 0, angle)
                            valueManager.register(angleValue)
                            inclination.bind(angleValue)
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // Same angle-based placement as the circle case, with
                        // PointOnEllipseElement as the definition and a new registered AngleValue
                        // for AngleInclination.
                        132352 -> {
                            val report = PointOnEllipseElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val angle = random.nextDouble() * 2.0 * Math.PI
                            val inclination = report.findSlot("AngleInclination")
                            val key = valueManager.generateKey()
                            val angleValue = AngleValue(key, 0, angle)
                            valueManager.register(angleValue)
                            inclination.bind(angleValue)
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // These three typeBits values share one rule: a uniform fraction of the
                        // outline's DoublePerimeter becomes DoubleDistance, so perimeter 20.0 with
                        // nextDouble 0.9 gives 18.0.
                        132608, 132864, 133120 -> {
                            val report = PointOnPerimeterElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val doublePerimeter =
                                GeometryUtils.doubleOf(data, "DoublePerimeter")
                            val distance = random.nextDouble() * doublePerimeter
                            report.findSlot("DoubleDistance").bind(values.addDoubleLayerAt(distance))
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                        // Same random angle into AngleInclination as the circle and ellipse cases,
                        // here with PointOnCurveElement.
                        196096 -> {
                            val report = PointOnCurveElement(geometryView)
                            initializer.writePointStyle(report, values, geometryView.elementManager.nextLabel(report.typeName), false)
                            val angle = random.nextDouble() * 2.0 * Math.PI
                            val inclination = report.findSlot("AngleInclination")
                            val key = valueManager.generateKey()
                            val angleValue = AngleValue(key, 0, angle)
                            valueManager.register(angleValue)
                            inclination.bind(angleValue)
                            report.findSlot("PointCoordinate").bind(values.addColorLayer(0))
                            report.findSlot("PointPolar").bind(values.addEmptyLayer())
                            val element = ElementWrapper(geometryView, report)
                            val actionManager = geometryView.actionManager
                            val sources = listOf(outline)
                            actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                        }
                    }
                }
                return tool
            }
            "segment" -> {
                // Segment from two selected points, bound as Point1 and Point2; length, slope and
                // both interceptions get new double values and only the stroke is written. The
                // controller is FunctionElement, the same class the function branch uses.
                var tool: SegmentTool = SegmentTool()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val collector: PointCollector = PointCollector(2, 1)
                for (element in selected) {
                    collector.collect(element);
                }
                if (collector.isComplete()) {
                    val report: SegmentElement = SegmentElement(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStroke(report, values, label)
                    val valueIterator = collector.labelIterator()
                    val point1 = valueIterator.next() as ElementValue
                    val point2 = valueIterator.next() as ElementValue
                    report.findSlot("Point1").bind(point1)
                    report.findSlot("Point2").bind(point2)
                    report.findSlot("DoubleLength").bind(values.addDoubleLayer())
                    report.findSlot("LineSlopeK").bind(values.addDoubleLayer())
                    report.findSlot("LineInterceptionA").bind(values.addDoubleLayer())
                    report.findSlot("LineInterceptionB").bind(values.addDoubleLayer())
                    val elementIterator = collector.pointIterator()
                    val element1 = elementIterator.next() as GeometryElement
                    val element2 = elementIterator.next() as GeometryElement
                    val element = FunctionElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val sources = listOf(element1, element2)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, sources, emptyElements))
                }
                return tool
            }
            "regular_polygon" -> {
                // Every selected element is fed to the collector, including the one that carries
                // the side count, while elements with styleBits 983299 and their Counting values
                // are picked out in the same pass. Building needs exactly one such element and a
                // complete collector.
                var tool: RegularPolygonTool = RegularPolygonTool()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val countings: LinkedList<GeometryElement> = LinkedList<GeometryElement>()
                val countingValues: LinkedList<ElementValue> = LinkedList<ElementValue>()
                val collector: PointCollector = PointCollector(2, 1)
                for (element in selected) {
                    if (983299 == element.element.styleBits) {
                        countings.addLast(element)
                        countingValues.addLast(element.element.findSlot("Counting").value)
                    }
                    // collect runs for each element whether or not it matched the count test
                    // above, so the collector sees the whole selection.
                    collector.collect(element)
                }
                if (1 == countings.size && collector.isComplete()) {
                    val iterator = countingValues.iterator()
                    val counting = iterator.next()
                    val doubleValue = counting.intValue()
                    // The side count must be from 3 to 50: 2 or 51 records nothing and still
                    // returns the tool.
                    if (3 <= doubleValue && doubleValue < 51) {
                        val report: RegularPolygonElement = RegularPolygonElement(geometryView)
                        val label = geometryView.elementManager.nextLabel(report.typeName)
                        val valueManager = geometryView.valueManager
                        val values: ViewBridge = ViewBridge(valueManager)
                        val initializer = ElementPropertyWriter()
                        initializer.writeStrokeAndFill(report, values, label)
                        // PolygonSideCount is bound to the selected Counting value object itself,
                        // while vertexCount is set from its integer at this moment.
                        report.findSlot("PolygonSideCount").bind(counting)
                        report.vertexCount = doubleValue
                        // The first collected value becomes PolygonCentroid and the second
                        // PolygonVertex1, so which point is selected first decides the centre;
                        // both elements are the action's sources.
                        val valueIterator = collector.labelIterator()
                        val centroid = valueIterator.next() as ElementValue
                        val vertex1 = valueIterator.next() as ElementValue
                        val elementIterator = collector.pointIterator()
                        val element1 = elementIterator.next() as GeometryElement
                        val element2 = elementIterator.next() as GeometryElement
                        report.findSlot("PolygonCentroid").bind(centroid)
                        report.findSlot("PolygonVertex1").bind(vertex1)
                        val points: LinkedList<ElementWrapper> = LinkedList<ElementWrapper>()
                        // The remaining vertices are numbered from 2 up to the side count.
                        var i3 = 1
                        // Runs side count minus one times: with 5 sides, i3 goes 1→2, 2→3, 3→4 and
                        // 4→5, building four slots from the strings "2" to "5". Each is put into
                        // report.slots under its key, bound to a new addColorLayer(1) value and
                        // wrapped by createFreePoint for the created list.
                        while (i3 < doubleValue) {
                            val vertex = values.addColorLayer(1)
                            i3++
                            val s2: String = i3.toString()
                            val vertexProperty: FieldValue = FieldValue(geometryView, s2, 18)
                            report.slots.put(vertexProperty.key, vertexProperty)
                            vertexProperty.bind(vertex)
                            points.add(AppUtils.createFreePoint(geometryView, vertex))
                        }
                        // Area and perimeter get new values only after all vertex slots have been
                        // added.
                        report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                        report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                        val element = PolygonController(geometryView, report)
                        val actionManager = geometryView.actionManager
                        val sources = listOf(element1, element2)
                        actionManager.recordCommand(ElementEditAction(geometryView, element, sources, points))
                    }
                }
                return tool
            }
            "circle_by_standard_form" -> {
                // Same selection rule as the general form, three elements with styleBits 983300,
                // but their values fill CircleStandardA, CircleStandardB and CircleStandardR in
                // selection order; selecting elements holding 1, 2 and 3 binds A to 1, B to 2 and
                // R to 3. The centre is again a new free point and the only created element.
                var tool: CircleByStandardFormCommand = CircleByStandardFormCommand()
                val selected = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
                val doubles: LinkedList<GeometryElement> = LinkedList<GeometryElement>()
                val doubleValues: LinkedList<ElementValue> = LinkedList<ElementValue>()
                for (element in selected) {
                    if (983300 == element.element.styleBits) {
                        doubles.addLast(element)
                        doubleValues.addLast(element.element.findSlot("Double").value)
                    }
                }
                if (3 == doubles.size) {
                    val report: CircleByStandardForm = CircleByStandardForm(geometryView)
                    val label = geometryView.elementManager.nextLabel(report.typeName)
                    val valueManager = geometryView.valueManager
                    val values: ViewBridge = ViewBridge(valueManager)
                    val initializer = ElementPropertyWriter()
                    initializer.writeStrokeAndFill(report, values, label)
                    val iterator = doubleValues.iterator()
                    val valueA = iterator.next()
                    val valueB = iterator.next()
                    val valueR = iterator.next()
                    report.findSlot("CircleStandardA").bind(valueA)
                    report.findSlot("CircleStandardB").bind(valueB)
                    report.findSlot("CircleStandardR").bind(valueR)
                    val center = values.addColorLayer(1)
                    report.findSlot("CircleCenter").bind(center)
                    report.findSlot("CircleRadius").bind(values.addDoubleLayer())
                    report.findSlot("DoubleArea").bind(values.addDoubleLayer())
                    report.findSlot("DoublePerimeter").bind(values.addDoubleLayer())
                    val centerPoint = AppUtils.createFreePoint(geometryView, center)
                    val element = CircleElement(geometryView, report)
                    val actionManager = geometryView.actionManager
                    val points = listOf(centerPoint)
                    actionManager.recordCommand(ElementEditAction(geometryView, element, emptyElements, points))
                }
                return tool
            }
        }
        // Reached only when no branch matched the name. The suggestions are offered at index i,
        // where the unknown word stands, and the method returns this instance instead of a
        // builder.
        var list = listOf(
            "center_point",
            "circumscribed_center",
            "cross_point",
            "inscribed_center",
            "outline_point",
            "projection_point",
            "bisector",
            "circle_by_center_point",
            "circle_by_center_radius",
            "circle_by_general_form",
            "circle_by_standard_form",
            "circle_by_three_points",
            "circumscribed_circle",
            "inscribed_circle",
            "ellipse_by_focus_point",
            "ellipse_by_standard_form",
            "function",
            "line_by_general_form",
            "line_by_intercepts",
            "line_by_points",
            "line_by_point_slope",
            "line_by_slope_intercept",
            "parallel_line",
            "vertical_line",
            "polygon",
            "regular_polygon",
            "quadrilateral",
            "isosceles_trapezoid",
            "parallelogram",
            "rectangle",
            "right_trapezoid",
            "square",
            "trapezoid",
            "bisector",
            "ray_by_point_inclination",
            "ray_by_points",
            "segment",
            "triangle",
            "isosceles_right_triangle",
            "isosceles_triangle",
            "regular_triangle",
            "right_triangle"
        )
        val hint = command.suggest(i, list)
        // owner is cast to String, so a non-String owner throws here, after the suggestion has
        // been computed and before the handler is called.
        val owner = command.owner as String
        handler.onRemind(LoginReminder(owner, hint))
        return this
    }

    /**
     * Routes by kind: 10 hands the whole command to createShape, 11 and 14 read a verb at i and
     * usually an argument at i + 1 and i + 2, and any other kind reads an axes word at i. Each
     * branch returns the tool for the last word it recognised, or this when the first word is
     * unknown.
     */
    override fun apply(command: ActionContext, i: Int, handler: InteractHandler): GeometryTool {
        var tool: GeometryTool
        when (kind) {
            10 -> return createShape(command, i, handler)
            11 -> {
                // Element management: the verb at i picks the operation and the word at i + 1
                // names a scope or an element. Lists come from resolveScope and single elements
                // from getByKey.
                val s = command.argAt(i)
                val geometryView = command.geometryView as GeometryView
                val owner = command.owner as String
                when (s) {
                    "manage" -> {
                        // InteractTool(13) is returned only if the scope word is none of the four
                        // handled below; each recognised scope returns its own tool.
                        tool = InteractTool(13)
                        val i2 = i + 1
                        when (command.argAt(i2)) {
                            "[scope_current]" -> {
                                val scopeTool = ManageScopeCurrent()
                                // For the current scope the dialog opens with the first selected
                                // element's key; with nothing selected no dialog opens, yet
                                // ManageScopeCurrent is still returned.
                                val current = geometryView.elementManager.getFirstSelected()
                                if (null != current) {
                                    val key = current.key
                                    geometryView.eventManager.openScopeDialog(key)
                                }
                                return scopeTool
                            }
                            "[scope_selected]" -> {
                                val scopeTool = ManageScopeSelected()
                                // The other scopes pass the scope word itself to openScopeDialog,
                                // and nothing is recorded on the actionManager.
                                geometryView.eventManager.openScopeDialog("[scope_selected]")
                                return scopeTool
                            }
                            "[scope_visible]" -> {
                                val scopeTool = ManageScopeVisible()
                                geometryView.eventManager.openScopeDialog("[scope_visible]")
                                return scopeTool
                            }
                            "[scope_hidden]" -> {
                                val scopeTool = ManageScopeHidden()
                                geometryView.eventManager.openScopeDialog("[scope_hidden]")
                                return scopeTool
                            }
                        }
                        // The hint is offered at i + 1, where the unknown scope word stands, and
                        // lists the four scopes handled above.
                        var hint = command.suggest(
                            i2, listOf(
                                "[scope_current]",
                                "[scope_hidden]",
                                "[scope_selected]",
                                "[scope_visible]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "remove" -> {
                        // ElementManageCommand is returned whether the removal was recorded or the
                        // hint was given.
                        tool = ElementManageCommand()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        // An empty result, whether from an unknown word or an empty scope, leads
                        // to the hint instead of an action.
                        val list = geometryView.elementManager.resolveScope(s1)
                        if (list.isNotEmpty()) {
                            val actionManager: ActionManager = geometryView.actionManager
                            // Removal is recorded as CreateElementCommand over the resolved list
                            // on the actionManager; no element is removed directly in this method.
                            actionManager.recordCommand(CreateElementCommand(geometryView, list))
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[scope_visible]",
                                "[scope_selected]",
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "select" -> {
                        tool = SelectElementCommand()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        val elementManager = geometryView.elementManager
                        val list = elementManager.resolveScope(s1)
                        if (list.isNotEmpty()) {
                            // Selection changes go straight to the element manager and are not
                            // recorded on the actionManager. After selecting, the first selected
                            // element is passed to applyParametric and then the views refresh.
                            elementManager.selectAll(list)
                            val current = elementManager.getFirstSelected()
                            val eventManager = geometryView.eventManager
                            eventManager.applyParametric(current)
                            eventManager.refreshViews()
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[scope_visible]",
                                "[scope_selected]",
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "flip_to_front" -> {
                        tool = FlipToFrontElement()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        // Only getByKey is tried, so the word must match an element key for
                        // ElementSendAction to be recorded.
                        val element = geometryView.elementManager.getByKey(s1)
                        if (null != element) {
                            val actionManager: ActionManager = geometryView.actionManager
                            actionManager.recordCommand(ElementSendAction(geometryView, element))
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "hide" -> {
                        tool = HideElement()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        val list = geometryView.elementManager.resolveScope(s1)
                        if (list.isNotEmpty()) {
                            val actionManager: ActionManager = geometryView.actionManager
                            // hide and show record the same ElementSelectionAction over the
                            // resolved list and differ only in the last argument: 0 here, 1 for
                            // show.
                            actionManager.recordCommand(ElementSelectionAction(geometryView, list, 0))
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "list" -> {
                        // InteractTool(12) is returned when the scope word is not one of the five
                        // handled below.
                        tool = InteractTool(12)
                        val i2 = i + 1
                        // Each scope word calls showScopeList with that word and returns a
                        // matching list tool; nothing is recorded.
                        when (command.argAt(i2)) {
                            "[scope_tag]" -> {
                                val scopeTool = ListScopeTag()
                                geometryView.eventManager.showScopeList("[scope_tag]")
                                return scopeTool
                            }
                            "[scope_point]" -> {
                                val scopeTool = ListScopePoint()
                                geometryView.eventManager.showScopeList("[scope_point]")
                                return scopeTool
                            }
                            "[scope_shape]" -> {
                                val scopeTool = ListScopeShape()
                                geometryView.eventManager.showScopeList("[scope_shape]")
                                return scopeTool
                            }
                            "[scope_axes]" -> {
                                val scopeTool = ListScopeAxes()
                                geometryView.eventManager.showScopeList("[scope_axes]")
                                return scopeTool
                            }
                            "[scope_parameter]" -> {
                                val scopeTool = ListScopeParameter()
                                geometryView.eventManager.showScopeList("[scope_parameter]")
                                return scopeTool
                            }
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[scope_axes]",
                                "[scope_hidden]",
                                "[scope_parameter]",
                                "[scope_point]",
                                "[scope_shape]",
                                "[scope_tag]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "show" -> {
                        tool = ShowElementCommand()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        val list = geometryView.elementManager.resolveScope(s1)
                        if (list.isNotEmpty()) {
                            val actionManager: ActionManager = geometryView.actionManager
                            actionManager.recordCommand(ElementSelectionAction(geometryView, list, 1))
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "flip_to_back" -> {
                        tool = FlipToBackElement()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        // flip_to_back follows flip_to_front step for step but records
                        // ElementOrderAction instead of ElementSendAction.
                        val element = geometryView.elementManager.getByKey(s1)
                        if (null != element) {
                            val actionManager: ActionManager = geometryView.actionManager
                            actionManager.recordCommand(ElementOrderAction(geometryView, element))
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "deselect" -> {
                        tool = DeselectElement()
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        val elementManager = geometryView.elementManager
                        val list = elementManager.resolveScope(s1)
                        if (list.isNotEmpty()) {
                            // After deselecting, getFirstSelected can give null when nothing
                            // remains selected, and that result goes to applyParametric unchanged
                            // before the views refresh.
                            elementManager.deselect(list)
                            val current = elementManager.getFirstSelected()
                            val eventManager = geometryView.eventManager
                            eventManager.applyParametric(current)
                            eventManager.refreshViews()
                            return tool
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[scope_visible]",
                                "[scope_selected]",
                                "[element_key]",
                                "[element_label]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                }
                // Suggestions for an unknown management verb, offered at i; this instance is
                // returned.
                var list = listOf(
                    "deselect",
                    "flip_to_back",
                    "flip_to_front",
                    "hide",
                    "list",
                    "remove",
                    "select",
                    "show",
                    "manage"
                )
                val hint = command.suggest(i, list)
                handler.onRemind(LoginReminder(owner, hint))
                return this
            }
            14 -> {
                // Property editing: the word at i picks the target, the word at i + 1 the
                // property, and the word at i + 2 the scope or element key. Most properties open a
                // dialog and attach a dismiss listener that receives the dialog, the view and the
                // resolved elements.
                val s = command.argAt(i)
                val geometryView = command.geometryView as GeometryView
                val owner = command.owner as String
                // For "axes" a new InteractTool(15) reads the axes word at i + 1; since 15 matches
                // none of 10, 11 or 14, it runs apply's last branch, and its result is returned
                // directly.
                when (s) {
                    "text_box" -> {
                        tool = InteractTool(19)
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        // The colour dialog opens only when the scope at i + 2 resolves to at
                        // least one element; otherwise the hint is offered at i + 2.
                        if (s1 == "[property_color]") {
                            tool = ElementPropertyColor()
                            val i3 = i + 2
                            val elementManager = geometryView.elementManager
                            val s2 = command.argAt(i3)
                            val list = elementManager.resolveScope(s2)
                            if (list.isNotEmpty()) {
                                val context = geometryView.context
                                // The profile bundle supplies starting values; a missing profile
                                // or bundle falls back to ProfileBundle(null), so the dialog
                                // always gets one. Each dialog branch below repeats this fallback.
                                val profile = App.instance.profile
                                var profileBundle: ProfileBundle? = null
                                if (null != profile) {
                                    profileBundle =
                                        profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                }
                                if (null == profileBundle) {
                                    profileBundle = ProfileBundle(null)
                                }
                                // context!! throws NullPointerException when the view has no
                                // context, before any dialog is built.
                                val colorDialog = ColorDialog(context!!)
                                val night: Int = App.instance.localNightMode
                                colorDialog.setCaption(
                                    context.getString(R.string.textbox_prompt_color)
                                )
                                // The starting colour follows the app's local night mode:
                                // MODE_NIGHT_YES picks textColorNight, and any other mode,
                                // follow-system included, picks textColorDay.
                                colorDialog.color =
                                    if (night == AppCompatDelegate.MODE_NIGHT_YES) profileBundle.textColorNight else profileBundle.textColorDay

                                // ColorDialogListener gets 1 here and 0 for stroke colour; that
                                // number is the only argument that differs between the two uses.
                                val listener = ColorDialogListener(
                                    colorDialog,
                                    geometryView, list,
                                    1
                                )
                                colorDialog.setOnDismissListener(listener)
                                colorDialog.show()
                                return tool
                            }
                            var hint = command.suggest(
                                i3, listOf(
                                    "[scope_visible]",
                                    "[scope_selected]",
                                    "[element_key]",
                                    "[element_label]"
                                )
                            )
                            handler.onRemind(LoginReminder(owner, hint))
                            return tool
                        } else if (s1 == "[property_size]") {
                            tool = ElementPropertySize()
                            val i3 = i + 2
                            val elementManager2 = geometryView.elementManager
                            val s2 = command.argAt(i3)
                            val list2 = elementManager2.resolveScope(s2)
                            if (list2.isNotEmpty()) {
                                val context2 = geometryView.context
                                val profile = App.instance.profile
                                var profileBundle: ProfileBundle? = null
                                if (null != profile) {
                                    profileBundle =
                                        profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                }
                                if (null == profileBundle) {
                                    profileBundle = ProfileBundle(null)
                                }
                                val countingDialog = CountingDialog(context2!!)
                                countingDialog.caption = context2.getString(R.string.textbox_prompt_size)
                                // Text size is limited to 16..64 and starts at the profile's
                                // textSize; CountingDialogListener gets 2 here, while stroke width
                                // passes 1 and point radius 0.
                                countingDialog.rangeMin = 16
                                countingDialog.rangeMax = 64
                                countingDialog.counting = profileBundle.textSize
                                val listener = CountingDialogListener(
                                    countingDialog,
                                    geometryView, list2, 2
                                )
                                countingDialog.setOnDismissListener(listener)
                                countingDialog.show()
                                return tool
                            }
                            var hint = command.suggest(
                                i3, listOf(
                                    "[scope_visible]",
                                    "[scope_selected]",
                                    "[element_key]",
                                    "[element_label]"
                                )
                            )
                            handler.onRemind(LoginReminder(owner, hint))
                            return tool
                        } else {
                            // An unknown property under text_box is hinted at i + 1, and
                            // InteractTool(19) is returned.
                            var hint = command.suggest(
                                i2, listOf(
                                    "[property_color]",
                                    "[property_size]"
                                )
                            )
                            handler.onRemind(LoginReminder(owner, hint))
                            return tool
                        }
                    }
                    "stroke" -> {
                        // InteractTool(18) is kept only when the property word at i + 1 matches
                        // none of width, colour or type.
                        tool = InteractTool(18)
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        when (s1) {
                            "[property_width]" -> {
                                tool = StrokeWidthSetter()
                                val i3 = i + 2
                                val elementManager = geometryView.elementManager
                                val s2 = command.argAt(i3)
                                val list = elementManager.resolveScope(s2)
                                if (list.isNotEmpty()) {
                                    val context = geometryView.context
                                    val profile = App.instance.profile
                                    var profileBundle: ProfileBundle? = null
                                    if (null != profile) {
                                        profileBundle =
                                            profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                    }
                                    if (null == profileBundle) {
                                        profileBundle = ProfileBundle(null)
                                    }
                                    val countingDialog = CountingDialog(context!!)
                                    countingDialog.caption = context.getString(R.string.stroke_width_dialog_caption)
                                    // Stroke width is limited to 1..40 and starts at the profile's
                                    // strokeWidth.
                                    countingDialog.rangeMin = 1
                                    countingDialog.rangeMax = 40
                                    countingDialog.counting = profileBundle.strokeWidth
                                    countingDialog.setOnDismissListener(
                                        CountingDialogListener(
                                            countingDialog,
                                            geometryView, list, 1
                                        )
                                    )
                                    countingDialog.show()
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[scope_visible]",
                                        "[scope_selected]",
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                            "[property_color]" -> {
                                tool = StrokeColorSetter()
                                val i3 = i + 2
                                val s2 = command.argAt(i3)
                                val list = geometryView.elementManager.resolveScope(s2)
                                if (list.isNotEmpty()) {
                                    val context2 = geometryView.context
                                    val profile = App.instance.profile
                                    var profileBundle: ProfileBundle? = null
                                    if (null != profile) {
                                        profileBundle =
                                            profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                    }
                                    if (null == profileBundle) {
                                        profileBundle = ProfileBundle(null)
                                    }
                                    val colorDialog = ColorDialog(context2!!)
                                    val night: Int = App.instance.localNightMode
                                    colorDialog.setCaption(
                                        context2.getString(R.string.stroke_color_dialog_caption)
                                    )
                                    // Same night-mode rule as the text colour, choosing between
                                    // strokeColorNight and strokeColorDay.
                                    colorDialog.color = (
                                        if (night == AppCompatDelegate.MODE_NIGHT_YES)
                                            profileBundle.strokeColorNight
                                        else profileBundle.strokeColorDay
                                    )
                                    val listener = ColorDialogListener(
                                        colorDialog,
                                        geometryView, list, 0
                                    )
                                    colorDialog.setOnDismissListener(listener)
                                    colorDialog.show()
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[scope_visible]",
                                        "[scope_selected]",
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                            "[property_type]" -> {
                                // Stroke type uses a ChoiceDialog rather than a counting or colour
                                // dialog, and the resolved elements are kept in collection for its
                                // dismiss listener.
                                tool = StrokeTypeSetter()
                                val i3 = i + 2
                                val elementManager = geometryView.elementManager
                                val s2 = command.argAt(i3)
                                val collection = elementManager.resolveScope(s2)
                                if (collection.isNotEmpty()) {
                                    val context = geometryView.context
                                    val profile = App.instance.profile
                                    var profileBundle: ProfileBundle? = null
                                    if (null != profile) {
                                        profileBundle =
                                            profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                    }
                                    if (null == profileBundle) {
                                        profileBundle = ProfileBundle(null)
                                    }

                                    val style = ChoiceDialog(context!!)
                                    style.setContentView(
                                        R.layout.dialog_choice_style
                                    )
                                    val textView = style.findViewById<AppCompatTextView>(
                                        R.id.dialog_choice_style_caption
                                    )
                                    // Each of the six option views gets a ChoiceClickListener with
                                    // its own index, dashed_circle 0, dashed_dot 1, hidden 2,
                                    // long_dash 3, short_dash 4 and solid_line 5; requireViewById
                                    // throws if the layout lacks one of these ids.
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_dashed_circle
                                    ).setOnClickListener(ChoiceClickListener(style, 0))
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_dashed_dot
                                    ).setOnClickListener(ChoiceClickListener(style, 1))
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_hidden
                                    ).setOnClickListener(ChoiceClickListener(style, 2))
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_long_dash
                                    ).setOnClickListener(ChoiceClickListener(style, 3))
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_short_dash
                                    ).setOnClickListener(ChoiceClickListener(style, 4))
                                    style.requireViewById<View>(
                                        R.id.dialog_choice_style_solid_line
                                    ).setOnClickListener(ChoiceClickListener(style, 5))
                                    // When the dialog has a window, it is stretched to full width,
                                    // wraps its height, sits at the bottom with no margins or
                                    // decor padding, and takes the theme's windowBackground as its
                                    // colour; without a window these steps are skipped.
                                    val window = style.window
                                    if (null != window) {
                                        window.setLayout(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                        window.setGravity(Gravity.BOTTOM)
                                        val attributes = window.attributes
                                        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                                        attributes.horizontalMargin = 0f
                                        attributes.verticalMargin = 0f
                                        val value = TypedValue()
                                        // resolveAttribute with resolveRefs true fills value, and
                                        // value.data is then used directly as a background colour.
                                        context.theme.resolveAttribute(
                                            android.R.attr.windowBackground,
                                            value, true
                                        )
                                        val decorView = window.decorView
                                        decorView.setBackgroundColor(value.data)
                                        decorView.setPadding(0, 0, 0, 0)
                                        decorView.layoutParams = attributes
                                    }
                                    style.setTitle(R.string.choice_dialog_style_title)
                                    // setChoice preselects profileBundle.strokeType, so that
                                    // stored value is read against the index numbering given to
                                    // the option views above.
                                    style.setChoice(profileBundle.strokeType)
                                    // DialogDismissListener gets the resolved collection and 1
                                    // here; the label text branch passes a single element and 0.
                                    val listener = DialogDismissListener(
                                        style, geometryView, collection,
                                        1
                                    )
                                    style.setOnDismissListener(listener)
                                    style.show()
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[scope_visible]",
                                        "[scope_selected]",
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[property_color]",
                                "[property_type]",
                                "[property_width]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "axes" -> return InteractTool(15).apply(command, i + 1, handler)
                    "label" -> {
                        tool = InteractTool(16)
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        when (s1) {
                            "[property_text]" -> {
                                tool = ElementPropertyText()
                                val i3 = i + 2
                                val s2 = command.argAt(i3)
                                // Only a key lookup is done; the element's current ElementLabel
                                // value, turned to text, becomes the dialog's starting string.
                                val element = geometryView.elementManager.getByKey(s2)
                                if (null != element) {
                                    val context = geometryView.context
                                    val text: String =
                                        element.element.findSlot("ElementLabel").value.toString()
                                    val stringDialog = StringDialog(context!!)
                                    stringDialog.caption = context.getString(R.string.label_property_text_caption)
                                    stringDialog.string = text
                                    // The dialog's predicate wraps ValidatorDispatch(17) and casts
                                    // its result to Boolean, so a non-Boolean result throws
                                    // ClassCastException when the predicate runs.
                                    val predicate = ValidatorDispatch(
                                        17
                                    )
                                    stringDialog.predicate = { predicate.invoke(it) as Boolean }
                                    // Nothing is recorded in this method; the dialog, view,
                                    // element and 0 go to DialogDismissListener, which is attached
                                    // before show().
                                    val listener = DialogDismissListener(
                                        stringDialog,
                                        geometryView, element, 0
                                    )
                                    stringDialog.setOnDismissListener(listener)
                                    stringDialog.show()
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                            "[status_invisible]" -> {
                                tool = ElementStatusInvisible()
                                val i3 = i + 2
                                val s2 = command.argAt(i3)
                                val list = geometryView.elementManager.resolveScope(s2)
                                if (list.isNotEmpty()) {
                                    val actionManager: ActionManager =
                                        geometryView.actionManager
                                    // Label visibility is recorded as ElementFlagsCommand over the
                                    // resolved list, with false here and true for status_visible.
                                    actionManager.recordCommand(ElementFlagsCommand(geometryView, list, false))
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[scope_visible]",
                                        "[scope_selected]",
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                            "[status_visible]" -> {
                                tool = ElementStatusVisible()
                                val i3 = i + 2
                                val s2 = command.argAt(i3)
                                val list = geometryView.elementManager.resolveScope(s2)
                                if (list.isNotEmpty()) {
                                    val actionManager: ActionManager =
                                        geometryView.actionManager
                                    actionManager.recordCommand(ElementFlagsCommand(geometryView, list, true))
                                    return tool
                                }
                                var hint = command.suggest(
                                    i3, listOf(
                                        "[scope_visible]",
                                        "[scope_selected]",
                                        "[element_key]",
                                        "[element_label]"
                                    )
                                )
                                handler.onRemind(LoginReminder(owner, hint))
                                return tool
                            }
                        }
                        var hint = command.suggest(
                            i2, listOf(
                                "[property_text]",
                                "[status_invisible]",
                                "[status_visible]"
                            )
                        )
                        handler.onRemind(LoginReminder(owner, hint))
                        return tool
                    }
                    "point" -> {
                        tool = InteractTool(17)
                        val i2 = i + 1
                        val s1 = command.argAt(i2)
                        // Only [property_radius] is accepted after point; any other word is hinted
                        // at i + 1 and InteractTool(17) is returned.
                        if (s1 == "[property_radius]") {
                            tool = PointRadiusSetter()
                            val i3 = i + 2
                            val elementManager = geometryView.elementManager
                            val s2 = command.argAt(i3)
                            val list2 = elementManager.resolveScope(s2)
                            if (list2.isNotEmpty()) {
                                val context2 = geometryView.context
                                val profile = App.instance.profile
                                var profileBundle: ProfileBundle? = null
                                if (null != profile) {
                                    profileBundle =
                                        profile.getBundle<ProfileBundle>(ProfileBundle::class)
                                }
                                if (null == profileBundle) {
                                    profileBundle = ProfileBundle(null)
                                }
                                val countingDialog = CountingDialog(context2!!)
                                countingDialog.caption = context2.getString(R.string.point_radius_dialog_caption)
                                // Point radius is limited to 10..100 and starts at the profile's
                                // pointRadius; CountingDialogListener gets 0.
                                countingDialog.rangeMin = 10
                                countingDialog.rangeMax = 100
                                countingDialog.counting = profileBundle.pointRadius
                                countingDialog.setOnDismissListener(
                                    CountingDialogListener(
                                        countingDialog,
                                        geometryView, list2, 0
                                    )
                                )
                                countingDialog.show()
                                return tool
                            }
                            var hint = command.suggest(
                                i3, listOf(
                                    "[scope_visible]",
                                    "[scope_selected]",
                                    "[element_key]",
                                    "[element_label]"
                                )
                            )
                            handler.onRemind(LoginReminder(owner, hint))
                            return tool
                        } else {
                            var hint = command.suggest(
                                i2,
                                listOf("[property_radius]")
                            )
                            handler.onRemind(LoginReminder(owner, hint))
                            return tool
                        }
                    }
                }
                // Suggestions for an unknown property target, offered at i; this instance is
                // returned.
                var list = listOf(
                    "axes",
                    "label",
                    "point",
                    "stroke",
                    "text_box"
                )
                val hint = command.suggest(i, list)
                handler.onRemind(LoginReminder(owner, hint))
                return this
            }
            else -> {
                // Axes branch, used for every kind other than 10, 11 and 14, including the
                // InteractTool(15) made for "axes". Each word records one action and returns its
                // own tool; no further words are read.
                val s = command.argAt(i)
                val geometryView = command.geometryView as GeometryView
                when (s) {
                    "axes_screen" -> {
                        tool = AxesScreenCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        // AxisChangeAction pairs by word: screen (1, 1), grid_off (0, 0),
                        // rectangular (0, 1), grid_polar (3, 0), first_quadrant (2, 1), grid_dots
                        // (1, 0) and grid_line (2, 0). The four axes_grid_* words pass 0 as the
                        // second number with the first running from 0 to 3; the other three pass
                        // 1.
                        actionManager.recordCommand(AxisChangeAction(geometryView, 1, 1))
                        return tool
                    }
                    "axes_grid_off" -> {
                        tool = AxesGridOffCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 0, 0))
                        return tool
                    }
                    "axes_rectangular" -> {
                        tool = AxesRectangularCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 0, 1))
                        return tool
                    }
                    "axes_grid_polar" -> {
                        tool = AxesGridPolarCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 3, 0))
                        return tool
                    }
                    "reset" -> {
                        tool = ResetAxesCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        // reset records ResetViewAction rather than an AxisChangeAction.
                        actionManager.recordCommand(ResetViewAction(geometryView))
                        return tool
                    }
                    "axes_first_quadrant" -> {
                        tool = AxesFirstQuadrantCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 2, 1))
                        return tool
                    }
                    "axes_grid_dots" -> {
                        tool = AxesGridDotsCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 1, 0))
                        return tool
                    }
                    "axes_grid_line" -> {
                        tool = AxesGridLineCommand()
                        val actionManager: ActionManager = geometryView.actionManager
                        actionManager.recordCommand(AxisChangeAction(geometryView, 2, 0))
                        return tool
                    }
                }
                var list = listOf(
                    "reset",
                    "axes_first_quadrant",
                    "axes_grid_off",
                    "axes_grid_line",
                    "axes_grid_dots",
                    "axes_grid_polar",
                    "axes_rectangular",
                    "axes_screen"
                )
                // An unknown axes word gets these suggestions at i; owner is read and cast only on
                // this path, and this instance is returned.
                val hint = command.suggest(i, list)
                val owner = command.owner as String
                handler.onRemind(LoginReminder(owner, hint))
                return this
            }
        }
    }
}
