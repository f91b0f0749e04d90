package drawingformat

import app.element2.ElementValue
import app.state.AngleValue
import app.state.ColorValue
import app.state.CountingValue
import app.state.DoubleValue
import app.state.PolarValue
import app.state.SizeValue
import app.state.StringValue
import app.state.TextValue
import app.state.VxExpression
import app.state.VxInteger
import app.state.VxLabel
import app.state.VxMark
import app.state.VxPoint
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.storage.binary.BinaryReader
import java.io.IOException
import java.util.LinkedList

/**
 * Reads the value table of a version 0 drawing: a count, then that many records, each a type code
 * followed by the value's own fields, read by the same value classes and codes as
 * ValueManager.read. Every value is registered with the view's value manager, and the list keeps
 * the stream order, because the element and extras records that follow refer to values by their
 * position in it. An unknown type code fails the whole file.
 */
@Throws(IOException::class)
fun readElementIndex(view: GeometryView, reader: BinaryReader): LinkedList<ElementValue> {
    val valueManager = view.valueManager
    val values = LinkedList<ElementValue>()
    val count = reader.readInteger()
    for (i in 0 until count) {
        val typeCode = reader.readInteger()
        val value: ElementValue = when (typeCode) {
            16646401 -> AngleValue(reader)
            16646402 -> ColorValue(reader)
            16646403 -> CountingValue(reader)
            16646404 -> DoubleValue(reader)
            16646405 -> VxInteger(reader)
            16646406 -> VxPoint(reader)
            16646407 -> PolarValue(reader)
            16646408 -> SizeValue(reader)
            16646416 -> StringValue(reader)
            16646417 -> VxExpression(reader)
            16646418 -> VxLabel(reader)
            16646419 -> TextValue(reader)
            16646641 -> VxMark(reader)
            else -> throw IOException("UnknownTypeId=$typeCode")
        }
        // A duplicate key is not registered twice, but keeps its place in the list so later
        // indices stay aligned.
        valueManager.register(value)
        values.add(value)
    }
    return values
}
