package angle

import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import app.element.ElementFlags
import app.element.ElementInteraction
import element.GeometryElement
import app.render.ElementPainter
import app.render.LabelRenderer
import app.element2.ElementSchema

// 标签元素：category 决定所包装的数据类与交互类
class AngleElement : GeometryElement {
    /**
     * Must stay in step with the branches of build(): each value there casts source and handler to
     * the types its constructor stored, so a mismatch fails with a ClassCastException.
     */
    val category: Int
    val source: ElementSchema
    /**
     * Copied from the data object at construction, so it matches source.key.
     */
    override val key: String
    val handler: ElementInteraction
    /**
     * Every category shares the same LabelRenderer type; only the interaction differs.
     */
    val painter: LabelRenderer

    constructor(geometryView: GeometryView, data: AngleByStraightsData) {
        category = 0
        source = data
        key = data.key
        handler = AngleByStraights(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: ThreePointsElement) {
        category = 1
        source = data
        key = data.key
        handler = AngleByThreePoints(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: AngleElement2) {
        category = 2
        source = data
        key = data.key
        handler = AngleLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: CoordinateElement) {
        category = 3
        source = data
        key = data.key
        handler = CoordinateLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: CountingElement) {
        category = 4
        source = data
        key = data.key
        handler = CountingLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: PointLineDistanceElement) {
        category = 5
        source = data
        key = data.key
        handler = DistanceLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: TwoPointsDistanceElement) {
        category = 6
        source = data
        key = data.key
        handler = TwoPointsDistanceLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: DoubleLabelElement) {
        category = 7
        source = data
        key = data.key
        handler = DoubleLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: ExpressionLabelElement) {
        category = 8
        source = data
        key = data.key
        handler = ExpressionLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: SizeLabelElement) {
        category = 9
        source = data
        key = data.key
        handler = SizeLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, data: StringLabelElement) {
        category = 10
        source = data
        key = data.key
        handler = StringLabelPainter(geometryView, this)
        painter = LabelRenderer(geometryView, this)
    }

    /**
     * Labels are never moved through the generic move path; dragging is a no-op in the
     * interactions too.
     */
    override fun isMovable(): Boolean {
        return false
    }

    /**
     * Wires slot changes to the schema, then registers the handler as a listener on the schema,
     * and calls each once with an empty key so dirty and the derived label size are set before the
     * first draw.
     */
    override fun build() {
        when (category) {
            0 -> {//角度直线
                val angleByStraightsData = source as AngleByStraightsData

                // Order matters: onChanged must run before render, because render only recomputes
                // when onChanged has left dirty true.
                angleByStraightsData.findSlot("LineSlopeK1").onChange = angleByStraightsData::setKey

                angleByStraightsData.findSlot("LineSlopeK2").onChange = angleByStraightsData::setKey

                angleByStraightsData.onChanged("")

                val angleElementHandler = this.handler as AngleByStraights

                // Calling build() twice adds the listener twice, so render would run twice per
                // change.
                angleElementHandler.owner.source.listeners.add(angleElementHandler::render)

                angleElementHandler.render("")
            }
            1 -> {//三点角度
                val threePointsElement = source as ThreePointsElement

                threePointsElement.findSlot("Point1").onChange = threePointsElement::setKey

                threePointsElement.findSlot("Point2").onChange = threePointsElement::setKey

                threePointsElement.findSlot("Point3").onChange = threePointsElement::setKey

                threePointsElement.onChanged("")

                val angleByThreePoints = this.handler as AngleByThreePoints

                angleByThreePoints.owner.source.listeners.add(angleByThreePoints::render)

                angleByThreePoints.render("")
            }
            2 -> {//角度标签
                val angleElement2 = source as AngleElement2

                angleElement2.findSlot("Angle").onChange = angleElement2::setKey

                angleElement2.onChanged("")

                val angleLabel = this.handler as AngleLabelPainter

                angleLabel.owner.source.listeners.add(angleLabel::render)

                angleLabel.render("")
            }
            3 -> {//坐标点标签
                val coordinateElement = source as CoordinateElement

                coordinateElement.findSlot("PointCoordinate").onChange = coordinateElement::setKey

                coordinateElement.onChanged("")

                val coordinateHandler = this.handler as CoordinateLabelPainter

                coordinateHandler.owner.source.listeners.add(coordinateHandler::render)

                coordinateHandler.render("")
            }
            4 -> {//计数标签
                val countingElement = source as CountingElement

                countingElement.findSlot("Counting").onChange = countingElement::setKey

                countingElement.onChanged("")

                val countingLabelPainter = this.handler as CountingLabelPainter

                countingLabelPainter.owner.source.listeners.add(countingLabelPainter::render)

                countingLabelPainter.render("")
            }
            5 -> {//点到直线距离
                val pointLineDistanceElement = source as PointLineDistanceElement

                pointLineDistanceElement.findSlot("Point").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.findSlot("LineSlopeK").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.findSlot("LineInterceptionA").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.findSlot("LineInterceptionB").onChange = pointLineDistanceElement::setKey

                pointLineDistanceElement.onChanged("")

                val distanceHandler = this.handler as DistanceLabelPainter

                distanceHandler.owner.source.listeners.add(distanceHandler::render)

                distanceHandler.render("")
            }
            6 -> {//两点距离
                val twoPointsDistanceElement = source as TwoPointsDistanceElement

                twoPointsDistanceElement.findSlot("Point1").onChange = twoPointsDistanceElement::setKey

                twoPointsDistanceElement.findSlot("Point2").onChange = twoPointsDistanceElement::setKey

                twoPointsDistanceElement.onChanged("")

                val twoPointsHandler = this.handler as TwoPointsDistanceLabelPainter

                twoPointsHandler.owner.source.listeners.add(twoPointsHandler::render)

                twoPointsHandler.render("")
            }
            7 -> {//数值标签
                val doubleLabelElement = source as DoubleLabelElement

                doubleLabelElement.findSlot("Double").onChange = doubleLabelElement::setKey

                doubleLabelElement.onChanged("")

                val doubleLabelPainter = this.handler as DoubleLabelPainter

                doubleLabelPainter.owner.source.listeners.add(doubleLabelPainter::render)

                doubleLabelPainter.render("")
            }
            8 -> {//表达式标签
                val expressionLabelElement = source as ExpressionLabelElement

                expressionLabelElement.findSlot("Expression").onChange = expressionLabelElement::setKey

                expressionLabelElement.onChanged("")

                val expressionLabelPainter = this.handler as ExpressionLabelPainter

                expressionLabelPainter.owner.source.listeners.add(expressionLabelPainter::render)

                expressionLabelPainter.render("")
            }
            9 -> {//尺寸标签
                val sizeLabelElement = source as SizeLabelElement

                sizeLabelElement.findSlot("Size").onChange = sizeLabelElement::setKey

                sizeLabelElement.onChanged("")

                val sizeLabelPainter = this.handler as SizeLabelPainter

                sizeLabelPainter.owner.source.listeners.add(sizeLabelPainter::render)

                sizeLabelPainter.render("")
            }
            else -> {//字符串标签
                val stringLabelElement = source as StringLabelElement

                stringLabelElement.findSlot("String").onChange = stringLabelElement::setKey

                stringLabelElement.onChanged("")

                val stringLabelPainter = this.handler as StringLabelPainter

                stringLabelPainter.owner.source.listeners.add(stringLabelPainter::render)

                stringLabelPainter.render("")
            }
        }
    }

    /**
     * No anchor: position comes from the PointClient slot instead.
     */
    override fun anchorPoint(): PointD? {
        return null
    }

    override fun renderer(): ElementPainter {
        return painter
    }

    override fun schema(): ElementSchema {
        return source
    }

    override fun interaction(): ElementInteraction {
        return handler
    }

    /**
     * Built fresh on each read from the ElementFlags slot, so it always reflects the current slot
     * value.
     */
    override val flags: ElementFlags
        get() = ElementFlags(source.findSlot("ElementFlags").value)

    /**
     * Fixed drawing layer shared by every label category.
     */
    override fun layer(): Int {
        return 11
    }
}
