/*
 * Draws the coordinate background of a GeometryView onto a Canvas in three stages: a grid chosen
 * by the axes manager's axisDivisionX, then the two axis lines with an optional highlight, then
 * numeric tick labels. Colours, stroke width, text size and highlight spacing come from a
 * ProfileBundle looked up once, at construction. The day or night variant of each colour is picked
 * on every call. All positions come from the view's axesManager: axesOffsetX/Y place the origin in
 * pixels, axesLengthX/Y give the size of the drawing area, and tickSpacing() gives the pixel gap
 * between ticks. The five paints are reused and reconfigured at the start of each drawAxes call.
 */
package app.render

import android.graphics.Canvas
import android.graphics.Paint
import app.profile.ProfileBundle
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.LineD
import geometry.lines.DoubleUtil
import geometry.lines.LineIntersections
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan

class AxesRenderer(val view: GeometryView) {

    /**
     * Falls back to a ProfileBundle built from null when the app has no profile or the profile
     * returns no bundle, so the colours and sizes below always have a source; the lookup happens
     * once per renderer.
     */
    private val bundle: ProfileBundle = App.instance.profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
    private val fillPaint: Paint = Paint()
    private val strokePaint: Paint = Paint()
    private val gridPaint: Paint = Paint()
    private val textPaint: Paint = Paint()
    private val highlightPaint: Paint = Paint()

    /**
     * Only the text paint is anti-aliased; lines, dots and highlights are drawn without it.
     */
    init {
        fillPaint.isAntiAlias = false
        fillPaint.style = Paint.Style.FILL
        strokePaint.isAntiAlias = false
        strokePaint.style = Paint.Style.STROKE
        gridPaint.isAntiAlias = false
        gridPaint.style = Paint.Style.STROKE
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        highlightPaint.isAntiAlias = false
        highlightPaint.style = Paint.Style.STROKE
    }

