/*
 * Restores geometry elements and axes settings from a binary stream, and gathers geometry,
 * parsing, comparison and process helpers used elsewhere. Every property reader runs in the same
 * order: it calls verify, reads a count, then reads that many pairs of a tag string and an index
 * into a list of values already decoded from the stream, and assigns the indexed value to the
 * property that tag names. buildExpressionTree turns a flat list of expression nodes into one
 * tree, folding binary operators by level and then ternaries. getCurrentProcessName keeps its
 * answer in the shared processName field between calls.
 */
package app.utils

import android.app.Application
import android.os.Process
import android.text.TextUtils
import ast.BinaryNode
import ast.OperatorNode
import ast.PlusNode
import ast.TernaryNode
import app.collections.AxesManager
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import expr.node.ExpressionNode
import app.geometry.GeometryUtils
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import angle.AngleByStraightsData
import angle.AngleLabelElement
import angle.CoordinateElement
import angle.CountingElement
import angle.DoubleElement
import angle.ExpressionElement
import angle.SizeLabelElement
import angle.StringLabelElement
import app.errors.ErrorReporter
import app.element2.ElementValue
import expr.token.kind.OperatorKind
import expr.token.kind.SymbolKind

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.AbstractList
import java.util.Deque
import java.util.LinkedList
import java.util.zip.Deflater
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONException

object ExceptionReporter {

    @JvmField
    var initialized = false

    /**
     * Cache for getCurrentProcessName. Each lookup step overwrites it with that step's result, so
     * it ends up holding the last name found or null, and a null or empty value makes the next
     * call search again.
     */
    @JvmField
    var processName: String? = null

