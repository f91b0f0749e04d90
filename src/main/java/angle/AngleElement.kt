/*
 * Wraps one of eleven data schemas as a geometry element, always painted by a LabelRenderer. Each
 * constructor overload fixes the category number, creates the interaction class that matches its
 * data type, and takes the element key from the data's id. build later uses category to cast
 * element and interaction back to those classes. It routes each input slot's onChange to the
 * schema's setKey, runs setKey once, registers the interaction's refresh method as an element
 * listener, and calls it once. The element is never a curve, has no centre, reports type code 11,
 * and reads its flags from the "ElementFlags" slot on each access.
 */
package angle

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.render.ElementPainter
import app.render.LabelRenderer
import app.element2.ElementSchema

// 标签元素：category 决定所包装的数据类与交互类
class AngleElement : GeometryElement {
    /**
     * Holds 0 to 10, one value per constructor. The casts in build hold only because category and
     * the data type are set together.
     */
    val category: Int
    override val element: ElementSchema
    /**
     * Copied from data.id once, at construction.
     */
    override val key: String
    override val interaction: ElementInteraction
    override val painter: LabelRenderer

    // The names the paint settings callbacks use for the data object and its interaction.
    val source: ElementSchema get() = element
    val handler: ElementInteraction get() = interaction

    /**
     * Category 0 covers the slopes of two lines and is handled by AngleByStraights.
     */
    constructor(geometryView: GeometryView, data: AngleByStraightsData) {
        category = 0
        element = data
        key = data.id
        interaction = AngleByStraights(geometryView, this)
        // Every overload passes this element to a new LabelRenderer, so all categories use the
        // same painter class.
        painter = LabelRenderer(geometryView, this)
    }

