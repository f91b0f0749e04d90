package app.utils

import android.app.Application
import android.content.Context
import android.graphics.Rect
import android.os.Process
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.util.LongSparseArray
import android.util.Pair
import android.util.SparseArray
import anim.AnimationParams
import app.login2.LoginReminder
import asset.Font
import asset.FontCharacter
import asset.Marker
import ast.BinaryNode
import ast.OperatorNode
import ast.PlusNode
import ast.TernaryNode
import app.collections.AxesManager
import com.bytedance.adsdk.ugeno.ud.d
import com.bytedance.sdk.openadsdk.api.plugin.ud_2
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import app.util2.GeometryMath
import core.Area
import core.Composition
import core.ContextHolder
import core.GlobalConfig
import core.GlobalEvent
import core.ImageAsset
import core.TextStyle
import core.Timer
import crash.CrashHandler
import crash.ReportTask
import dispatch.ContinuationDispatch
import event.EventConfig
import executor.TaskExecutor
import expr.ExpressionNode
import view.effects.GeometryUtils
import graph.ExpressionElementFunction
import handler.EventHandler
import layer.Layer
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import angle.AngleByStraightsData
import angle.AngleElement2
import angle.CoordinateElement
import angle.CountingElement
import angle.DoubleElement
import measure.ExpressionElement
import angle.SizeLabelElement
import angle.StringLabelElement
import model.ShapeGroup
import net.ApiErrors
import animation2.KeyframeParser
import parser.ValueParser
import app.element2.ElementValue
import api.personalinfo.UpdatePersonalInfoSubmit
import geometry.construction.ActionContext
import support.PathKeyframe
import token.OperatorKind
import token.SymbolKind
import tools.Logger
import tools.ScreenUtils
import app.util.AppUtils
import value.Keyframe2

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.util.AbstractList
import java.util.ArrayList
import java.util.Deque
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.Deflater
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ExceptionReporter {

    @JvmField
    var initialized = false

    @JvmField
    var processName: String? = null

    /**
     * Reads a counted list of tag/value pairs from the binary stream and binds each value to a
     * named property of elem. The verify call must come before the count is read; each pair is a
     * tag string followed by a value read through state.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readLineProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: AngleByStraightsData,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            // A tag not listed here still has its value read above, so the stream stays aligned
            // for the next pair.
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    // A value that is not valid is first given a new label generated for the
                    // element's type, and only then bound.
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to the Angle property.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readCircleProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: AngleElement2,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Writes axis settings straight to the view's AxesManager instead of to an element property,
     * so there is no element and no LATE handling.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readAxesProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        state: LinkedList<ElementValue>
    ) {
        val axes: AxesManager = geometryView.axesManager
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "AXGM" -> axes.axisDivisionX = prop.value()
                "AXTY" -> axes.setAxesMode(prop.value())
                "UNSI" -> axes.scale = prop.value()
            }
        }
    }

    /**
     * Here LENG sets the X length while OFFS sets the Y offset; readAxisTickProperties pairs them
     * the other way round.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "LENG" -> axes.setAxesLengthX(prop.value())
                "OFFS" -> axes.setAxesOffsetY(prop.value())
            }
        }
    }

    /**
     * Here LENG sets the Y length and OFFS the X offset.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "LENG" -> axes.setAxesLengthY(prop.value())
                "OFFS" -> axes.setAxesOffsetX(prop.value())
            }
        }
    }

    /**
     * Same pattern as readLineProperties, with VALU bound to PointCoordinate.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to Counting.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to Double.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to Expression.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Marks take a COOR position and stroke tags, and have no client, text or VALU tags.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "COOR" -> elem.property("PointCoordinate").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to Size.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Same pattern as readLineProperties, with VALU bound to String.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Text elements take COOR and TEXT, and have no POCL or VALU tag.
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
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "COOR" -> elem.property("PointCoordinate").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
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
     * Rotates position about center by k radians. The distance to center is kept and k is added to
     * the polar angle from atan2, so a positive k turns counterclockwise in a y-up frame.
     */
    @JvmStatic
    fun rotatePoint(k: Double, position: PointD, center: PointD): PointD {
        val radius = GeometryUtils.distance(center, position.y, position.x - center.x)
        val angle = atan2(position.y - center.y, position.x - center.x)
        return PointD(
            center.x + radius * cos(angle + k),
            center.y + radius * sin(angle + k)
        )
    }

    // Starts the block as a cancellable coroutine; a failure is handed to the completion and rethrown.
    @JvmStatic
    fun <R, T> invokeSuspendAndResume(
        suspendBlock: suspend R.() -> T,
        previousValue: R,
        thisContinuation: Continuation<T>
    ) {
        try {
            ContinuationDispatch.resumeCancellable(
                suspendBlock.createCoroutineUnintercepted(previousValue, thisContinuation).intercepted(),
                Unit,
                null
            )
        } catch (e: Throwable) {
            thisContinuation.resumeWith(Result.failure(e))
            throw e
        }
    }

    /**
     * Reads an object with an optional "lel" video list and an optional "lottie_back" entry. The
     * returned map holds only "lel": the back entry is appended to the end of the list, or becomes
     * its only element when there is no list. An empty object gives an empty map.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun parseLottieBackMap(reader: JsonReader): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        reader.beginObject()
        while (reader.hasNext()) {
            val nextName = reader.nextName()
            if ("lel" == nextName) {
                map["lel"] = parseVideoList(reader)
            } else if ("lottie_back" == nextName) {
                // The entry is stored before its fields are read, so a "lottie_back" object
                // without "hd" still adds an empty JSONObject to the list.
                val backObject = JSONObject()
                map["lottie_back"] = backObject
                reader.beginObject()
                while (reader.hasNext()) {
                    if ("hd" == reader.nextName()) {
                        try {
                            backObject.putOpt("hd", reader.nextInt())
                            // "vid" is filled in only together with "hd".
                            backObject.putOpt("vid", "lottie_back")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        // The merge waits until the whole object is read, so the result is the same whichever of
        // the two keys comes first.
        val removed = map.remove("lottie_back")
        if (removed is JSONObject) {
            val obj = map["lel"]
            if (obj is JSONArray) {
                obj.put(removed)
            } else {
                val array = JSONArray()
                array.put(removed)
                map["lel"] = array
            }
        }
        return map
    }

    /**
     * Reads fr, el and lel into config and skips other keys. An IOException is printed and ends
     * the loop, and fields already set are kept.
     */
    @JvmStatic
    fun parseFormatInfo(reader: JsonReader, config: GlobalConfig) {
        try {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "fr" -> config.fr = reader.nextInt()
                    "el" -> config.el = reader.nextString()
                    "lel" -> config.lel = parseVideoList(reader)
                    else -> reader.skipValue()
                }
            }
            reader.endObject()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Converts a long holding an unsigned 64-bit value to double.
    @JvmStatic
    fun unsignedToDouble(j: Long): Double {
        // The top 53 bits fit exactly in a double's mantissa and the low 11 bits are added back,
        // so the sign bit counts as 2^63 instead of making the result negative. For -1 (all bits
        // set) this gives (2^53 - 1) * 2048 + 2047 = 2^64 - 1, which rounds to
        // 1.8446744073709552E19.
        return ((j ushr 11).toDouble() * 2048.0) + (j and 2047).toDouble()
    }

    @JvmStatic
    fun reportJsonError(handler: InteractHandler) {
        handler.onException(ExcJson())
    }

    /**
     * Compresses at the highest Deflater level with nowrap set, so the output is raw deflate with
     * no zlib header or checksum. An empty array is returned for empty input, after ExcDataFormat
     * is reported, and also when an IOException is reported.
     */
    @JvmStatic
    fun compressRequestData(data: ByteArray, interactHandler: InteractHandler): ByteArray {
        var result = ByteArray(0)
        try {
            if (data.isNotEmpty()) {
                AppLogs.debug("ByteArray@ApiEncoder.encode:" + String(data, Charsets.UTF_8))
                val deflater = (Deflater(9, true))
                deflater.setInput(data)
                deflater.finish()
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buffer = ByteArray(256)
                // Drains the output in 256-byte chunks. The finish() call above is what lets
                // finished() become true.
                while (!deflater.finished()) {
                    byteArrayOutputStream.write(buffer, 0, deflater.deflate(buffer))
                }
                // end() releases the deflater's native memory.
                deflater.end()
                val byteArray = byteArrayOutputStream.toByteArray()
                byteArrayOutputStream.close()
                result = byteArray
            } else {
                AppLogs.error("DataFormatException@ApiEncoder.encode:EmptyRequestData")
                interactHandler.onException(ExcDataFormat())
            }
        } catch (e: IOException) {
            ApiErrors.report("IOException@ApiEncoder.encode:", e.message, AppLogs, interactHandler)
        }
        return result
    }

    /**
     * Appends value through transform when one is given; otherwise it is appended as a
     * CharSequence, a Char or its toString(). A null value takes the CharSequence branch, which
     * StringBuilder writes as "null".
     */
    @JvmStatic
    @Throws(IOException::class)
    fun <T> StringBuilder.appendValue(value: T, transform: ((T) -> CharSequence)?) {
        if (transform != null) {
            this.append(transform(value))
        } else if (value == null || value is CharSequence) {
            this.append(value as CharSequence?)
        } else if (value is Char) {
            this.append(value)
        } else {
            this.append(value.toString())
        }
    }

    /**
     * Total length in bytes of all files under this directory, recursing into subdirectories.
     * listFiles() returns null for a non-directory or an unreadable one, and that counts as 0.
     */
    @JvmStatic
    fun File.directorySize(): Long {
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
     * Returns the path from ud_2.i(context) when it gives one, otherwise the path from the second
     * ud_2.i call. "/sdcard/" is returned when neither gives a path or either throws.
     */
    @JvmStatic
    fun getCacheDirectoryPath(context: Context): String {
        try {
            val path: String?
            if (ud_2.i(context) != null) {
                path = ud_2.i(context).path
            } else {
                val filesDir = ud_2.i(context, "/data/data/" + context.packageName + "/files/", 0)
                path = filesDir?.path
            }
            if (path != null) {
                return path
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "/sdcard/"
    }

    /**
     * Reads an array of objects into a JSONArray, keeping only "hd" (int) and "vid" (string) from
     * each and skipping other keys. Any exception is printed and the items read so far are
     * returned.
     */
    @JvmStatic
    fun parseVideoList(reader: JsonReader): JSONArray {
        val videoArray = JSONArray()
        try {
            reader.beginArray()
            while (reader.hasNext()) {
                val videoObject = JSONObject()
                // Each object is added before its fields are read, so an item that fails partway
                // stays in the result partly filled.
                videoArray.put(videoObject)
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "hd" -> try {
                            videoObject.put("hd", reader.nextInt())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        "vid" -> try {
                            videoObject.put("vid", reader.nextString())
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
            }
            reader.endArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return videoArray
    }

    /**
     * Returns the two numbers of a JSON array string: "[1.5, 2]" gives [1.5, 2.0]. Any other
     * input, including an array of another length, gives [0, 0], and a non-numeric element becomes
     * NaN through optDouble.
     */
    @JvmStatic
    fun parseFloatPair(str: String?): FloatArray {
        val pair = floatArrayOf(0.0f, 0.0f)
        val array = parseJsonArray(str)
        if (array != null && array.length() == 2) {
            pair[0] = array.optDouble(0).toFloat()
            pair[1] = array.optDouble(1).toFloat()
        }
        return pair
    }

    /**
     * z component of (p1 - origin) x (p2 - origin). It is positive when p2 lies counterclockwise
     * from p1 around origin in a y-up frame, and zero when the three points are collinear. Origin
     * (0,0), p1 (1,0), p2 (0,1) gives 1.
     */
    @JvmStatic
    fun crossProduct(origin: PointD, p1: PointD, p2: PointD): Double {
        return ((p1.x - origin.x) * (p2.y - origin.y)) - ((p1.y - origin.y) * (p2.x - origin.x))
    }

    @JvmStatic
    fun distanceBetween(point3: PointD, point4: PointD): Double {
        return GeometryUtils.distance(point3, point4.y, point4.x - point3.x)
    }

    /**
     * Turns an alignment string into a position in 0..offset. With offset 100: null, "" or
     * "center" give 50, "left" or "top" give 0, "right" or "bottom" give 100, "25%" gives 25, "30"
     * gives 30, and anything that does not parse gives 50.
     */
    @JvmStatic
    fun parseAlignedOffset(str: String?, offset: Int): Int {
        // Integer halving, so offset 101 gives 50.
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
                // The percentage is truncated toward zero: "12.5%" of 100 gives 12.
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
                    // A plain integer is returned as is, even when it is negative or larger than
                    // offset.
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
        // dividing by zero. When angle is false, index is returned unchanged too.
        return if (defaultIndex == 0) {
            index
        } else if (angle) {
            // With defaultIndex 5: 1073741823 gives 0, 1073741825 gives 2, and 1073741822 gives 4,
            // so one step below the base wraps to the last slot.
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
     * Builds a tree from a flat token list. Any SymbolKind token fails at once with
     * IllegalArgumentException carrying text up to i. Binary operators are folded in passes from
     * level 5 down to 1, so higher levels bind tighter, and ternaries are folded last. The list
     * must reduce to exactly one node, otherwise IllegalStateException is thrown; an empty list is
     * rejected the same way.
     */
    @JvmStatic
    fun buildExpressionTree(tokens: AbstractList<ExpressionNode>, text: String?, i: Int): ExpressionNode {
        for (expressionNode in tokens) {
            val token = expressionNode.token()
            if (token is SymbolKind) {
                throw IllegalArgumentException(text!!.substring(0, i))
            }
        }
        // Operators whose level is outside 1..5 are never folded, so they leave more than one node
        // for the final check.
        var d = 5
        var tokenList: Deque<ExpressionNode> = LinkedList(tokens)
        while (d > 0) {
            val queue: Deque<ExpressionNode> = LinkedList()
            // Within a pass a fold happens as each right operand arrives, so operators of the same
            // level group to the left: a - b - c becomes (a - b) - c.
            for (expressionNode in tokenList) {
                if (!queue.isEmpty()) {
                    val tokenType = queue.peekLast().token()
                    if (tokenType is OperatorKind && (queue.peekLast().token() as OperatorKind).level == d) {
                        val expressionNode2 = queue.pollLast()
                        val left = queue.pollLast()
                        // Two adjacent operators, as in a + * b, are rejected here with the same
                        // IllegalArgumentException.
                        if (left.token() is OperatorKind || expressionNode.token() is OperatorKind) {
                            throw IllegalArgumentException(text!!.substring(0, i))
                        }
                        // An operator without a case here throws UnsupportedOperationException
                        // when it is folded.
                        val binaryNode: BinaryNode = when (expressionNode2.token() as OperatorKind) {
                            OperatorKind.MINUS -> OperatorNode(OperatorKind.MINUS, 6)
                            OperatorKind.PLUS -> PlusNode(OperatorKind.PLUS)
                            OperatorKind.DIVISION -> OperatorNode(OperatorKind.DIVISION, 4)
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
                        continue
                    }
                }
                queue.addLast(expressionNode)
            }
            --d
            tokenList = queue
        }
        // Ternary pass: whenever the entry before the current node is a COLON, the condition,
        // QUESTION, true value and COLON are popped and replaced by one TernaryNode. A COLON
        // without a QUESTION two places before it throws IllegalStateException. a ? b : c ? d : e
        // becomes (a ? b : c) ? d : e.
        val queue = LinkedList<ExpressionNode>()
        for (expressionNode in tokenList) {
            if (!queue.isEmpty() && queue.peekLast().token() === OperatorKind.COLON) {
                queue.pollLast()
                val obj = queue.pollLast()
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
        if (queue.size != 1) {
            throw IllegalStateException()
        }
        return queue.first
    }

    /**
     * Builds AnimationParams from JSON. Missing fields fall back to 0 for delay and duration, 1
     * for playCount, "" for playDirection, "linear" for timingFunction and null for effect.
     */
    @JvmStatic
    fun parseAnimationParams(json: JSONObject): AnimationParams {
        val params = AnimationParams()
        params.delay = json.optLong("delay")
        params.duration = json.optLong("duration")
        params.playCount = json.optInt("playCount", 1)
        params.playDirection = json.optString("playDirection")
        val originText = json.optString("transformOrigin")
        var map: HashMap<String, TreeMap<Float, String>>? = null
        var origin: LoginReminder? = null
        // transformOrigin is set only when the string is a JSON array of exactly two entries, such
        // as ["50%","0"]; otherwise it stays null.
        val originArray = if (TextUtils.isEmpty(originText)) null else parseJsonArray(originText)
        if (originArray != null && originArray.length() == 2) {
            val reminder = LoginReminder(0)
            reminder.originX = originArray.optString(0)
            reminder.originY = originArray.optString(1)
            origin = reminder
        }
        params.transformOrigin = origin
        params.timingFunction = json.optString("timingFunction", "linear")
        params.effect = json.optJSONObject("effect")
        val keyframeArray = json.optJSONArray("keyframes")
        // keyframes maps each property name to its values ordered by offset.
        // [{"offset":0,"opacity":"0"},{"offset":1,"opacity":"1"}] gives {opacity: {0.0="0",
        // 1.0="1"}}. It stays null when the array is missing or empty.
        if (keyframeArray != null && keyframeArray.length() > 0) {
            val keyframeMap = HashMap<String, TreeMap<Float, String>>()
            map = keyframeMap
            for (i in 0 until keyframeArray.length()) {
                val frame = keyframeArray.optJSONObject(i)
                if (frame != null) {
                    // A frame without "offset" gets NaN, which Float ordering puts after every
                    // number. When two frames share an offset, each shared key keeps the later
                    // frame's value.
                    val offset = frame.optDouble("offset").toFloat()
                    val keys = frame.keys()
                    while (keys.hasNext()) {
                        val next = keys.next()
                        val treeMap = keyframeMap[next]
                        if (!TextUtils.equals(next, "offset")) {
                            if (keyframeMap.containsKey(next) && treeMap != null) {
                                treeMap[offset] = frame.optString(next)
                                continue
                            }
                            val newMap = TreeMap<Float, String>()
                            Pair(offset, frame.optString(next))
                            newMap[offset] = frame.optString(next)
                            keyframeMap[next] = newMap
                        }
                    }
                }
            }
        }
        params.keyframes = map
        return params
    }

    /**
     * Maps config.type to the handler's last argument: "update" gives 1, "emit" gives 2, and
     * anything else, including null, gives 0.
     */
    @JvmStatic
    fun createEventHandler(component: d, name: String, config: EventConfig): EventHandler {
        val type = config.type
        return if ("update" == type) {
            EventHandler(component, name, config, 1)
        } else if ("emit" != type) {
            EventHandler(component, name, config, 0)
        } else {
            EventHandler(component, name, config, 2).also { CopyOnWriteArrayList<Any>() }
        }
    }

    /**
     * Compares a float with a boxed number of a standard type; Int, Short and Byte are compared as
     * Int. Any other Number subclass throws UnsupportedOperationException.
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
     * Compares value with other after unboxing both. value may be Int, Short, Byte, Long, Float,
     * Double or a numeric String, so "2.5" against 3 is true. A String that does not parse, or any
     * other type, throws UnsupportedOperationException.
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
     * Returns this process's name and caches it in processName. Sources are tried in order:
     * Application.getProcessName(), then ActivityThread.currentProcessName() through reflection,
     * then /proc/<pid>/cmdline. The result is null when all of them fail.
     */
    @JvmStatic
    fun getCurrentProcessName(): String? {
        // The cache is used only when it is non-empty, so a failed lookup is tried again on the
        // next call.
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }
        var result: String? = null
        var applicationName: String?
        try {
            applicationName = Application.getProcessName()
        } catch (e: Exception) {
            e.printStackTrace()
            applicationName = null
        }
        // processName is overwritten after each attempt, even with null.
        processName = applicationName
        if (!TextUtils.isEmpty(applicationName)) {
            return processName
        }

        var threadName: String?
        try {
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
                // cmdline holds NUL-separated arguments, so stopping at the first 0 byte, or at -1
                // for end of stream, keeps only the first argument. ISO-8859-1 maps each byte to
                // one char.
                if (read <= 0) {
                    break
                }
                sb.append(read.toChar())
            }
            result = sb.toString()
        } catch (th: Throwable) {
            // If the file could not be opened there is nothing to close, so null is cached and
            // returned.
            if (bufferedReader == null) {
                processName = result
                return result
            }
        }
        try {
            bufferedReader?.close()
        } catch (e: IOException) {
        }
        processName = result
        return result
    }

    /**
     * Reads an animatable property object. A bare string value is treated as an expression: a
     * warning is added and an empty list is returned without linking. Inside the object only "k"
     * is read. An array that starts with a number is one value parsed from that array. An array of
     * other items gives one keyframe per element, each parsed with true as the fifth argument. Any
     * other value is a single keyframe.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun parseKeyframeList(
        reader: JsonReader,
        composition: Composition,
        scale: Float,
        valueParser: ValueParser,
        multiDimensional: Boolean
    ): ArrayList<Keyframe2> {
        val keyframes = ArrayList<Keyframe2>()
        if (reader.peek() === JsonToken.STRING) {
            composition.addWarning("Lottie doesn't support expressions.")
            return keyframes
        }
        reader.beginObject()
        while (reader.hasNext()) {
            if ("k" != reader.nextName()) {
                reader.skipValue()
            } else if (reader.peek() === JsonToken.BEGIN_ARRAY) {
                reader.beginArray()
                if (reader.peek() === JsonToken.NUMBER) {
                    keyframes.add(KeyframeParser.parse(reader, composition, scale, valueParser, false, multiDimensional))
                } else {
                    while (reader.hasNext()) {
                        keyframes.add(
                            KeyframeParser.parse(
                                reader,
                                composition,
                                scale,
                                valueParser,
                                true,
                                multiDimensional
                            )
                        )
                    }
                }
                reader.endArray()
            } else {
                keyframes.add(KeyframeParser.parse(reader, composition, scale, valueParser, false, multiDimensional))
            }
        }
        reader.endObject()
        // Linking runs after all keyframes are read because each one takes its end from the next.
        linkKeyframes(keyframes)
        return keyframes
    }

    /**
     * Sets each keyframe's endFrame to the next keyframe's startFrame and fills a missing endValue
     * from the next startValue. A PathKeyframe rebuilds its path once its endValue is filled this
     * way. Start frames 0, 10 and 20 give end frames 10 and 20 to the first two.
     */
    @JvmStatic
    fun linkKeyframes(keyframes: ArrayList<Keyframe2>) {
        var i = 0
        val size = keyframes.size - 1
        while (i < size) {
            val keyframe = keyframes[i]
            val keyframe2 = keyframes[i + 1]
            keyframe.endFrame = keyframe2.startFrame
            if (keyframe.endValue == null && keyframe2.startValue != null) {
                keyframe.endValue = keyframe2.startValue
                if (keyframe is PathKeyframe) {
                    keyframe.createPath()
                }
            }
            i++
        }
        val keyframe3 = keyframes[size]
        // The last keyframe is dropped when it lacks a start or end value, but never when it is
        // the only one.
        if ((keyframe3.startValue == null || keyframe3.endValue == null) && keyframes.size > 1) {
            keyframes.remove(keyframe3)
        }
    }

    /**
     * Reads a whole animation JSON object into a Composition. Keys may come in any order and
     * unknown keys are skipped; everything is attached to the composition after the object closes.
     */
    @JvmStatic
    fun parseLottieComposition(reader: JsonReader): Composition {
        val scale = ScreenUtils.dpScale()
        val layerMap = LongSparseArray<Layer>()
        val layers = ArrayList<Layer>()
        val precomps = HashMap<String?, List<Layer>>()
        val images = HashMap<String?, ImageAsset>()
        val fonts = HashMap<String?, Font>()
        val markers = ArrayList<Marker>()
        val characters = SparseArray<FontCharacter>()
        val timer = Timer()
        val globalConfig = GlobalConfig()
        val globalEvent = GlobalEvent()
        val area = Area()
        // The pixel fields start at -1; only the string fields of "area" are read below.
        area.xPx = -1.0f
        area.yPx = -1.0f
        area.widthPx = -1.0f
        area.heightPx = -1.0f
        val composition = Composition()
        reader.beginObject()
        var startFrame = 0.0f
        var endFrame = 0.0f
        var frameRate = 0.0f
        var dl: String? = null
        var width = 0
        var height = 0
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "assets" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val assetLayers = ArrayList<Layer>()
                        val assetLayerMap = LongSparseArray<Layer>()
                        reader.beginObject()
                        var assetId: String? = null
                        var fileName: String? = null
                        var dirName: String? = null
                        var rel: String? = null
                        var textStyles: ArrayList<TextStyle>? = null
                        var el: String? = null
                        var inel: Array<IntArray>? = null
                        var videoList: JSONArray? = null
                        var md5: String? = null
                        var ugenVersion: String? = null
                        var assetWidth = 0
                        // Width and height stay 0 when the asset has no "w" or "h".
                        var assetHeight = 0
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "layers" -> {
                                    reader.beginArray()
                                    while (reader.hasNext()) {
                                        val layer = AppUtils.parseLayer(reader, composition)
                                        assetLayerMap.put(layer.id, layer)
                                        assetLayers.add(layer)
                                    }
                                    reader.endArray()
                                }
                                "ugen_v" -> ugenVersion = reader.nextString()
                                "h" -> assetHeight = reader.nextInt()
                                "p" -> fileName = reader.nextString()
                                "u" -> dirName = reader.nextString()
                                "w" -> assetWidth = reader.nextInt()
                                "el" -> el = reader.nextString()
                                "id" -> assetId = reader.nextString()
                                "tc" -> {
                                    reader.beginArray()
                                    try {
                                        val styles = ArrayList<TextStyle>()
                                        textStyles = styles
                                        while (reader.hasNext()) {
                                            val style = TextStyle()
                                            reader.beginObject()
                                            while (reader.hasNext()) {
                                                when (reader.nextName()) {
                                                    "l" -> style.lines = reader.nextInt()
                                                    "le" -> style.length = reader.nextInt()
                                                    "s" -> style.size = reader.nextInt()
                                                    "c" -> style.color = reader.nextString()
                                                    "fcl" -> style.fillColor = reader.nextString()
                                                    "bold" -> style.bold = reader.nextInt()
                                                    "f" -> style.font = reader.nextString()
                                                    "bs" -> style.borderSize = reader.nextInt()
                                                    "ali" -> style.align = reader.nextString()
                                                    else -> reader.skipValue()
                                                }
                                            }
                                            reader.endObject()
                                            styles.add(style)
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        textStyles = null
                                    }
                                    reader.endArray()
                                }
                                "lel" -> videoList = parseVideoList(reader)
                                "md5" -> md5 = reader.nextString()
                                "rel" -> rel = reader.nextString()
                                "inel" -> {
                                    // Only the first inner pair is read, so [[3, 7]] gives {3, 7};
                                    // an empty array or missing entries leave -1.
                                    val range = arrayOf(intArrayOf(-1, -1))
                                    inel = range
                                    reader.beginArray()
                                    if (reader.hasNext()) {
                                        reader.beginArray()
                                        for (k in 0 until 2) {
                                            if (reader.hasNext()) {
                                                range[0][k] = reader.nextInt()
                                            }
                                        }
                                        reader.endArray()
                                    }
                                    reader.endArray()
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        // An asset with "p" becomes an ImageAsset, and any other asset is stored
                        // as a precomposition of its layers. Both maps are keyed by "id", which
                        // may be null, and a repeated id replaces the earlier entry.
                        if (fileName != null) {
                            images[assetId] = ImageAsset(assetWidth, assetHeight, assetId, fileName, dirName, rel, textStyles, el, inel, videoList, md5, ugenVersion)
                        } else {
                            precomps[assetId] = assetLayers
                        }
                    }
                    reader.endArray()
                }
                "layers" -> {
                    reader.beginArray()
                    var imageCount = 0
                    while (reader.hasNext()) {
                        val layer = AppUtils.parseLayer(reader, composition)
                        if (layer.layerType == 3) {
                            imageCount++
                        }
                        layers.add(layer)
                        layerMap.put(layer.id, layer)
                        // Once more than four layers of type 3 have been seen, the warning is
                        // logged for every further layer read, not once.
                        if (imageCount > 4) {
                            Logger.warning("You have " + imageCount + " images. Lottie should primarily be used with shapes. If you are using Adobe Illustrator, convert the Illustrator layers to shape layers.")
                        }
                    }
                    reader.endArray()
                }
                "globalEvent" -> {
                    // A failure inside this block is printed and the remaining top-level keys are
                    // still read, keeping the fields set so far. "gc", "area" and "timer" below
                    // behave the same way.
                    try {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "inel" -> {
                                    val range = arrayOf(intArrayOf(-1, -1))
                                    globalEvent.inel = range
                                    reader.beginArray()
                                    if (reader.hasNext()) {
                                        reader.beginArray()
                                        for (k in 0 until 2) {
                                            if (reader.hasNext()) {
                                                range[0][k] = reader.nextInt()
                                            }
                                        }
                                        reader.endArray()
                                    }
                                    reader.endArray()
                                }
                                "el" -> globalEvent.el = reader.nextString()
                                "lel" -> globalEvent.lel = parseVideoList(reader)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "h" -> height = reader.nextInt()
                "v" -> {
                    // The version must have at least three dot-separated integers, otherwise the
                    // exception leaves this method. "5.7.1" and "4.4.0" pass quietly, while
                    // "4.3.0" and "3.9.0" add the warning.
                    val strArr = reader.nextString().split(".").toTypedArray()
                    val parseInt = strArr[0].toInt()
                    val parseInt2 = strArr[1].toInt()
                    val parseInt3 = strArr[2].toInt()
                    if (parseInt < 4) {
                        composition.addWarning("Lottie only supports bodymovin >= 4.4.0")
                    } else if (parseInt <= 4) {
                        if (parseInt2 < 4) {
                            composition.addWarning("Lottie only supports bodymovin >= 4.4.0")
                        } else if (parseInt2 <= 4) {
                            if (parseInt3 < 0) {
                                composition.addWarning("Lottie only supports bodymovin >= 4.4.0")
                            }
                        }
                    }
                }
                "w" -> width = reader.nextInt()
                "dl" -> dl = reader.nextString()
                "fr" -> frameRate = reader.nextDouble().toFloat()
                "gc" -> {
                    try {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "se" -> globalConfig.se = reader.nextInt()
                                "be" -> globalConfig.be = parseLottieBackMap(reader)
                                "ee" -> globalConfig.ee = parseLottieBackMap(reader)
                                "pc" -> globalConfig.pc = reader.nextInt()
                                "cpf" -> parseFormatInfo(reader, globalConfig)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "ip" -> startFrame = reader.nextDouble().toFloat()
                "op" -> endFrame = reader.nextDouble().toFloat() - 0.01f
                "area" -> {
                    try {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "x" -> area.x = reader.nextString()
                                "y" -> area.y = reader.nextString()
                                "w" -> area.width = reader.nextString()
                                "h" -> area.height = reader.nextString()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "chars" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val shapes = ArrayList<ShapeGroup>()
                        reader.beginObject()
                        var charWidth = 0.0
                        var style: String? = null
                        var family: String? = null
                        var ch = '\u0000'
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "fFamily" -> family = reader.nextString()
                                "w" -> charWidth = reader.nextDouble()
                                "ch" -> ch = reader.nextString()[0]
                                "data" -> {
                                    reader.beginObject()
                                    while (reader.hasNext()) {
                                        if ("shapes" == reader.nextName()) {
                                            reader.beginArray()
                                            while (reader.hasNext()) {
                                                shapes.add(GeometryMath.parseShape(reader, composition) as ShapeGroup)
                                            }
                                            reader.endArray()
                                        } else {
                                            reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                }
                                "size" -> reader.nextDouble()
                                "style" -> style = reader.nextString()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        val character = FontCharacter(shapes, ch, charWidth, style, family)
                        // Characters are keyed by FontCharacter.hashCode(), so entries with equal
                        // hash codes keep only the later one.
                        characters.put(character.hashCode(), character)
                    }
                    reader.endArray()
                }
                "fonts" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        if (reader.nextName() != "list") {
                            reader.skipValue()
                        } else {
                            reader.beginArray()
                            while (reader.hasNext()) {
                                reader.beginObject()
                                var family: String? = null
                                var name: String? = null
                                var style: String? = null
                                while (reader.hasNext()) {
                                    when (reader.nextName()) {
                                        "fFamily" -> family = reader.nextString()
                                        "ascent" -> reader.nextDouble()
                                        "fStyle" -> style = reader.nextString()
                                        "fName" -> name = reader.nextString()
                                        else -> reader.skipValue()
                                    }
                                }
                                reader.endObject()
                                // Fonts are keyed by "fName", and a font without one is stored
                                // under null.
                                fonts[name] = Font(family, name, style)
                            }
                            reader.endArray()
                        }
                    }
                    reader.endObject()
                }
                "timer" -> {
                    try {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "ke" -> timer.ke = reader.nextInt()
                                "id" -> timer.id = reader.nextString()
                                "tl" -> timer.tl = reader.nextString()
                                "at" -> timer.at = reader.nextString()
                                "inel" -> {
                                    // timer.inel is a flat pair, unlike the nested form used for
                                    // assets and globalEvent; missing entries stay -1.
                                    val range = intArrayOf(-1, -1)
                                    timer.inel = range
                                    reader.beginArray()
                                    for (k in 0 until 2) {
                                        if (reader.hasNext()) {
                                            range[k] = reader.nextInt()
                                        }
                                    }
                                    reader.endArray()
                                }
                                "el" -> timer.el = reader.nextString()
                                "lel" -> timer.lel = parseVideoList(reader)
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "markers" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        reader.beginObject()
                        var startTime = 0.0f
                        var duration = 0.0f
                        var cm: String? = null
                        while (reader.hasNext()) {
                            when (reader.nextName()) {
                                "cm" -> cm = reader.nextString()
                                "dr" -> duration = reader.nextDouble().toFloat()
                                "tm" -> startTime = reader.nextDouble().toFloat()
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        markers.add(Marker(cm, startTime, duration))
                    }
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Bounds are in pixels: "w" 300 with a dp scale of 2 gives a right edge of 600.
        composition.bounds = Rect(0, 0, (width * scale).toInt(), (height * scale).toInt())
        composition.startFrame = startFrame
        composition.endFrame = endFrame
        composition.frameRate = frameRate
        composition.layers = layers
        composition.layerMap = layerMap
        composition.precomps = precomps
        composition.images = images
        composition.characters = characters
        composition.fonts = fonts
        composition.markers = markers
        composition.timer = timer
        composition.dl = dl
        composition.globalConfig = globalConfig
        composition.globalEvent = globalEvent
        composition.area = area
        return composition
    }

    /**
     * Gives null for null, empty or malformed JSON instead of throwing.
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
     * Runs only once: later calls return at once, even with other arguments. A null context throws
     * before any state changes. Synchronized so that two callers cannot both pass the initialized
     * check.
     */
    @JvmStatic
    @Synchronized
    fun initialize(
        context: Context?,
        options: InitOptions?,
        enableCrashReport: Boolean,
        installCrashHandler: Boolean,
        postFlag: Boolean
    ) {
        if (initialized) {
            return
        }
        if (context == null) {
            throw IllegalArgumentException("context must be not null.")
        }
        // An Activity context is replaced by the application context so the static state does not
        // keep the Activity alive.
        var appContext: Context = context
        if (appContext !is Application) {
            appContext = appContext.applicationContext
        }
        val previousContext = SdkState.context
        SdkState.initTime = System.currentTimeMillis()
        SdkState.context = appContext
        val actionContext = ActionContext()
        actionContext.context = appContext
        actionContext.options = options
        SdkState.config = actionContext
        UpdatePersonalInfoSubmit.init(appContext)
        if (enableCrashReport || installCrashHandler) {
            // The crash handler is created only once, and later calls reuse CrashHandler.instance.
            if (CrashHandler.instance == null) {
                val crashHandler = CrashHandler()
                val handlers = HashSet<Thread.UncaughtExceptionHandler?>()
                crashHandler.otherHandlers = handlers
                crashHandler.lastCrashTime = -1L
                val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                // The previous default handler is kept in defaultHandler, or added to
                // otherHandlers when one is already set, before this handler takes over.
                if (defaultUncaughtExceptionHandler !== crashHandler) {
                    Thread.setDefaultUncaughtExceptionHandler(crashHandler)
                    if (crashHandler.defaultHandler == null) {
                        crashHandler.defaultHandler = defaultUncaughtExceptionHandler
                    } else {
                        handlers.add(defaultUncaughtExceptionHandler)
                    }
                }
                CrashHandler.instance = crashHandler
            }
            val installedHandler = CrashHandler.instance
            // Only enableCrashReport attaches the context; installCrashHandler alone installs the
            // handler without one.
            if (enableCrashReport) {
                val holder = ContextHolder()
                holder.context = appContext
                installedHandler.contextHolder = holder
            }
        }
        // Set before posting, so any call made while InitRunnable is pending returns early. The
        // rest of setup runs later on the main thread.
        initialized = true
        GeometryMath.mainHandler().post(InitRunnable(appContext, postFlag))
    }

    /**
     * Queues message as a ReportTask on TaskExecutor.executor. A null message is ignored, and the
     * task is dropped when the executor is null.
     */
    @JvmStatic
    fun reportMessage(message: String?) {
        val context = SdkState.context
        if (message != null) {
            // Checked again under the lock so that concurrent callers create only one
            // TaskExecutor.
            if (TaskExecutor.instance == null) {
                synchronized(TaskExecutor::class.java) {
                    if (TaskExecutor.instance == null) {
                        TaskExecutor.instance = TaskExecutor()
                    }
                }
            }
            val taskExecutor = TaskExecutor.instance
            val task = ReportTask(message)
            if (TaskExecutor.executor != null) {
                TaskExecutor.executor.execute(task)
            }
        }
    }

    /**
     * False for null, false and negative numbers, and true for everything else, including 0, NaN
     * and empty strings: -0.5 gives false, 0 gives true.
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

    @JvmStatic
    fun translate(pt: PointD, offset: SizeD): PointD {
        return PointD(pt.x + offset.width, pt.y + offset.height)
    }

    /**
     * Same pattern as readLineProperties: EXPR binds Expression, stroke tags replace the text
     * tags, and there is no VALU tag.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun readExpressionFunctionProperties(
        geometryView: GeometryView,
        reader: BinaryReader,
        elem: ExpressionElementFunction,
        state: LinkedList<ElementValue>
    ) {
        reader.verify(30)
        val bindCount = reader.readInteger()
        repeat(bindCount) {
            val attrName = reader.readString()
            val prop = androidx.recyclerview.widget.a_2.f(reader, state, "get(...)") as ElementValue
            when (attrName) {
                "EXPR" -> elem.property("Expression").assign(prop)
                "FLAG" -> elem.property("ElementFlags").assign(prop)
                "LATE" -> {
                    if (!prop.isValid) prop.setValue(geometryView.elementManager.createLabel(elem.elementType))
                    elem.property("ElementLabel").assign(prop)
                }
                "STCO" -> elem.property("StrokeColor").assign(prop)
                "STST" -> elem.property("StrokeStyle").assign(prop)
                "STWI" -> elem.property("StrokeWidth").assign(prop)
            }
        }
    }
}
