/*
 * Lays out flow-positioned elements, paints the drawing, and turns touch gestures into edits for a
 * geometry canvas. Layout and configuration changes push pixel sizes into axesManager, run any
 * pending axes rebuild, mark it ready and refresh views. onDraw first assigns positions to dirty
 * elements of type 983040, then paints the crosshair, axes, selection highlights, element bodies
 * and an overlay chosen by demonManager.mode. onTouchEvent writes pointer positions into
 * demonManager.handles and previews moves through demonManager.matrix and pathBuffer. On lift it
 * commits the edit, fills a parameter value or toggles selection, and the mode set when a second
 * finger lands decides which lift branch runs.
 */
package com.briravo.easygeom.ui.view

import app.action.ElementEditAction
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import app.collections.AxesManager
import app.collections.DrawingFileManager
import app.collections.DrawingStore
import app.collections.EditSession
import app.collections.ElementVisibilityChecker
import app.collections.HistoryStack
import app.collections.ScopeDialogController
import app.collections.ValueManager
import app.element2.ElementValue
import app.render.AxesRenderer
import app.render.SelectionHighlight
import app.painter.DispatchRunnable
import app.state.VxPoint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import kotlin.math.max

/**
 * Each manager taking this view is built during construction, so it exists before onLayout or
 * onConfigurationChanged has first passed any size to axesManager.
 */