    /**
     * Category 1 covers three points and is handled by AngleByThreePoints.
     */
    constructor(geometryView: GeometryView, data: ThreePointsElement) {
        category = 1
        element = data
        key = data.id
        interaction = AngleByThreePoints(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: AngleLabelElement) {
        category = 2
        element = data
        key = data.id
        interaction = AngleLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: CoordinateElement) {
        category = 3
        element = data
        key = data.id
        interaction = CoordinateLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: CountingElement) {
        category = 4
        element = data
        key = data.id
        interaction = CountingLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: PointLineDistanceElement) {
        category = 5
        element = data
        key = data.id
        interaction = DistanceLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: DistanceElement) {
        category = 6
        element = data
        key = data.id
        interaction = DistanceLabel(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: DoubleElement) {
        category = 7
        element = data
        key = data.id
        interaction = DoubleLabel(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: ExpressionElement) {
        category = 8
        element = data
        key = data.id
        interaction = ExpressionLabel(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: SizeLabelElement) {
        category = 9
        element = data
        key = data.id
        interaction = SizeLabelHandler(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: StringLabelElement) {
        category = 10
        element = data
        key = data.id
        interaction = StringLabelHandler(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    /**
     * Labels are never treated as curves, whatever their category.
     */
    override fun isCurve(): Boolean {
        return false
    }

    /**
     * Wires change handling for the current category. Each branch follows the same order: set
     * onChange on its inputs, validate once with setKey(""), add the refresh listener, then
     * refresh once so the label's values exist before any edit.
     */
    override fun build() {
        when (category) {
            0 -> {//角度直线
                val angleByStraightsData = element as AngleByStraightsData

                // This is an assignment, so it replaces any earlier onChange handler on that slot.
                // Each slope edit now revalidates through setKey.
                angleByStraightsData.findSlot("LineSlopeK1").onChange = angleByStraightsData::setKey

                angleByStraightsData.findSlot("LineSlopeK2").onChange = angleByStraightsData::setKey

                // Sets dirty from the current slopes before the first render, which skips its work
                // while dirty is false.
                angleByStraightsData.setKey("")

                val angleElementHandler = this.interaction as AngleByStraights

                // render ignores its key argument, so the same method serves as the listener and
                // as the direct call below.
                element.listeners.add(angleElementHandler::render)

                angleElementHandler.render("")
            }
            1 -> {//三点角度
                val threePointsElement = element as ThreePointsElement

                threePointsElement.findSlot("Point1").onChange = threePointsElement::setKey

                threePointsElement.findSlot("Point2").onChange = threePointsElement::setKey

                // A change to any of the three points revalidates the angle.
                threePointsElement.findSlot("Point3").onChange = threePointsElement::setKey

                threePointsElement.setKey("")

                val angleByThreePoints = this.interaction as AngleByThreePoints

                element.listeners.add(angleByThreePoints::render)

                angleByThreePoints.render("")
            }
            2 -> {//角度标签
                val angleLabelElement = element as AngleLabelElement

                // Categories 2 to 4 each watch one input slot and refresh through drawLabel.
                angleLabelElement.findSlot("Angle").onChange = angleLabelElement::setKey

                angleLabelElement.setKey("")

                val angleLabel = this.interaction as AngleLabelPainter

                element.listeners.add(angleLabel::drawLabel)

                angleLabel.drawLabel("")
            }
            3 -> {//坐标点标签
                val coordinateElement = element as CoordinateElement

                coordinateElement.findSlot("PointCoordinate").onChange = coordinateElement::setKey

                coordinateElement.setKey("")

                val coordinateHandler = this.interaction as CoordinateLabelPainter

                element.listeners.add(coordinateHandler::drawLabel)

                coordinateHandler.drawLabel("")
            }
            4 -> {//计数标签
                val countingElement = element as CountingElement

                countingElement.findSlot("Counting").onChange = countingElement::setKey

                countingElement.setKey("")

                val countingLabelPainter = this.interaction as CountingLabelPainter

                element.listeners.add(countingLabelPainter::drawLabel)

                countingLabelPainter.drawLabel("")
            }
            5 -> {//点到直线距离
                val pointLineDistanceElement = element as PointLineDistanceElement

                pointLineDistanceElement.findSlot("Point").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.findSlot("LineSlopeK").onChange = pointLineDistanceElement::setKey

                // Category 5 watches four slots: the point, the slope, and both intercept values
                // of the line.
                pointLineDistanceElement.findSlot("LineInterceptionA").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.findSlot("LineInterceptionB").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.setKey("")

                val distanceHandler = this.interaction as DistanceLabelPainter

                element.listeners.add(distanceHandler::drawLabel)

                distanceHandler.drawLabel("")
            }
            6 -> {//两点距离
                val twoPointsDistanceElement = element as DistanceElement

                twoPointsDistanceElement.findSlot("Point1").onChange = twoPointsDistanceElement::setKey

                twoPointsDistanceElement.findSlot("Point2").onChange = twoPointsDistanceElement::setKey

                twoPointsDistanceElement.setKey("")

                val twoPointsHandler = this.interaction as DistanceLabel

                // Categories 6 to 8 refresh through updateText; categories 9 and 10 refresh
                // through fitSizeToText.
                element.listeners.add(twoPointsHandler::updateText)

                twoPointsHandler.updateText("")
            }
            7 -> {//数值标签
                val doubleLabelElement = element as DoubleElement

                doubleLabelElement.findSlot("Double").onChange = doubleLabelElement::setKey

                doubleLabelElement.setKey("")

                val doubleLabelPainter = this.interaction as DoubleLabel

                element.listeners.add(doubleLabelPainter::updateText)

                doubleLabelPainter.updateText("")
            }
            8 -> {//表达式标签
                val expressionLabelElement = element as ExpressionElement

                expressionLabelElement.findSlot("Expression").onChange = expressionLabelElement::setKey

                expressionLabelElement.setKey("")

                val expressionLabelPainter = this.interaction as ExpressionLabel

                element.listeners.add(expressionLabelPainter::updateText)

                expressionLabelPainter.updateText("")
            }
            9 -> {//尺寸标签
                val sizeLabelElement = element as SizeLabelElement

                sizeLabelElement.findSlot("Size").onChange = sizeLabelElement::setKey

                sizeLabelElement.setKey("")

                val sizeLabelPainter = this.interaction as SizeLabelHandler

                element.listeners.add(sizeLabelPainter::fitSizeToText)

                sizeLabelPainter.fitSizeToText("")
            }
            else -> {//字符串标签
                val stringLabelElement = element as StringLabelElement

                stringLabelElement.findSlot("String").onChange = stringLabelElement::setKey

                stringLabelElement.setKey("")

                val stringLabelPainter = this.interaction as StringLabelHandler

                element.listeners.add(stringLabelPainter::fitSizeToText)

                stringLabelPainter.fitSizeToText("")
            }
        }
    }

    override fun getCenter(): PointD? {
        // No category has a centre point.
        return null
    }


    override val flags: ElementFlags
        get() = ElementFlags(element.findSlot("ElementFlags").value)

    override fun typeCode(): Int {
        // All eleven categories share one type code; category, not this value, tells them apart.
        return 11
    }
}