    /**
     * Restores an AngleByStraightsData from one binding block by copying each indexed value from
     * state into the property its tag names. Unknown tags are skipped, but their index is still
     * read, which keeps the stream aligned for the next pair. Of the readers here, only this one
     * maps LISL1 and LISL2, to the two line slope properties.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readLineProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: AngleByStraightsData,
        state: LinkedList<ElementValue>
    ) {
        // Every reader here calls this same check before its count; what the argument means is up
        // to BinaryReader.
        reader.verify(30)
        // repeat runs zero times for a count of zero or less, so the element is then left
        // unchanged.
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            // state is a LinkedList, so get walks the list and its cost grows with the index. An
            // index outside 0 until state.size throws IndexOutOfBoundsException.
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    // An invalid label is replaced in place with the next label the element
                    // manager gives for this type name. The object inside state is changed too, so
                    // a later binding to the same index gets the generated label.
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Angle").assign(prop)
                "LISL1" -> elem.property("LineSlopeK1").assign(prop)
                "LISL2" -> elem.property("LineSlopeK2").assign(prop)
            }
        }
    }

    /**
     * Same binding loop as readLineProperties, applied to an AngleLabelElement. VALU fills its
     * Angle property, and LISL1 or LISL2 entries are skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readCircleProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: AngleLabelElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Angle").assign(prop)
            }
        }
    }

    /**
     * Applies a binding block to the view's AxesManager instead of an element. AXGM sets the X
     * axis division, AXTY the axes mode and UNSI the scale, each converted with toInteger; no
     * label handling is involved.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readAxesProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        state: LinkedList<ElementValue>
    ) {
        // Fetched once, so every binding in the block updates the same manager.
        val axes: AxesManager = geometryView.axesManager
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "AXGM" -> axes.axisDivisionX = prop.toInteger()
                "AXTY" -> axes.setAxesMode(prop.toInteger())
                "UNSI" -> axes.scale = prop.toInteger()
            }
        }
    }

    /**
     * LENG sets the X axis length and OFFS the Y axis offset. readAxisTickProperties reads the
     * same two tags but applies them to the opposite axes, so the caller must pick the reader that
     * matches the block.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readAxisRangeProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        state: LinkedList<ElementValue>
    ) {
        val axes: AxesManager = geometryView.axesManager
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "LENG" -> axes.setAxesLengthX(prop.toInteger())
                "OFFS" -> axes.setAxesOffsetY(prop.toInteger())
            }
        }
    }

    /**
     * Counterpart of readAxisRangeProperties: here LENG sets the Y axis length and OFFS the X axis
     * offset.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readAxisTickProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        state: LinkedList<ElementValue>
    ) {
        val axes: AxesManager = geometryView.axesManager
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "LENG" -> axes.setAxesLengthY(prop.toInteger())
                "OFFS" -> axes.setAxesOffsetX(prop.toInteger())
            }
        }
    }

    /**
     * Binding loop for a CoordinateElement, in which VALU fills PointCoordinate; every other tag
     * maps as in readLineProperties.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readCountingPointProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: CoordinateElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("PointCoordinate").assign(prop)
            }
        }
    }

    /**
     * VALU fills the Counting property of a CountingElement. FLAG, LATE, POCL, SICL, TECO and TESI
     * map as in the other label readers.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readCountingProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: CountingElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Counting").assign(prop)
            }
        }
    }

    /**
     * Binding loop for a DoubleElement, in which VALU fills the Double property.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readDoubleProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: DoubleElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Double").assign(prop)
            }
        }
    }

    /**
     * For angle.ExpressionElement, VALU fills Expression. readExpressionFunctionProperties handles
     * the function element with the same simple name, which uses the EXPR tag instead.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readExpressionProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: ExpressionElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Expression").assign(prop)
            }
        }
    }

    /**
     * Marks carry stroke properties rather than text ones. COOR sets the position, MARK the mark,
     * and STCO, STST and STWI the stroke color, style and width. POCL, SICL, TECO and TESI entries
     * are skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readMarkProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: MarkElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "COOR" -> elem.property("PointCoordinate").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "MARK" -> elem.property("Mark").assign(prop)
                "STCO" -> elem.property("StrokeColor").assign(prop)
                "STST" -> elem.property("StrokeStyle").assign(prop)
                "STWI" -> elem.property("StrokeWidth").assign(prop)
            }
        }
    }

    /**
     * Binding loop for a SizeLabelElement, in which VALU fills the Size property.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readSizeProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: SizeLabelElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("Size").assign(prop)
            }
        }
    }

    /**
     * Binding loop for a StringLabelElement, in which VALU fills the String property.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readStringProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: StringLabelElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "POCL" -> elem.property("PointClient").assign(prop)
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "VALU" -> elem.property("String").assign(prop)
            }
        }
    }

    /**
     * A TextElement takes its position from COOR and its content from TEXT. It has no POCL
     * mapping, so such an entry is skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readTextProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: TextElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "COOR" -> elem.property("PointCoordinate").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "SICL" -> elem.property("SizeClient").assign(prop)
                "TECO" -> elem.property("TextColor").assign(prop)
                "TESI" -> elem.property("TextSize").assign(prop)
                "TEXT" -> elem.property("Text").assign(prop)
            }
        }
    }

    /**
     * Rotates position about center by k radians. It finds the point's polar angle around center
     * with atan2, adds k, and rebuilds the point at the radius returned by GeometryUtils.distance.
     * For example, with an angle of 0 and k = π/2, the result is center plus (0, radius).
     */
    @JvmStatic
    fun rotatePoint(k: Double, position: PointD, center: PointD): PointD {
        val radius = GeometryUtils.distance(center, position.y, position.x - center.x)
        // atan2 takes y first and returns a value in −π..π, so points in every quadrant get their
        // true angle. A position equal to center gives 0.
        val angle = atan2(position.y - center.y, position.x - center.x)
        return PointD(
            center.x + radius * cos(angle + k),
            center.y + radius * sin(angle + k)
        )
    }

