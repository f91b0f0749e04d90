/*
 * Gathers unrelated helpers into one singleton. The diagnostic helpers write the main thread's
 * stack and the process, system and heap memory figures into JSONObjects the caller supplies. The
 * read*Values functions each consume one property section of a binary geometry document. Each
 * binds values already loaded into a shared list onto an element's named slots. decodeApiBytes
 * inflates raw deflate responses, and createFreePoint builds and registers the values of a point
 * element. The rest are small collection, range, rounding, comparison, colour-parsing and ellipse
 * hit-test routines; cachedId and the BuildConfig fields are filled on first use and reused
 * afterwards.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.os.Debug
import android.os.Looper
import android.text.TextUtils
import app.utils.ExceptionReporter
import app.element2.ElementValue
import app.geometry.ellipse.EllipseStandardFormDocument
import app.geometry.ellipse.EllipseDocument
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineGeneralForm
import app.geometry.line.ParallelLine
import app.geometry.line.TwoPointLine
import app.geometry.line.VerticalLine
import app.errors.ErrorReporter
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.builder.BisectorElement
import app.geometry.builder.RayByPointInclination
import app.geometry.builder.RayByTwoPoints
import geometry.tool.SegmentProperties
import app.profile.ProfileBundle
import support.values.ErrorResult
import app.state.CountingValue
import app.state.PolarValue
import app.state.VxInteger
import app.state.VxLabel
import app.geometry.GeometryUtils
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.easygeom.ui.view.GeometryView
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.lang.reflect.Field
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import org.json.JSONObject

/**
 * As a Kotlin object this is a single instance per process, so every field below is shared by all
 * callers.
 */
object AppUtils {

    /**
     * Process name cached by getCachedId; null or empty means it has not been obtained yet, and
     * each call retries until a non-empty name is stored.
     */
    private var cachedId: String? = null
    /**
     * Result of getBuildConfigClass; it stays null when the lookup found no class.
     */
    var buildConfigClass: Class<*>? = null
    var reflectedField: Field? = null
    var secondReflectedField: Field? = null
    /**
     * Set after the first lookup attempt whether or not the class was found, so a missing
     * BuildConfig is not searched for again.
     */
    var buildConfigLoaded = false

    @Volatile
    var headerCache: JSONObject? = null

    /**
     * Snapshots the main looper thread's stack from whatever thread calls it, so the frames
     * reflect the moment of the call. Each frame becomes one line "  at class.method(file:line)"
     * ending in a newline, and all lines are joined into mainStackFromTrace; thread_number is
     * always 1.
     */
    fun mainThreadStack(): JSONObject {
        val stackTrace = Looper.getMainLooper().thread.stackTrace
        val obj = JSONObject()
        obj.put("thread_number", 1)
        val builder = StringBuilder()
        for (stackTraceElement in stackTrace) {
            val className = stackTraceElement.className
            builder.append("  at ")
            builder.append(className)
            builder.append(".")
            builder.append(stackTraceElement.methodName)
            builder.append("(")
            // A frame without file information appends the text null, and native frames carry a
            // negative line number, so consumers must not expect a parsable file name or a
            // positive line.
            builder.append(stackTraceElement.fileName)
            builder.append(":")
            builder.append(stackTraceElement.lineNumber)
            builder.append(")\n")
        }
        obj.put("mainStackFromTrace", builder.toString())
        return obj
    }

    /**
     * Closes the argument and swallows any Throwable, Errors included; null is a no-op. Suited
     * only to places where a failed close must not interrupt the caller.
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Throwable) {}
        }
    }

    /**
     * Debug.MemoryInfo reports each figure in kilobytes, so every value passes through kbToBytes
     * and is stored as bytes; the result replaces any existing memory_info entry in root.
     */
    fun putMemoryInfo(root: JSONObject) {
        val memoryInfo = Debug.MemoryInfo()
        // The MemoryInfo object holds zeros until getMemoryInfo fills it, so the fields must be
        // read only after this call.
        Debug.getMemoryInfo(memoryInfo)
        val memoryObj = JSONObject()
        memoryObj.put("dalvikPrivateDirty", kbToBytes(memoryInfo.dalvikPrivateDirty))
        memoryObj.put("dalvikPss", kbToBytes(memoryInfo.dalvikPss))
        memoryObj.put("dalvikSharedDirty", kbToBytes(memoryInfo.dalvikSharedDirty))
        memoryObj.put("nativePrivateDirty", kbToBytes(memoryInfo.nativePrivateDirty))
        memoryObj.put("nativePss", kbToBytes(memoryInfo.nativePss))
        memoryObj.put("nativeSharedDirty", kbToBytes(memoryInfo.nativeSharedDirty))
        memoryObj.put("otherPrivateDirty", kbToBytes(memoryInfo.otherPrivateDirty))
        memoryObj.put("otherPss", kbToBytes(memoryInfo.otherPss))
        memoryObj.put("otherSharedDirty", kbToBytes(memoryInfo.otherSharedDirty))
        memoryObj.put("totalPrivateClean", kbToBytes(memoryInfo.totalPrivateClean))
        memoryObj.put("totalPrivateDirty", kbToBytes(memoryInfo.totalPrivateDirty))
        memoryObj.put("totalPss", kbToBytes(memoryInfo.totalPss))
        memoryObj.put("totalSharedClean", kbToBytes(memoryInfo.totalSharedClean))
        memoryObj.put("totalSharedDirty", kbToBytes(memoryInfo.totalSharedDirty))
        memoryObj.put("totalSwappablePss", kbToBytes(memoryInfo.totalSwappablePss))
        root.put("memory_info", memoryObj)
    }