class GeometryView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * This main-looper handler only posts and cancels longPressTask, so the long-press check runs
     * on the UI thread alongside the touch handling.
     */
    private val handler = Handler(Looper.getMainLooper())

    val valueManager = ValueManager()
    val elementManager = DrawingStore(this)

    val axesManager = AxesManager(this)
    val axesPainter = AxesRenderer(this)

    val demonManager = EditSession(this)
    private val geometryPainter = SelectionHighlight(this)

    val renderManager = ElementVisibilityChecker(this)
    val actionManager = HistoryStack(this)

    val eventManager = ScopeDialogController()
    val fileManager = DrawingFileManager(this)

    /**
     * Posted 1000 ms after ACTION_DOWN. POINTER_DOWN, UP, POINTER_UP and any unlisted action
     * remove it, but ACTION_MOVE leaves it queued, so a drag held past one second still lets it
     * run.
     */
    private val longPressTask = DispatchRunnable(this, 10)

    /**
     * Takes the whole screen size from the new configuration and converts it from dp to pixels:
     * applyDimension multiplies by density and toInt truncates, so 360 dp at density 3.0 gives
     * 1080 px. onLayout sets the lengths from the view's own bounds instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {

        super.onConfigurationChanged(newConfig)

        val metrics = resources.displayMetrics

        val newWidthPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            newConfig.screenWidthDp.toFloat(),
            metrics
        ).toInt()

        val newHeightPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            newConfig.screenHeightDp.toFloat(),
            metrics
        ).toInt()

        axesManager.setAxesLengthX(newWidthPx)
        axesManager.setAxesLengthY(newHeightPx)

        // The flag is cleared before rebuild runs, so one request causes one rebuild even though
        // both this method and onLayout check it.
        if (axesManager.pendingRebuild) {
            axesManager.pendingRebuild = false
            axesManager.axesStrategy.rebuild()
        }

        // ready is set only after the lengths and any rebuild are in place, and views are
        // refreshed after that.
        axesManager.ready = true

        eventManager.refreshViews()

    }

    /**
     * Steps run in paint order, so each later layer covers the earlier ones. Positions for type
     * 983040 are written before any painting in this frame. Then come the crosshair, axes,
     * selection highlights, element bodies and the mode overlay.
     */
    override fun onDraw(canvas: Canvas) {

        // Landscape: dirty elements are stacked top to bottom starting at (24, 24). They wrap into
        // a new column when the next box would pass axesLengthY. Elements whose dirty flag is
        // false are skipped: they keep their stored PointClient and take no room in the flow.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 横屏：自上而下排列，超出高度时换到下一列

            var startY = 24f
            var startX = 24f
            // maxSize is never reset, so each new column is shifted by the widest box seen so far
            // in any column, not only the last one.
            var maxSize = 0f

            val maxHeight = renderManager.geometryView.axesManager.axesLengthY.toDouble()
            val marginList = renderManager.geometryView.elementManager.getByType(983040)

            for (element in marginList) {

                val schema = element.element

                if (schema.dirty) {

                    val sizeA = schema.findSlot("SizeClient").value
                    val ptA = schema.findSlot("PointClient").value

                    val sizeB = sizeA.toSizeD()
                    // Padding u goes on both sides and v is added once to the height. A 100 by 40
                    // size gives width 112 and height 70, and maxSize becomes at least 130 because
                    // v is added to the width when it is compared.
                    val u = 6f
                    val v = 18f

                    val width = (sizeB.width + u * 2.0)
                    val height = (sizeB.height + u * 2.0 + v).toFloat()

                    maxSize = max(maxSize, (width + v).toFloat())

                    // The check runs before placing, so a box that would overflow moves to the top
                    // of the next column. With maxHeight 200 and 70-tall boxes, the first sits at
                    // y 24 and the second at 94. The third would end at 234, so it goes to y 24
                    // and x 24 + maxSize.
                    if (maxHeight < startY + height) {
                        startY = 24f
                        startX += maxSize
                    }

                    // The position is written in client pixels before startY advances, so the next
                    // box starts directly below this one.
                    ptA.setValue(PointD(startX.toDouble(), startY.toDouble()))
                    startY += height

                }

            }

        } else {

            // 竖屏：自左向右排列，超出宽度时换到下一行

            var startY = 24f
            var startX = 24f
            var maxSize = 0f

            val maxWidth = renderManager.geometryView.axesManager.axesLengthX.toFloat()
            val marginList = renderManager.geometryView.elementManager.getByType(983040)

            for (element in marginList) {

                val schema = element.element

                if (schema.dirty) {

                    val sizeA = schema.findSlot("SizeClient").value
                    val ptA = schema.findSlot("PointClient").value

                    val sizeB = sizeA.toSizeD()
                    val u = 6f
                    val v = 18f

                    // Portrait mirrors the landscape flow, but along rows. Here both width and
                    // height include v, so a 100 by 40 size gives a 130 by 70 box. maxSize tracks
                    // the tallest box so far and sets the next row's offset.
                    val width = (sizeB.width + u * 2.0 + v).toFloat()
                    val height = (sizeB.height + u * 2.0 + v).toFloat()

                    maxSize = max(maxSize, height)

                    // Wrapping happens before placement: x resets to 24 and y moves down by
                    // maxSize. With axesLengthX 300 and 130-wide boxes, boxes sit at x 24 and 154.
                    // The third ends at 284 + 130 = 414, past 300, so it starts the next row.
                    if (maxWidth < startX + width) {
                        startX = 24f
                        startY += maxSize
                    }

                    ptA.setValue(PointD(startX.toDouble(), startY.toDouble()))
                    startX += width
                }
            }
        }



        // ========= 触点十字辅助线 =========

        run {

            // ptOrigin follows the primary pointer during ACTION_MOVE and is set to
            // -Double.MAX_VALUE when that pointer lifts. The crosshair appears only while paint
            // flag 1 is set and isValid accepts the point.
            val point = demonManager.handles.ptOrigin

            val painter = geometryPainter
            val settings = painter.settings

            if (settings.paintFlags.hasFlag(1) && point.isValid()) {

                // Lines run across the full clip rectangle, so the crosshair reaches every edge of
                // the area being redrawn.
                val clip = canvas.getClipBounds()

                val cLeft = clip.left.toFloat()
                val cTop = clip.top.toFloat()
                val cRight = clip.right.toFloat()
                val cBottom = clip.bottom.toFloat()

                val x = point.x.toFloat()
                val y = point.y.toFloat()

                // 日 / 夜颜色
                val color = if (App.instance.localNightMode == 2)
                    settings.crosshairNightColor
                else
                    settings.crosshairColor

                val stroke = settings.lineWidth

                // axisPaint belongs to the shared painter, so its colour and width are set on
                // every frame rather than relying on whatever another draw left on it.
                val paint = painter.axisPaint

                paint.setColor(color)
                paint.setStrokeWidth(stroke)

                canvas.drawLine(cLeft, y, cRight, y, paint)
                canvas.drawLine(x, cTop, x, cBottom, paint)

            }

        }


        // Axes are painted after the crosshair and before any element, so elements cover the axes.
        axesPainter.drawAxes(canvas)


        // ================= 基本元素 =================

        val basicList = elementManager.resolveScope("[scope_draw]")

        // Elements in "[scope_draw]" are painted in two passes. Highlights for flag 2 come first,
        // so every highlight lies beneath all element bodies rather than over earlier ones.
        for (element in basicList) {
            val flags = element.flags

            if (flags.hasFlag(2)) {
                element.painter.drawHighlight(canvas)
            }
        }

        for (element in basicList) {
            val painter = element.painter
            // Categories 65536 and 131072 get a label after stroke and fill, while 917504 and
            // 983040 get none. Any other categoryBits value is not painted in this pass.
            when (element.element.categoryBits) {

                65536 -> {
                    painter.drawStroke(canvas)
                    painter.drawFill(canvas)
                    painter.drawLabel(canvas)
                }

                131072 -> {
                    painter.drawStroke(canvas)
                    painter.drawFill(canvas)
                    painter.drawLabel(canvas)
                }

                917504 -> {
                    painter.drawStroke(canvas)
                    painter.drawFill(canvas)
                }

                983040 -> {
                    painter.drawStroke(canvas)
                    painter.drawFill(canvas)
                }
            }
        }

        // 变换叠加层
        run {

            // The overlay depends on session.mode; modes outside 2 to 7 draw nothing here.
            val session = demonManager
            val mode = session.mode
            val transformPath = session.clipPath
            val transformMatrix = session.matrix
            val workingPath = session.pathBuffer

            when (mode) {
                // Mode 2 draws the selected element's vertices. Without a selection, type is 0 and
                // the vertex list is empty, so nothing appears.
                2 -> {
                    val element = session.selectedElement
                    val schema = element?.element
                    val type = if (element != null && schema != null) {
                        schema.typeBits
                    } else {
                        0
                    }
                    val vertices = element?.getPoints() ?: emptyList<PointD>()

                    val painter = geometryPainter
                    val view = painter.view
                    val settings = painter.settings

                    // 多边形边线
                    if (type == 132608
                        || type == 132864
                        || type == 133120
                    ) {

                        // For the three listed type codes, the valid vertices are joined in order
                        // into an open polyline. Invalid points are skipped, so their neighbours
                        // get joined directly, and client coordinates are truncated to whole
                        // pixels.
                        val manager = view.axesManager
                        val path = Path()

                        for (pt in vertices) {
                            if (pt.isValid()) {
                                val clientPt = manager.toClient(pt)
                                val x = clientPt.x.toInt()
                                val y = clientPt.y.toInt()
                                if (path.isEmpty) {
                                    path.moveTo(x.toFloat(), y.toFloat())
                                } else {
                                    path.lineTo(x.toFloat(), y.toFloat())
                                }
                            }
                        }

                        // An empty path means no vertex was valid, so no edge is drawn.
                        if (!path.isEmpty) {

                            // 日 / 夜颜色
                            val color = if (App.instance.localNightMode == 2)
                                settings.edgeNightColor
                            else
                                settings.edgeColor

                            val width = settings.edgeWidth

                            val paint = painter.strokePaint

                            paint.setColor(color)
                            paint.setStrokeWidth(width)

                            canvas.drawPath(path, paint)
                        }
                    }

                    // 顶点

                    for (pt in vertices) {
                        // Dots are drawn for every valid vertex of any type, after the edges so
                        // they sit on top.
                        if (pt.isValid()) {

                            val pc = view.axesManager.toClient(pt)

                            val x = pc.x.toInt()
                            val y = pc.y.toInt()

                            val radius = settings.vertexRadius

                            // 日 / 夜颜色
                            val color = if (App.instance.localNightMode == 2)
                                settings.vertexNightColor
                            else
                                settings.vertexColor

                            val paint = painter.fillPaint

                            paint.setColor(color)

                            canvas.drawCircle(x.toFloat(), y.toFloat(), radius, paint)

                        }
                    }
                }
                3,
                4,
                5 -> {
                    // Modes 3 to 5 write pathBuffer transformed by the matrix into clipPath,
                    // leaving pathBuffer itself untouched. Because the matrix is reset on each
                    // move, every frame shows the gesture's full offset from the original shape
                    // rather than an accumulated one.
                    workingPath.transform(transformMatrix, transformPath)
                    geometryPainter.drawHighlight(canvas, transformPath)
                }
                6,
                7 -> {
                    // Modes 6 and 7 mark the anchor with a circle of radius 18 and a cross whose
                    // arms reach 6 px past it. An anchor at (100, 200) gives a horizontal line
                    // from 76 to 124. The transformed path is drawn whether or not an anchor
                    // exists.
                    session.anchor?.let { anchor ->
                        val x = anchor.x.toInt()
                        val y = anchor.y.toInt()
                        val settings = geometryPainter.settings
                        // 日 / 夜颜色
                        val color = if (App.instance.localNightMode == 2)
                            settings.anchorNightColor
                        else
                            settings.anchorColor

                        val radius = 18f

                        val stroke = settings.lineWidth

                        val paint = geometryPainter.outlinePaint

                        paint.setColor(color)
                        paint.setStrokeWidth(stroke)

                        canvas.drawCircle(x.toFloat(), y.toFloat(), radius, paint)

                        val len = radius + 6
                        canvas.drawLine(x - len, y.toFloat(), x + len, y.toFloat(), paint)
                        canvas.drawLine(x.toFloat(), y - len, x.toFloat(), y + len, paint)

                    }
                    workingPath.transform(transformMatrix, transformPath)
                    geometryPainter.drawHighlight(canvas, transformPath)
                }
            }
        }
    }

    /**
     * Uses the view's own bounds, so left 0 and right 1080 give an X length of 1080. The rest
     * matches onConfigurationChanged.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        super.onLayout(changed, left, top, right, bottom)

        axesManager.setAxesLengthX(right - left)
        axesManager.setAxesLengthY(bottom - top)

        if (axesManager.pendingRebuild) {
            axesManager.pendingRebuild = false
            axesManager.axesStrategy.rebuild()
        }

        axesManager.ready = true

        eventManager.refreshViews()

    }

    /**
     * Pointer ids 0 and 1 are mapped to indices here; findPointerIndex returns -1 for an absent
     * id, hence the index checks. Every branch returns true, so the view keeps receiving the whole
     * gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        val action = event.getActionMasked()
        val primary = event.findPointerIndex(0)
        val secondary = event.findPointerIndex(1)
        val manager = demonManager

        when (action) {

            MotionEvent.ACTION_DOWN -> {

                // A new gesture cancels any long-press still queued from the last one. The down
                // point is stored in both ptAngleB and ptCorner and the trail in points is
                // cleared, so later moves measure from this start.
                handler.removeCallbacks(longPressTask)

                if (0 <= primary) {

                    val x = event.getX(primary)
                    val y = event.getY(primary)

                    val handles = manager.handles

                    handles.ptAngleB.x = x.toDouble()
                    handles.ptCorner.x = handles.ptAngleB.x
                    handles.ptAngleB.y = y.toDouble()
                    handles.ptCorner.y = handles.ptAngleB.y
                    handles.points.clear()
                }

                // 长按检测
                handler.postDelayed(longPressTask, 1000L)
            }

            // Each move updates ptCorner, appends to the trail and moves the crosshair origin.
            // Modes 3 and 5 reset the matrix to a pure translation by diagonalSize, so the offset
            // is absolute from the gesture start. Mode 4 passes centerOffset and computeScale to
            // applyScale.
            MotionEvent.ACTION_MOVE -> {

                if (0 <= primary) {

                    val x = event.getX(primary)
                    val y = event.getY(primary)
                    val handles = manager.handles

                    handles.ptCorner.x = x.toDouble()
                    handles.ptCorner.y = y.toDouble()
                    handles.points.add(PointD(x.toDouble(), y.toDouble()))
                    handles.ptOrigin.x = x.toDouble()
                    handles.ptOrigin.y = y.toDouble()

                    val mode = manager.mode
                    val transform = manager.matrix
                    val view = manager.view

                    when (mode) {
                        3 -> {
                            val size = handles.diagonalSize()
                            val dx = size.width.toFloat()
                            val dy = size.height.toFloat()
                            transform.reset()
                            transform.setTranslate(dx, dy)
                            view.eventManager.refreshViews()
                        }

                        4 -> {
                            val origin = handles.centerOffset()
                            val scale = handles.computeScale()
                            manager.applyScale(origin, scale)
                        }

                        5 -> {
                            val size = handles.diagonalSize()
                            val dx = size.width.toFloat()
                            val dy = size.height.toFloat()
                            transform.reset()
                            transform.setTranslate(dx, dy)
                            view.eventManager.refreshViews()
                        }

                        else -> Unit
                    }
                }

                // The second finger updates ptAngleA, and mode 4 calls applyScale from this branch
                // too. In mode 6, computeAngle is turned from radians into degrees and multiplied
                // by getOrder(): π/4 with an order of 1 gives 45 degrees about the anchor.
                if (0 <= secondary) {

                    val x = event.getX(secondary)
                    val y = event.getY(secondary)
                    val handles = manager.handles

                    handles.ptAngleA.x = x.toDouble()
                    handles.ptAngleA.y = y.toDouble()

                    val mode = manager.mode

                    when (mode) {
                        4 -> {
                            val origin = handles.centerOffset()
                            val scale = handles.computeScale()
                            manager.applyScale(origin, scale)
                        }

                        6 -> {
                            val rad = handles.computeAngle()
                            val view = manager.view
                            val total = (rad * (180.0 / Math.PI) * view.axesManager.axesStrategy.getOrder()).toFloat()
                            // anchor must be non-null here. Mode 6 is set in ACTION_POINTER_DOWN
                            // right after the anchor gets its value.
                            val anchor = manager.anchor!!
                            val x = anchor.x.toFloat()
                            val y = anchor.y.toFloat()
                            val transform = manager.matrix
                            transform.reset()
                            transform.setRotate(total, x, y)
                            view.eventManager.refreshViews()
                        }

                        else -> Unit
                    }
                }

                // Returning here keeps MOVE from reaching the super call at the end of the method
                // a second time.
                super.onTouchEvent(event)

                return true
            }


            // A second finger records its start in ptAngleC and ptAngleA. From mode 0 it starts a
            // pinch (mode 4), adding the paths of every drawn element except category 983040 to
            // pathBuffer. From mode 5 or 7 it starts a rotation (mode 6) around the first selected
            // element's centre, if that centre is valid. Paths are appended to whatever pathBuffer
            // already holds.
            MotionEvent.ACTION_POINTER_DOWN
                 -> {

                handler.removeCallbacks(longPressTask)

                // Only pointer id 1 is read, so a second finger that arrives with another id
                // leaves handles and mode unchanged.
                if (-1 < secondary) {

                    val x = event.getX(secondary)
                    val y = event.getY(secondary)
                    val handles = manager.handles

                    handles.ptAngleC.x = x.toDouble()
                    handles.ptAngleA.x = handles.ptAngleC.x
                    handles.ptAngleC.y = y.toDouble()
                    handles.ptAngleA.y = handles.ptAngleC.y


                    val mode = manager.mode
                    val transform = manager.pathBuffer
                    val view = manager.view


                    when (mode) {
                        0 -> {
                            manager.mode = 4

                            for (element in view.elementManager.resolveScope("[scope_draw]")) {
                                if (983040 != element.element.categoryBits) {
                                    transform.addPath(element.painter.buildPath())
                                }
                            }

                            view.eventManager.refreshViews()
                        }

                        5, 7 -> {
                            val element = view.elementManager.getFirstSelected()

                            if (element != null) {
                                val anchor = element.getCenter()
                                if (anchor != null && anchor.isValid()) {
                                    manager.mode = 6
                                    // The centre is converted from axes to client pixels because
                                    // the overlay and the matrix rotation work in screen
                                    // coordinates.
                                    val pc = view.axesManager.toClient(anchor)

                                    // 添加到选择区路径列表

                                    val pa = element.painter
                                    val path = pa.buildPath()

                                    manager.anchor.set(pc)
                                    transform.addPath(path)
                                    view.eventManager.refreshViews()
                                }
                            }
                        }

                        else -> Unit
                    }
                }

                super.onTouchEvent(event)

                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_POINTER_UP -> {

                handler.removeCallbacks(longPressTask)

                // The id of the lifted pointer picks the branch: id 0 finishes or commits, while
                // id 1 only settles two-finger modes. primary is the index of that same pointer,
                // since it was looked up by id 0.
                val pointer = event.getPointerId(event.getActionIndex())

                if (pointer == 0) {

                    val x = event.getX(primary)
                    val y = event.getY(primary)
                    val handles = manager.handles

                    handles.ptCorner.x = x.toDouble()
                    handles.ptCorner.y = y.toDouble()
                    // -Double.MAX_VALUE is the value this view uses for a lifted pointer; onDraw
                    // draws the crosshair only when isValid accepts ptOrigin.
                    handles.ptOrigin.x = -Double.MAX_VALUE
                    handles.ptOrigin.y = -Double.MAX_VALUE

                    val view = manager.view
                    val renderer = view.renderManager
                    val controller = view.eventManager
                    val mode = manager.mode
                    val corner = handles.ptCorner

                    when (mode) {

                        // In modes 1 and 2, a pending activeTool gets the whole move trail and is
                        // then cleared, so it runs once. Otherwise a value is picked at the lift
                        // point. The first choice is a type 983040 element's first "Exclusives"
                        // slot, then a type 65536 element's "PointCoordinate", and failing both a
                        // new VxPoint at the lift position.
                        1, 2 -> {
                            val toolResult = manager.activeTool
                            if (toolResult != null) {
                                toolResult.invoke(handles.points)
                                manager.activeTool = null
                            } else {
                                val geometryView = renderer.geometryView
                                val elementManager = geometryView.elementManager
                                val profile: ProfileSchema? = App.instance.profile
                                // Without a profile or a stored bundle, ProfileBundle(null)
                                // supplies the tolerance.
                                val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
                                val tolerance = bundle.pickTolerance

                                // 依次查找命中的 983040 类元素、点元素，都未命中则新建一个点值
                                val labelHit = elementManager.getByType(983040)
                                    .firstOrNull { it.interaction.containsPoint(corner, tolerance) }
                                val pointHit = if (labelHit == null) {
                                    elementManager.getByType(65536)
                                        .firstOrNull { it.interaction.containsPoint(corner, tolerance) }
                                } else {
                                    null
                                }

                                val parameter: ElementValue = when {
                                    labelHit != null ->
                                        labelHit.element.findGroup("Exclusives").slots[0].value

                                    pointHit != null ->
                                        GeometryUtils.findValue(pointHit, "PointCoordinate")

                                    else -> {
                                        val valueManager = geometryView.valueManager
                                        val name = valueManager.generateKey()
                                        // The new point gets a generated key and is registered
                                        // before its coordinates are set from the lift point,
                                        // converted to axes units.
                                        val point = VxPoint(name, 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
                                        valueManager.register(point)
                                        point.setValue(geometryView.axesManager.toAxes(corner))
                                        point
                                    }
                                }

                                val parent = controller.activity

                                // Nothing is assigned unless an activity and an open entry in its
                                // valueView both exist; otherwise the chosen value goes unused
                                // here.
                                if (parent != null) {
                                    val parameterView = parent.valueView
                                    val parameterEntry = parameterView.currentEntry

                                    if (parameterEntry != null) {

                                        // 已有编辑项
                                        val demonManager = parameterView.geometryView.demonManager
                                        val actionManager = parameterView.geometryView.actionManager
                                        val eventManager = parameterView.geometryView.eventManager

                                        val oldValue = parameterEntry.value
                                        val newValue = parameter

                                        // In mode 2, the entry takes the new value only when type
                                        // codes match. The collect button is shown only if that
                                        // session's mode reads 0 at this point and the new value
                                        // lacks flag 1.
                                        if (2 == demonManager.mode) {
                                            // 类型相同时才更新值
                                            if (oldValue.typeCode == newValue.typeCode) {
                                                parameterEntry.value.setValue(parameter)
                                                eventManager.refreshViews()
                                            }

                                            val canContinueTool = 0 == demonManager.mode
                                            val pointNotLocked = !newValue.flags.hasFlag(1)
                                            val showCollectButton = canContinueTool && pointNotLocked

                                            parameterView.toolbar.setCollectButton(showCollectButton)
                                        } else {
                                            // Other modes return to 0. A matching type code is
                                            // recorded as an ElementEditAction through
                                            // recordCommand, and updateDisplay runs either way.
                                            demonManager.mode = 0
                                            // 编辑同一类值 → 通过 recordCommand 记录动作
                                            if (oldValue.typeCode == newValue.typeCode) {

                                                actionManager.recordCommand(ElementEditAction(parameterView.geometryView, oldValue, newValue))
                                            }

                                            parameterView.updateDisplay()
                                        }
                                    }
                                }
                            }
                        }

                        // Lifting the first finger in mode 3 hands the final diagonalSize to
                        // startMove.
                        3 -> {
                            val total = handles.diagonalSize()
                            manager.startMove(total)
                        }

                        4 -> {
                            // Mode 4 passes the final centre offset and scale to startRotate.
                            val central = handles.centerOffset()
                            val rate = handles.computeScale()
                            manager.startRotate(central, rate)
                        }

                        5 -> {
                            val total = handles.diagonalSize()
                            // The mode and both buffers are reset before recording, so the next
                            // onDraw shows no overlay. The pixel offset is converted by sizeToAxes
                            // and recorded against the first selected element only.
                            manager.mode = 0
                            manager.pathBuffer.reset()
                            manager.matrix.reset()
                            val element = view.elementManager.getFirstSelected()

                            if (element != null) {
                                // 坐标转换
                                val start = view.axesManager.axesStrategy.sizeToAxes(total)
                                // 添加到动作管理器
                                view.actionManager.recordCommand(ElementEditAction(view, element, start))
                            }
                        }

                        6 -> {

                            // The first argument to finishEdit is true when pointer 0 lifts and
                            // false when pointer 1 lifts.
                            var angle = handles.computeAngle()

                            manager.finishEdit(true, angle)
                        }

                        7, 8 -> {
                            manager.clearSelection()
                        }

                        else -> {

                            // Any other mode treats the lift as a tap. The first "[scope_render]"
                            // element that passes hitTest or containsPoint within the tolerance
                            // has flag 2 and its place in selectSet toggled. A tap on empty space
                            // clears the selection.
                            val elementManager = renderer.geometryView.elementManager
                            val profile: ProfileSchema? = App.instance.profile
                            val bundle = profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
                            val tolerance = bundle.pickTolerance

                            val best = elementManager.resolveScope("[scope_render]").firstOrNull { element ->
                                val interaction = element.interaction
                                interaction.hitTest(corner, tolerance) || interaction.containsPoint(corner, tolerance)
                            }

                            if (best != null) {
                                val element = best
                                val set = elementManager.selectSet

                                // Flag 2 marks an element as selected. It is kept in step with
                                // elementManager.selectSet, so the flag and the set change
                                // together.
                                if (element.flags.hasFlag(2)) {
                                    //选中变不选中
                                    element.flags.setFlag(2, false)
                                    set.remove(element)
                                } else {
                                    //不选中变选中
                                    element.flags.setFlag(2, true)
                                    set.add(element)
                                }
                            } else {
                                //空白点击
                                elementManager.clearSelection()
                            }

                            // The first selected element, which may be null, goes to
                            // applyParametric before views refresh.
                            val firstSelected = elementManager.getFirstSelected()

                            val currentMode = manager.mode
                            if (2 == currentMode || 1 == currentMode) {
                                //取消选择
                                manager.clearSelection()

                            }

                            controller.applyParametric(firstSelected)
                            controller.refreshViews()
                        }
                    }
                }

                // The second finger lifting updates ptAngleA one last time, then settles modes 3,
                // 4, 6 and 8 with the same calls as the primary branch. Mode 7 is not cleared
                // here.
                if (pointer == 1) {

                    val x = event.getX(secondary)
                    val y = event.getY(secondary)

                    val handles = manager.handles

                    handles.ptAngleA.x = x.toDouble()
                    handles.ptAngleA.y = y.toDouble()

                    val mode = manager.mode

                    when (mode) {

                        3 -> {
                            val total = handles.diagonalSize()
                            manager.startMove(total)
                        }

                        4 -> {
                            val central = handles.centerOffset()
                            val rate = handles.computeScale()
                            manager.startRotate(central, rate)
                        }

                        6 -> {

                            var angle = handles.computeAngle()

                            manager.finishEdit(false, angle)
                        }

                        8 -> {
                            manager.clearSelection()
                        }
                        else -> Unit
                    }

                }

                // performClick runs only on the final ACTION_UP, and only when isNearlyAligned
                // holds for the handles.
                if (action == MotionEvent.ACTION_UP && manager.handles.isNearlyAligned()) {
                    performClick()
                }

                super.onTouchEvent(event)

                return true

            }

            else -> {
                // Other actions, such as ACTION_CANCEL, cancel the long-press and fall through to
                // the shared super call and return below.
                handler.removeCallbacks(longPressTask)
            }
        }

        // Only that fallback branch reaches this point; every listed branch returns earlier.
        super.onTouchEvent(event)

        return true

    }

}