    // Converts a long holding an unsigned 64-bit value to double.
    @JvmStatic
    fun unsignedToDouble(j: Long): Double {
        // The unsigned shift keeps the top 53 bits, which a double's mantissa holds exactly.
        // Multiplying by 2048 (2 to the 11th) moves them back into place, and the low 11 bits are
        // added separately. That keeps the value non-negative even when the sign bit is set: j =
        // -1 gives about 1.8446744073709552E19 instead of -1.0.
        return ((j ushr 11).toDouble() * 2048.0) + (j and 2047).toDouble()
    }

    /**
     * Gives the handler a new ExcJson on each call; nothing is stored here.
     */
    @JvmStatic
    fun reportJsonError(handler: InteractHandler) {
        handler.onException(ExcJson())
    }

    /**
     * Compresses data as raw deflate and returns the bytes. It returns an empty array when data is
     * empty, after logging and passing ExcDataFormat to the handler. It also returns an empty
     * array when an IOException is reported, so callers must treat an empty result as a failure.
     */
    @JvmStatic
    fun compressRequestData(data: ByteArray, interactHandler: InteractHandler): ByteArray {
        var result = ByteArray(0)
        try {
            if (data.isNotEmpty()) {
                // Logs the whole request decoded as UTF-8 at debug level before compressing it.
                AppLogs.debug("ByteArray@ApiEncoder.encode:" + String(data, Charsets.UTF_8))
                // Level 9 is the strongest compression. nowrap = true writes raw deflate with no
                // zlib header or checksum, so the receiver must inflate in the same raw mode.
                val deflater = (Deflater(9, true))
                deflater.setInput(data)
                deflater.finish()
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(256)
                // deflate fills at most 256 bytes per call, so the loop drains output in chunks
                // until finished turns true. That happens only because finish was called on the
                // input first.
                while (!deflater.finished()) {
                    byteArrayOutputStream.write(buffer, 0, deflater.deflate(buffer))
                }
                // Frees the deflater's native memory; it can't be used after this.
                deflater.end()
                val byteArray = byteArrayOutputStream.toByteArray()
                byteArrayOutputStream.close()
                result = byteArray
            } else {
                // Empty input is treated as a format error, not as "nothing to send".
                AppLogs.error("DataFormatException@ApiEncoder.encode:EmptyRequestData")
                interactHandler.onException(ExcDataFormat())
            }
        } catch (e: IOException) {
            // The exception's message goes through ErrorReporter to the logs and the handler, and
            // result stays empty.
            ErrorReporter.report("IOException@ApiEncoder.encode:", e.message, AppLogs, interactHandler)
        }
        return result
    }

    /**
     * Appends value to this builder. A transform, when given, takes priority over the type checks.
     * Without one, CharSequence and Char values are appended directly, and anything else is
     * appended through toString.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> StringBuilder.appendValue(value: T, transform: ((T) -> CharSequence)?) {
        if (transform != null) {
            this.append(transform(value))
        } else if (value == null || value is CharSequence) {
            // StringBuilder appends a null CharSequence as the four characters null.
            this.append(value as CharSequence?)
        } else if (value is Char) {
            // Uses the Char overload, so the character itself is appended rather than its code.
            this.append(value)
        } else {
            this.append(value.toString())
        }
    }

    /**
     * Sums the lengths of every file under this directory, descending into subdirectories.
     */
    @JvmStatic
    fun File.directorySize(): Long {
        // listFiles returns null when this is not a readable directory, and then the result is 0.
        // On a plain file this returns 0, not the file's length.
        val listFiles = listFiles()
        var size = 0L
        if (listFiles != null) {
            for (file in listFiles) {
                size += if (file.isDirectory) {
                    file.directorySize()
                } else {
                    file.length()
                }
            }
        }
        return size
    }

