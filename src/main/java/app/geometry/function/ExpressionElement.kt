package app.geometry.function

import app.element2.ElementSchema
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import expr.parse.ExpressionParser

/** Element form of an implicit function given by an expression. */
public class ExpressionElement(geometryView: GeometryView): ElementSchema(geometryView, 196096, 2131952192)
{
    /**
     * The override sits before init but runs only when called; its slot lookup needs the
     * Expression slot created in init.
     */
    override fun setKey(key: String)
    {
        val expression = findSlot("Expression").value
        // The element counts as dirty only while its expression value is valid.
        dirty = expression.isValid()

        super.setKey(key)
    }

    /** y = f(x) of the expression, by the project's expression parser; NaN where f has no value. */
    fun function(): (Double) -> Double {
        val node = runCatching { ExpressionParser(findSlot("Expression").value.toString()).expression }.getOrNull()
        val variables = hashMapOf<String, Any>("e" to Math.E)
        return { x -> variables["x"] = x; (runCatching { node?.evaluate(variables) }.getOrNull() as? Number)?.toDouble() ?: Double.NaN }
    }

    init
    {
        // Creates a ProfileBundle when the profile or its bundle is missing, as in
        // EllipseStandardFormDocument; the result is not kept.
        App.instance.profile.let {
            if (it == null || null == it.getBundle(ProfileBundle::class)) {
                ProfileBundle(null)
            }
        }

        // create visual properties [flags, label, color, line style, line width]
        val propFlags = GeometryUtils.addShapeProperty(slots,
            "ElementFlags",
            ShapeProperty(geometryView, 21),
            geometryView)

        val propTextLabel = GeometryUtils.addLinePointProperty(slots,
            "ElementLabel",
            propFlags, geometryView)

        val propLineColor = GeometryUtils.addColorProperty(slots,
            "StrokeColor",
            propTextLabel, geometryView)

        val propLineType = GeometryUtils.addStyleProperty(slots,
            "StrokeStyle",
            propLineColor, geometryView)

        slots["StrokeWidth"] = propLineType

        // create geometry properties [function expression]
        val propExpression = ShapeProperty(geometryView, 29)
        slots["Expression"] = propExpression

        // The only editable geometry is the expression, placed alone in a group with id 1.
        val groupCoordinate = ValueGroup(geometryView, 1)
        groups.add(groupCoordinate)

        groupCoordinate.slots.add(propExpression)
    }
}
