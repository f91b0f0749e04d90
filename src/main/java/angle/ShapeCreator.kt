/*
 * Turns a filled-in construction model into a finished geometry element and hands it back through
 * a callback. ShapeCreator is a (String) -> Unit whose fixed index picks one recipe: the owner is
 * cast to GeometryElement, its model is cast to the type that recipe expects, and nothing is built
 * unless that model is dirty. Most recipes label a new definition through the view's
 * elementManager, write its style through an ElementPropertyWriter over a ViewBridge, bind the
 * model's input values into the new definition's slots, dispose the model, then add fresh layers
 * for the values the model did not supply. The new definition is wrapped and passed, with any
 * point or label wrappers made along the way, to the owner's callback.
 */
package angle

import app.element.ConstructionSession
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleByGeneralForm
import app.geometry.circle.CircleByStandardForm
import app.geometry.circle.CircleByThreePoints
import app.geometry.circle.CircleCenterRadiusDef
import app.geometry.circle.CircleElement
import app.geometry.circle.CircleGeneralFormDef
import app.geometry.circle.CircleShape
import app.geometry.circle.CircleStandardValidity
import app.geometry.circle.ThreePointsValidity
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.constraint.PointValidityElement
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseElement
import app.geometry.ellipse.EllipseStandardFormDocument
import app.geometry.ellipse.EllipseElementBase
import app.geometry.ellipse.FocusPointDocument
import app.geometry.function.ExpressionElementBase
import app.geometry.function.ExpressionElement as FunctionDefinition
import app.geometry.function.FunctionElement
import app.geometry.line.GeneralLine
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineByPointsForm
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineElement
import app.geometry.line.LineGeneralForm
import app.geometry.line.GeneralLineModel
import app.geometry.line.LineInterceptionForm
import app.geometry.line.PointSlopeForm
import app.geometry.line.TwoPointLine
import app.geometry.polygon.CentroidShape
import app.geometry.polygon.QuadrilateralBase
import app.geometry.polygon.IsoscelesTrapezoidDefinition
import app.geometry.polygon.Quadrilateral
import app.geometry.polygon.TrapezoidShape
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.QuadrilateralShape
import app.geometry.polygon.QuadrilateralWithCentroid
import app.geometry.polygon.RectangleShape
import app.geometry.polygon.RightTrapezoidShape
import app.geometry.polygon.TriangleBase
import app.geometry.polygon.TriangleDefinition
import app.geometry.polygon.TriangleElement
import app.geometry.polygon.ValidatedTriangleDefinition
import app.polygon.PolygonController
import app.polygon.PolygonElement
import app.polygon.PolygonShape
import app.polygon.PolygonGroup
import app.polygon.PolygonValidElement
import app.polygon.RegularPolygonElement
import app.state.VxInteger
import app.state.CountingValue
import app.state.VxLabel
import app.state.PolarValue
import app.lottie.ViewBridge
import callback.ValueCallback
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import app.profile.ProfileBundle
import app.util.AppUtils
import java.util.LinkedList

/**
 * Holds owner, which every recipe casts to GeometryElement to reach the model and the callback,
 * the view whose elementManager and valueManager supply labels and values, and an index that
 * selects the recipe invoke runs. Because index is a val, one instance always runs the same
 * recipe. Being a (String) -> Unit, an instance can be passed wherever a one-string callback is
 * taken.
 */
class ShapeCreator(val owner: ConstructionSession, val geometryView: GeometryView, val index: Int): (String) -> Unit {

