/*
 * Wraps one of four element forms (an expression, segment, mark or text) together with the
 * interaction handler and painter that suit it. The chosen constructor fixes kindElement, stores
 * the form and its id, and builds the handler and painter with this element as owner. The
 * overridden members switch on kindElement, and interaction, element, painter and flags cast the
 * stored objects to the types paired with that kind. build must run after construction. It
 * attaches the form's setKey to slot changes, calls setKey once to seed the dirty state, and for
 * segments and text also registers and runs the handler's update routine.
 */
package app.geometry.function

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.geometry.element.MarkElement
import app.geometry.element.MarkHandle
import app.geometry.element.TextElement
import app.geometry.element.TextHandle
import geometry.tool.SegmentHandler
import geometry.tool.SegmentProperties
import app.render.ElementPainter
import app.render.FunctionGraphPainter
import app.render.PolylineRenderer
import app.render.SegmentDrawer
import app.render.TextBoxRenderer
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

public class FunctionElement: GeometryElement
{
    // Set once by a constructor and never changed; it selects the branch in each override and in
    // build.
    private val kindElement: Int    //0 - fn, 1 - segment, 2 - mark, 3 - text
    private val elementForm: ElementSchema
    private val elementKey: String    //key of the element form, taken at construction
    private val kindHandler: ElementInteraction
    private val drawer: ElementPainter

    // The casts only confirm that kindHandler matches the type paired with kindElement; a mismatch
    // throws ClassCastException.
    override val interaction: ElementInteraction
        get() = when (kindElement) {
            0 -> kindHandler as FunctionInteraction
            1 -> kindHandler as SegmentHandler
            2 -> kindHandler as MarkHandle
            else -> kindHandler as TextHandle
        }

    // The name the paint settings callbacks use for the interaction.
    val handler: ElementInteraction get() = interaction

    override val element: ElementSchema      //文档域
        get() = when (kindElement) {
            0 -> elementForm as ExpressionElement
            1 -> elementForm as SegmentProperties
            2 -> elementForm as MarkElement
            else -> elementForm as TextElement
        }

    // Every branch returns elementKey, so the key stays the form id captured at construction.
    override val key: String get() = when (kindElement) {
            0 -> elementKey
            1 -> elementKey
            2 -> elementKey
            else -> elementKey
        }

    override val painter: ElementPainter   //渲染器
        get() = when (kindElement) {
            0 -> drawer as FunctionGraphPainter
            1 -> drawer as SegmentDrawer
            2 -> drawer as PolylineRenderer
            else -> drawer as TextBoxRenderer
        }

    // Expressions and segments count as curves; marks and text do not.
    override fun isCurve(): Boolean
    {
        return when (kindElement) {
            0 -> true
            1 -> true
            2 -> false
            else -> false
        }
    }

    // Builds a new ElementFlags around the form's ElementFlags slot value on every read.
    override val flags: ElementFlags get() = when (kindElement) {
            0 -> ElementFlags((elementForm as ExpressionElement).findSlot("ElementFlags").value)
            1 -> ElementFlags((elementForm as SegmentProperties).findSlot("ElementFlags").value)
            2 -> ElementFlags((elementForm as MarkElement).findSlot("ElementFlags").value)
            else -> ElementFlags((elementForm as TextElement).findSlot("ElementFlags").value)
        }

    // Only segments have a center, the midpoint of Point1 and Point2; for example, (0, 0) and (4,
    // 2) give (2, 1). The other kinds return null.
    override fun getCenter(): PointD? = when (kindElement) {
            0 -> null           //fn
            1 -> {              //midpoint of the segment
                val pt1 = (elementForm as SegmentProperties).findSlot("Point1").value.pointValue()
                val pt2 = (elementForm as SegmentProperties).findSlot("Point2").value.pointValue()
                PointD((pt2.x + pt1.x) * 0.5, (pt2.y + pt1.y) * 0.5)
            }
            2 -> null           //mark
            else -> null        //text
        }
    // Fixed type code per kind; marks and text share the same code.
    override fun typeCode(): Int = when (kindElement) {
            0 -> 11
            1 -> 2
            2 -> 1
            else -> 1
        }

    constructor(geometryView: GeometryView, elementForm: TextElement): super()
    {
        this.kindElement = 3
        this.elementForm = elementForm
        this.elementKey = elementForm.id
        // The handler and painter receive this element while construction is still running, after
        // kindElement, elementForm and elementKey are already assigned.
        kindHandler = TextHandle(geometryView, this)
        drawer = TextBoxRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, elementForm: SegmentProperties): super()
    {
        this.kindElement = 1
        this.elementForm = elementForm
        this.elementKey = elementForm.id
        kindHandler = SegmentHandler(geometryView, this)
        drawer = SegmentDrawer(geometryView, this)
    }

    constructor(geometryView: GeometryView, elementForm: ExpressionElement): super()
    {
        this.kindElement = 0
        this.elementForm = elementForm
        this.elementKey = elementForm.id
        kindHandler = FunctionInteraction(geometryView, this)
        drawer = FunctionGraphPainter(geometryView, this)
    }

    constructor(geometryView: GeometryView, elementForm: MarkElement): super()
    {
        this.kindElement = 2
        this.elementForm = elementForm
        this.elementKey = elementForm.id
        kindHandler = MarkHandle(geometryView, this)
        drawer = PolylineRenderer(geometryView, this)
    }

    public override fun build()
    {
        when (kindElement) {
            0 -> {  //math function -- ExpressionElement
                    //add listener to fn <ExpressionElement>
                val elementForm = element as ExpressionElement
                // Later edits of the Expression slot call setKey, which recomputes dirty; the
                // explicit setKey("") gives dirty a value before any edit.
                elementForm.findSlot("Expression").onChange = elementForm::setKey
                elementForm.setKey("")     // default initialization
            }
            1 -> {  //segment -- SegmentProperties
                    //add listener to segment <SegmentProperties>
                val elementForm = element as SegmentProperties
                // A change to either endpoint reruns setKey for the segment form.
                elementForm.findSlot("Point1").onChange = elementForm::setKey
                elementForm.findSlot("Point2").onChange = elementForm::setKey
                elementForm.setKey("")

                // updateLine is registered on the form's listeners and also called once directly
                // with an empty key, so the handler has run before any later change.
                elementForm.listeners.add(
                    (kindHandler as SegmentHandler)::updateLine)
                (kindHandler as SegmentHandler).updateLine("")
            }
            // Marks wire only the Mark slot and add no extra listener.
            2 -> {  //mark -- MarkElement
                val elementForm = element as MarkElement
                elementForm.findSlot("Mark").onChange = elementForm::setKey
                elementForm.setKey("")     // default initialization
            }
            else -> {   //textbox -- TextElement
                    //add to TextHandle <-- TextElement
                val elementForm = element as TextElement
                // Both the position slot and the text slot route their changes through setKey.
                elementForm.findSlot("PointCoordinate").onChange = elementForm::setKey

                elementForm.findSlot("Text").onChange = elementForm::setKey
                // After this seeding call, updateTextSize is added to the form's listeners and
                // invoked once directly, as for segments.
                elementForm.setKey("")

                // add to TextHandle <-- textHandle <- TextElement
                elementForm.listeners.add(
                    (kindHandler as TextHandle)::updateTextSize)
                (kindHandler as TextHandle).updateTextSize("")
            }
        }
    }
}
