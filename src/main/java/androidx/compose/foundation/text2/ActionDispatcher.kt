/*
 * Routes clicks from popup and toolbar menus to actions chosen by an integer kind given at
 * construction. For kind 7 the target is a PainterMenu. Its leaf items forward a command-name
 * constant to dispatchCommand. Items that own a submenu first recompute which of its entries are
 * enabled from the current selection in the GeometryView's element store, or, for the scope menu,
 * relabel entries with element counts. Kinds 8, 9 and every other value treat the target as an
 * activity, raise the shared navigateTop flag on App.instance.uiFlags and finish that activity.
 * Every path returns true.
 */
package androidx.compose.foundation.text2

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import app.element.GeometryElement
import app.geometry.io.GeometryIoUtils
import app.collections.DrawingStore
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
import app.geometry.tool.CircleByCenterPointTool
import app.geometry.tool.CircleByCenterRadiusCommand
import app.geometry.tool.CircleByCenterRadiusTool
import app.geometry.tool.CircleByGeneralFormCommand
import app.geometry.tool.CircleByGeneralFormTool
import app.geometry.tool.CircleByStandardFormCommand
import app.geometry.tool.CircleByStandardFormTool
import app.geometry.tool.CircleByThreePointsCommand
import app.geometry.tool.CircleByThreePointsTool
import app.geometry.tool.CircumscribedCircleTool
import app.geometry.tool.CountingParamPaint
import app.geometry.tool.DoubleParamPaint
import app.geometry.tool.CrossingAssembler
import app.geometry.tool.ElementManageCommand
import app.geometry.tool.EllipseByFocusPointTool
import app.geometry.tool.EllipseByFocusPointCommand
import app.geometry.tool.EllipseByStandardFormTool
import app.geometry.tool.EllipseByStandardFormCommand
import app.geometry.tool.ExpressionParamPaint
import app.geometry.tool.FunctionCommandRegistry
import tool.ExpressionBisector
import tool.ExpressionFx
import tool.ExpressionParallel
import tool.ExpressionRotate
import tool.ExpressionTranslate
import tool.ExpressionVertical
import app.geometry.tool.InscribedCircleTool
import app.geometry.tool.InscribedCenterAssembler
import app.geometry.tool.IsoscelesRightTriangle
import app.geometry.tool.IsoscelesTrapezoidPaint
import app.geometry.tool.IsoscelesTrapezoidTool
import app.geometry.tool.IsoscelesTriangle
import app.geometry.tool.LineByGeneralFormTool
import app.geometry.tool.LineByInterceptsTool
import app.geometry.tool.LineByPointSlopePaint
import app.geometry.tool.LineByPointsPaint
import app.geometry.tool.LineByPointsTool
import app.geometry.tool.LineBySlopeInterceptPaint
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
import app.geometry.tool.OutlinePointAssembler
import app.geometry.tool.ParallelLineTool
import app.geometry.tool.ParallelogramPaint
import app.geometry.tool.ParallelogramTool
import app.geometry.tool.ParamAnglePaintCommand
import tool.ParamLinePaint
import tool.PaintFunctionImage
import app.geometry.tool.PaintFreePointCommand
import app.geometry.tool.PaintIsoscelesRightTriangle
import app.geometry.tool.PaintIsoscelesTriangle
import app.geometry.tool.PaintRayByPointInclination
import app.geometry.tool.PaintRayByPoints
import app.geometry.tool.PaintRegularTriangle
import app.geometry.tool.PaintRightTriangle
import app.geometry.tool.PaintSegment
import app.geometry.tool.PaintSquare
import app.geometry.tool.PaintTagMarkBoxCommand
import app.geometry.tool.PaintTagTextBoxCommand
import app.geometry.tool.PaintTrapezoid
import app.geometry.tool.PaintTriangle
import app.geometry.tool.PointParamPaint
import app.geometry.tool.ProjectionPointAction
import tool.PointPolygonTool
import tool.PerpendicularLineTool
import app.geometry.tool.PolygonPaint
import app.geometry.tool.QuadrilateralPaint
import app.geometry.tool.QuadrilateralTool
import app.geometry.tool.RayByPointInclination
import app.geometry.tool.RayByPoints
import app.geometry.tool.RectanglePaint
import app.geometry.tool.RectangleTool
import app.geometry.tool.RedoAction
import app.geometry.tool.RegularPolygonPaint
import app.geometry.tool.RegularPolygonTool
import app.geometry.tool.RegularTriangle
import app.geometry.tool.ResetAxesCommand
import app.geometry.tool.RightTrapezoidPaint
import app.geometry.tool.RightTrapezoidTool
import app.geometry.tool.RightTriangle
import app.geometry.tool.SaveAsCommand
import app.geometry.tool.SaveAsPictureCommand
import app.geometry.tool.SaveAsTemplateCommand
import app.geometry.tool.SaveCommand
import app.geometry.tool.Segment
import app.geometry.tool.SquareTool
import app.geometry.tool.Triangle
import app.geometry.tool.TrapezoidTool
import app.geometry.tool.UndoAction
import validate.CountValidator
import app.validate.ElementCollector
import validate.ModeValidator
import app.validate.PointCollector
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.menu.PainterMenu
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.ui.activity.MemberActivity
import com.briravo.eflib.ui.activity.OptionActivity
import com.briravo.eflib.ui.activity.WebActivity