    /**
     * Reads two floats from JSON text such as "[1.5, 2]", which gives [1.5f, 2.0f]. Empty text,
     * invalid JSON, or an array of any other length, such as "[1,2,3]", leaves [0, 0].
     */
    @JvmStatic
    fun parseFloatPair(str: String?): FloatArray {
        val pair = floatArrayOf(0.0f, 0.0f)
        val array = parseJsonArray(str)
        if (array != null && array.length() == 2) {
            // org.json's optDouble returns NaN for an entry that is not numeric, so "[\"a\", 1]"
            // gives [NaN, 1.0f].
            pair[0] = array.optDouble(0).toFloat()
            pair[1] = array.optDouble(1).toFloat()
        }
        return pair
    }

    /**
     * Z component of the cross product of (p1 − origin) and (p2 − origin). With origin (0,0), p1
     * (1,0) and p2 (0,1), the result is 1·1 − 0·0 = 1. The sign shows which side of origin→p1 p2
     * lies on, and 0 means the three points are collinear.
     */
    @JvmStatic
    fun crossProduct(origin: PointD, p1: PointD, p2: PointD): Double {
        return ((p1.x - origin.x) * (p2.y - origin.y)) - ((p1.y - origin.y) * (p2.x - origin.x))
    }

    /**
     * Calls GeometryUtils.distance with the same argument pattern rotatePoint uses for its radius.
     */
    @JvmStatic
    fun distanceBetween(point3: PointD, point4: PointD): Double {
        return GeometryUtils.distance(point3, point4.y, point4.x - point3.x)
    }

    /**
     * Turns an alignment word, a percentage or a plain integer into a position within offset. For
     * offset 200: top or left gives 0, bottom or right gives 200, and center or empty text gives
     * 100.
     */
    @JvmStatic
    fun parseAlignedOffset(str: String?, offset: Int): Int {
        // Integer division rounds toward zero, so offset 7 gives 3 and −7 gives −3. This half
        // value is the fallback for every input that doesn't parse.
        val i = offset / 2
        if (TextUtils.isEmpty(str)) {
            return i
        }
        when (str) {
            "center" -> {
                return i
            }
            "bottom", "right" -> {
                return offset
            }
            "top", "left" -> {
                return 0
            }
            else -> {
                // A percentage is taken of offset and truncated: "25%" with offset 200 gives 25 ×
                // 200 / 100 = 50, and "abc%" falls back to half.
                if (str?.endsWith("%") == true) {
                    return try {
                        ((str.substring(
                            0,
                            str.length - 1
                        ).toFloat() * offset) / 100f).toInt()
                    } catch (numberFormatException: NumberFormatException) {
                        i
                    }
                }
                try {
                    // Any other text must be a whole number, such as "40" giving 40. "4.5" fails
                    // toInt and falls through to the half value.
                    return str?.toInt() ?: i
                } catch (numberFormatException: NumberFormatException) {
                }
            }
        }
        return i
    }

    // Wraps an index counted from 1073741823 into the range 0 until defaultIndex.
    @JvmStatic
    fun computeAlignedIndex(angle: Boolean, index: Int, defaultIndex: Int): Int {
        // A zero defaultIndex returns index unchanged, which also keeps the modulo below from
        // dividing by zero. When angle is false, no wrapping is done either.
        return if (defaultIndex == 0) {
            index
        } else if (angle) {
            // The result lands in 0 until defaultIndex on both sides of the start. With
            // defaultIndex 3, index 1073741825 gives 2 % 3 = 2, and index 1073741822 gives 1 % 3 =
            // 1 on the negative side, so 3 − 1 = 2.
            val abs = abs(index - 1073741823) % defaultIndex
            if (index - 1073741823 >= 0) {
                abs
            } else if (abs == 0) {
                abs
            } else {
                defaultIndex - abs
            }
        } else {
            index
        }
    }