    /**
     * ActivityManager.MemoryInfo already reports bytes, so unlike putMemoryInfo no conversion is
     * applied; lowMemory is stored as a boolean.
     */
    fun putSystemMemoryInfo(root: JSONObject, am: ActivityManager) {
        val sysObj = JSONObject()
        val valueObject = ActivityManager.MemoryInfo()
        am.getMemoryInfo(valueObject)
        sysObj.put("availMem", valueObject.availMem)
        sysObj.put("lowMemory", valueObject.lowMemory)
        sysObj.put("threshold", valueObject.threshold)
        sysObj.put("totalMem", valueObject.totalMem)
        root.put("sys_memory_info", sysObj)
    }

    /**
     * Heap figures from Debug and Runtime are in bytes, while memoryClass and largeMemoryClass are
     * in megabytes and are added only when an ActivityManager is supplied, so the object mixes
     * units.
     */
    fun putAppMemoryInfo(root: JSONObject, am: ActivityManager?) {
        val appMemoryObj = JSONObject()
        appMemoryObj.put("native_heap_size", Debug.getNativeHeapSize())
        appMemoryObj.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize())
        appMemoryObj.put("native_heap_free_size", Debug.getNativeHeapFreeSize())
        val rt = Runtime.getRuntime()
        appMemoryObj.put("max_memory", rt.maxMemory())
        appMemoryObj.put("free_memory", rt.freeMemory())
        appMemoryObj.put("total_memory", rt.totalMemory())
        if (am != null) {
            appMemoryObj.put("memory_class", am.memoryClass)
            appMemoryObj.put("large_memory_class", am.largeMemoryClass)
        }
        root.put("app_memory_info", appMemoryObj)
    }

    /**
     * Initial capacity for a hash map meant to hold expectedSize entries at the default 0.75 load
     * factor without resizing. For example, 6 gives 6 / 0.75 + 1 = 9 and 2 gives 3. Negative sizes
     * are returned unchanged, which makes the LinkedHashMap constructor throw
     * IllegalArgumentException.
     */
    fun mapCapacity(expectedSize: Int): Int {
        return when {
            expectedSize < 0 -> expectedSize
            expectedSize < 3 -> expectedSize + 1
            // 1073741824 is 2^30; from there upwards the capacity is pinned to Int.MAX_VALUE
            // instead of being computed.
            expectedSize < 1073741824 -> ((expectedSize / 0.75f) + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }
    }

    /**
     * Negative inputs return 0. The multiplication is done in Long, so 3,000,000 kB gives
     * 3,072,000,000 bytes without Int overflow.
     */
    fun kbToBytes(kb: Int): Long {
        if (kb < 0) return 0
        return 1024L * kb
    }

    /**
     * The returned map is immutable; put or remove on it throws UnsupportedOperationException.
     */
    fun <K, V> singletonMapOf(pair: Pair<K, V>): Map<K, V> {
        return Collections.singletonMap(pair.first, pair.second)
    }

    /**
     * Keeps insertion order. When a key repeats, the later value wins but the key keeps its first
     * position. With no pairs, emptyMap() is returned instead of a new LinkedHashMap.
     */
    fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> {
        return if (pairs.isNotEmpty()) {
            val map = LinkedHashMap<K, V>(mapCapacity(pairs.size))
            putAllPairsArray(map, pairs)
            map
        } else
            emptyMap()
    }

    /**
     * kotlin.math.max propagates NaN, so one NaN among the arguments makes the result NaN; with no
     * extra arguments a is returned as is.
     */
    fun maxOf(a: Float, vararg others: Float): Float {
        var maxValue = a
        for (element in others) {
            maxValue = max(maxValue, element)
        }
        return maxValue
    }

    /**
     * Same rules as maxOf: a NaN anywhere yields NaN, and min ranks -0.0 below 0.0.
     */
    fun minOf(a: Float, vararg others: Float): Float {
        var minValue = a
        for (element in others) {
            minValue = min(minValue, element)
        }
        return minValue
    }

    /**
     * Writes each pair in iteration order, so for a duplicate key the last pair's value remains;
     * entries already in destination under other keys are kept.
     */
    fun <K, V> putAllPairs(
        destination: MutableMap<in K, in V>,
        pairs: Iterable<Pair<K, V>>
    ) {
        for (pair in pairs) {
            destination[pair.first] = pair.second
        }
    }

    /**
     * Array counterpart of putAllPairs with the same last-wins rule, used by mapOf and
     * toMapFromArray.
     */
    fun <K, V> putAllPairsArray(
        destination: MutableMap<in K, in V>,
        pairs: Array<out Pair<K, V>>
    ) {
        for (pair in pairs) {
            destination[pair.first] = pair.second
        }
    }

    // Each reader below verifies the section marker, then reads a count of entries,
    // each being a property key and a reference into the already loaded values.
    fun readBisectorValues(view: GeometryView, reader: BinaryReader, element: BisectorElement, values: LinkedList<*>) {
        // The stream must be positioned exactly at the marker byte when this is called, and values
        // must already hold every element the section refers to.
        reader.verify(30.toByte())
        // A count of zero binds nothing on the element.
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            // The index is looked up in the shared list and then cast. An index past the list end
            // throws IndexOutOfBoundsException, and an entry that is not an ElementValue throws
            // ClassCastException.
            val value = values[reader.readInteger()] as ElementValue
            // Keys are matched as whole strings, and keys without a branch fall through silently.
            // Their key and index have already been read, so the stream stays aligned for the next
            // entry.
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCL" -> element.slot("AngleInclination").bind(value)
                "LATE" -> {
                    // A label value that is not valid first receives the element manager's next
                    // label for this element type, so a bound label slot always carries a label.
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STPO" -> element.slot("PointStart").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "POIN1" -> element.slot("Point1").bind(value)
                "POIN2" -> element.slot("Point2").bind(value)
            }
        }
    }

    /**
     * Reads the same layout for an ellipse given by two foci and a point. ELFO1 and ELFO2 bind the
     * foci, ELPO binds the point and INCO binds the interior colour. Line slope and interception
     * keys have no branch here and are skipped.
     */
    fun readEllipseByFociValues(view: GeometryView, reader: BinaryReader, element: EllipseDocument, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "ELPO" -> element.slot("EllipsePoint").bind(value)
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCO" -> element.slot("InteriorColor").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "ELFO1" -> element.slot("EllipseFoci1").bind(value)
                "ELFO2" -> element.slot("EllipseFoci2").bind(value)
            }
        }
    }

    /**
     * Layout for an ellipse in standard form. ELCE binds the centre, ELSM and ELSI bind the
     * semi-major and semi-minor axis slots, and INCL binds the inclination. There are no point or
     * foci keys, so such entries bind nothing.
     */
    fun readEllipseByCenterValues(view: GeometryView, reader: BinaryReader, element: EllipseStandardFormDocument, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "ELCE" -> element.slot("EllipseCenter").bind(value)
                "ELSI" -> element.slot("EllipseSemiMinorAxis").bind(value)
                "ELSM" -> element.slot("EllipseSemiMajorAxis").bind(value)
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCL" -> element.slot("AngleInclination").bind(value)
                "INCO" -> element.slot("InteriorColor").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * General-form line reader. LIGA, LIGB and LIGC bind the LineGeneralA, LineGeneralB and
     * LineGeneralC slots, alongside the interception and slope keys that the other line readers
     * also accept.
     */
    fun readLineGeneralFormValues(view: GeometryView, reader: BinaryReader, element: LineGeneralForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIGA" -> element.slot("LineGeneralA").bind(value)
                "LIGB" -> element.slot("LineGeneralB").bind(value)
                "LIGC" -> element.slot("LineGeneralC").bind(value)
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Slope-interception line reader. It accepts only the flag, label, style, slope and
     * interception keys and has no point keys, so POIN entries are ignored.
     */
    fun readLineBySlopeInterceptionValues(view: GeometryView, reader: BinaryReader, element: LineBySlopeInterception, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Point-slope line reader. The single key POIN binds Point; POIN1 and POIN2 are not recognised
     * here.
     */
    fun readLineByPointSlopeValues(view: GeometryView, reader: BinaryReader, element: LineByPointSlopeForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "POIN" -> element.slot("Point").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Two-point line reader in which POIN1 and POIN2 bind Point1 and Point2; its key set is that
     * of readBisectorValues without INCL and STPO.
     */
    fun readTwoPointLineValues(view: GeometryView, reader: BinaryReader, element: TwoPointLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "POIN1" -> element.slot("Point1").bind(value)
                "POIN2" -> element.slot("Point2").bind(value)
            }
        }
    }

    /**
     * Interceptions-form line reader; its key set is exactly that of
     * readLineBySlopeInterceptionValues.
     */
    fun readLineByInterceptionsValues(view: GeometryView, reader: BinaryReader, element: LineByInterceptionsForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Vertical line reader; it accepts the same keys as readLineByPointSlopeValues, with POIN
     * binding the Point slot.
     */
    fun readVerticalLineValues(view: GeometryView, reader: BinaryReader, element: VerticalLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "POIN" -> element.slot("Point").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Inflates a raw deflate body. On success it logs the inflated bytes as UTF-8 text and returns
     * them. Empty input or a DataFormatException reports ExcDataFormat to interactHandler, an
     * IOException goes through ErrorReporter, and each of those paths returns an empty array. An
     * empty result therefore cannot be told apart from a body that inflated to nothing.
     */
    fun decodeApiBytes(bytes: ByteArray, interactHandler: InteractHandler): ByteArray {
        try {
            if (bytes.size != 0) {
                // Raw deflate data without zlib header
                val inflater = Inflater(true)
                inflater.setInput(bytes)
                val stream = ByteArrayOutputStream()
                // The 256-byte buffer only sets the chunk size per inflate call; output of any
                // length accumulates in the stream.
                val buffer = ByteArray(256)
                while (!inflater.finished()) {
                    val count = inflater.inflate(buffer)
                    // inflate returns 0 when it cannot progress. If it also wants more input or a
                    // preset dictionary, the data is truncated or dictionary-bound, and without
                    // this check the loop would never finish.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw DataFormatException("Incomplete deflate data")
                    }
                    stream.write(buffer, 0, count)
                }
                // end releases the inflater's native memory and must come after the last inflate
                // call.
                inflater.end()
                val result = stream.toByteArray()
                stream.close()
                // String decoding with UTF_8 replaces malformed byte sequences with replacement
                // characters, so the log may differ from the returned bytes.
                AppLogs.debug("ByteArray@ApiDecoder.decode:" + String(result, Charsets.UTF_8))
                return result
            }
            // Reached only for empty input, since the non-empty branch either returns or throws.
            AppLogs.error("DataFormatException@ApiDecoder.decode:EmptyResponseData")
            interactHandler.onException(ExcDataFormat())
        } catch (e: IOException) {
            ErrorReporter.report("IOException@ApiDecoder.decode:", e.message, AppLogs, interactHandler)
        } catch (e: DataFormatException) {
            AppLogs.error("DataFormatException@ApiDecoder.decode:" + e.message)
            interactHandler.onException(ExcDataFormat())
        }
        return ByteArray(0)
    }

    /**
     * Parallel line reader: the point-slope key set plus LISL1, which binds a second slope slot,
     * LineSlopeK1, next to LineSlopeK.
     */
    fun readParallelLineValues(view: GeometryView, reader: BinaryReader, element: ParallelLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "POIN" -> element.slot("Point").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "LISL1" -> element.slot("LineSlopeK1").bind(value)
            }
        }
    }

    /**
     * Builds a free point around an existing coordinate value. Four new values, for flags, label,
     * radius and polar, each get a fresh key from the view's value manager, are registered with it
     * and bound to their slots. vxCoordinate is bound as given without being registered here. The
     * element is returned in an ElementWrapper for the same view.
     */
    fun createFreePoint(geometryView: GeometryView, vxCoordinate: ElementValue): ElementWrapper {
        val pointElement = FreePointElement(geometryView)
        // The label comes from the element manager, not the value manager, and is taken before any
        // value is registered.
        val label = geometryView.elementManager.nextLabel(pointElement.elementType)
        val valueManager = geometryView.valueManager
        val profile = App.instance.profile
        // Falls back to a ProfileBundle built with null when there is no profile or it holds no
        // such bundle, so pointRadius is always read from some bundle.
        val bundle = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
        // Flag 1 on the coordinate becomes the value 4 on the point; a coordinate without flag 1
        // gives 0.
        val hasFlag = vxCoordinate.flags.hasFlag(1)
        val flags = if (hasFlag) 4 else 0
        val radius = bundle.pointRadius
        val flagsSlot = pointElement.slot("ElementFlags")
        val flagsValue = VxInteger(valueManager.generateKey(), 0, flags)
        valueManager.register(flagsValue)
        flagsSlot.bind(flagsValue)
        val labelSlot = pointElement.slot("ElementLabel")
        val labelValue = VxLabel(valueManager.generateKey(), 0, label)
        valueManager.register(labelValue)
        labelSlot.bind(labelValue)
        val radiusSlot = pointElement.slot("PointRadius")
        // Unlike the other value constructors here, CountingValue takes its generated key as the
        // last argument, after 0, 10, 100 and the profile radius.
        val radiusValue = CountingValue(0, 10, 100, radius, valueManager.generateKey())
        valueManager.register(radiusValue)
        radiusSlot.bind(radiusValue)
        pointElement.slot("PointCoordinate").bind(vxCoordinate)
        val polarSlot = pointElement.slot("PointPolar")
        // Both polar components start at -Double.MAX_VALUE rather than zero.
        val polarValue = PolarValue(valueManager.generateKey(), -Double.MAX_VALUE, -Double.MAX_VALUE)
        valueManager.register(polarValue)
        polarSlot.bind(polarValue)
        return ElementWrapper(geometryView, pointElement)
    }

    /**
     * Ray by point and inclination: INCL binds the inclination and STPO the start point; the key
     * set matches readRayByTwoPointsValues without POIN2.
     */
    fun readRayByPointInclinationValues(view: GeometryView, reader: BinaryReader, element: RayByPointInclination, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCL" -> element.slot("AngleInclination").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STPO" -> element.slot("PointStart").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
            }
        }
    }

    /**
     * Accepts radices 2 through 36 inclusive; 1 or 37 throws IllegalArgumentException with the
     * valid range in its message.
     */
    fun checkRadix(radix: Int) {
        if (2 > radix || radix >= 37) {
            throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
        }
    }

    /**
     * Ray by two points: STPO binds PointStart and POIN2 binds Point2; there is no POIN1 branch,
     * so a POIN1 entry is skipped.
     */
    fun readRayByTwoPointsValues(view: GeometryView, reader: BinaryReader, element: RayByTwoPoints, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCL" -> element.slot("AngleInclination").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STPO" -> element.slot("PointStart").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "POIN2" -> element.slot("Point2").bind(value)
            }
        }
    }

    /**
     * A NaN value fails the comparison and is returned unchanged, and a NaN minimum is never
     * chosen; coerceAtLeast(1f, 3f) gives 3f.
     */
    fun coerceAtLeast(value: Float, minimumValue: Float): Float {
        return if (value < minimumValue) minimumValue else value
    }

    /**
     * Segment reader: the two-point line keys plus LENG, which binds the DoubleLength slot.
     */
    fun readLengthSegmentValues(view: GeometryView, reader: BinaryReader, element: SegmentProperties, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = values[reader.readInteger()] as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        value.setValue(view.elementManager.nextLabel(element.elementType))
                    }
                    element.slot("ElementLabel").bind(value)
                }
                "LENG" -> element.slot("DoubleLength").bind(value)
                "LIIA" -> element.slot("LineInterceptionA").bind(value)
                "LIIB" -> element.slot("LineInterceptionB").bind(value)
                "LISL" -> element.slot("LineSlopeK").bind(value)
                "STCO" -> element.slot("StrokeColor").bind(value)
                "STST" -> element.slot("StrokeStyle").bind(value)
                "STWI" -> element.slot("StrokeWidth").bind(value)
                "POIN1" -> element.slot("Point1").bind(value)
                "POIN2" -> element.slot("Point2").bind(value)
            }
        }
    }

    /**
     * Mirror of coerceAtLeast with NaN passing through; coerceAtMost(5f, 3f) gives 3f and
     * coerceAtMost(2f, 3f) gives 2f.
     */
    fun coerceAtMost(value: Float, maximumValue: Float): Float {
        return if (value > maximumValue) maximumValue else value
    }

    /**
     * Walks the range backwards: 1..10 gives 10, 9, ..., 1. An IntRange always has step 1, so the
     * new step is -1, and an empty range stays empty.
     */
    fun reversedProgression(intRange: IntRange): IntProgression {
        return IntProgression.fromClosedRange(intRange.last, intRange.first, -intRange.step)
    }

    /**
     * Inverted bounds throw before the value is looked at; otherwise the value is clamped, so 5.0
     * in 0.0..1.0 gives 1.0. A NaN value fails both comparisons and comes back as NaN.
     */
    fun coerceInRange(doubleValue: Double, minimumValue: Double, maximumValue: Double): Double {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (doubleValue < minimumValue)
            return minimumValue
        return if (doubleValue > maximumValue) maximumValue else doubleValue
    }

    /**
     * NaN throws, and values beyond the Int range are pinned to its ends, so 3.0E9 gives
     * Int.MAX_VALUE. In range, roundToInt rounds ties toward positive infinity, so 2.5 gives 3 and
     * -2.5 gives -2.
     */
    fun roundToIntSafe(doubleValue: Double): Int = when {
        doubleValue.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        doubleValue > Integer.MAX_VALUE -> Int.MAX_VALUE
        doubleValue < Integer.MIN_VALUE -> Int.MIN_VALUE
        else -> doubleValue.roundToInt()
    }

    /**
     * Float overload with the same order of checks as the Double version: bounds first, then
     * below, then above.
     */
    fun coerceInRange(floatValue: Float, minimumValue: Float, maximumValue: Float): Float {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (floatValue < minimumValue)
            return minimumValue
        return if (floatValue > maximumValue) maximumValue else floatValue
    }

    /**
     * NaN throws. roundToInt pins out-of-range floats to Int.MIN_VALUE or Int.MAX_VALUE and rounds
     * ties upward, so 1.5f gives 2 and -1.5f gives -1.
     */
    fun roundFloatToInt(floatValue: Float): Int = when {
        floatValue.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        else -> floatValue.roundToInt()
    }

    /**
     * Integer overload; -3 in 0..10 gives 0, and equal bounds return that bound for any value.
     */
    fun coerceInRange(intValue: Int, minimumValue: Int, maximumValue: Int): Int {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (intValue < minimumValue)
            return minimumValue
        return if (intValue > maximumValue) maximumValue else intValue
    }

    /**
     * NaN throws. Ties round toward positive infinity, so 2.5 gives 3, and roundToLong pins values
     * beyond the Long range to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    fun roundDoubleToLong(doubleValue: Double): Long = when {
        doubleValue.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        else -> doubleValue.roundToLong()
    }

    fun coerceInRange(longValue: Long, minimumValue: Long, maximumValue: Long): Long {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (longValue < minimumValue)
            return minimumValue
        return if (longValue > maximumValue) maximumValue else longValue
    }

    /**
     * Keeps the range's direction and replaces its step, so 1..10 with step 3 gives 1, 4, 7, 10.
     * fromClosedRange trims the end to the last reachable element, so 1..9 gives 1, 4, 7. A zero
     * or negative step throws.
     */
    fun progressionWithStep(intRange: IntRange, step: Int): IntProgression {
        if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
        return IntProgression.fromClosedRange(intRange.first, intRange.last, if (intRange.step > 0) step else -step)
    }

    /**
     * The range must be a ClosedFloatingPointRange, such as 0.0..1.0, or the cast throws
     * ClassCastException. Comparisons use the range's own lessThanOrEquals, so the value moves
     * only when strictly below start or strictly above endInclusive: -0.5 gives 0.0 and 1.5 gives
     * 1.0. An empty range, including one with a NaN bound, throws.
     */
    fun <T : Comparable<T>> coerceInComparableRange(
        value: T,
        range: ClosedRange<T>
    ): T {
        val floatingRange = range as ClosedFloatingPointRange<T>
        if (floatingRange.isEmpty()) throw IllegalArgumentException("Cannot coerce value to an empty range: $range.")
        return if (floatingRange.lessThanOrEquals(value, floatingRange.start) && !floatingRange.lessThanOrEquals(floatingRange.start, value)) floatingRange.start
        else if (floatingRange.lessThanOrEquals(floatingRange.endInclusive, value) && !floatingRange.lessThanOrEquals(value, floatingRange.endInclusive)) floatingRange.endInclusive
        else value
    }

    /**
     * Only an ErrorResult rethrows its stored exception; any other value, null included, returns
     * normally.
     */
    fun throwOnFailure(result: Any?) {
        if (result is ErrorResult) throw result.exception
    }

    /**
     * Orders null before any non-null value; the same reference, two nulls included, compares as 0
     * without calling compareTo.
     */
    fun compareNullable(a: Comparable<Any>?, b: Comparable<Any>?): Int {
        if (a === b)
            return 0
        if (a == null)
            return -1
        if (b == null)
            return 1
        return a.compareTo(b)
    }

    /**
     * For a Collection the size is known up front: 0 or 1 elements give the immutable empty or
     * singleton map, larger ones a presized LinkedHashMap. Duplicate keys do not affect that
     * choice, so two pairs with one key give a one-entry LinkedHashMap. Other iterables are
     * collected first, then replaced by the empty or singleton map by entry count.
     */
    fun <K, V> toMapFromIterable(iterable: Iterable<Pair<K, V>>): Map<K, V> {
        return when {
            iterable is Collection<*> -> {
                when (iterable.size) {
                    0 -> emptyMap()
                    // A List is read by index so no iterator is created; the unchecked cast is
                    // needed because the wildcard List's get returns Any?.
                    1 -> singletonMapOf(if (iterable is List<*>) iterable.get(0) as Pair<K, V> else iterable.iterator().next())
                    else -> {
                        val map = LinkedHashMap<K, V>(mapCapacity(iterable.size))
                        putAllPairs(map, iterable)
                        map
                    }
                }
            }
            else -> {
                val collector = LinkedHashMap<K, V>()
                putAllPairs(collector, iterable)
                when (collector.size) {
                    0 -> emptyMap()
                    1 -> toSingletonMap(collector)
                    else -> collector
                }
            }
        }
    }

    /**
     * Wraps the exception so that throwOnFailure can rethrow it later.
     */
    fun failure(exception: Throwable): ErrorResult = ErrorResult(exception)

    /**
     * Copies into a new LinkedHashMap in the source's iteration order; 0 or 1 entries yield
     * immutable maps instead, so only copies of two or more entries are mutable.
     */
    fun <K, V> toMapCopy(map: Map<out K, V>): Map<K, V> {
        return when (map.size) {
            0 -> emptyMap()
            1 -> toSingletonMap(map)
            else -> LinkedHashMap<K, V>(map)
        }
    }

    /**
     * Character.digit accepts any Unicode decimal digit, so the Arabic-Indic digit three (U+0663)
     * gives 3 here although isDecimalDigit rejects it; letters such as 'a' throw because radix 10
     * has no letter digits.
     */
    fun digitToInt(char: Char): Int {
        val digit = Character.digit(char.code, 10)
        if (digit < 0) {
            throw IllegalArgumentException("Char $char is not a decimal digit")
        }
        return digit
    }

    /**
     * Same size-based choice as toMapFromIterable: 0 gives the empty map, 1 a singleton, and more
     * a presized LinkedHashMap in which a later duplicate key overwrites the earlier value.
     */
    fun <K, V> toMapFromArray(pairs: Array<out Pair<K, V>>): Map<K, V> =
        when (pairs.size) {
            0 -> emptyMap()
            1 -> singletonMapOf(pairs[0])
            else -> {
                val map = LinkedHashMap<K, V>(mapCapacity(pairs.size))
                putAllPairsArray(map, pairs)
                map
            }
        }

    /**
     * Equal chars match whatever ignoreCase is. When case is ignored, the chars also match if
     * their uppercase forms agree or, failing that, if the lowercase of those uppercase forms
     * agrees. That second test covers characters whose uppercase mappings differ but fold to one
     * lowercase.
     */
    fun charsEqualIgnoreCase(first: Char, second: Char, ignoreCase: Boolean): Boolean =
        if (first == second) true
        else if (!ignoreCase) false
        else Character.toUpperCase(first) == Character.toUpperCase(second)
            || Character.toLowerCase(Character.toUpperCase(first)) == Character.toLowerCase(Character.toUpperCase(second))

    /**
     * Keeps only the first entry in iteration order; an empty map makes next throw
     * NoSuchElementException, so callers pass maps known to hold exactly one entry.
     */
    fun <K, V> toSingletonMap(map: Map<out K, V>): Map<K, V> {
        val entry = map.entries.iterator().next()
        return Collections.singletonMap(entry.key, entry.value)
    }

    /**
     * ASCII only: '5' is true, while other Unicode digits that digitToInt accepts are false.
     */
    @JvmStatic fun isDecimalDigit(char: Char): Boolean = char in '0'..'9'

    /**
     * Returns the point of an ellipse centred at center that lies on the ray from the centre at
     * polar angle angle. Its semi-axis xRadius points along inclination (radians) and yRadius lies
     * across it. The polar angle, taken relative to the ellipse's axis, is turned into the
     * parametric angle, then rotated by inclination and translated.
     */
    fun ellipsePointAt(
        angle: Double,
        xRadius: Double,
        yRadius: Double,
        inclination: Double,
        center: PointD
    ): PointD {
        // For a local polar angle p, the parametric angle t satisfies tan t = xRadius·tan p /
        // yRadius, computed with atan2 to keep the quadrant. With xRadius 4, yRadius 2,
        // inclination 0 and angle pi/2, t = atan2(4, 0) = pi/2 and the point is (center.x,
        // center.y + 2).
        val corrected = atan2(xRadius * sin(angle - inclination), yRadius * cos(angle - inclination))
        // Rotates (xRadius·cos t, yRadius·sin t) by inclination and adds the centre; locateY below
        // is the matching y component.
        val locateX = center.x + xRadius * cos(corrected) * cos(inclination) - yRadius * sin(corrected) * sin(
            inclination
        )
        val locateY = center.y + xRadius * cos(corrected) * sin(inclination) + yRadius * sin(corrected) * cos(
            inclination
        )
        return PointD(locateX, locateY)
    }

    /**
     * Separates a key mapped to null, which returns null, from an absent key, which throws
     * NoSuchElementException; containsKey is consulted only when get returned null.
     */
    fun <K, V> getOrThrow(map: Map<K, V>, key: K): V {
        val value = map[key]
        if (value == null && !map.containsKey(key)) {
            throw NoSuchElementException("Key $key is missing in the map.")
        }
        return value as V
    }

    /**
     * Returns the cached process name, or fetches it from ExceptionReporter when nothing non-empty
     * is cached. A failed fetch is swallowed and leaves the cache as it was, giving an empty
     * string, so the next call tries again.
     */
    fun getCachedId(): String {
        val id = cachedId
        return if (!TextUtils.isEmpty(id)) {
            id!!
        } else {
            try {
                cachedId = ExceptionReporter.getCurrentProcessName()
            } catch (ignored: Throwable) {}
            cachedId ?: ""
        }
    }

    /**
     * ASCII letters only; accented or other Unicode letters give false.
     */
    @JvmStatic fun isAsciiLetter(char: Char): Boolean = char in 'A'..'Z' || char in 'a'..'z'

    /**
     * Looks up the class named by the package name plus .BuildConfig through reflection, on the
     * first call only. A ClassNotFoundException leaves buildConfigClass null and buildConfigLoaded
     * true, so later calls return null at once. Other throwables propagate and leave
     * buildConfigLoaded false.
     */
    fun getBuildConfigClass(context: Context): Class<*>? {
        if (buildConfigClass == null && !buildConfigLoaded) {
            try {
                buildConfigClass =
                    Class.forName(context.packageName + ".BuildConfig")
            } catch (ignored: ClassNotFoundException) {
            }
            buildConfigLoaded = true
        }
        return buildConfigClass
    }

    /**
     * Turns a half-open range into a closed one: (0, 5) gives 0..4, and (5, 5) gives the empty
     * 5..4. An endExclusive of Int.MIN_VALUE returns IntRange.EMPTY, since subtracting 1 would
     * wrap to Int.MAX_VALUE.
     */
    fun rangeUntil(start: Int, endExclusive: Int): IntRange {
        return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY
        else IntRange(start, endExclusive - 1)
    }

    /**
     * Converts a colour string to an ARGB int. Null or empty gives defaultValue and "transparent"
     * gives 0. #rgb, #rrggbb and #aarrggbb go to Color.parseColor, which throws
     * IllegalArgumentException on bad hex digits, and rgba(r,g,b,a) is assembled by hand. Any
     * other string, such as "red", returns Color.BLACK rather than defaultValue.
     */
    fun parseColorOr(code: String?, defaultValue: Int): Int {
        if (TextUtils.isEmpty(code)) {
            return defaultValue
        }
        if (code == "transparent") {
            return 0
        }
        // code is non-null from here on because TextUtils.isEmpty returns true for null.
        if (code!![0] == '#' && code.length == 4) {
            // Short form "#rgb" is expanded to "#rrggbb"
            val builder = StringBuilder("#")
            val chars = code.toCharArray()
            // Each character after '#' is appended twice, so "#f80" becomes "#ff8800".
            for (i in 1 until chars.size) {
                builder.append(chars[i])
                builder.append(chars[i])
            }
            return Color.parseColor(builder.toString())
        }
        if (code[0] == '#' && code.length == 7) {
            return Color.parseColor(code)
        }
        if (code[0] == '#' && code.length == 9) {
            return Color.parseColor(code)
        }
        if (!code.startsWith("rgba")) {
            return Color.BLACK
        }
        // Takes the text between the first "(" and the first ")" and splits it on commas; the
        // string must contain both. Trailing empty pieces are dropped, so "rgba(1,2,3,)" yields
        // three parts and returns defaultValue.
        val list = code.substring(code.indexOf("(") + 1, code.indexOf(")")).split(",")
            .dropLastWhile { it.isEmpty() }
        if (list.size != 4) {
            return defaultValue
        }

        // r, g and b are parsed as floats, truncated and placed at bits 16, 8 and 0. Alpha is
        // given from 0 to 1 and scaled with rounding: rgba(255,0,0,0.5) gives alpha 0.5·255 + 0.5
        // = 128, so the result is 0x80FF0000.
        return (list[0].toFloat().toInt() shl 16) or
            (list[1].toFloat().toInt() shl 8) or
            list[2].toFloat().toInt() or
            (((list[3].toFloat() * 255.0f) + 0.5f).toInt() shl 24)
    }

    /**
     * Finds the ellipse point in the direction GeometryUtils.angle returns for pt and takes that
     * point's distance from the centre as the local radius. It is true when the
     * GeometryUtils.distance value for pt is below that radius plus threshold.
     */
    fun isPointOnEllipseStroke(
        pt: PointD,
        threshold: Double,
        ellipseCenter: PointD,
        xRadius: Double,
        yRadius: Double,
        inclination: Double
    ): Boolean {
        val fraction = GeometryUtils.angle(ellipseCenter, pt.x, pt.y - ellipseCenter.y)
        val nearest = ellipsePointAt(fraction, xRadius, yRadius, inclination, ellipseCenter)
        // Distance from the centre to the ellipse point in that direction; with inclination 0 and
        // a direction along the x axis it equals xRadius.
        val gapFromCenterToCenter = Math.hypot(ellipseCenter.x - nearest.x, ellipseCenter.y - nearest.y)
        return (GeometryUtils.distance(pt, ellipseCenter.y, ellipseCenter.x - pt.x) < gapFromCenterToCenter + threshold)
    }

    /**
     * Uses the same direction lookup as isPointOnEllipseStroke, but tests whether the
     * GeometryUtils.distance value taken against the ellipse point is below threshold alone.
     */
    fun isPointInsideEllipseArc(
        pt: PointD,
        threshold: Double,
        ellipseCenter: PointD,
        xRadius: Double,
        yRadius: Double,
        inclination: Double
    ): Boolean {
        val fraction = GeometryUtils.angle(ellipseCenter, pt.x, pt.y - ellipseCenter.y)
        val nearest = ellipsePointAt(fraction, xRadius, yRadius, inclination, ellipseCenter)
        return (GeometryUtils.distance(pt, nearest.y, nearest.x - pt.x) < threshold)
    }

    /**
     * Compares a Float against an Int, Short, Byte, Long, Float or Double. Short and Byte are
     * widened through toInt, and a Long is compared at Float precision, so very large longs lose
     * their low digits. A Double is compared with the Float widened to Double. Any other Number
     * type, such as BigDecimal, throws UnsupportedOperationException.
     */
    fun isGreaterThan(intValue: Float, other: Number): Boolean {
        return when (other) {
            is Int, is Short, is Byte -> intValue > other.toInt()
            is Long -> return intValue > other.toLong()
            is Float -> return intValue > other.toFloat()
            is Double -> return intValue > other.toDouble()
            else -> throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
        }
    }

    /**
     * Dispatches first on the runtime type of a, then on other. Int, Short and Byte values of a
     * are handled as Int, a Long or Double keeps its own width, a Float goes through
     * isGreaterThan, and a String is parsed as a Float first. Unsupported types on either side
     * throw UnsupportedOperationException.
     */
    fun isGreaterThanObject(a: Any, other: Number): Boolean {
        return when (a) {
            is Int, is Short, is Byte -> {
                val intValue = (a as Number).toInt()
                when (other) {
                    is Int, is Short, is Byte -> intValue > other.toInt()
                    is Long -> return intValue > other.toLong()
                    is Float -> return intValue > other.toFloat()
                    is Double -> return intValue > other.toDouble()
                    else -> throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
                }
            }
            is Long -> {
                val intValue = a
                when (other) {
                    is Int, is Short, is Byte -> intValue > other.toInt()
                    is Long -> return intValue > other.toLong()
                    is Float -> return intValue > other.toFloat()
                    is Double -> return intValue > other.toDouble()
                    else -> throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
                }
            }
            is Float -> {
                val intValue = a
                isGreaterThan(intValue, other)
            }
            is Double -> {
                val intValue = a
                when (other) {
                    is Int, is Short, is Byte -> intValue > other.toInt()
                    is Long -> return intValue > other.toLong()
                    is Float -> return intValue > other.toFloat()
                    is Double -> return intValue > other.toDouble()
                    else -> throw UnsupportedOperationException(GeometryUtils.withClassName(other, "This type of addition operation is not supported"))
                }
            }
            is String -> {
                // A numeric string such as "2.5" against 2 gives true; a non-numeric string turns
                // the NumberFormatException into UnsupportedOperationException prefixed with the
                // String class name.
                try {
                    isGreaterThan(a.toFloat(), other)
                } catch (e: NumberFormatException) {
                    throw UnsupportedOperationException(a.javaClass.name + "This type of addition operation is not supported")
                }
            }
            else -> throw UnsupportedOperationException(a.javaClass.name + "This type of addition operation is not supported")
        }
    }

}