    /**
     * Every branch returns Unit, either directly or by returning a helper's Unit result. Indices 0
     * to 22 other than 7 are handled inline, 7 and 23 to 28 go to private helpers, and any other
     * value, negative ones included, falls to the else recipe. For example, index 12 builds a
     * circle through three points, while both 29 and -1 build a TrapezoidShape.
     */
    override operator fun invoke(o: String) {
        when(index) {
            0 -> {
                // This cast and the model cast below both use as, so an owner that is not a
                // GeometryElement, or a model of another type, throws ClassCastException before
                // the dirty check is reached.
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as AngleValidity
                // When the model is not dirty the branch does nothing at all: no label is
                // requested, the model is not disposed and the callback is not called. Every
                // recipe in this class opens with the same guard.
                if (schema.dirty) {
                    val element2 = AngleLabelElement(geometryView)
                    val id = element2.typeName
                    // The label is requested by the new element's typeName, before any of its
                    // slots are bound.
                    val label = geometryView.elementManager.nextLabel(id)
                    // Indices 0 to 6 use the bridge only for the text style write; the shape
                    // recipes further down also create their derived layers through it.
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    // Indices 0 to 6 style their element with writeTextStyle and a false flag, the
                    // closed shapes use writeStrokeAndFill, and the function and the lines use
                    // writeStroke.
                    writer.writeTextStyle(element2, layerStack, label, false)
                    // The value held by the model's Angle slot is bound into the new element's
                    // slot of the same name. The read comes before dispose, so nothing touches the
                    // model after it is disposed.
                    val v = schema.findSlot("Angle").value
                    element2.findSlot("Angle").bind(v)
                    schema.dispose()
                    // The finished definition is wrapped in an AngleElement. Indices 1 to 6 wrap
                    // their own definitions in AngleElement too, so all seven value recipes report
                    // this wrapper type.
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    // owner is read from the GeometryElement and may be null, in which case the ?.
                    // call reports nothing; the model has been disposed either way. The empty list
                    // means this recipe makes no extra wrappers.
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            1->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CoordinateValidity
                if (schema.dirty) {
                    // Same flow as index 0, with a CoordinateElement built from a
                    // CoordinateValidity model and its PointCoordinate slot carried across.
                    val element2 = CoordinateElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("PointCoordinate").value
                    element2.findSlot("PointCoordinate").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            2->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CountingValidity
                if (schema.dirty) {
                    // Index 2 carries the Counting slot from a CountingValidity model into a new
                    // CountingElement.
                    val element2 = CountingElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("Counting").value
                    element2.findSlot("Counting").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            3->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as DoubleCheckElement
                if (schema.dirty) {

                    // In this recipe the bridge is made before the DoubleElement. The flow is
                    // otherwise that of index 0, carrying the Double slot.
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val element2 = DoubleElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("Double").value
                    element2.findSlot("Double").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            4->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as ExpressionValidity
                if (schema.dirty) {
                    // This ExpressionElement is not the imported
                    // app.geometry.function.ExpressionElement. That class is renamed
                    // FunctionDefinition by the import alias and is built by index 15 instead.
                    val element2 = ExpressionElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("Expression").value
                    element2.findSlot("Expression").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            5->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as SizeElement
                if (schema.dirty) {

                    // Index 5 carries the Size slot from a SizeElement model into a
                    // SizeLabelElement.
                    val element2 = SizeLabelElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("Size").value
                    element2.findSlot("Size").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            6->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as StringElement
                if (schema.dirty) {

                    val layerStack = ViewBridge(geometryView.valueManager)
                    // Index 6 carries the String slot from a StringElement model into a
                    // StringLabelElement, again making the bridge first.
                    val element2 = StringLabelElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val writer = ElementPropertyWriter()
                    writer.writeTextStyle(element2, layerStack, label, false)
                    val v = schema.findSlot("String").value
                    element2.findSlot("String").bind(v)
                    schema.dispose()
                    val element1 = AngleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            7 -> {
                // Index 7 builds a free point from a PointValidityElement model; see
                // createElementWrapper.
                return createElementWrapper(o)
            }
            8 -> {
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CircleShape
                if (schema.dirty) {
                    // Index 8 builds a circle from a CircleShape model that supplies a center and
                    // a point on the circle. Radius, area and the perimeter label are created
                    // here.
                    val element2 = CircleByCenterPointDef(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    // writeStrokeAndFill is the style writer for every closed shape in this class,
                    // whether circle, ellipse or polygon.
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    // Both inputs are read before dispose, so v and v1 remain available for the
                    // label and the free point made afterwards.
                    val v = schema.findSlot("CircleCenter").value
                    val v1 = schema.findSlot("CirclePoint").value
                    element2.findSlot("CircleCenter").bind(v)
                    element2.findSlot("CirclePoint").bind(v1)
                    schema.dispose()
                    // The radius is not an input to this recipe, so it gets a fresh double layer,
                    // and so does the area.
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("CircleRadius").bind(v2)
                    val v3 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v3)
                    // DoublePerimeter is not bound to a new layer here. The slot itself goes to
                    // createLabel together with the center value v, and the returned wrapper is
                    // reported first.
                    val property = element2.findSlot("DoublePerimeter")
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    // Only the point on the circle gets a createFreePoint call; the center gets no
                    // wrapper of its own in this recipe.
                    val label2 = AppUtils.createFreePoint(geometryView, v1)
                    val element1 = CircleElement(geometryView,element2)
                    val callback = element.owner
                    // Two extras are reported: the perimeter label anchored at the center, and the
                    // point on the circle.
                    callback?.invoke(element1, listOf(label1, label2))
                }
                return
            }
            9-> {
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CircleCenterRadiusDef
                if(schema.dirty){
                    // Index 9 differs from index 8 because the radius is an input read from the
                    // model, so only the area needs a new double layer.
                    val element2 = CircleByCenterRadiusDef(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("CircleCenter").value
                    val v1 = schema.findSlot("CircleRadius").value
                    element2.findSlot("CircleCenter").bind(v)
                    element2.findSlot("CircleRadius").bind(v1)
                    schema.dispose()
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v2)
                    val property = element2.findSlot("DoublePerimeter")
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    val element1 = CircleElement(geometryView,element2)
                    val callback = element.owner
                    // One extra is reported, the perimeter label anchored at the center; no point
                    // on the circle exists to wrap.
                    callback?.invoke(element1, listOf(label1))
                }
                return
            }
            10->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CircleGeneralFormDef
                if (schema.dirty) {
                    // Index 10 reads the three general-form coefficients D, E and F. The center is
                    // not an input, so a new value from addColorLayer(1) is made before the binds
                    // and is bound to CircleCenter.
                    val element2 = CircleByGeneralForm(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("CircleGeneralD").value
                    val v1 = schema.findSlot("CircleGeneralE").value
                    val v2 = schema.findSlot("CircleGeneralF").value
                    val v3 = layerStack.addColorLayer(1)
                    element2.findSlot("CircleGeneralD").bind(v)
                    element2.findSlot("CircleGeneralE").bind(v1)
                    element2.findSlot("CircleGeneralF").bind(v2)
                    element2.findSlot("CircleCenter").bind(v3)
                    schema.dispose()
                    // Radius, area and perimeter are all fresh double layers. Unlike indices 8, 9
                    // and 12, the perimeter slot is bound directly and createLabel is not called.
                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("CircleRadius").bind(v4)
                    val v5 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v5)
                    val v6 = layerStack.addDoubleLayer()
                    element2.findSlot("DoublePerimeter").bind(v6)
                    // The only extra is the new center, wrapped as a free point.
                    val label1 = AppUtils.createFreePoint(geometryView, v3)
                    val element1 = CircleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, listOf(label1))
                }
                return
            }
            11->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as CircleStandardValidity
                if (schema.dirty) {
                    // Index 11 follows index 10 step for step, with the standard-form inputs A, B
                    // and R in place of D, E and F.
                    val element2 = CircleByStandardForm(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("CircleStandardA").value
                    val v1 = schema.findSlot("CircleStandardB").value
                    val v2 = schema.findSlot("CircleStandardR").value
                    val v3 = layerStack.addColorLayer(1)
                    element2.findSlot("CircleStandardA").bind(v)
                    element2.findSlot("CircleStandardB").bind(v1)
                    element2.findSlot("CircleStandardR").bind(v2)
                    element2.findSlot("CircleCenter").bind(v3)
                    schema.dispose()
                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("CircleRadius").bind(v4)
                    val v5 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v5)
                    val v6 = layerStack.addDoubleLayer()
                    element2.findSlot("DoublePerimeter").bind(v6)
                    val label1 = AppUtils.createFreePoint(geometryView, v3)
                    val element1 = CircleElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, listOf(label1))
                }
                return
            }
            12->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as ThreePointsValidity
                if (schema.dirty) {
                    // Index 12 builds a circle through three points taken from a
                    // ThreePointsValidity model and creates its center as a new value.
                    val element2 = CircleByThreePoints(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("Point1").value
                    val v1 = schema.findSlot("Point2").value
                    val v2 = schema.findSlot("Point3").value
                    val v3 = layerStack.addColorLayer(1)
                    element2.findSlot("Point1").bind(v)
                    element2.findSlot("Point2").bind(v1)
                    element2.findSlot("Point3").bind(v2)
                    element2.findSlot("CircleCenter").bind(v3)
                    schema.dispose()
                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("CircleRadius").bind(v4)
                    val v5 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v5)
                    val property = element2.findSlot("DoublePerimeter")
                    // The perimeter label is anchored at Point1, while Point2, Point3 and the new
                    // center each get a free point wrapper.
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    val label2 = AppUtils.createFreePoint(geometryView, v1)
                    val label3 = AppUtils.createFreePoint(geometryView, v2)
                    val label4 = AppUtils.createFreePoint(geometryView, v3)
                    val element1 = CircleElement(geometryView,element2)
                    val callback = element.owner
                    // Four extras are reported, in the order label, Point2, Point3, center.
                    callback?.invoke(element1, listOf(label1,label2,label3,label4))

                }
                return
            }
            13->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as FocusPointDocument
                if (schema.dirty) {
                    // Index 13 builds an ellipse from two foci and a point on the curve, all three
                    // read from a FocusPointDocument model before dispose.
                    val element2 = EllipseDocument(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("EllipseFoci1").value

                    val v1 = schema.findSlot("EllipseFoci2").value

                    val v2 = schema.findSlot("EllipsePoint").value

                    element2.findSlot("EllipseFoci1").bind(v)
                    element2.findSlot("EllipseFoci2").bind(v1)
                    element2.findSlot("EllipsePoint").bind(v2)
                    schema.dispose()

                    // The center, the two semi-axes, the inclination, the eccentricity and the
                    // area are not inputs, so each gets a new layer after the model is disposed.
                    val v3 = layerStack.addColorLayer(1)
                    element2.findSlot("EllipseCenter").bind(v3)

                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("EllipseSemiMajorAxis").bind(v4)
                    val v5 = layerStack.addDoubleLayer()
                    element2.findSlot("EllipseSemiMinorAxis").bind(v5)
                    // The inclination is the one slot in this class given addTextLayer rather than
                    // a double or color layer.
                    val v6 = layerStack.addTextLayer()
                    element2.findSlot("AngleInclination").bind(v6)
                    val v7 = layerStack.addDoubleLayer()
                    element2.findSlot("EllipseEccentricity").bind(v7)
                    val v8 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v8)

                    val property = element2.findSlot("DoublePerimeter")
                    // The perimeter label is anchored at the first focus v. The second focus, the
                    // curve point and the new center become free points, giving four extras.
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    val label2 = AppUtils.createFreePoint(geometryView, v1)
                    val label3 = AppUtils.createFreePoint(geometryView, v2)
                    val label4 = AppUtils.createFreePoint(geometryView, v3)
                    val element1 = EllipseElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, listOf(label1,label2,label3,label4))

                }
                return
            }
            14->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as EllipseElementBase
                if (schema.dirty) {
                    // Index 14 works the other way round from index 13. Center, both semi-axes and
                    // inclination are inputs from an EllipseElementBase model, and both foci are
                    // created.
                    val element2 = EllipseStandardFormDocument(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)

                    val v = schema.findSlot("EllipseCenter").value
                    val v1 = schema.findSlot("EllipseSemiMajorAxis").value
                    val v2 = schema.findSlot("EllipseSemiMinorAxis").value
                    val v3 = schema.findSlot("AngleInclination").value
                    // Two layers are created here but are not bound to any slot.
                    val v4 = layerStack.addColorLayer(1)
                    val v5 = layerStack.addColorLayer(1)

                    element2.findSlot("EllipseCenter").bind(v)
                    element2.findSlot("EllipseSemiMajorAxis").bind(v1)
                    element2.findSlot("EllipseSemiMinorAxis").bind(v2)
                    element2.findSlot("AngleInclination").bind(v3)
                    schema.dispose()

                    // Each focus gets its own new layer, bound after dispose, and later its own
                    // free point wrapper.
                    val v6 = layerStack.addColorLayer(1)
                    element2.findSlot("EllipseFoci1").bind(v6)

                    val v7 = layerStack.addColorLayer(1)
                    element2.findSlot("EllipseFoci2").bind(v7)

                    val v8 = layerStack.addDoubleLayer()
                    element2.findSlot("EllipseEccentricity").bind(v8)
                    val v9 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v9)

                    val property = element2.findSlot("DoublePerimeter")
                    // Here the perimeter label is anchored at the center v that came from the
                    // model.
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    val label2 = AppUtils.createFreePoint(geometryView, v6)
                    val label3 = AppUtils.createFreePoint(geometryView,v7)

                    val element1 = EllipseElement(geometryView,element2)
                    val callback = element.owner
                    // Three wrappers are reported: the labelled center and the two foci.
                    callback?.invoke(element1, listOf(label1,label2,label3))

                }
                return
            }
            15->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as ExpressionElementBase
                if (schema.dirty) {

                    // FunctionDefinition is this file's alias for
                    // app.geometry.function.ExpressionElement. The result is wrapped in a
                    // FunctionElement rather than an AngleElement.
                    val element2 = FunctionDefinition(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    // Index 15 and the line recipes, indices 16 to 20, style their elements with
                    // writeStroke rather than writeStrokeAndFill.
                    writer.writeStroke(element2, layerStack, label)
                    val v = schema.findSlot("Expression").value
                    element2.findSlot("Expression").bind(v)
                    schema.dispose()
                    val element1 = FunctionElement(geometryView,element2)
                    val callback = element.owner
                    // A function definition makes no point wrappers, so its extras list is empty.
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            16->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as GeneralLineModel
                if (schema.dirty) {
                    // Index 16 builds a line from the general-form coefficients A, B and C. The
                    // slope and both intercepts are derived, each in a new double layer.
                    val element2 = LineGeneralForm(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStroke(element2, layerStack, label)
                    val v = schema.findSlot("LineGeneralA").value
                    val v1 = schema.findSlot("LineGeneralB").value
                    val v2 = schema.findSlot("LineGeneralC").value
                    element2.findSlot("LineGeneralA").bind(v)
                    element2.findSlot("LineGeneralB").bind(v1)
                    element2.findSlot("LineGeneralC").bind(v2)
                    schema.dispose()
                    val v3 = layerStack.addDoubleLayer()
                    element2.findSlot("LineSlopeK").bind(v3)
                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("LineInterceptionA").bind(v4)
                    val v5 = layerStack.addDoubleLayer()
                    element2.findSlot("LineInterceptionB").bind(v5)
                    val element1 = LineElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            17->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as LineInterceptionForm
                if (schema.dirty) {
                    // Index 17 takes both intercepts as inputs, so only the slope needs a new
                    // layer.
                    val element2 = LineByInterceptionsForm(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStroke(element2, layerStack, label)
                    val v = schema.findSlot("LineInterceptionA").value
                    val v1 = schema.findSlot("LineInterceptionB").value
                    element2.findSlot("LineInterceptionA").bind(v)
                    element2.findSlot("LineInterceptionB").bind(v1)
                    schema.dispose()
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("LineSlopeK").bind(v2)

                    val element1 = LineElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            18->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as PointSlopeForm
                if (schema.dirty) {
                    // Index 18 takes a point and a slope. Intercept A gets a new layer, and the
                    // LineInterceptionB slot is handed to createLabel, anchored at that point.
                    val element2 = LineByPointSlopeForm(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStroke(element2, layerStack, label)
                    val v = schema.findSlot("Point").value
                    val v1 = schema.findSlot("LineSlopeK").value
                    element2.findSlot("Point").bind(v)
                    element2.findSlot("LineSlopeK").bind(v1)
                    schema.dispose()
                    val v3 = layerStack.addDoubleLayer()
                    element2.findSlot("LineInterceptionA").bind(v3)
                    val property = element2.findSlot("LineInterceptionB")
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)

                    val element1 = LineElement(geometryView,element2)
                    val callback = element.owner
                    // The single extra is the label wrapper; the input point gets no free point
                    // wrapper of its own here.
                    callback?.invoke(element1, listOf(label1))
                }
                return
            }
            19->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as LineByPointsForm
                if (schema.dirty) {
                    // Index 19 builds a line through two points. Slope and intercept A are new
                    // layers, intercept B feeds the label anchored at Point1, and Point2 becomes a
                    // free point.
                    val element2 = TwoPointLine(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStroke(element2, layerStack, label)
                    var v: ElementValue
                    v = schema.findSlot("Point1").value
                    val v1 = schema.findSlot("Point2").value
                    element2.findSlot("Point1").bind(v)
                    element2.findSlot("Point2").bind(v1)
                    schema.dispose()
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("LineSlopeK").bind(v2)
                    val v3 = layerStack.addDoubleLayer()
                    element2.findSlot("LineInterceptionA").bind(v3)
                    val property = element2.findSlot("LineInterceptionB")
                    val label1 = GeometryUtils.createLabel(layerStack, property, geometryView, v)
                    val label2 = AppUtils.createFreePoint(geometryView, v1)
                    val element1 = LineElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, listOf(label1,label2))
                }
                return

            }
            20 -> {
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as GeneralLine
                if (schema.dirty) {
                    // Index 20 takes the slope and intercept B as inputs and derives intercept A.
                    // It reports no extras.
                    val element2 = LineBySlopeInterception(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStroke(element2, layerStack, label)
                    val v = schema.findSlot("LineSlopeK").value
                    val v1 = schema.findSlot("LineInterceptionB").value
                    element2.findSlot("LineSlopeK").bind(v)
                    element2.findSlot("LineInterceptionB").bind(v1)
                    schema.dispose()
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("LineInterceptionA").bind(v2)
                    val element1 = LineElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, emptyList<ElementWrapper>())
                }
                return
            }
            21->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as PolygonGroup
                if (schema.dirty) {
                    // Index 21 builds a polygon whose number of vertices comes from the model's
                    // PolygonSideCount value.
                    val element2 = PolygonShape(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("PolygonSideCount").value
                    element2.findSlot("PolygonSideCount").bind(v)
                    // sideCount is read after the count slot is bound. It is the size given to
                    // createParameters and the bound of the loop below.
                    val sideCount = v.toInteger()
                    // createParameters receives the count before any PolygonVertexN slot is looked
                    // up by name.
                    element2.createParameters(sideCount)
                    // The model's vertex values are gathered into a list by position. The loop
                    // indexes this list from 0, so it must hold at least sideCount entries, or
                    // list[vertexIndex] throws IndexOutOfBoundsException.
                    val values = schema.getPolygonVertexSlots()
                    val list = values.map { it.value }

                    val list1 = LinkedList<ElementWrapper>()
                    var vertexIndex = 0
                    // Slot names are one-based while the list is zero-based. With sideCount 5 the
                    // loop binds PolygonVertex1 to PolygonVertex5 to list[0] to list[4] and adds
                    // five free point wrappers. With a count of 0 or less it binds nothing and the
                    // extras list stays empty.
                    while (vertexIndex < sideCount) {
                        val n1 = vertexIndex + 1
                        element2.findSlot("PolygonVertex" + n1).bind(list[vertexIndex])
                        list1.add(AppUtils.createFreePoint(geometryView, list[vertexIndex]))
                        vertexIndex = n1
                    }
                    // dispose runs only after every vertex value has been taken from the list.
                    schema.dispose()
                    val v1 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v1)
                    val v2 = layerStack.addDoubleLayer()
                    element2.findSlot("DoublePerimeter").bind(v2)
                    val element1 = PolygonElement(geometryView,element2)
                    val callback = element.owner
                    // The extras are exactly the vertex wrappers, in vertex order, with no
                    // perimeter label.
                    callback?.invoke(element1, list1)
                }
                return

            }
            22->{
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as PolygonValidElement
                if (schema.dirty) {
                    // Index 22 builds a regular polygon. Only the count, the centroid and the
                    // first vertex come from the model.
                    val element2 = RegularPolygonElement(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v1 = schema.findSlot("PolygonSideCount").value
                    element2.findSlot("PolygonSideCount").bind(v1)
                    val sideCount = v1.toInteger()
                    // setVertexCount receives the count before the PolygonCentroid and
                    // PolygonVertexN slots are looked up.
                    element2.setVertexCount(sideCount)
                    val list: MutableList<ElementWrapper> = LinkedList()
                    // The centroid is reported first, then vertex 1, then the created vertices.
                    val v3 = schema.findSlot("PolygonCentroid").value
                    element2.findSlot("PolygonCentroid").bind(v3)
                    val label1 = AppUtils.createFreePoint(geometryView, v3)
                    list.add(label1)

                    val v4 = schema.findSlot("PolygonVertex1").value
                    element2.findSlot("PolygonVertex1").bind(v4)
                    val label2 = AppUtils.createFreePoint(geometryView, v4)
                    list.add(label2)
                    var n = 1

                    // The remaining vertices are new points, not taken from the schema
                    while (n < sideCount) {
                        // With sideCount 6 the loop runs for n from 1 to 5, binding PolygonVertex2
                        // to PolygonVertex6 to five new layers, so seven wrappers are reported.
                        // With a count of 1 or less the loop is skipped, and only the centroid and
                        // vertex 1 are reported.
                        val n1 = n + 1
                        val v5 = layerStack.addColorLayer(1)
                        element2.findSlot("PolygonVertex" + n1).bind(v5)
                        val label6 = AppUtils.createFreePoint(geometryView, v5)
                        list.add(label6)
                        n = n1
                    }
                    schema.dispose()
                    val v8 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v8)
                    val v9 = layerStack.addDoubleLayer()
                    element2.findSlot("DoublePerimeter").bind(v9)
                    // This recipe wraps its result in PolygonController, the same wrapper index 28
                    // uses, while index 21 uses PolygonElement.
                    val element1 = PolygonController(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, list)


                }
                return


            }
            23->{
                // Indices 23 to 28 delegate to the private helpers below. Each helper receives the
                // same string and applies the same dirty guard.
                return createTriangle(o)
            }
            24->{
                return createTriangleCopy(o)

            }
            25 -> {
                return createQuadrilateral(o)
            }
            26 -> {
                return createTriangleFromPoints(o)
            }
            27 -> {
                return createTriangleWithComputedVertex(o)
            }
            28 -> {
                return createTriangleWithCentroid(o)
            }
            else->{

                // Any index not matched above, negative or 29 and over, lands here and builds a
                // TrapezoidShape from the four vertices of a QuadrilateralBase model.
                val element = this.owner as GeometryElement
                val geometryView = this.geometryView
                val schema = element.model as QuadrilateralBase
                if (schema.dirty) {
                    val element2 = TrapezoidShape(geometryView)
                    val id = element2.typeName
                    val label = geometryView.elementManager.nextLabel(id)
                    val layerStack = ViewBridge(geometryView.valueManager)
                    val writer = ElementPropertyWriter()
                    writer.writeStrokeAndFill(element2, layerStack, label)
                    val v = schema.findSlot("PolygonVertex1").value
                    val v1 = schema.findSlot("PolygonVertex2").value
                    val v2 = schema.findSlot("PolygonVertex3").value
                    val v3 = schema.findSlot("PolygonVertex4").value
                    element2.findSlot("PolygonVertex1").bind(v)
                    element2.findSlot("PolygonVertex2").bind(v1)
                    element2.findSlot("PolygonVertex3").bind(v2)
                    element2.findSlot("PolygonVertex4").bind(v3)
                    schema.dispose()
                    val v4 = layerStack.addDoubleLayer()
                    element2.findSlot("DoubleArea").bind(v4)
                    val property3 = element2.findSlot("DoublePerimeter")
                    // The perimeter label is anchored at vertex 1 and the other three vertices
                    // become free points, so four extras are reported.
                    val label1 = GeometryUtils.createLabel(layerStack, property3, geometryView, v)
                    val label2 = AppUtils.createFreePoint(geometryView, v1)
                    val label3 = AppUtils.createFreePoint(geometryView, v2)
                    val label4 = AppUtils.createFreePoint(geometryView, v3)
                    val element1 = PolygonElement(geometryView,element2)
                    val callback = element.owner
                    callback?.invoke(element1, listOf(label1,label2,label3,label4))
                }
                return
            }

        }
    }

    /**
     * Builds a free point for index 7. Unlike the other recipes it uses no ViewBridge or style
     * writer: it creates and registers each value itself with keys from the view's valueManager,
     * and only the coordinate comes from the PointValidityElement model.
     */
    private fun createElementWrapper(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as PointValidityElement
        if (!schema.dirty) {
            return
        }
        val element2 = FreePointElement(geometryView)
        val label = geometryView.elementManager.nextLabel(element2.typeName)
        val valueManager = geometryView.valueManager
        val profile = App.instance.profile
        // If there is no profile, or the profile yields no bundle, a ProfileBundle built with null
        // supplies pointRadius. A non-null bundle of another type would fail the as cast.
        val bundle = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
        val pointRadius = bundle.pointRadius
        val flagsSlot = element2.findSlot("ElementFlags")
        // Each value created here follows the same order: a fresh key from generateKey,
        // registration with valueManager, then binding into the element's slot.
        val flags = VxInteger(valueManager.generateKey(), 0, 0)
        valueManager.register(flags)
        flagsSlot.bind(flags)
        val labelSlot = element2.findSlot("ElementLabel")
        // The label text is the one nextLabel returned for FreePointElement's typeName.
        val labelValue = VxLabel(valueManager.generateKey(), 0, label)
        valueManager.register(labelValue)
        labelSlot.bind(labelValue)
        val radiusSlot = element2.findSlot("PointRadius")
        // The radius value starts from the bundle's pointRadius; the other constructor arguments
        // are fixed.
        val radius = CountingValue(0, 10, 100, pointRadius, valueManager.generateKey())
        valueManager.register(radius)
        radiusSlot.bind(radius)
        // The coordinate is the only value taken from the model, and it is read before dispose, as
        // in every other recipe.
        val v = schema.findSlot("PointCoordinate").value
        element2.findSlot("PointCoordinate").bind(v)
        val polarSlot = element2.findSlot("PointPolar")
        val polar = PolarValue(valueManager.generateKey(), -Double.MAX_VALUE, -Double.MAX_VALUE)
        valueManager.register(polar)
        polarSlot.bind(polar)
        schema.dispose()
        // The point is wrapped in a plain ElementWrapper and reported with no extras.
        val element1 = ElementWrapper(geometryView, element2)
        val callback = element.owner
        callback?.invoke(element1, emptyList<ElementWrapper>())
    }

    /**
     * Runs for index 26. It builds a RectangleShape from three vertices of a TriangleBase model
     * plus a newly created fourth vertex, and wraps the result as a Quadrilateral.
     */
    private fun createTriangleFromPoints(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as TriangleBase
        if (!schema.dirty) {
            return
        }
        val element2 = RectangleShape(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        var property = schema.findSlot("PolygonVertex1")
        val v1 = property.value
        property = schema.findSlot("PolygonVertex2")
        val v2 = property.value
        property = schema.findSlot("PolygonVertex3")
        val v3 = property.value
        // Only the fourth vertex is new. It is created before the four slots are bound, so all
        // bindings happen together before dispose.
        val v4 = layerStack.addColorLayer(1)
        element2.findSlot("PolygonVertex1").bind(v1)
        element2.findSlot("PolygonVertex2").bind(v2)
        element2.findSlot("PolygonVertex3").bind(v3)
        element2.findSlot("PolygonVertex4").bind(v4)
        schema.dispose()
        // The area layer is created and bound in one step, and the perimeter slot goes to
        // createLabel anchored at vertex 1.
        element2.findSlot("DoubleArea").bind(layerStack.addDoubleLayer())
        val property1 = element2.findSlot("DoublePerimeter")
        val label1 = GeometryUtils.createLabel(layerStack, property1, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        val element1 = Quadrilateral(geometryView,element2)
        val callback = element.owner
        // Four extras are reported: the label, then free points for vertices 2 and 3 and for the
        // created vertex 4.
        callback?.invoke(element1, listOf(label1,label2,label3,label4))
    }

    /**
     * Runs for index 27. It builds a RightTrapezoidShape from three vertices of a
     * QuadrilateralShape model and a fourth vertex whose value is set before any slot is bound.
     */
    private fun createTriangleWithComputedVertex(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as QuadrilateralShape
        if (!schema.dirty) {
            return
        }
        val element2 = RightTrapezoidShape(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        var property = schema.findSlot("PolygonVertex1")
        val v1 = property.value
        property = schema.findSlot("PolygonVertex2")
        val v2 = property.value
        property = schema.findSlot("PolygonVertex3")
        val v3 = property.value
        val v4 = layerStack.addColorLayer(1)
        // The fourth vertex is computed from the first three
        val point1 = v1.toPointD()
        val point2 = v2.toPointD()
        // setValue runs before PolygonVertex4 is bound, so that slot starts out holding the result
        // of GeometryMath.pointToLineDistance for vertex 3 against vertices 1 and 2.
        v4.setValue(GeometryMath.pointToLineDistance(v3.toPointD(), point1, point2))
        element2.findSlot("PolygonVertex1").bind(v1)
        element2.findSlot("PolygonVertex2").bind(v2)
        element2.findSlot("PolygonVertex3").bind(v3)
        element2.findSlot("PolygonVertex4").bind(v4)
        schema.dispose()
        element2.findSlot("DoubleArea").bind(layerStack.addDoubleLayer())
        val property1 = element2.findSlot("DoublePerimeter")
        val label1 = GeometryUtils.createLabel(layerStack, property1, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        // The result is wrapped as a PolygonElement and reported with the same four extras as the
        // other three-vertex recipes.
        val element1 = PolygonElement(geometryView,element2)
        val callback = element.owner
        callback?.invoke(element1, listOf(label1,label2,label3,label4))
    }

    /**
     * Runs for index 28. Only the centroid and vertex 1 come from the CentroidShape model;
     * vertices 2, 3 and 4 are three new layers.
     */
    private fun createTriangleWithCentroid(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as CentroidShape
        if (!schema.dirty) {
            return
        }
        val element2 = QuadrilateralWithCentroid(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        val property = schema.findSlot("PolygonCentroid")
        val v1 = property.value
        val property1 = schema.findSlot("PolygonVertex1")
        val v2 = property1.value
        val v3 = layerStack.addColorLayer(1)
        val v4 = layerStack.addColorLayer(1)
        val v5 = layerStack.addColorLayer(1)
        element2.findSlot("PolygonCentroid").bind(v1)
        element2.findSlot("PolygonVertex1").bind(v2)
        element2.findSlot("PolygonVertex2").bind(v3)
        element2.findSlot("PolygonVertex3").bind(v4)
        element2.findSlot("PolygonVertex4").bind(v5)
        schema.dispose()
        element2.findSlot("DoubleArea").bind(layerStack.addDoubleLayer())
        val property2 = element2.findSlot("DoublePerimeter")
        // Here the perimeter label is anchored at the centroid v1, so five extras are reported:
        // the label, vertex 1 and the three created vertices.
        val label1 = GeometryUtils.createLabel(layerStack, property2, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        val label5 = AppUtils.createFreePoint(geometryView, v5)
        // The result is wrapped in a PolygonController, as the regular polygon of index 22 is.
        val element1 = PolygonController(geometryView,element2)
        val callback = element.owner
        callback?.invoke(element1, listOf(label1,label2,label3,label4,label5))
    }

    /**
     * Runs for index 25. All four vertices come from the QuadrilateralBase model, so no point
     * layer is created and only the area gets a new layer. It reads the same model type as the
     * else recipe but builds a QuadrilateralElement instead of a TrapezoidShape.
     */
    private fun createQuadrilateral(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as QuadrilateralBase
        if (!schema.dirty) {
            return
        }
        val element2 = QuadrilateralElement(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        var property = schema.findSlot("PolygonVertex1")
        val v1 = property.value
        property = schema.findSlot("PolygonVertex2")
        val v2 = property.value
        property = schema.findSlot("PolygonVertex3")
        val v3 = property.value
        property = schema.findSlot("PolygonVertex4")
        val v4 = property.value
        element2.findSlot("PolygonVertex1").bind(v1)
        element2.findSlot("PolygonVertex2").bind(v2)
        element2.findSlot("PolygonVertex3").bind(v3)
        element2.findSlot("PolygonVertex4").bind(v4)
        schema.dispose()
        val v5 = layerStack.addDoubleLayer()
        element2.findSlot("DoubleArea").bind(v5)
        val property1 = element2.findSlot("DoublePerimeter")
        val label1 = GeometryUtils.createLabel(layerStack, property1, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        val element1 = PolygonElement(geometryView,element2)
        val callback = element.owner
        callback?.invoke(element1, listOf(label1,label2,label3,label4))
    }

    /**
     * Runs for index 24. It builds a TriangleElement whose first three vertices come from a
     * ValidatedTriangleDefinition model and whose PolygonVertex4 slot is bound to a newly created
     * value.
     */
    private fun createTriangleCopy(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as ValidatedTriangleDefinition
        if (!schema.dirty) {
            return
        }
        val element2 = TriangleElement(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        var property = schema.findSlot("PolygonVertex1")
        val v1 = property.value
        property = schema.findSlot("PolygonVertex2")
        val v2 = property.value
        property = schema.findSlot("PolygonVertex3")
        val v3 = property.value
        val v4 = layerStack.addColorLayer(1)
        element2.findSlot("PolygonVertex1").bind(v1)
        element2.findSlot("PolygonVertex2").bind(v2)
        element2.findSlot("PolygonVertex3").bind(v3)
        element2.findSlot("PolygonVertex4").bind(v4)
        schema.dispose()
        val v5 = layerStack.addDoubleLayer()
        element2.findSlot("DoubleArea").bind(v5)
        val property1 = element2.findSlot("DoublePerimeter")
        val label1 = GeometryUtils.createLabel(layerStack, property1, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        // Unlike createTriangle and createTriangleFromPoints, which wrap in Quadrilateral, this
        // recipe wraps its result in a PolygonElement.
        val element1 = PolygonElement(geometryView,element2)
        val callback = element.owner
        callback?.invoke(element1, listOf(label1,label2,label3,label4))
    }

    /**
     * Runs for index 23. It builds an IsoscelesTrapezoidDefinition from three vertices of a
     * TriangleDefinition model plus a created fourth vertex, following the same steps as
     * createTriangleFromPoints.
     */
    private fun createTriangle(o: Any?) {
        val element = this.owner as GeometryElement
        val geometryView = this.geometryView
        val schema = element.model as TriangleDefinition
        if (!schema.dirty) {
            return
        }
        val element2 = IsoscelesTrapezoidDefinition(geometryView)
        val id = element2.typeName
        val label = geometryView.elementManager.nextLabel(id)
        val layerStack = ViewBridge(geometryView.valueManager)
        val strokeAndFill = ElementPropertyWriter()
        strokeAndFill.writeStrokeAndFill(element2, layerStack, label)
        var property = schema.findSlot("PolygonVertex1")
        val v1 = property.value
        property = schema.findSlot("PolygonVertex2")
        val v2 = property.value
        property = schema.findSlot("PolygonVertex3")
        val v3 = property.value
        // The fourth vertex layer is made before binding and becomes the last free point wrapper.
        val v4 = layerStack.addColorLayer(1)
        element2.findSlot("PolygonVertex1").bind(v1)
        element2.findSlot("PolygonVertex2").bind(v2)
        element2.findSlot("PolygonVertex3").bind(v3)
        element2.findSlot("PolygonVertex4").bind(v4)
        schema.dispose()
        element2.findSlot("DoubleArea").bind(layerStack.addDoubleLayer())
        val property1 = element2.findSlot("DoublePerimeter")
        val label1 = GeometryUtils.createLabel(layerStack, property1, geometryView, v1)
        val label2 = AppUtils.createFreePoint(geometryView, v2)
        val label3 = AppUtils.createFreePoint(geometryView, v3)
        val label4 = AppUtils.createFreePoint(geometryView, v4)
        // The result is wrapped as a Quadrilateral and reported with the label and three free
        // points.
        val element1= Quadrilateral(geometryView,element2)
        val callback = element.owner
        callback?.invoke(element1, listOf(label1,label2,label3,label4))
    }
}