    /**
     * Builds one tree from a flat list of operand and operator nodes. It fails with
     * IllegalArgumentException carrying text cut to its first i characters, so text must be
     * non-null whenever a check fails. Binary operators are folded first, one level per pass from
     * 6 down to 1. Then a second pass joins condition ? a : b groups into TernaryNode.
     */
    @JvmStatic
    fun buildExpressionTree(tokens: AbstractList<ExpressionNode>, text: String?, i: Int): ExpressionNode {
        // Any node still holding a SymbolKind token makes the whole input invalid before any
        // folding starts.
        for (expressionNode in tokens) {
            val token = expressionNode.token()
            if (token is SymbolKind) {
                throw IllegalArgumentException(text!!.substring(0, i))
            }
        }
        // Operators whose level is outside 1..6 are never folded, so they leave more than one node
        // for the final check.
        var d = 6
        var tokenList: Deque<ExpressionNode> = LinkedList(tokens)
        // In pass d, an operator of level d at the queue's tail is combined with the node before
        // it and the node now being read. Same-level operators therefore group from the left: a −
        // b − c becomes (a − b) − c.
        while (d > 0) {
            val queue: Deque<ExpressionNode> = LinkedList()
            for (expressionNode in tokenList) {
                if (!queue.isEmpty()) {
                    val tokenType = queue.peekLast().token()
                    if (tokenType is OperatorKind && (queue.peekLast().token() as OperatorKind).level == d) {
                        val expressionNode2 = queue.pollLast()
                        val left = queue.pollLast()
                        // Both operands must be non-operators, and a left operand must exist. A
                        // leading operator or two adjacent operators at this level are rejected.
                        if (left == null || left.token() is OperatorKind || expressionNode.token() is OperatorKind) {
                            throw IllegalArgumentException(text!!.substring(0, i))
                        }
                        // A new node is built for each fold rather than reusing the operator node.
                        // Any operator kind not listed throws UnsupportedOperationException.
                        val binaryNode: BinaryNode = when (expressionNode2.token() as OperatorKind) {
                            OperatorKind.MINUS -> OperatorNode(OperatorKind.MINUS, 6)
                            OperatorKind.PLUS -> PlusNode(OperatorKind.PLUS)
                            OperatorKind.DIVISION -> OperatorNode(OperatorKind.DIVISION, 4)
                            OperatorKind.POWER -> OperatorNode(OperatorKind.POWER, 12)
                            OperatorKind.MULTI -> OperatorNode(OperatorKind.MULTI, 11)
                            OperatorKind.MOD -> OperatorNode(OperatorKind.MOD, 1)
                            OperatorKind.EQ -> OperatorNode(OperatorKind.EQ, 3)
                            OperatorKind.NOT_EQ -> OperatorNode(OperatorKind.NOT_EQ, 8)
                            OperatorKind.GT -> OperatorNode(OperatorKind.GT, 0)
                            OperatorKind.LT -> OperatorNode(OperatorKind.LT, 7)
                            OperatorKind.GT_EQ -> OperatorNode(OperatorKind.GT_EQ, 5)
                            OperatorKind.LT_EQ -> OperatorNode(OperatorKind.LT_EQ, 10)
                            OperatorKind.DOUBLE_AMP -> OperatorNode(OperatorKind.DOUBLE_AMP, 9)
                            OperatorKind.DOUBLE_BAR -> OperatorNode(OperatorKind.DOUBLE_BAR, 2)
                            else -> throw UnsupportedOperationException(expressionNode2.token().toString())
                        }
                        binaryNode.left = left
                        binaryNode.right = expressionNode
                        queue.addLast(binaryNode)
                        // Skips the addLast below, because the node just read is already the right
                        // child of binaryNode.
                        continue
                    }
                }
                queue.addLast(expressionNode)
            }
            --d
            // The next pass works on the partly folded list, so higher levels bind tighter than
            // lower ones.
            tokenList = queue
        }
        // When the tail is a COLON, the queue must end in condition, QUESTION, whenTrue, COLON,
        // and the node just read becomes whenFalse. For a ? b : c ? d : e, the first ternary built
        // becomes the condition of the second.
        val queue = LinkedList<ExpressionNode>()
        for (expressionNode in tokenList) {
            if (!queue.isEmpty() && queue.peekLast().token() === OperatorKind.COLON) {
                queue.pollLast()
                val obj = queue.pollLast()
                // A COLON without a matching QUESTION before its operand throws
                // IllegalStateException.
                if (queue.pollLast().token() !== OperatorKind.QUESTION) {
                    throw IllegalStateException()
                }
                val expressionNode3 = queue.pollLast()
                val ternaryNode = TernaryNode().also {
                    it.condition = expressionNode3
                    it.whenTrue = obj
                    it.whenFalse = expressionNode
                }
                queue.addLast(ternaryNode)
            } else {
                queue.addLast(expressionNode)
            }
        }
        // Anything other than exactly one node left means unjoined operands or unfolded operators,
        // so the input is rejected.
        if (queue.size != 1) {
            throw IllegalStateException()
        }
        return queue.first
    }