/**
 * target is typed Any and is cast only inside onMenuItemClick, so it must match kind: PainterMenu
 * for 7, MemberActivity for 8, OptionActivity for 9 and WebActivity otherwise. A mismatched target
 * fails with ClassCastException on the first click, not at construction. One instance can be
 * registered as either a PopupMenu or a Toolbar listener because both interfaces declare the same
 * onMenuItemClick(MenuItem): Boolean signature.
 */
class ActionDispatcher(val target: Any, val kind: Int) : PopupMenu.OnMenuItemClickListener, Toolbar.OnMenuItemClickListener {
    /**
     * kind is tested once per click, then the item id is compared through an if/else chain in
     * which the first matching branch wins, so each branch needs a distinct id to be reachable.
     * Every path returns true, which tells the menu framework the click was consumed, including
     * for ids that no branch knows.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            // Item ids here fall into three groups. Literal ids and bare parents only return true.
            // Submenu parents refresh their children's enabled state or titles. Leaf items pass
            // one command-name constant to PainterMenu.dispatchCommand.
            7 -> {
                val p1: PainterMenu = target as PainterMenu
                // The view is read once, up front. Only the submenu branches use it, to reach its
                // element store and, for the scope menu, its Context; leaf branches never touch
                // it.
                val viewView: GeometryView = p1.geometryView

                // Local to this call, so nothing carries from one click to the next. The
                // expression and circle branches use it as scratch for an enable test, and the
                // expression and save branches return it after setting it to true.
                var eval: Boolean = false

                // Undo and redo go through the same dispatchCommand path as the drawing tools,
                // passing the label constants of UndoAction and RedoAction rather than calling
                // those classes directly.
                if (item.itemId == R.id.undo_paint) {
                    p1.dispatchCommand(UndoAction.label)
                    return true
                } else if (item.itemId == R.id.redo_paint) {
                    p1.dispatchCommand(RedoAction.label)
                    return true
                } else if (item.itemId == R.id.point_paint) {
                    p1.dispatchCommand(PaintFreePointCommand.paintFreePointName)
                    return true
                } else if (item.itemId == 2131296788) {
                    // no action for this item
                    return true
                } else if (item.itemId == R.id.param_paint) {
                    // Each parameter entry (number, angle, point, counting, line, expression) maps
                    // to one paint command constant. The constant's property name differs by class
                    // (label, command, paramAnglePaintCommand), so a new entry must use whichever
                    // name its class exposes.
                    p1.dispatchCommand(DoubleParamPaint.label)
                    return true
                } else if (item.itemId == 2131296789) {
                    // Like the other branches that compare against a numeric literal instead of an
                    // R.id name, this one returns true without dispatching anything or touching
                    // the view.
                    return true
                } else if (item.itemId == R.id.param_angle_paint) {
                    p1.dispatchCommand(ParamAnglePaintCommand.paramAnglePaintCommand)
                    return true
                } else if (item.itemId == R.id.param_point_paint) {
                    p1.dispatchCommand(PointParamPaint.label)
                    return true
                } else if (item.itemId == R.id.param_counting_paint) {
                    p1.dispatchCommand(CountingParamPaint.label)
                    return true
                } else if (item.itemId == R.id.param_line_paint) {
                    // ParamLinePaint and ExpressionParamPaint both expose the constant as command.
                    // As the imports show, ParamLinePaint comes from the tool package, not from
                    // app.geometry.tool.
                    p1.dispatchCommand(ParamLinePaint.command)
                    return true
                } else if (item.itemId == R.id.param_expression_paint) {
                    p1.dispatchCommand(ExpressionParamPaint.command)
                    return true
                } else if (item.itemId == R.id.mark_tag_paint) {
                    // The mark and text tag boxes both read an upper-case COMMAND constant from
                    // their classes.
                    p1.dispatchCommand(PaintTagMarkBoxCommand.COMMAND)
                    return true
                } else if (item.itemId == R.id.text_tag_paint) {
                    p1.dispatchCommand(PaintTagTextBoxCommand.COMMAND)
                    return true
                } else if (item.itemId == 2131296824) {
                    return true
                } else if (item.itemId == R.id.line_assemble_paint) {
                    // line_assemble_paint sends PaintSegment's label. The two-point, point-slope
                    // and slope-intercept entries send the command constants of Paint classes,
                    // while the intercept and general-form entries send commandName from Tool
                    // classes.
                    p1.dispatchCommand(PaintSegment.label)
                    return true
                } else if (item.itemId == R.id.line_point_paint) {
                    p1.dispatchCommand(LineByPointsPaint.command)
                    return true
                } else if (item.itemId == R.id.line_slope_paint) {
                    p1.dispatchCommand(LineByPointSlopePaint.command)
                    return true
                } else if (item.itemId == R.id.line_k_b_paint) {
                    p1.dispatchCommand(LineBySlopeInterceptPaint.command)
                    return true
                } else if (item.itemId == R.id.line_intercept_paint) {
                    p1.dispatchCommand(LineByInterceptsTool.commandName)
                    return true
                } else if (item.itemId == R.id.line_linear_paint) {
                    p1.dispatchCommand(LineByGeneralFormTool.commandName)
                    return true
                } else if (item.itemId == R.id.ray_point_paint) {
                    // Rays by two points and by point and inclination use the label constants of
                    // Paint classes. The static submenu further down has separate RayByPoints and
                    // RayByPointInclination commands, reached only after a selection test.
                    p1.dispatchCommand(PaintRayByPoints.label)
                    return true
                } else if (item.itemId == R.id.ray_angle_paint) {
                    p1.dispatchCommand(PaintRayByPointInclination.label)
                    return true
                } else if (item.itemId == 2131296795) {
                    return true
                } else if (item.itemId == R.id.circle_center_point_paint) {
                    // The circle, ellipse and function-image entries pass each class's
                    // commandName. These top-level entries have no selection test in this
                    // listener, unlike the circle submenu items handled further down.
                    p1.dispatchCommand(CircleByCenterPointTool.commandName)
                    return true
                } else if (item.itemId == R.id.circle_center_radius_paint) {
                    p1.dispatchCommand(CircleByCenterRadiusTool.commandName)
                    return true
                } else if (item.itemId == R.id.circle_standard_form_paint) {
                    p1.dispatchCommand(CircleByGeneralFormTool.commandName)
                    return true
                } else if (item.itemId == R.id.circle_intercept_form_paint) {
                    p1.dispatchCommand(CircleByStandardFormTool.commandName)
                    return true
                } else if (item.itemId == R.id.circle_point_paint) {
                    p1.dispatchCommand(CircleByThreePointsTool.commandName)
                    return true
                } else if (item.itemId == R.id.ellipse_focus_point_paint) {
                    p1.dispatchCommand(EllipseByFocusPointTool.commandName)
                    return true
                } else if (item.itemId == R.id.ellipse_standard_form_paint) {
                    p1.dispatchCommand(EllipseByStandardFormTool.commandName)
                    return true
                } else if (item.itemId == R.id.function_image_paint) {
                    p1.dispatchCommand(PaintFunctionImage.commandName)
                    return true
                } else if (item.itemId == 2131296825) {
                    return true
                } else if (item.itemId == R.id.regular_triangle_paint) {
                    // Top-level triangle entries reach the Paint classes' label constants. The
                    // static triangle submenu dispatches different constants
                    // (RegularTriangle.command and so on), and only once its selection test has
                    // enabled the item.
                    p1.dispatchCommand(PaintRegularTriangle.label)
                    return true
                } else if (item.itemId == R.id.isosceles_right_triangle_paint) {
                    p1.dispatchCommand(PaintIsoscelesRightTriangle.label)
                    return true
                } else if (item.itemId == R.id.right_triangle_paint) {
                    p1.dispatchCommand(PaintRightTriangle.label)
                    return true
                } else if (item.itemId == R.id.isosceles_triangle_paint) {
                    p1.dispatchCommand(PaintIsoscelesTriangle.label)
                    return true
                } else if (item.itemId == R.id.triangle_paint) {
                    p1.dispatchCommand(PaintTriangle.label)
                    return true
                } else if (item.itemId == 2131296813) {
                    return true
                } else if (item.itemId == R.id.square_paint) {
                    // Quadrilateral entries mix PaintSquare.label and PaintTrapezoid.label with
                    // the command constants of the other Paint classes.
                    p1.dispatchCommand(PaintSquare.label)
                    return true
                } else if (item.itemId == R.id.rectangle_paint) {
                    p1.dispatchCommand(RectanglePaint.command)
                    return true
                } else if (item.itemId == R.id.parallel_gram_paint) {
                    p1.dispatchCommand(ParallelogramPaint.command)
                    return true
                } else if (item.itemId == R.id.right_trapezoid_paint) {
                    p1.dispatchCommand(RightTrapezoidPaint.command)
                    return true
                } else if (item.itemId == R.id.isosceles_trapezoid_paint) {
                    p1.dispatchCommand(IsoscelesTrapezoidPaint.command)
                    return true
                } else if (item.itemId == R.id.trapezoid_paint) {
                    p1.dispatchCommand(PaintTrapezoid.label)
                    return true
                } else if (item.itemId == R.id.quadrilateral_paint) {
                    p1.dispatchCommand(QuadrilateralPaint.command)
                    return true
                } else if (item.itemId == 2131296810) {
                    return true
                } else if (item.itemId == R.id.regular_polygon_paint) {
                    // The regular and free polygon entries each dispatch the command constant of
                    // their Paint class.
                    p1.dispatchCommand(RegularPolygonPaint.command)
                    return true
                } else if (item.itemId == R.id.polygon_paint) {
                    p1.dispatchCommand(PolygonPaint.command)
                    return true
                } else if (item.itemId == 2131296716) {
                    return true
                } else if (item.itemId == R.id.point_menu) {
                    // When the item carries a submenu, each child's enabled state is recomputed
                    // from the current selection at click time. The user picks a child only after
                    // that, so the children reflect the selection of that moment. A null subMenu
                    // skips the update and still returns true.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        // For the rest of the block this p1 shadows the PainterMenu p1, so inside
                        // it p1 is the element store. The same shadowing repeats in every submenu
                        // branch.
                        val p1: DrawingStore = viewView.elementManager
                        // Menu.findItem returns null when the id is absent from this submenu, and
                        // that null goes straight to setItemEnabled, so each id used here has to
                        // exist in the point submenu. singletonListOf is used where one validator
                        // is passed to validateSelection, listOf where several are.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_point_center), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        // Crossings take two selected curves, outline points one, as their tools count them.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_point_cross), 2 == p1.selectSet.count { it.isCurve() })
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_point_outline), 1 == p1.selectSet.count { it.isCurve() })
                        // Projection passes two collectors in one list to a single
                        // validateSelection call. The crossing and outline items instead count
                        // curves in selectSet directly through isCurve.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_point_projection), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 2))))
                        // The centres follow the circumscribed and inscribed circles: three points or one polygon.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_point_circumscribed), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))) || p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(0))))
                        // Identical to the circumscribed test except that the fallback uses
                        // ModeValidator(1). The circle submenu computes the inscribed circle's
                        // state from the same pair of checks.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_point_inscribed), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))) || p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(1))))
                    }
                    // Returned whether or not the submenu was present, so the parent click is
                    // always reported as handled.
                    return true
                } else if (item.itemId == R.id.static_point_center) {
                    // A disabled menu item is not delivered to this listener. Each point submenu
                    // dispatch here therefore runs only when the matching test in the point_menu
                    // branch enabled it.
                    p1.dispatchCommand(AssembleCenterPoint.label)
                    return true
                } else if (item.itemId == R.id.static_point_cross) {
                    p1.dispatchCommand(CrossingAssembler.COMMAND)
                    return true
                } else if (item.itemId == R.id.static_point_outline) {
                    p1.dispatchCommand(OutlinePointAssembler.COMMAND)
                    return true
                } else if (item.itemId == R.id.static_point_projection) {
                    // Projection uses ProjectionPointAction.commandName. The centre items use
                    // label or COMMAND, whichever constant their class exposes.
                    p1.dispatchCommand(ProjectionPointAction.commandName)
                    return true
                } else if (item.itemId == R.id.dynamic_point_circumscribed) {
                    p1.dispatchCommand(AssembleCircumscribedCenter.label)
                    return true
                } else if (item.itemId == R.id.dynamic_point_inscribed) {
                    p1.dispatchCommand(InscribedCenterAssembler.COMMAND)
                    return true
                } else if (item.itemId == R.id.expression_menu) {
                    // Unlike the other parents, this branch returns eval, which is set to true
                    // just before the return, so the result matches the other branches.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        // expression_f_x uses the same PointCollector(2, 1) test as
                        // static_point_center, static_segment and static_line_point, so for a
                        // given selection those entries are enabled together.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_f_x), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        // A function takes the one selected expression parameter (983301).
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_function), 1 == p1.selectSet.count { 983301 == it.element.styleBits })
                        // expression_parallel shares the projection test and expression_vertical
                        // shares the circumscribed-centre test, so each pair switches on and off
                        // together.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_parallel), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 2))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_vertical), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))) || p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(0))))
                        // Gives the same result as the || form used for the inscribed centre,
                        // written in two steps. When the PointCollector(3, 1) check passes, eval
                        // is true and ModeValidator(1) is not consulted; otherwise eval takes
                        // ModeValidator(1)'s result.
                        eval = p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1)))
                        if (!eval) {
                            eval = p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(1)))
                        }
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_bisector), eval)
                        // Overwrites the bisector state just applied, so the value returned below
                        // is true whether the bisector item ended up enabled or not. For example,
                        // a false bisector test still yields true here.
                        eval = true
                        // Translate and rotate differ only in the count given to CountValidator, 1
                        // versus 2. No other submenu uses CountValidator.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_translate), p1.validateSelection(GeometryIoUtils.singletonListOf(CountValidator(1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.expression_rotate), p1.validateSelection(GeometryIoUtils.singletonListOf(CountValidator(2))))
                        return eval
                    } else {
                        // With a null subMenu, nothing is refreshed and the click is still
                        // consumed.
                        return true
                    }
                } else if (item.itemId == R.id.expression_f_x) {
                    // These command classes come from the tool package imports, except
                    // FunctionCommandRegistry, which comes from app.geometry.tool.
                    p1.dispatchCommand(ExpressionFx.command)
                    return true
                } else if (item.itemId == R.id.expression_function) {
                    p1.dispatchCommand(FunctionCommandRegistry.command)
                    return true
                } else if (item.itemId == R.id.expression_parallel) {
                    p1.dispatchCommand(ExpressionParallel.command)
                    return true
                } else if (item.itemId == R.id.expression_vertical) {
                    p1.dispatchCommand(ExpressionVertical.command)
                    return true
                } else if (item.itemId == R.id.expression_bisector) {
                    p1.dispatchCommand(ExpressionBisector.command)
                    return true
                } else if (item.itemId == R.id.expression_translate) {
                    p1.dispatchCommand(ExpressionTranslate.command)
                    return true
                } else if (item.itemId == R.id.expression_rotate) {
                    p1.dispatchCommand(ExpressionRotate.command)
                    return true
                } else if (item.itemId == R.id.geometry_static_menu) {
                    // Every child of this submenu gets a direct validateSelection result; no test
                    // here is combined with || or stored in eval.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        // static_segment, static_line_point and static_ray_p1_p2 share one
                        // PointCollector(2, 1) test, so they are enabled together.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_segment), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        // Parallel and perpendicular lines share the two-collector test that also
                        // gates projection and expression_parallel.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_parallel_line), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 2))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_perpendicular_line), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 2))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_line_point), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        // static_line_k differs from the parallel test only in its second
                        // collector, PointCollector(1, 0) in place of PointCollector(1, 2). The
                        // same pair enables dynamic_circle_center_radius in the circle submenu.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_line_k), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 0))))
                        // static_line_b and static_line_xy use the identical PointCollector(2, 0)
                        // test, so one is never enabled without the other.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_line_b), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 0))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_line_xy), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 0))))
                        // PointCollector(3, 0) also gates the general and standard circle items,
                        // so these three switch together.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_line_general), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 0))))
                        // static_bisector checks only PointCollector(3, 1), without the
                        // ModeValidator fallback that the expression bisector gets.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_bisector), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_ray_p1_p2), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        // This is the only test in this submenu that mixes a PointCollector with
                        // an ElementCollector in one list.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_ray_p_k), p1.validateSelection(listOf(PointCollector(1, 1), ElementCollector(0))))
                    }
                    return true
                } else if (item.itemId == R.id.static_segment) {
                    // The constant names differ per class (command, label, commandName,
                    // assembleVerticalLineName), and PerpendicularLineTool comes from the tool
                    // package.
                    p1.dispatchCommand(Segment.command)
                    return true
                } else if (item.itemId == R.id.static_parallel_line) {
                    p1.dispatchCommand(ParallelLineTool.label)
                    return true
                } else if (item.itemId == R.id.static_perpendicular_line) {
                    p1.dispatchCommand(PerpendicularLineTool.assembleVerticalLineName)
                    return true
                } else if (item.itemId == R.id.static_line_point) {
                    p1.dispatchCommand(LineByPointsTool.label)
                    return true
                } else if (item.itemId == R.id.static_line_k) {
                    p1.dispatchCommand(LinePointSlopeTool.label)
                    return true
                } else if (item.itemId == R.id.static_line_b) {
                    p1.dispatchCommand(LineSlopeInterceptTool.label)
                    return true
                } else if (item.itemId == R.id.static_line_xy) {
                    p1.dispatchCommand(LineInterceptsTool.label)
                    return true
                } else if (item.itemId == R.id.static_line_general) {
                    p1.dispatchCommand(LineGeneralFormTool.label)
                    return true
                } else if (item.itemId == R.id.static_bisector) {
                    p1.dispatchCommand(BisectorTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_ray_p1_p2) {
                    p1.dispatchCommand(RayByPoints.command)
                    return true
                } else if (item.itemId == R.id.static_ray_p_k) {
                    p1.dispatchCommand(RayByPointInclination.command)
                    return true
                } else if (item.itemId == R.id.circle_menu) {
                    // The circumscribed and inscribed tests repeat the point submenu's centre
                    // tests, so a selection that enables a centre item also enables the matching
                    // circle item.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_circle_circumscribed), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))) || p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(0))))
                        // eval is left holding the inscribed state but is not returned; this
                        // branch returns the literal true below.
                        eval = p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1)))
                        if (!eval) {
                            eval = p1.validateSelection(GeometryIoUtils.singletonListOf(ModeValidator(1)))
                        }
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_circle_inscribed), eval)
                        // The center-point circle shares PointCollector(2, 1) with the segment
                        // item, and the center-radius circle shares the pair used by
                        // static_line_k.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_circle_center_point), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_circle_center_radius), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(1, 0))))
                        // The general and standard circles share one test, so they are enabled or
                        // disabled together.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_circle_general), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 0))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_circle_standard), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 0))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_circle_three_point), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                    }
                    return true
                } else if (item.itemId == R.id.dynamic_circle_circumscribed) {
                    // Each circle dispatch is reached only when the circle submenu branch enabled
                    // its item, since disabled items are not delivered.
                    p1.dispatchCommand(CircumscribedCircleTool.circumscribedCircleCommand)
                    return true
                } else if (item.itemId == R.id.dynamic_circle_inscribed) {
                    p1.dispatchCommand(InscribedCircleTool.inscribedCircleCommand)
                    return true
                } else if (item.itemId == R.id.dynamic_circle_center_point) {
                    p1.dispatchCommand(CircleByCenterPointCommand.commandName)
                    return true
                } else if (item.itemId == R.id.dynamic_circle_center_radius) {
                    p1.dispatchCommand(CircleByCenterRadiusCommand.commandName)
                    return true
                } else if (item.itemId == R.id.static_circle_general) {
                    p1.dispatchCommand(CircleByGeneralFormCommand.commandName)
                    return true
                } else if (item.itemId == R.id.static_circle_standard) {
                    p1.dispatchCommand(CircleByStandardFormCommand.commandName)
                    return true
                } else if (item.itemId == R.id.static_circle_three_point) {
                    p1.dispatchCommand(CircleByThreePointsCommand.commandName)
                    return true
                } else if (item.itemId == R.id.ellipse_menu) {
                    // The standard-form ellipse test is the only one built from three collectors
                    // in one list.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        // The focus-point ellipse uses the same PointCollector(3, 1) test as the
                        // three-point circle.
                        PainterMenu.setItemEnabled(p0.findItem(R.id.dynamic_ellipse_focus_point), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_ellipse_standard), p1.validateSelection(listOf(PointCollector(1, 1), PointCollector(2, 0), ElementCollector(0))))
                    }
                    return true
                } else if (item.itemId == R.id.dynamic_ellipse_focus_point) {
                    // The ellipse leaves use constants named after the command itself, rather than
                    // commandName or label.
                    p1.dispatchCommand(EllipseByFocusPointCommand.ellipseByFocusPointCommand)
                    return true
                } else if (item.itemId == R.id.static_ellipse_standard) {
                    p1.dispatchCommand(EllipseByStandardFormCommand.ellipseByStandardFormCommand)
                    return true
                } else if (item.itemId == R.id.triangle_menu) {
                    // Two tests cover five items. PointCollector(2, 1) gates the regular and
                    // isosceles right triangles; PointCollector(3, 1) gates the right, isosceles
                    // and general ones.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_triangle_regular), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_triangle_isosceles_right), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_triangle_right), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_triangle_isosceles), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_triangle_normal), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                    }
                    return true
                } else if (item.itemId == R.id.static_triangle_regular) {
                    // Triangle leaves send each shape class's command constant, not the Paint
                    // classes used by the top-level triangle entries.
                    p1.dispatchCommand(RegularTriangle.command)
                    return true
                } else if (item.itemId == R.id.static_triangle_isosceles_right) {
                    p1.dispatchCommand(IsoscelesRightTriangle.command)
                    return true
                } else if (item.itemId == R.id.static_triangle_right) {
                    p1.dispatchCommand(RightTriangle.command)
                    return true
                } else if (item.itemId == R.id.static_triangle_isosceles) {
                    p1.dispatchCommand(IsoscelesTriangle.command)
                    return true
                } else if (item.itemId == R.id.static_triangle_normal) {
                    p1.dispatchCommand(Triangle.command)
                    return true
                } else if (item.itemId == R.id.quadrilateral_menu) {
                    // The square uses PointCollector(2, 1), four items share PointCollector(3, 1),
                    // and the trapezoid and general quadrilateral share PointCollector(4, 1).
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_square), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(2, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_rectangle), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_parallelogram), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_right_trapezoid), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_isosceles_trapezoid), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(3, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_trapezoid), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(4, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_quadrilateral_normal), p1.validateSelection(GeometryIoUtils.singletonListOf(PointCollector(4, 1))))
                    }
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_square) {
                    // Quadrilateral leaves pass each Tool class's commandName.
                    p1.dispatchCommand(SquareTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_rectangle) {
                    p1.dispatchCommand(RectangleTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_parallelogram) {
                    p1.dispatchCommand(ParallelogramTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_right_trapezoid) {
                    p1.dispatchCommand(RightTrapezoidTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_isosceles_trapezoid) {
                    p1.dispatchCommand(IsoscelesTrapezoidTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_trapezoid) {
                    p1.dispatchCommand(TrapezoidTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_quadrilateral_normal) {
                    p1.dispatchCommand(QuadrilateralTool.commandName)
                    return true
                } else if (item.itemId == R.id.polygon_menu) {
                    // Both polygon tests use ElementCollector. The regular polygon's test adds
                    // PointCollector(2, 1) in the same list.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        val p1: DrawingStore = viewView.elementManager
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_polygon_regular), p1.validateSelection(listOf(ElementCollector(1), PointCollector(2, 1))))
                        PainterMenu.setItemEnabled(p0.findItem(R.id.static_polygon_point), p1.validateSelection(GeometryIoUtils.singletonListOf(ElementCollector(2))))
                    }
                    return true
                } else if (item.itemId == R.id.static_polygon_regular) {
                    // PointPolygonTool is imported from the tool package and exposes
                    // assemblePolygonName rather than commandName.
                    p1.dispatchCommand(RegularPolygonTool.commandName)
                    return true
                } else if (item.itemId == R.id.static_polygon_point) {
                    p1.dispatchCommand(PointPolygonTool.assemblePolygonName)
                    return true
                } else if (item.itemId == R.id.manage_scope_menu) {
                    // Instead of selection validators, this parent counts elements per scope key
                    // and writes each count into the item's title.
                    val p0: Menu? = item.subMenu
                    if (p0 != null) {
                        // The Context is used only to read the base titles from string resources.
                        val p1: Context = viewView.context
                        val p2: DrawingStore = viewView.elementManager
                        // manage_current_scope is enabled only when getFirstSelected returns a
                        // non-null element.
                        val p3: GeometryElement? = p2.getFirstSelected()
                        PainterMenu.setItemEnabled(p0.findItem(R.id.manage_current_scope), p3 != null)
                        // Each scope repeats three steps: count by key, rebuild the title from the
                        // resource string plus the count in parentheses, then enable the item only
                        // on a positive count. With 3 visible elements the title is the resource
                        // text followed by (3); with 0 it ends in (0) and the item is disabled.
                        var count: Int = p2.countScope("[scope_visible]")
                        // The title is rebuilt from getString each time rather than appended to
                        // the current title, so repeated opens show one count, not a growing chain
                        // of them.
                        var scopeItem: MenuItem = p0.findItem(R.id.manage_scope_visible)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_visible) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        // count and scopeItem are reused for each scope, and each block rereads
                        // both before use, so the order of the blocks does not change any result.
                        count = p2.countScope("[scope_selected]")
                        scopeItem = p0.findItem(R.id.manage_scope_selected)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_selected) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_hidden]")
                        scopeItem = p0.findItem(R.id.manage_scope_hidden)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_hidden) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_shape]")
                        scopeItem = p0.findItem(R.id.manage_scope_shape)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_shape) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_point]")
                        scopeItem = p0.findItem(R.id.manage_scope_point)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_point) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_parameter]")
                        scopeItem = p0.findItem(R.id.manage_scope_parameter)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_parameter) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_tag]")
                        scopeItem = p0.findItem(R.id.manage_scope_tag)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_tag) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                        count = p2.countScope("[scope_axes]")
                        scopeItem = p0.findItem(R.id.manage_scope_axes)
                        scopeItem.setTitle(p1.getString(R.string.inspector_scope_axes) + "(" + count + ")")
                        PainterMenu.setItemEnabled(scopeItem, count > 0)
                    }
                    // The scope branch returns true whether or not the submenu was present.
                    return true
                } else if (item.itemId == R.id.manage_current_scope) {
                    // The current, selected and hidden entries dispatch ManageScope labels. The
                    // visible entry dispatches ElementManageCommand.COMMAND. The shape, point,
                    // parameter, tag and axes entries dispatch ListScope labels.
                    p1.dispatchCommand(ManageScopeCurrent.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_visible) {
                    p1.dispatchCommand(ElementManageCommand.COMMAND)
                    return true
                } else if (item.itemId == R.id.manage_scope_selected) {
                    p1.dispatchCommand(ManageScopeSelected.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_hidden) {
                    p1.dispatchCommand(ManageScopeHidden.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_shape) {
                    p1.dispatchCommand(ListScopeShape.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_point) {
                    p1.dispatchCommand(ListScopePoint.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_parameter) {
                    p1.dispatchCommand(ListScopeParameter.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_tag) {
                    p1.dispatchCommand(ListScopeTag.label)
                    return true
                } else if (item.itemId == R.id.manage_scope_axes) {
                    p1.dispatchCommand(ListScopeAxes.label)
                    return true
                } else if (item.itemId == R.id.axes_dynamic_menu) {
                    // The axes parent refreshes nothing, so its children keep whatever enabled
                    // state they already have.
                    return true
                } else if (item.itemId == R.id.reset_axes) {
                    // Resetting the axes and switching the coordinate system each dispatch one
                    // command constant.
                    p1.dispatchCommand(ResetAxesCommand.commandName)
                    return true
                } else if (item.itemId == R.id.rectangular_coordinate_system) {
                    p1.dispatchCommand(AxesRectangularCommand.commandName)
                    return true
                } else if (item.itemId == R.id.first_quadrant_axes) {
                    p1.dispatchCommand(AxesFirstQuadrantCommand.COMMAND)
                    return true
                } else if (item.itemId == R.id.screen_axes) {
                    p1.dispatchCommand(AxesScreenCommand.commandName)
                    return true
                } else if (item.itemId == R.id.grid_none) {
                    // Each grid style (off, polar, lines, dots) dispatches one command constant.
                    p1.dispatchCommand(AxesGridOffCommand.commandName)
                    return true
                } else if (item.itemId == R.id.grid_polar) {
                    p1.dispatchCommand(AxesGridPolarCommand.commandName)
                    return true
                } else if (item.itemId == R.id.grid_line) {
                    p1.dispatchCommand(AxesGridLineCommand.commandName)
                    return true
                } else if (item.itemId == R.id.grid_dots) {
                    p1.dispatchCommand(AxesGridDotsCommand.COMMAND)
                    return true
                } else if (item.itemId == R.id.save_menu) {
                    // Like expression_menu, the save parent returns eval after setting it to true.
                    // It reports the click as handled without touching the submenu.
                    eval = true
                    return eval
                } else if (item.itemId == R.id.save) {
                    // Save, save as, save as template and save as picture each dispatch one
                    // command constant.
                    p1.dispatchCommand(SaveCommand.commandName)
                    return true
                } else if (item.itemId == R.id.save_as) {
                    p1.dispatchCommand(SaveAsCommand.commandName)
                    return true
                } else if (item.itemId == R.id.save_a_template) {
                    p1.dispatchCommand(SaveAsTemplateCommand.saveAsTemplateCommand)
                    return true
                } else if (item.itemId == R.id.save_as_picture) {
                    p1.dispatchCommand(SaveAsPictureCommand.commandName)
                    return true
                } else {
                    AppLogs.error("UninitializedMenuItem@PainterMenu.onMenuItemClick:title=" + item.title)
                    return true
                }
            }
            // The item id is not read at all. The target is cast to MemberActivity, so any other
            // target type fails here with ClassCastException.
            8 -> {
                // Every item of the toolbar menu closes the screen and sends Main to its top.
                App.instance.uiFlags.navigateTop = true
                (target as MemberActivity).finish()
                // The flag is written before finish() is called, and the click is consumed
                // whichever item was chosen.
                return true
            }
            // Same steps as kind 8, with OptionActivity as the cast type.
            9 -> {
                // Every item of the toolbar menu closes the screen and sends Main to its top.
                App.instance.uiFlags.navigateTop = true
                (target as OptionActivity).finish()
                return true
            }
            else -> {
                // Every item of the toolbar menu closes the screen and sends Main to its top.
                App.instance.uiFlags.navigateTop = true
                (target as WebActivity).finish()
                // Reached for every kind other than 7, 8 and 9, so any unlisted value, including 0
                // or a negative one, casts the target to WebActivity.
                return true
            }
        }
    }
}