    /**
     * Draws nothing unless both axis lengths and the scale are positive; the scale later divides
     * tickSpacing() to produce label values, so this check keeps that division away from zero.
     */
    fun drawAxes(canvas: Canvas) {
        val mAxesManager = view.axesManager
        if (mAxesManager.axesLengthX > 0
            && mAxesManager.axesLengthY > 0
            && mAxesManager.scale > 0) {
            val nightMode = App.instance.localNightMode
            // A localNightMode of 2 selects the night colours and any other value the day colours;
            // fill, stroke and text share the axis colour, while the grid has its own.
            if (2 == nightMode) {
                fillPaint.setColor(bundle.axisColorNight)
                strokePaint.setColor(bundle.axisColorNight)
                gridPaint.setColor(bundle.gridColorNight)
                textPaint.setColor(bundle.axisColorNight)
            } else {
                fillPaint.setColor(bundle.axisColorDay)
                strokePaint.setColor(bundle.axisColorDay)
                gridPaint.setColor(bundle.gridColorDay)
                textPaint.setColor(bundle.axisColorDay)
            }
            // Grid lines use the same width as the axes.
            strokePaint.strokeWidth = bundle.axisStrokeWidth.toFloat()
            gridPaint.strokeWidth = bundle.axisStrokeWidth.toFloat()
            textPaint.textSize = bundle.axisTextSize.toFloat()
            // Only values 0 to 3 draw a grid or ticks; any other value goes straight on to the
            // axis lines and labels below.
            when(mAxesManager.axisDivisionX) {
                0 -> {
                    //不绘制格图，只绘制坐标轴刻度
                    val mDrawLineWidth: Float = mAxesManager.axesLengthX.toFloat()
                    val mDrawLineHeight: Float = mAxesManager.axesLengthY.toFloat()
                    val axesLineX: Float = mAxesManager.axesOffsetX.toFloat()
                    val axesLineY: Float = mAxesManager.axesOffsetY.toFloat()
                    val verticalDivision: Float = mAxesManager.tickSpacing()
                    // An axis gets no ticks when its flags contain 1; the same test later also
                    // suppresses that axis line and its labels.
                    val horizontalArrowStart: Boolean = mAxesManager.flagsX.flags.hasFlag(1)
                    val verticalArrowStart: Boolean = mAxesManager.flagsY.flags.hasFlag(1)
                    if (!horizontalArrowStart) {
                        //绘制X轴上的点标识
                        val verticalAxis = min(max(axesLineY, bundle.axisStrokeWidth.toFloat()), mDrawLineHeight - bundle.axisStrokeWidth.toFloat())
                        //x
                        val leftStartPositionFooter: Int = (axesLineX / verticalDivision).toInt()
                        //第一个标尺点特殊处理
                        var leftAxis: Float = axesLineX - leftStartPositionFooter * verticalDivision
                        // Ticks are aligned to the origin. With axesOffsetX 250 and spacing 100,
                        // the footer is 2 and the first tick is at 250 - 200 = 50, then 150, 250
                        // and so on. An offset of -250 truncates to -2 and starts at -50, just
                        // left of the area.
                        while (leftAxis < mDrawLineWidth) {
                            // verticalAxis is the origin clamped between the stroke width and the
                            // height minus it. With width 3 and offset -40 it becomes 3, so the
                            // ticks stay at the edge; each tick is 24 px long, centred on that
                            // line.
                            canvas.drawLine(leftAxis, verticalAxis - 12f, leftAxis, verticalAxis + 12f, strokePaint)
                            leftAxis += verticalDivision
                        }
                    }
                    if (!verticalArrowStart) {
                        //绘制Y轴上的点标识
                        val horizontalAxis = min(max(axesLineX, bundle.axisStrokeWidth.toFloat()), mDrawLineWidth - bundle.axisStrokeWidth.toFloat())
                        //y
                        val bottomStartPositionFooter: Int = (axesLineY / verticalDivision).toInt()
                        //第一个标尺点特殊处理
                        var bottomAxis: Float = axesLineY - (bottomStartPositionFooter * verticalDivision)
                        // The Y ticks use the same alignment: they start at axesOffsetY minus
                        // whole spacings and step down to the height, drawn across the clamped
                        // vertical axis.
                        while (bottomAxis < mDrawLineHeight) {
                            canvas.drawLine(horizontalAxis - 12f, bottomAxis, horizontalAxis + 12f, bottomAxis, strokePaint)
                            bottomAxis += verticalDivision
                        }
                    }
                }
                1 -> {
                    //绘制点格纸
                    val dotGraphWidth: Float = mAxesManager.axesLengthX.toFloat()
                    val dotGraphHeight: Float = mAxesManager.axesLengthY.toFloat()
                    val dotGraphFirstDrawX: Float = mAxesManager.axesOffsetX.toFloat()
                    val dotGraphFirstDrawY: Float = mAxesManager.axesOffsetY.toFloat()
                    var dotGraphDivision: Float = mAxesManager.tickSpacing()
                    // Each starting coordinate is the origin reduced by whole spacings, so one dot
                    // column and one dot row pass exactly through the origin.
                    var dotX: Float = dotGraphFirstDrawX - ((dotGraphFirstDrawX / dotGraphDivision).toInt() * dotGraphDivision)
                    var dotY: Float = dotGraphFirstDrawY - ((dotGraphFirstDrawY / dotGraphDivision).toInt() * dotGraphDivision)

                    // The inner do-while draws at least one dot per row and also accepts x equal
                    // to the width, unlike the strict bounds of the other loops; dotX returns to
                    // the first column after each row.
                    while (dotY < dotGraphHeight) {
                        do {
                            canvas.drawCircle(dotX, dotY, 2f, fillPaint)
                            dotX += dotGraphDivision
                        } while (dotX <= dotGraphWidth)
                        dotY += dotGraphDivision
                        dotX = dotGraphFirstDrawX - ((dotGraphFirstDrawX / dotGraphDivision).toInt() * dotGraphDivision)
                    }
                }
                2 -> {
                    //绘直角坐标系，方格纸
                    val cartesianGraphWidth: Float = mAxesManager.axesLengthX.toFloat()
                    val cartesianGraphHeight: Float = mAxesManager.axesLengthY.toFloat()
                    val cartesianGraphFirstDrawX: Float = mAxesManager.axesOffsetX.toFloat()
                    val cartesianGraphFirstDrawY: Float = mAxesManager.axesOffsetY.toFloat()
                    val cartesianGraphDivision: Float = mAxesManager.tickSpacing()

                    //竖线条
                    var cartesianX: Float = cartesianGraphFirstDrawX - ((cartesianGraphFirstDrawX / cartesianGraphDivision).toInt() * cartesianGraphDivision)
                    // Vertical lines run the full height at every spacing from the origin-aligned
                    // start; the horizontal lines below do the same across the full width.
                    while (cartesianX < cartesianGraphWidth) {
                        canvas.drawLine(cartesianX, 0F, cartesianX, cartesianGraphHeight, gridPaint)
                        cartesianX += cartesianGraphDivision
                    }

                    //横线条
                    var cartesianY: Float = cartesianGraphFirstDrawY - ((cartesianGraphFirstDrawY / cartesianGraphDivision).toInt() * cartesianGraphDivision)
                    while (cartesianY < cartesianGraphHeight) {
                        canvas.drawLine(0F, cartesianY, cartesianGraphWidth, cartesianY, gridPaint)
                        cartesianY += cartesianGraphDivision
                    }
                }
                3 -> {
                    //绘画角坐标系，三角等分的射线格纸
                    val radiusPixel: Float = mAxesManager.axesLengthX.toFloat()
                    var circleX: Float = mAxesManager.axesOffsetX.toFloat()
                    var circleY: Float = mAxesManager.axesOffsetY.toFloat()
                    var circleScale: Float = 0f
                    val maxBound = max(radiusPixel, mAxesManager.axesLengthY.toFloat())
                    val circleLevel: Float = mAxesManager.tickSpacing()
                    // Rings are centred on the origin, and the radius grows before each draw. With
                    // maxBound 1000 and spacing 300, the radii drawn are 300, 600, 900 and 1200,
                    // so the last ring reaches past the larger side of the area.
                    while (circleScale < maxBound) {
                        circleScale += circleLevel
                        canvas.drawCircle(circleX, circleY, circleScale, gridPaint)
                    }
                    val axesDivisions: Int = 12
                    val drawPixelCircleRange = mAxesManager.axesStrategy.getBounds()
                    var line: Int
                    for (axes in 1 until axesDivisions) {
                        line = axes
                        // Rays come from multiples of 180/12 = 15 degrees, from 15 to 165. Index 6
                        // (90 degrees) is skipped because its tangent has no usable slope.
                        if (axesDivisions / 2 != line) {
                            //每条射线相隔15度
                            val lineKRad: Double = axes * (Math.PI / axesDivisions)
                            val lineK = tan(lineKRad)
                            // Each ray is a line through the data origin with slope tan(angle),
                            // built with two zero arguments and clipped against the axes
                            // strategy's bounds.
                            val line = LineD(lineK, 0.0, 0.0)
                            //[PointD, PointD]
                            val drawCrossLeft = LineIntersections.intersectRectLine(drawPixelCircleRange, line)
                            // Only a pair of intersection points is converted with toClient and
                            // drawn; any other count leaves the ray out.
                            if (2 == drawCrossLeft.size) {
                                val clientLeft = mAxesManager.toClient(drawCrossLeft[0])
                                val clientRight = mAxesManager.toClient(drawCrossLeft[1])
                                canvas.drawLine(clientLeft.x.toFloat(), clientLeft.y.toFloat(), clientRight.x.toFloat(), clientRight.y.toFloat(), gridPaint)
                            }
                        }
                    }
                }
            }
            //绘制横线和竖线
            val mDrawLineWidthLengthX: Float = mAxesManager.axesLengthX.toFloat()
            val mDrawLineHeightLengthY: Float = mAxesManager.axesLengthY.toFloat()
            val mDrawTopLineX: Float = mAxesManager.axesOffsetX.toFloat()
            val mDrawTopLineY: Float = mAxesManager.axesOffsetY.toFloat()
            val mDrawTopLineDivision: Float = mAxesManager.tickSpacing()
            val bHorizontalArrowStart = mAxesManager.flagsX.flags.hasFlag(1)
            val bHorizontalArrowEnd = mAxesManager.flagsX.flags.hasFlag(2)
            val bVerticalArrowStart = mAxesManager.flagsY.flags.hasFlag(1)
            val bVerticalArrowEnd = mAxesManager.flagsY.flags.hasFlag(2)
            // The highlight colours follow the same night test as the axis colours: the outer
            // colour is for the wide pass and the inner colour for the narrow one.
            val highContrastColor = if (2 == App.instance.localNightMode) bundle.highlightOuterColorNight else bundle.highlightOuterColorDay
            val normalContrastColor = if(2 == App.instance.localNightMode) bundle.highlightInnerColorNight else bundle.highlightInnerColorDay
            val highlightWidth: Float = bundle.axisStrokeWidth.toFloat()
            val highlightSpace: Float = bundle.highlightSpace

            //坐标轴位置限制在绘制区域内
            val drawMaxPositionRangeX = min(max(mDrawTopLineX, highlightWidth), mDrawLineWidthLengthX - highlightWidth)
            val drawMaxPositionRangeY = min(max(mDrawTopLineY, highlightWidth), mDrawLineHeightLengthY - highlightWidth)

            //根据flags绘制坐标轴
            if (!bHorizontalArrowStart) {
                // When flagsX contains 2, the axis gets two highlight passes before its normal
                // stroke: a wide outer one, then a narrower inner one. The plain axis line is
                // drawn last, on top. With stroke width 3 and highlightSpace 2, the widths are 9,
                // 5 and 3.
                if (bHorizontalArrowEnd) {
                    //绘制高光
                    highlightPaint.strokeWidth = highlightWidth + highlightSpace * 3
                    highlightPaint.color = highContrastColor
                    canvas.drawLine(0f, drawMaxPositionRangeY, mDrawLineWidthLengthX, drawMaxPositionRangeY, highlightPaint)
                    highlightPaint.strokeWidth = highlightWidth + highlightSpace
                    highlightPaint.color = normalContrastColor
                    canvas.drawLine(0f, drawMaxPositionRangeY, mDrawLineWidthLengthX, drawMaxPositionRangeY, highlightPaint)
                }
                canvas.drawLine(0f, drawMaxPositionRangeY, mDrawLineWidthLengthX, drawMaxPositionRangeY, strokePaint)
            }
            // The vertical axis follows the same rule, using flags 1 and 2 of flagsY.
            if (!bVerticalArrowStart) {
                if (bVerticalArrowEnd) {
                    //绘制高光
                    highlightPaint.strokeWidth = highlightWidth + highlightSpace * 3
                    highlightPaint.color = highContrastColor
                    canvas.drawLine(drawMaxPositionRangeX, 0f, drawMaxPositionRangeX, mDrawLineHeightLengthY, highlightPaint)
                    highlightPaint.strokeWidth = highlightWidth + highlightSpace
                    highlightPaint.color = normalContrastColor
                    canvas.drawLine(drawMaxPositionRangeX, 0f, drawMaxPositionRangeX, mDrawLineHeightLengthY, highlightPaint)
                }
                canvas.drawLine(drawMaxPositionRangeX, 0f, drawMaxPositionRangeX, mDrawLineHeightLengthY, strokePaint)
            }

            //绘制标尺
            val dataScale: Float = mAxesManager.scale.toFloat()
            // getOrder() multiplies both the Y label offset and the Y value step, so its sign
            // decides whether Y values grow or shrink down the screen.
            val dataSin: Int = mAxesManager.axesStrategy.getOrder()
            val dataXArrowStart: Boolean = mAxesManager.flagsX.flags.hasFlag(1)
            val dataYArrowStart: Boolean = mAxesManager.flagsY.flags.hasFlag(1)
            val mDrawTopMarginText: Float = 12f
            val metrics: Paint.FontMetrics = textPaint.fontMetrics
            // The pixel spacing is turned into a label step: with spacing 100 and dataScale 50,
            // adjacent ticks are labelled 2 units apart.
            val scale: Float = mDrawTopLineDivision / dataScale
            // Centres text vertically on a tick, since fontMetrics.top is negative: for top -20
            // and bottom 6 the baseline shift is 7.
            val baseline = -0.5f * (metrics.top + metrics.bottom)
            if (!dataXArrowStart) {
                val showMarginY: Float
                // X labels sit 12 px above the axis. When the axis is at or above the top edge,
                // they go 12 px plus the ascent below the top; when it is at the bottom edge, they
                // go 12 px above the bottom.
                if (mDrawTopLineY <= 1f) {
                    showMarginY = mDrawTopMarginText - metrics.ascent
                } else if (mDrawLineHeightLengthY - 1f <= mDrawTopLineY) {
                    showMarginY = mDrawLineHeightLengthY - mDrawTopMarginText
                } else {
                    showMarginY = mDrawTopLineY - mDrawTopMarginText
                }

                //x
                val leftStartPositionFooter: Int = (mDrawTopLineX / mDrawTopLineDivision).toInt()
                //第一个标尺点特殊处理
                var leftAxis: Float = mDrawTopMarginText + mDrawTopLineX - leftStartPositionFooter * mDrawTopLineDivision
                // Labels start on the origin-aligned tick column, shifted 12 px right. With offset
                // 250, spacing 100 and scale 2, they are at x 62, 162, 262 with values -4, -2 and
                // 0; the 0 is skipped.
                var leftValue = -(leftStartPositionFooter * scale)
                while (leftAxis < mDrawLineWidthLengthX) {
                    //原点处不绘制数值
                    if (!DoubleUtil.isNearZero(leftValue.toDouble())) {
                        // Formats with two decimals in English locale and then removes ".00", so
                        // 2.0 prints "2" and 2.5 prints "2.50".
                        val leftText = String.format(Locale.ENGLISH, "%.2f", leftValue.toDouble()).replace(".00", "")
                        textPaint.measureText(leftText)
                        canvas.drawText(leftText, leftAxis, showMarginY, textPaint)
                    }
                    leftAxis += mDrawTopLineDivision
                    leftValue += scale
                }
            }
            if (!dataYArrowStart) {
                //y
                val bottomTextNum = mDrawTopMarginText * dataSin
                val showMarginX: Float
                val sign: Float
                // Y labels sit 12 px right of the axis. When the axis is at the right edge, they
                // are placed 12 px inside it, and sign -1 moves each label left by its measured
                // width so that it ends there.
                if (mDrawTopLineX <= 1f) {
                    showMarginX = mDrawTopMarginText
                    sign = 0f
                } else if (mDrawLineWidthLengthX - 1f <= mDrawTopLineX) {
                    showMarginX = mDrawLineWidthLengthX - mDrawTopMarginText
                    sign = -1f
                } else {
                    showMarginX = mDrawTopLineX + mDrawTopMarginText
                    sign = 0f
                }

                val rightStartPositionFooter: Int = (mDrawTopLineY / mDrawTopLineDivision).toInt()
                //第一个标尺点特殊处理
                var rightAxis: Float = mDrawTopLineY + bottomTextNum - rightStartPositionFooter * mDrawTopLineDivision
                // The first Y label is placed 12 * getOrder() px from the origin-aligned row. With
                // getOrder() 1, offset 250 and spacing 100, it sits at 62 with value -2 * scale,
                // and each step down adds getOrder() * scale.
                var rightValue = -dataSin * rightStartPositionFooter * scale
                while (rightAxis < mDrawLineHeightLengthY) {
                    if (!DoubleUtil.isNearZero(rightValue.toDouble())) {
                        val rightText = String.format(Locale.ENGLISH, "%.2f", rightValue.toDouble()).replace(".00", "")
                        val rightTextW = textPaint.measureText(rightText)
                        // The label is drawn at showMarginX, shifted left by its width only when
                        // sign is -1, with baseline centring it on rightAxis.
                        canvas.drawText(rightText, showMarginX + (rightTextW * sign), rightAxis + baseline, textPaint)
                    }
                    rightAxis += mDrawTopLineDivision
                    rightValue += dataSin * scale
                }
            }
        }
    }

}