    /**
     * Compares a Float against Int, Short, Byte, Long, Float or Double using Kotlin's mixed-type
     * comparison operators. Any other Number subclass, such as BigDecimal, throws
     * UnsupportedOperationException.
     */
    @JvmStatic
    fun lessThan(value: Float, other: Number): Boolean {
        if (other is Int || other is Short || other is Byte) {
            return value < other.toInt()
        }
        if (other is Long) {
            return value < other.toLong()
        }
        if (other is Float) {
            return value < other.toFloat()
        }
        if (other is Double) {
            return value < other.toDouble()
        }
        throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
    }

    /**
     * Dispatches on the runtime types of both arguments. It supports Int, Short, Byte, Long, Float
     * and Double values, plus String values that parse as floats. For example, "2.5" against 3
     * gives 2.5f < 3, which is true.
     */
    @JvmStatic
    fun isLessThan(value: Any, other: Number): Boolean {
        if (value is Int || value is Short || value is Byte) {
            val intValue = (value as Number).toInt()
            return if (other is Int || other is Short || other is Byte) {
                intValue < other.toInt()
            } else if (other is Long) {
                intValue < other.toLong()
            } else if (other is Float) {
                intValue < other.toFloat()
            } else if (other is Double) {
                intValue < other.toDouble()
            } else {
                throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
            }
        } else if (value is Long) {
            return if (other is Int || other is Short || other is Byte) {
                value < other.toInt()
            } else if (other is Long) {
                value < other.toLong()
            } else if (other is Float) {
                value < other.toFloat()
            } else if (other is Double) {
                value < other.toDouble()
            } else {
                throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
            }
        } else if (value is Float) {
            // A Float value reuses lessThan, so it accepts the same set of other types.
            return lessThan(value, other)
        } else {
            if (value is Double) {
                return if (other is Int || other is Short || other is Byte) {
                    value < other.toInt()
                } else if (other is Long) {
                    value < other.toLong()
                } else if (other is Float) {
                    value < other.toFloat()
                } else if (other is Double) {
                    value < other.toDouble()
                } else {
                    throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
                }
            }
            // A string is compared as a Float, so precision beyond a float's is lost. A parse
            // failure is reported as UnsupportedOperationException, not NumberFormatException.
            if (value is String) {
                return try {
                    lessThan(value.toFloat(), other)
                } catch (e: NumberFormatException) {
                    throw UnsupportedOperationException("${value.javaClass.name}This type of addition operation is not supported")
                }
            }
            throw UnsupportedOperationException("${value.javaClass.name}This type of addition operation is not supported")
        }
    }

    /**
     * Returns the current process name, or null when nothing is found. It tries three sources in
     * order: Application.getProcessName, then ActivityThread.currentProcessName through
     * reflection, then /proc/<pid>/cmdline. Only a non-empty result from an earlier source stops
     * the search.
     */
    @JvmStatic
    fun getCurrentProcessName(): String? {
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        var result: String? = null
        var applicationName: String?
        try {
            // This static method exists only on Android API 28 and later. On older versions the
            // call fails, and catching Throwable covers the resulting error.
            applicationName = Application.getProcessName()
        } catch (e: Throwable) {
            e.printStackTrace()
            applicationName = null
        }
        processName = applicationName
        if (!TextUtils.isEmpty(applicationName)) {
            return processName
        }

        var threadName: String?
        try {
            // The class is loaded without initializing it, and setAccessible is needed because the
            // method is not public API. A non-String return becomes null through as?.
            val declaredMethod: Method = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
                .getDeclaredMethod("currentProcessName")
            declaredMethod.isAccessible = true
            threadName = declaredMethod.invoke(null) as? String
        } catch (th: Throwable) {
            th.printStackTrace()
            threadName = null
        }
        processName = threadName
        if (!TextUtils.isEmpty(threadName)) {
            return processName
        }
        var bufferedReader: BufferedReader? = null
        try {
            // cmdline holds the NUL-separated arguments, so the characters up to the first NUL are
            // the process name. ISO-8859-1 maps each byte to exactly one char.
            val cmdlineReader = BufferedReader(
                InputStreamReader(
                    FileInputStream("/proc/" + Process.myPid() + "/cmdline"),
                    "iso-8859-1"
                )
            )
            bufferedReader = cmdlineReader
            val sb = StringBuilder()
            while (true) {
                val read = cmdlineReader.read()
                // read returns −1 at end of file and 0 at the NUL that ends the first argument;
                // both stop the loop.
                if (read <= 0) {
                    break
                }
                sb.append(read.toChar())
            }
            result = sb.toString()
        } catch (th: Throwable) {
            // If the file could not be opened, nothing needs closing and null is returned. A
            // failure after opening falls through to close the reader, and the method still
            // returns null.
            if (bufferedReader == null) {
                processName = result
                return result
            }
        }
        // A failure while closing is ignored, since the name has already been read.
        try {
            bufferedReader?.close()
        } catch (e: IOException) {
        }
        processName = result
        return result
    }

    /**
     * Returns null for null or empty text, and for text that is not a valid JSON array. Callers
     * get no error detail, only null.
     */
    @JvmStatic
    fun parseJsonArray(text: String?): JSONArray? {
        if (TextUtils.isEmpty(text)) {
            return null
        }
        var array: JSONArray? = null
        try {
            array = JSONArray(text)
        } catch (e: JSONException) {
        }
        return array
    }

    /**
     * null, false and any number below zero count as false. Everything else is true, including 0,
     * NaN, any string and any other object: −0.5 gives false, while 0 gives true.
     */
    @JvmStatic
    fun isTruthy(value: Any?): Boolean {
        if (value == null) {
            return false
        }
        if (value is Boolean && !value) {
            return false
        }
        return value !is Number || !(value.toFloat() < 0.0f)
    }

    /**
     * Shifts pt by offset, adding width to x and height to y.
     */
    @JvmStatic
    fun translate(pt: PointD, offset: SizeD): PointD {
        return PointD(pt.x + offset.width, pt.y + offset.height)
    }

    /**
     * Binding loop for the function-graph ExpressionElement. EXPR fills Expression, LATE fills the
     * label as in readLineProperties, and STCO, STST and STWI set the stroke. Text-related tags
     * are skipped.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readExpressionFunctionProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: app.geometry.function.ExpressionElement,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = state[reader.readInteger()] as ElementValue
            when (attrName) {
                "EXPR" -> elem.property("Expression").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid()) prop.setValue(geometryView.elementManager.nextLabel(elem.typeName))
                    elem.property("ElementLabel").assign(prop)
                }
                "STCO" -> elem.property("StrokeColor").assign(prop)
                "STST" -> elem.property("StrokeStyle").assign(prop)
                "STWI" -> elem.property("StrokeWidth").assign(prop)
            }
        }
    }
}
