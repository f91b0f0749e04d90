package app.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Debug
import android.os.Looper
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.action.ActionBundle
import app.action.ActionFactory
import app.action.ActionRegistry
import app.action.UriAction
import app.cache.Logger
import app.cache.ValueCache
import app.geometry.io.GeometryIoUtils
import app.lottie.LogAxesStrategy
import app.lottie.ViewBridge
import app.model.Composition
import app.model.LayerModel
import app.model.TypeConstants
import app.shape.MaskProperties
import app.shape.ShapeData
import app.utils.AppInfoProvider
import app.utils.ExceptionReporter
import app.utils.HeaderSource
import app.view.AxesConverter
import api.ApiCallback
import api.ApiPayload
import api.SplitValueProperty
import api.Transform
import api.ValueProperty
import api.personalinfo.UpdatePersonalInfoSubmit
import animation.Keyframe
import animation2.KeyframeConstants
import animation2.KeyframeParser
import animation2.LoginPasswordState
import animation2.MatteTypeMap
import app.element2.ElementValue
import ellipse.EllipseByCenter
import ellipse.EllipseByFoci
import encoding.Encodings
import geometry.construction.ShapeWrapper
import gradient.GradientParams
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineGeneralForm
import app.geometry.line.ParallelLine
import app.geometry.line.TwoPointLine
import app.geometry.line.VerticalLine
import logging.ErrorLogging
import point.FreePoint
import app.geometry.constraint.FreePointElement
import app.geometry.builder.BisectorElement
import app.geometry.builder.RayByPointInclination
import app.geometry.builder.RayByTwoPoints
import segment.LengthSegment
import app.settings.ProfileBundle
import support.values.DropDownItem
import support.values.ErrorResult
import values.BoundedInteger
import app.state.PolarValue
import app.state.VxInteger
import app.state.VxLabel
import view.effects.GeometryUtils
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcDataFormat
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.easygeom.ui.view.GeometryView
import app.util2.GeometryMath
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.IdentityHashMap
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import org.json.JSONArray
import org.json.JSONObject

object AppUtils {

    /**
     * Process name kept by getCachedId once a non-empty one is found
     */
    var cachedId: String? = null
    var buildConfigClass: Class<*>? = null
    var reflectedField: Field? = null
    var secondReflectedField: Field? = null
    /**
     * Set after the first BuildConfig lookup, whether or not the class was found
     */
    var buildConfigLoaded = false

    @Volatile
    var headerCache: JSONObject? = null

    /**
     * Snapshot of the main thread's stack in the "  at Class.method(File:line)" layout; a frame
     * without a file name prints "null"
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
            builder.append(stackTraceElement.fileName)
            builder.append(":")
            builder.append(stackTraceElement.lineNumber)
            builder.append(")\n")
        }
        obj.put("mainStackFromTrace", builder.toString())
        return obj
    }

    /**
     * The header is built on the first call only. Later calls reuse headerCache and ignore the
     * aid, version and channel entries of their event. Each call still gets a fresh session_id and
     * new timestamps
     */
    fun buildLaunchPayload(event: Map<String, Any?>): JSONObject {
        val json = JSONObject()
        json.put("magic_tag", "ss_app_log")
        val applicationContext: Context? = AppInfoProvider.context
        // Any exception while filling the header, including the !! checks on the release string
        // and the context, is swallowed and the payload is still built
        try {
            if (headerCache == null) {
                val tempHeader = JSONObject()
                headerCache = tempHeader
                tempHeader.put("os", "Android")
                tempHeader.put("platform", "Android")
                tempHeader.put("sdk_lib", "Android")
                var osVersion: String? = Build.VERSION.RELEASE
                // A release without a dot gets ".0", so "11" is sent as "11.0"
                if (!osVersion!!.contains(".")) {
                    osVersion += ".0"
                }
                tempHeader.put("os_version", osVersion)
                tempHeader.put("os_api", Build.VERSION.SDK_INT)
                tempHeader.put("use_apm_sdk", "1")
                tempHeader.put("sdk_version", 137)
                tempHeader.put("sdk_version_code", 137)
                tempHeader.put("sdk_version_name", "0.0.1-alpha.17-cloud")
                var deviceModel = Build.MODEL
                val brand = Build.BRAND
                if (deviceModel == null) {
                    deviceModel = brand
                } else if (brand != null && !deviceModel.contains(brand)) {
                    deviceModel = "$brand $deviceModel"
                }
                tempHeader.put("device_model", deviceModel)
                tempHeader.put("device_brand", brand)
                tempHeader.put("device_manufacturer", Build.MANUFACTURER)
                // A missing "aid" is sent as the string "null", because toString() on a null Any?
                // returns "null"
                tempHeader.put("aid", event["aid"].toString())
                tempHeader.put("app_version", event["app_version"])
                tempHeader.put("version_code", event["version_code"])
                tempHeader.put("update_version_code", event["update_version_code"])
                // manifest_version_code repeats version_code
                tempHeader.put("manifest_version_code", event["version_code"])
                tempHeader.put("channel", event["channel"])
                tempHeader.put("bd_did", AppInfoProvider.getInstance().deviceId)
                tempHeader.put("package", applicationContext!!.packageName)
                tempHeader.put("display_name", applicationContext.applicationInfo.name)
                putCustomHeaders(headerCache)
            }
        } catch (e: Exception) {}
        // local_time is in seconds and local_time_ms in milliseconds; they come from two separate
        // clock reads
        val localTime = System.currentTimeMillis() / 1000
        json.put("header", headerCache)
        json.put("local_time", localTime)
        val launchArray = JSONArray()
        val eventObj = JSONObject()
        val eventTime = System.currentTimeMillis()
        eventObj.put("local_time_ms", eventTime)
        eventObj.put("tea_event_index", 10001)
        eventObj.put("session_id", UUID.randomUUID().toString())
        // SimpleDateFormat uses the device's default time zone; Locale.US keeps the digits ASCII
        eventObj.put(
            "datetime",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(Date(eventTime))
        )
        launchArray.put(eventObj)
        json.put("launch", launchArray)
        return json
    }

    /**
     * Reads one layer object. Keys may come in any order, because each is held in a local and the
     * model is built only after endObject. Unlisted keys are skipped, and absent keys keep the
     * defaults below, such as parentId -1, matteType 1 and the name "UNSET"
     */
    fun parseLayer(reader: JsonReader, composition: Composition): LayerModel {
        val shapes: MutableList<ShapeData> = ArrayList()
        val masks: MutableList<MaskProperties> = ArrayList()
        var indexId: Long = 0
        var layerType = 0
        var parentId: Long = -1
        var refId: String? = null
        var transform: Transform? = null
        var solidWidth = 0
        var solidHeight = 0
        var solidColor = 0
        var timeStretch = 1f
        var startTime = 0f
        var inPoint = 0f
        var outPoint = 0f
        var width = 0f
        var height = 0f
        var match: String? = null
        var complexInputForInterpolation: ApiPayload<*>? = null
        var textProperties: UpdatePersonalInfoSubmit? = null
        var matteType = 1
        var popup: ApiCallback<Float>? = null
        var hidden = false
        var axesConverter: AxesConverter? = null
        var loginPasswordState: LoginPasswordState? = null
        var layerName = "UNSET"
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.nextName()!!) {
                "parent" -> parentId = reader.nextInt().toLong()
                "nm" -> layerName = reader.nextString()!!
                "masksProperties" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        var maskMode = 0
                        var pathKeyframes: ApiPayload<*>? = null
                        var opacityType: ApiPayload<*>? = null
                        var expand = false
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()!!) {
                                "mode" -> {
                                    val modeName = reader.nextString()!!
                                    // An unknown mode letter falls back to the same value as "a",
                                    // with a log entry instead of a composition warning
                                    when (modeName) {
                                        "s" -> maskMode = 2
                                        "a" -> maskMode = 1
                                        "n" -> maskMode = 4
                                        "i" -> {
                                            composition.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.")
                                            maskMode = 3
                                        }
                                        else -> {
                                            Logger.warn("Unknown mask mode $modeName. Defaulting to Add.")
                                            maskMode = 1
                                        }
                                    }
                                }
                                "inv" -> expand = reader.nextBoolean()
                                "o" -> opacityType = GeometryIoUtils.readTypedFloats<Float>(
                                    reader,
                                    composition
                                )
                                "pt" -> {
                                    val pathAnimation = ExceptionReporter.parseKeyframeList(
                                        reader,
                                        composition,
                                        ValueCache.getScale(),
                                        KeyframeConstants.shapeParser,
                                        false
                                    )
                                    pathKeyframes = ApiPayload(
                                        pathAnimation,
                                        6
                                    )
                                }
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                        val maskType = MaskProperties(
                            maskMode,
                            pathKeyframes,
                            opacityType,
                            expand
                        )
                        masks.add(maskType)
                    }
                    composition.featureCount += masks.size
                    reader.endArray()
                }
                "tm" -> popup = GeometryIoUtils.readFloatArrayList<Float>(reader, composition, false)
                "tt" -> {
                    val ordinal = reader.nextInt()
                    // An ordinal past the end of the table only warns; matteType keeps its default
                    // 1 and featureCount is not raised
                    if (ordinal >= TypeConstants.valuesOf(6).size) {
                        composition.addWarning("Unsupported matte type: $ordinal")
                    } else {
                        matteType = TypeConstants.valuesOf(6)[ordinal]
                        // Both Luma kinds are still kept as the matte type; they only add a
                        // warning
                        when (MatteTypeMap.mapping[TypeConstants.ordinalOf(matteType)]) {
                            1 -> {
                                composition.addWarning("Unsupported matte type: Luma")
                            }
                            2 -> {
                                composition.addWarning("Unsupported matte type: Luma Inverted")
                            }
                        }
                        composition.featureCount += 1
                    }
                }
                "ty" -> {
                    val integerValue = reader.nextInt()
                    // Values of 6 and above map to 7 instead of indexing the table
                    layerType =
                        if (integerValue < 6) TypeConstants.valuesOf(7)[integerValue] else 7
                }
                "ind" -> indexId = reader.nextInt().toLong()
                "refId" -> refId = reader.nextString()
                "ef" -> {
                    reader.beginArray()
                    val effects: MutableList<String> = ArrayList()
                    while (reader.hasNext()) {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            when (reader.nextName()!!) {
                                "ty" -> {
                                    val typeId = reader.nextInt()
                                    // Once "ty" is read, this loop (and the one for type 25)
                                    // consumes every remaining key of the effect object, so an
                                    // "nm" after "ty" never reaches effects. If the effect's "ef"
                                    // array comes before its "ty", the outer loop skips that array
                                    // instead
                                    if (typeId == 29) {
                                        // Cleared before reading, so a later effect of this type
                                        // with no usable entry drops an axesConverter set by an
                                        // earlier one
                                        axesConverter = null
                                        while (reader.hasNext()) {
                                            when (reader.nextName()!!) {
                                                "ef" -> {
                                                    reader.beginArray()
                                                    while (reader.hasNext()) {
                                                        reader.beginObject()
                                                        // "v" is read only when this entry's "ty" was 0 and
                                                        // came before it in the object; otherwise "v" is
                                                        // skipped
                                                        var skipValue = false
                                                        var newAxes: AxesConverter? = null
                                                        while (reader.hasNext()) {
                                                            when (reader.nextName()!!) {
                                                                "v" -> {
                                                                    if (skipValue) {
                                                                        val axesData = GeometryIoUtils.readFloatArrayList<Float>(
                                                                            reader,
                                                                            composition,
                                                                            true
                                                                        )
                                                                        newAxes =
                                                                            AxesConverter()
                                                                        newAxes.data = axesData
                                                                    } else {
                                                                        reader.skipValue()
                                                                    }
                                                                }
                                                                "ty" -> {
                                                                    skipValue =
                                                                        reader.nextInt() == 0
                                                                }
                                                                else -> reader.skipValue()
                                                            }
                                                        }
                                                        reader.endObject()
                                                        // Entries without a readable value keep the previous
                                                        // converter, so the last qualifying entry wins
                                                        if (newAxes != null) {
                                                            axesConverter = newAxes
                                                        }
                                                    }
                                                    reader.endArray()
                                                }
                                                else -> reader.skipValue()
                                            }
                                        }
                                    } else if (typeId == 25) {
                                        var shadowColor: ApiPayload<*>? = null
                                        var opacity: ApiCallback<Float>? = null
                                        var direction: ApiCallback<Float>? = null
                                        var distance: ApiCallback<Float>? = null
                                        var softness: ApiCallback<Float>? = null
                                        while (reader.hasNext()) {
                                            when (reader.nextName()!!) {
                                                "ef" -> {
                                                    reader.beginArray()
                                                    while (reader.hasNext()) {
                                                        reader.beginObject()
                                                        // "nm" must come before "v" in each entry; a value
                                                        // seen while propertyName is still empty or
                                                        // unmatched is skipped
                                                        var propertyName = ""
                                                        while (reader.hasNext()) {
                                                            when (reader.nextName()!!) {
                                                                "nm" -> {
                                                                    propertyName = reader.nextString()
                                                                }
                                                                "v" -> {
                                                                    when (propertyName) {
                                                                        "Shadow Color" -> {
                                                                            shadowColor =
                                                                                GeometryIoUtils.readIntSeries(
                                                                                    reader,
                                                                                    composition
                                                                                )
                                                                        }
                                                                        "Opacity" -> {
                                                                            opacity = GeometryIoUtils.readFloatArrayList<Float>(
                                                                                reader,
                                                                                composition,
                                                                                false
                                                                            )
                                                                        }
                                                                        "Direction" -> {
                                                                            direction = GeometryIoUtils.readFloatArrayList<Float>(
                                                                                reader,
                                                                                composition,
                                                                                false
                                                                            )
                                                                        }
                                                                        "Distance" -> {
                                                                            distance = GeometryIoUtils.readFloatArrayList<Float>(
                                                                                reader,
                                                                                composition,
                                                                                true
                                                                            )
                                                                        }
                                                                        "Softness" -> {
                                                                            softness = GeometryIoUtils.readFloatArrayList<Float>(
                                                                                reader,
                                                                                composition,
                                                                                true
                                                                            )
                                                                        }
                                                                        else -> reader.skipValue()
                                                                    }
                                                                }
                                                                else -> reader.skipValue()
                                                            }
                                                        }
                                                        reader.endObject()
                                                    }
                                                    reader.endArray()
                                                }
                                                else -> reader.skipValue()
                                            }
                                        }
                                        // All five properties are required. If any is missing,
                                        // loginPasswordState becomes null, which also drops one
                                        // set by an earlier effect
                                        loginPasswordState =
                                            if (shadowColor == null || opacity == null
                                                || direction == null || distance == null
                                                || softness == null
                                            ) {
                                                null
                                            } else LoginPasswordState(
                                                shadowColor!!,
                                                opacity!!,
                                                direction!!,
                                                distance!!,
                                                softness!!
                                            )
                                    }
                                }
                                "nm" -> effects.add(reader.nextString())
                                else -> reader.skipValue()
                            }
                        }
                        reader.endObject()
                    }
                    reader.endArray()
                    // Added for every layer that has an "ef" array, including one holding only the
                    // effects parsed above
                    composition.addWarning(
                        "Lottie doesn't support layer effects. If you are using them for " +
                            " fills, strokes, trim paths etc. then try adding them directly as contents " +
                            " in your shape. Found: $effects"
                    )
                }
                "sr" -> timeStretch = reader.nextDouble().toFloat()
                "ks" -> transform = GeometryMath.parseTransform(reader, composition)
                "shapes" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        val shapePath = GeometryMath.parseShape(reader, composition)
                        if (shapePath != null) {
                            shapes.add(shapePath)
                        }
                    }
                    reader.endArray()
                }
                "sw" -> {
                    val widthValue = reader.nextInt().toFloat()
                    // Truncated toward zero after scaling, e.g. 101 at scale 1.5 gives 151
                    solidWidth = (widthValue * ValueCache.getScale()).toInt()
                }
                "sh" -> {
                    val heightValue = reader.nextInt().toFloat()
                    solidHeight = (heightValue * ValueCache.getScale()).toInt()
                }
                "sc" -> solidColor = Color.parseColor(reader.nextString())
                "ip" -> inPoint = reader.nextDouble().toFloat()
                "op" -> outPoint = reader.nextDouble().toFloat()
                "st" -> startTime = reader.nextDouble().toFloat()
                "w" -> width = (reader.nextDouble() * ValueCache.getScale()).toFloat()
                "h" -> height = (reader.nextDouble() * ValueCache.getScale()).toFloat()
                "hd" -> hidden = reader.nextBoolean()
                "cl" -> match = reader.nextString()
                "t" -> {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()!!) {
                            "d" -> {
                                val data = ExceptionReporter.parseKeyframeList(
                                    reader,
                                    composition,
                                    ValueCache.getScale(),
                                    KeyframeConstants.documentParser,
                                    false
                                )
                                complexInputForInterpolation = ApiPayload(
                                    data,
                                    5
                                )
                            }
                            "a" -> {
                                reader.beginArray()
                                // Only the first element of the "a" array is parsed; the loop
                                // below skips the rest. An empty array leaves textProperties
                                // unchanged
                                if (reader.hasNext()) {
                                    reader.beginObject()
                                    // Reset so that an element with no "a" object gets the
                                    // all-null properties below, and a repeated "a" key keeps the
                                    // last one
                                    textProperties = null
                                    while (reader.hasNext()) {
                                        when (reader.nextName()!!) {
                                            "a" -> {
                                                reader.beginObject()
                                                var color: ApiPayload<*>? = null
                                                var strokeColor: ApiPayload<*>? = null
                                                var strokeWidth: ApiCallback<Float>? = null
                                                var startTimeCb: ApiCallback<Float>? = null
                                                while (reader.hasNext()) {
                                                    when (reader.nextName()!!) {
                                                        "t" -> startTimeCb = GeometryIoUtils.readFloatArrayList<Float>(
                                                            reader,
                                                            composition,
                                                            true
                                                        )
                                                        "fc" -> color = GeometryIoUtils.readIntSeries(
                                                            reader,
                                                            composition
                                                        )
                                                        "sc" -> strokeColor = GeometryIoUtils.readIntSeries(
                                                            reader,
                                                            composition
                                                        )
                                                        "sw" -> strokeWidth = GeometryIoUtils.readFloatArrayList<Float>(
                                                            reader,
                                                            composition,
                                                            true
                                                        )
                                                        else -> reader.skipValue()
                                                    }
                                                }
                                                reader.endObject()
                                                textProperties = UpdatePersonalInfoSubmit(
                                                    color,
                                                    strokeColor,
                                                    strokeWidth,
                                                    startTimeCb
                                                )
                                            }
                                            else -> reader.skipValue()
                                        }
                                    }
                                    reader.endObject()
                                    if (textProperties == null) {
                                        textProperties = UpdatePersonalInfoSubmit(
                                            null,
                                            null,
                                            null,
                                            null
                                        )
                                    }
                                }
                                while (reader.hasNext()) {
                                    reader.skipValue()
                                }
                                reader.endArray()
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        val keyframes: MutableList<Keyframe<Float>> = ArrayList()
        // Values 0, 1, 0 are set over [0, inPoint], [inPoint, outPoint] and [outPoint,
        // Float.MAX_VALUE]. With ip 10 and op 50 that is 0 until 10, 1 until 50, then 0. The
        // leading keyframe is left out when inPoint is 0 or less
        if (inPoint > 0) {
            keyframes.add(Keyframe<Float>(composition, 0f, 0f, null, 0f, inPoint))
        }
        // Written as !(outPoint > 0) so that NaN, like 0 or a negative value, also takes
        // composition.defaultOpacity
        if (!(outPoint > 0)) {
            outPoint = composition.defaultOpacity
        }
        keyframes.add(Keyframe<Float>(composition, 1f, 1f, null, inPoint, outPoint))
        keyframes.add(
            Keyframe<Float>(
                composition,
                0f,
                0f,
                null,
                outPoint,
                Float.MAX_VALUE
            )
        )
        // Either a name ending in ".ai" or a "cl" value of "ai" adds the warning
        if (layerName.endsWith(".ai") || "ai" == match) {
            composition.addWarning("Convert your Illustrator layers to shape layers.")
        }
        return LayerModel(
            shapes,
            composition,
            layerName,
            indexId,
            layerType,
            parentId,
            refId,
            masks,
            transform,
            solidWidth,
            solidHeight,
            solidColor,
            timeStretch,
            startTime,
            width,
            height,
            complexInputForInterpolation,
            textProperties,
            keyframes,
            matteType,
            popup,
            hidden,
            axesConverter,
            loginPasswordState
        )
    }

    /**
     * An array is read as a list of keyframes, each element parsed as an object or a bare value
     * depending on its token, and linked once all are read. Any other token is a single static
     * point
     */
    fun parseKeyframes(
        reader: JsonReader,
        composition: Composition
    ): LogAxesStrategy {
        val keyframes: MutableList<Keyframe<PointF>> = ArrayList()
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray()
            while (reader.hasNext()) {
                val isObject = reader.peek() == JsonToken.BEGIN_OBJECT
                val kf = KeyframeParser.parseKeyframe(
                    reader,
                    composition,
                    ValueCache.getScale(),
                    KeyframeConstants.pointParser,
                    isObject,
                    false
                )
                keyframes.add(ShapeWrapper(composition, kf))
            }
            reader.endArray()
            ExceptionReporter.linkKeyframes(keyframes)
        } else {
            val pt = GeometryIoUtils.readPoint(reader, ValueCache.getScale())
            val kf: Keyframe<PointF> = Keyframe(pt)
            keyframes.add(kf)
        }
        return LogAxesStrategy(keyframes, 8)
    }

    /**
     * Every Throwable from close(), Errors included, is swallowed; null is ignored
     */
    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Throwable) {}
        }
    }

    // Prints at most 256 frames per throwable, so a stack overflow trace stays short
    fun printFullStackTrace(throwable: Throwable?, logWriter: PrintWriter?) {
        if (throwable == null) {
            return
        }
        val wrapped = ViewBridge(logWriter)
        // Identity-based, so two distinct throwables that are equal() are both printed and a cause
        // cycle is caught by reference
        val visited: MutableSet<Throwable> = Collections.newSetFromMap(IdentityHashMap<Throwable, Boolean>())
        visited.add(throwable)
        // Synchronizes on the writer, as Throwable.printStackTrace does, so lines from other
        // traces on the same writer do not interleave. Only throwable is null-checked; a null
        // logWriter throws here
        synchronized(logWriter!!) {
            wrapped.writeLine(throwable)
            val trace = throwable.stackTrace
            var linesPrinted = 0
            for (ste in trace) {
                if (linesPrinted > 256) {
                    wrapped.writeLine("\t... skip " + (trace.size - linesPrinted) + " lines")
                    break
                }
                wrapped.writeLine("\tat $ste")
                linesPrinted++
            }
            // Suppressed throwables come first, one tab deeper, then the cause, in the same order
            // as the default printer
            for (suppressed in throwable.suppressed) {
                printStackTraceChain(
                    suppressed,
                    wrapped,
                    trace,
                    "Suppressed: ",
                    "\t",
                    visited
                )
            }
            val cause = throwable.cause
            if (cause != null) {
                printStackTraceChain(
                    cause,
                    wrapped,
                    trace,
                    "Caused by: ",
                    "",
                    visited
                )
            }
        }
    }

    /**
     * Prints one nested throwable under its enclosing one. printedThrowables is shared across the
     * whole tree, so a throwable already printed anywhere is shown as a circular reference instead
     * of recursing again
     */
    fun printStackTraceChain(
        throwable: Throwable,
        logWriter: ViewBridge,
        enclosingTrace: Array<StackTraceElement>,
        caption: String,
        prefix: String,
        printedThrowables: MutableSet<Throwable>
    ) {
        if (printedThrowables.contains(throwable)) {
            logWriter.writeLine("\t[CIRCULAR REFERENCE:$throwable]")
        } else {
            printedThrowables.add(throwable)
            val trace = throwable.stackTrace
            val traceLinesToPrint = min(trace.size, 256)
            val enclosingLinesToPrint =
                min(enclosingTrace.size, 256)
            // Starts from the last kept frame of each trace and walks back while they match
            var m = traceLinesToPrint - 1
            var n = enclosingLinesToPrint - 1
            // Frames shared with the enclosing trace are summarized as "... n more"
            while (m >= 0 && n >= 0 && trace[m] == enclosingTrace[n]) {
                m--
                n--
            }
            // Example: 10 frames here, 8 in the enclosing trace, the last 6 equal. m ends at 3,
            // frames 0..3 are printed and framesInCommon is 6
            val framesInCommon = traceLinesToPrint - 1 - m
            logWriter.writeLine("$prefix$caption$throwable")
            for (i in 0..m) {
                logWriter.writeLine("$prefix\tat ${trace[i]}")
            }
            if (traceLinesToPrint < trace.size) {
                logWriter.writeLine("\t... skip ${trace.size - traceLinesToPrint} lines")
            }
            if (framesInCommon != 0) {
                logWriter.writeLine("$prefix\t... $framesInCommon more")
            }
            for (suppressed in throwable.suppressed) {
                // Children are compared against this throwable's own trace, not the enclosing one
                printStackTraceChain(
                    suppressed, logWriter, trace, "Suppressed: ", "$prefix\t", printedThrowables
                )
            }
            val cause = throwable.cause
            if (cause != null) printStackTraceChain(
                cause, logWriter, trace, "Caused by: ", prefix, printedThrowables
            )
        }
    }

    /**
     * Debug.MemoryInfo reports sizes in kB; kbToBytes turns them into bytes
     */
    fun putMemoryInfo(root: JSONObject) {
        val memoryInfo = Debug.MemoryInfo()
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
        memoryObj.put("otherSharedDirty", memoryInfo.otherSharedDirty)
        memoryObj.put("totalPrivateClean", memoryInfo.totalPrivateClean)
        memoryObj.put("totalPrivateDirty", memoryInfo.totalPrivateDirty)
        memoryObj.put("totalPss", kbToBytes(memoryInfo.totalPss))
        memoryObj.put("totalSharedClean", memoryInfo.totalSharedClean)
        memoryObj.put("totalSharedDirty", kbToBytes(memoryInfo.totalSharedDirty))
        memoryObj.put("totalSwappablePss", kbToBytes(memoryInfo.totalSwappablePss))
        root.put("memory_info", memoryObj)
    }

    fun putSystemMemoryInfo(root: JSONObject, am: ActivityManager) {
        val sysObj = JSONObject()
        val valueObject = ActivityManager.MemoryInfo()
        am.getMemoryInfo(valueObject)
        // ActivityManager.MemoryInfo sizes are already in bytes
        sysObj.put("availMem", valueObject.availMem)
        sysObj.put("lowMemory", valueObject.lowMemory)
        sysObj.put("threshold", valueObject.threshold)
        sysObj.put("totalMem", valueObject.totalMem)
        root.put("sys_memory_info", sysObj)
    }

    fun putAppMemoryInfo(root: JSONObject, am: ActivityManager?) {
        val appMemoryObj = JSONObject()
        // Native heap and Runtime figures are in bytes
        appMemoryObj.put("native_heap_size", Debug.getNativeHeapSize())
        appMemoryObj.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize())
        appMemoryObj.put("native_heap_free_size", Debug.getNativeHeapFreeSize())
        val rt = Runtime.getRuntime()
        appMemoryObj.put("max_memory", rt.maxMemory())
        appMemoryObj.put("free_memory", rt.freeMemory())
        appMemoryObj.put("total_memory", rt.totalMemory())
        if (am != null) {
            // memoryClass and largeMemoryClass are in megabytes; both are left out when am is null
            appMemoryObj.put("memory_class", am.memoryClass)
            appMemoryObj.put("large_memory_class", am.largeMemoryClass)
        }
        root.put("app_memory_info", appMemoryObj)
    }

    fun putCustomHeaders(header: JSONObject?) {
        val actionContext = AppInfoProvider.actionContext ?: return
        if (header == null) {
            return
        }
        // The custom headers are loaded once and cached on the context
        if (actionContext.tokens == null) {
            // If loadHeaders returns null, tokens stays null and the load is tried again on the
            // next call. The cast throws ClassCastException when source is not a HeaderSource
            actionContext.tokens = (actionContext.source as HeaderSource).loadHeaders()
        }
        val tokens = actionContext.tokens as Map<*, *>? ?: return
        try {
            val customHeaderObj = JSONObject()
            for (key in tokens.keys as Set<String?>) {
                // Null or empty keys and null values are left out of "custom"
                if (!TextUtils.isEmpty(key)) {
                    val value = tokens[key]
                    if (value != null) {
                        customHeaderObj.put(key, value)
                    }
                }
            }
            // Any failure while copying is swallowed and "custom" is not put
            header.put("custom", customHeaderObj)
        } catch (e: Exception) {}
    }

    /**
     * Initial capacity that holds expectedSize entries under the default 0.75 load factor without
     * a resize: 10 gives (int)(10 / 0.75 + 1) = 14. Sizes below 3 get size + 1, negatives pass
     * through for the map constructor to reject, and from 2^30 on the result is Int.MAX_VALUE
     */
    fun mapCapacity(expectedSize: Int): Int {
        return when {
            expectedSize < 0 -> expectedSize
            expectedSize < 3 -> expectedSize + 1
            expectedSize < 1073741824 -> ((expectedSize / 0.75f) + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }
    }

    /**
     * Negative readings become 0. The product is a Long because kB counts above about 2 million
     * overflow Int once multiplied: 3,000,000 kB is 3,072,000,000 bytes
     */
    fun kbToBytes(kb: Int): Long {
        if (kb < 0) return 0
        return 1024L * kb
    }

    fun <K, V> singletonMapOf(pair: DropDownItem<K, V>): Map<K, V> {
        return Collections.singletonMap(pair.first, pair.second)
    }

    /**
     * Keeps insertion order. A repeated key takes the later value but stays at its first position.
     * No pairs gives the shared empty map
     */
    fun <K, V> mapOf(vararg pairs: DropDownItem<K, V>): Map<K, V> {
        return if (pairs.isNotEmpty()) {
            val map = LinkedHashMap<K, V>(mapCapacity(pairs.size))
            putAllPairsArray(map, pairs)
            map
        } else
            emptyMap()
    }

    /**
     * kotlin.math.max returns NaN if either argument is NaN, so one NaN anywhere makes the result
     * NaN
     */
    fun maxOf(a: Float, vararg others: Float): Float {
        var maxValue = a
        for (element in others) {
            maxValue = max(maxValue, element)
        }
        return maxValue
    }

    /**
     * kotlin.math.min returns NaN if either argument is NaN, so one NaN anywhere makes the result
     * NaN
     */
    fun minOf(a: Float, vararg others: Float): Float {
        var minValue = a
        for (element in others) {
            minValue = min(minValue, element)
        }
        return minValue
    }

    fun <K, V> putAllPairs(
        destination: MutableMap<in K, in V>,
        pairs: Iterable<DropDownItem<K, V>>
    ) {
        for (pair in pairs) {
            destination[pair.first] = pair.second
        }
    }

    fun <K, V> putAllPairsArray(
        destination: MutableMap<in K, in V>,
        pairs: Array<out DropDownItem<K, V>>
    ) {
        for (pair in pairs) {
            destination[pair.first] = pair.second
        }
    }

    // Each reader below verifies the section marker, then reads a count of entries,
    // each being a property key and a reference into the already loaded values.
    fun readBisectorValues(view: GeometryView, reader: BinaryReader, element: BisectorElement, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            // a_2.f is called for every entry whatever its key, and unlisted keys are ignored
            // after that call. The cast throws ClassCastException if the result is not an
            // ElementValue
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
            when (key) {
                "FLAG" -> element.slot("ElementFlags").bind(value)
                "INCL" -> element.slot("AngleInclination").bind(value)
                "LATE" -> {
                    if (!value.isValid()) {
                        // An unset label is filled with the next label for this element type
                        // before binding, so an element saved without label text still gets one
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

    fun readEllipseByFociValues(view: GeometryView, reader: BinaryReader, element: EllipseByFoci, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readEllipseByCenterValues(view: GeometryView, reader: BinaryReader, element: EllipseByCenter, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readLineGeneralFormValues(view: GeometryView, reader: BinaryReader, element: LineGeneralForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readLineBySlopeInterceptionValues(view: GeometryView, reader: BinaryReader, element: LineBySlopeInterception, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readLineByPointSlopeValues(view: GeometryView, reader: BinaryReader, element: LineByPointSlopeForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readTwoPointLineValues(view: GeometryView, reader: BinaryReader, element: TwoPointLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readLineByInterceptionsValues(view: GeometryView, reader: BinaryReader, element: LineByInterceptionsForm, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun readVerticalLineValues(view: GeometryView, reader: BinaryReader, element: VerticalLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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
     * Returns the inflated bytes, or an empty array after reporting to interactHandler when the
     * input is empty or cannot be inflated. Callers can tell these cases apart only by that
     * callback
     */
    fun decodeApiBytes(bytes: ByteArray, interactHandler: InteractHandler): ByteArray {
        try {
            if (bytes.size != 0) {
                // Raw deflate data without zlib header
                val inflater = Inflater(true)
                inflater.setInput(bytes)
                val stream = ByteArrayOutputStream()
                val buffer = ByteArray(256)
                while (!inflater.finished()) {
                    // Each pass writes however many bytes inflate produced into the 256-byte
                    // buffer; a count of 0 writes nothing
                    stream.write(buffer, 0, inflater.inflate(buffer))
                }
                inflater.end()
                val result = stream.toByteArray()
                stream.close()
                // Logs the whole decoded body as text in Encodings.responseCharset
                AppLogs.debug("ByteArray@ApiDecoder.decode:" + String(result, Encodings.responseCharset))
                return result
            }
            AppLogs.error("DataFormatException@ApiDecoder.decode:EmptyResponseData")
            interactHandler.onException(ExcDataFormat())
        } catch (e: IOException) {
            ErrorLogging.logAndNotify("IOException@ApiDecoder.decode:", e.message, AppLogs, interactHandler)
        } catch (e: DataFormatException) {
            AppLogs.error("DataFormatException@ApiDecoder.decode:" + e.message)
            interactHandler.onException(ExcDataFormat())
        }
        return ByteArray(0)
    }

    /**
     * Same entry layout as the other readers, with an extra LISL1 key bound to LineSlopeK1
     */
    fun readParallelLineValues(view: GeometryView, reader: BinaryReader, element: ParallelLine, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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
     * Builds a free point around an existing coordinate value. Every new value takes an id from
     * valueManager.nextId() and is registered before it is bound, while vxCoordinate is bound as
     * passed without being registered
     */
    fun createFreePoint(geometryView: GeometryView, vxCoordinate: ElementValue): FreePoint {
        val pointElement = FreePointElement(geometryView)
        val label = geometryView.elementManager.nextLabel(pointElement.elementType)
        val valueManager = geometryView.valueManager
        val profile = App.getInstance().profile
        // Falls back to ProfileBundle(null) when there is no profile or it holds no bundle of this
        // type
        val bundle = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
        val hasFlag = vxCoordinate.flags().hasFlag(1)
        // Coordinate flag 1 maps to element flags 4; otherwise no flags are set
        val flags = if (hasFlag) 4 else 0
        val radius = bundle.pointRadius
        val flagsSlot = pointElement.slot("ElementFlags")
        val flagsValue = VxInteger(valueManager.nextId(), 0, flags)
        valueManager.register(flagsValue)
        flagsSlot.bind(flagsValue)
        val labelSlot = pointElement.slot("ElementLabel")
        val labelValue = VxLabel(valueManager.nextId(), 0, label)
        valueManager.register(labelValue)
        labelSlot.bind(labelValue)
        val radiusSlot = pointElement.slot("PointRadius")
        val radiusValue = BoundedInteger(0, 10, 100, radius, valueManager.nextId())
        valueManager.register(radiusValue)
        radiusSlot.bind(radiusValue)
        pointElement.slot("PointCoordinate").bind(vxCoordinate)
        val polarSlot = pointElement.slot("PointPolar")
        // Both polar components start at -Double.MAX_VALUE
        val polarValue = PolarValue(valueManager.nextId(), -Double.MAX_VALUE, -Double.MAX_VALUE)
        valueManager.register(polarValue)
        polarSlot.bind(polarValue)
        return FreePoint(geometryView, pointElement)
    }

    fun readRayByPointInclinationValues(view: GeometryView, reader: BinaryReader, element: RayByPointInclination, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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
     * Accepts 2..36, the same span as Character.MIN_RADIX..Character.MAX_RADIX
     */
    fun checkRadix(radix: Int) {
        if (2 > radix || radix >= 37) {
            throw IllegalArgumentException("radix $radix was not in valid range ${IntRange(2, 36)}")
        }
    }

    fun readRayByTwoPointsValues(view: GeometryView, reader: BinaryReader, element: RayByTwoPoints, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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
     * A NaN value fails the comparison and is returned unchanged
     */
    fun coerceAtLeast(value: Float, minimumValue: Float): Float {
        return if (value < minimumValue) minimumValue else value
    }

    /**
     * Same entry layout as the other readers; LENG binds DoubleLength
     */
    fun readLengthSegmentValues(view: GeometryView, reader: BinaryReader, element: LengthSegment, values: LinkedList<*>) {
        reader.verify(30.toByte())
        val count = reader.readInteger()
        for (i in 0 until count) {
            val key = reader.readString()
            val value = androidx.recyclerview.widget.a_2.f(reader, values, "get(...)") as ElementValue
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

    fun coerceAtMost(value: Float, maximumValue: Float): Float {
        return if (value > maximumValue) maximumValue else value
    }

    /**
     * 1..10 becomes 10 downTo 1; an empty range such as 5..1 stays empty
     */
    fun reversedProgression(intRange: IntRange): IntProgression {
        return IntProgression.fromClosedRange(intRange.last, intRange.first, -intRange.step)
    }

    /**
     * Throws when minimumValue is greater than maximumValue. A NaN value fails both comparisons
     * and is returned as NaN
     */
    fun coerceInRange(doubleValue: Double, minimumValue: Double, maximumValue: Double): Double {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (doubleValue < minimumValue)
            return minimumValue
        return if (doubleValue > maximumValue) maximumValue else doubleValue
    }

    /**
     * NaN throws and values past the Int range clamp to its ends. Ties round up, so 2.5 gives 3
     * and -2.5 gives -2
     */
    fun roundToIntSafe(doubleValue: Double): Int = when {
        doubleValue.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        doubleValue > Integer.MAX_VALUE -> Int.MAX_VALUE
        doubleValue < Integer.MIN_VALUE -> Int.MIN_VALUE
        else -> doubleValue.roundToInt()
    }

    fun coerceInRange(floatValue: Float, minimumValue: Float, maximumValue: Float): Float {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (floatValue < minimumValue)
            return minimumValue
        return if (floatValue > maximumValue) maximumValue else floatValue
    }

    /**
     * Float.roundToInt already clamps to the Int range, so only NaN needs a check
     */
    fun roundFloatToInt(floatValue: Float): Int = when {
        floatValue.isNaN() -> throw IllegalArgumentException("Cannot round NaN value.")
        else -> floatValue.roundToInt()
    }

    fun coerceInRange(intValue: Int, minimumValue: Int, maximumValue: Int): Int {
        if (minimumValue > maximumValue)
            throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
        if (intValue < minimumValue)
            return minimumValue
        return if (intValue > maximumValue) maximumValue else intValue
    }

    /**
     * Out-of-range values clamp to Long.MIN_VALUE or Long.MAX_VALUE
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
     * Keeps the range's direction: 1..10 with step 3 gives 1, 4, 7, 10, and 1..9 gives 1, 4, 7
     * with last adjusted to 7
     */
    fun progressionWithStep(intRange: IntRange, step: Int): IntProgression {
        if (step <= 0) throw IllegalArgumentException("Step must be positive, was: $step.")
        return IntProgression.fromClosedRange(intRange.first, intRange.last, if (intRange.step > 0) step else -step)
    }

    /**
     * The range must be a ClosedFloatingPointRange such as 0.0..1.0; any other ClosedRange fails
     * the cast. A value is moved only when strictly outside the range, so NaN is returned as is
     * and 1.5 in 0.0..1.0 gives 1.0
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
     * Rethrows the exception held by an ErrorResult; any other value, null included, passes
     */
    fun throwOnFailure(result: Any?) {
        if (result is ErrorResult) throw result.exception
    }

    /**
     * Null sorts before any value. The same reference, two nulls included, compares as 0 without
     * calling compareTo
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
     * Zero and one entries give the immutable empty and singleton maps; larger inputs give a
     * LinkedHashMap in iteration order. For a plain Iterable the size is unknown, so pairs are
     * collected first and shrunk afterwards
     */
    fun <K, V> toMapFromIterable(iterable: Iterable<DropDownItem<K, V>>): Map<K, V> {
        return when {
            iterable is Collection<*> -> {
                when (iterable.size) {
                    0 -> emptyMap()
                    1 -> singletonMapOf(if (iterable is List<*>) iterable.get(0) as DropDownItem<K, V> else iterable.iterator().next())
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

    fun failure(exception: Throwable): ErrorResult = ErrorResult(exception)

    /**
     * The result is never the argument itself, so later changes to map are not seen through it
     */
    fun <K, V> toMapCopy(map: Map<out K, V>): Map<K, V> {
        return when (map.size) {
            0 -> emptyMap()
            1 -> toSingletonMap(map)
            else -> LinkedHashMap<K, V>(map)
        }
    }

    /**
     * Character.digit accepts any Unicode decimal digit, not only '0'..'9', unlike isDecimalDigit
     */
    fun digitToInt(char: Char): Int {
        val digit = Character.digit(char.code, 10)
        if (digit < 0) {
            throw IllegalArgumentException("Char $char is not a decimal digit")
        }
        return digit
    }

    fun <K, V> toMapFromArray(pairs: Array<out DropDownItem<K, V>>): Map<K, V> =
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
     * Some characters have different uppercase forms whose lowercase forms match, so both
     * comparisons are needed to pair them
     */
    fun charsEqualIgnoreCase(first: Char, second: Char, ignoreCase: Boolean): Boolean =
        if (first == second) true
        else if (!ignoreCase) false
        else Character.toUpperCase(first) == Character.toUpperCase(second)
            || Character.toLowerCase(Character.toUpperCase(first)) == Character.toLowerCase(Character.toUpperCase(second))

    /**
     * The map must not be empty, or iterator().next() throws NoSuchElementException
     */
    fun <K, V> toSingletonMap(map: Map<out K, V>): Map<K, V> {
        val entry = map.entries.iterator().next()
        return Collections.singletonMap(entry.key, entry.value)
    }

    fun isDecimalDigit(char: Char): Boolean = char in '0'..'9'

    // Parses a CSS-like gradient such as "linear-gradient(90deg, #fff 0%, rgba(0,0,0,1) 100%)"
    fun parseGradient(str: String?): GradientParams? {
        if (TextUtils.isEmpty(str)) {
            return null
        }
        // The input must contain a ")"; otherwise lastIndexOf gives -1 and substring throws
        val content = str!!.substring(str.indexOf("(") + 1, str.lastIndexOf(")"))
        if (TextUtils.isEmpty(content)) {
            return null
        }
        var count = 0
        // Each '%' marks one colour stop, so this count sizes both arrays
        for (ch in content.toCharArray()) {
            if (ch == '%') {
                count++
            }
        }
        val colorList = content.substring(0, content.indexOf(","))
        val result = GradientParams()
        // Only 45, 90, 135, 180 and 270 have their own orientation. Any other number, 0 included,
        // gives BOTTOM_TOP, and text that does not parse gives LEFT_RIGHT
        result.orientation = try {
            when (if (colorList.contains("deg")) {
                colorList.substring(0, colorList.length - 3).trim { it <= ' ' }.toInt()
            } else {
                Integer.parseInt(colorList)
            }) {
                135 -> GradientDrawable.Orientation.TL_BR
                180 -> GradientDrawable.Orientation.TOP_BOTTOM
                270 -> GradientDrawable.Orientation.RIGHT_LEFT
                90 -> GradientDrawable.Orientation.LEFT_RIGHT
                45 -> GradientDrawable.Orientation.BL_TR
                else -> GradientDrawable.Orientation.BOTTOM_TOP
            }
        } catch (e: Exception) {
            GradientDrawable.Orientation.LEFT_RIGHT
        }
        val colors = IntArray(count)
        val weights = FloatArray(count)
        var remaining = content.substring(content.indexOf(",") + 1)
        for (i in 0 until count) {
            val index = remaining.indexOf("%")
            val temp = remaining.substring(0, index + 1)
                .trim { it <= ' ' }
            val blankIndex = if (temp.contains("rgba")) temp.indexOf(")") else temp.indexOf(" ")
            colors[i] = (parseColorOr(
                temp.substring(0, blankIndex + 1)
                    .trim { it <= ' ' },
                Color.BLACK
            ))
            // A position that does not parse becomes 0
            weights[i] = GeometryMath.parseFloatOr(
                0f,
                temp.substring(blankIndex + 1, temp.indexOf("%"))
                    .trim { it <= ' ' }) / 100f
            // index + 2 steps past the '%' and the ',' right after it, so stops must be separated
            // by a comma directly after the '%'
            if (remaining.length > index + 2) {
                remaining = remaining.substring(index + 2)
            } else {
                break
            }
        }
        result.colors = colors
        result.positions = weights
        return result
    }

    /**
     * Point where the ray from center at angle meets the ellipse whose xRadius axis is turned by
     * inclination. On that ray the ellipse parameter t satisfies tan t = xRadius·tan(angle −
     * inclination) / yRadius, which atan2 solves in the correct quadrant; the point is then
     * rotated by inclination and moved to center. With xRadius 2, yRadius 1, inclination 0 and
     * angle π/2, t is π/2 and the result is center + (0, 1)
     */
    fun ellipsePointAt(
        angle: Double,
        xRadius: Double,
        yRadius: Double,
        inclination: Double,
        center: PointD
    ): PointD {
        val corrected = atan2(xRadius * sin(angle - inclination), yRadius * cos(angle - inclination))
        val locateX = center.x + xRadius * cos(corrected) * cos(inclination) - yRadius * sin(corrected) * sin(
            inclination
        )
        val locateY = center.y + xRadius * cos(corrected) * sin(inclination) + yRadius * sin(corrected) * cos(
            inclination
        )
        return PointD(locateX, locateY)
    }

    /**
     * A "k" animation wins; x and y are used only when "k" is absent. A string x or y is skipped
     * with a warning, leaving that axis null
     */
    fun parseValueProperty(reader: JsonReader, composition: Composition): ValueProperty {
        var hasExpression = false
        var animation: LogAxesStrategy? = null
        var xValue: ApiCallback<Float>? = null
        var yValue: ApiCallback<Float>? = null
        reader.beginObject()
        while (reader.peek() != JsonToken.END_OBJECT) {
            when (reader.nextName()) {
                "k" -> animation = parseKeyframes(reader, composition)
                "x" -> if (reader.peek() == JsonToken.STRING) {
                    hasExpression = true
                    reader.skipValue()
                } else {
                    xValue = GeometryIoUtils.readFloatArrayList<Float>(reader, composition, true)
                }
                "y" -> if (reader.peek() == JsonToken.STRING) {
                    hasExpression = true
                    reader.skipValue()
                } else {
                    yValue = GeometryIoUtils.readFloatArrayList<Float>(reader, composition, true)
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        if (hasExpression) {
            composition.addWarning("Lottie doesn't support expressions.")
        }
        return animation ?: SplitValueProperty(xValue, yValue)
    }

    /**
     * A key mapped to null returns null; only an absent key throws. containsKey is checked only
     * when the value is null
     */
    fun <K, V> getOrThrow(map: Map<K, V>, key: K): V {
        val value = map[key]
        if (value == null && !map.containsKey(key)) {
            throw NoSuchElementException("Key $key is missing in the map.")
        }
        return value as V
    }

    /**
     * Walks at most 21 causes. A StackOverflowError anywhere in the chain switches the whole
     * throwable to the bounded printer. A deeper chain, a cause cycle included, stops at the depth
     * limit and uses the default printer. Any failure while printing returns an empty string
     */
    fun getStackTraceString(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        try {
            var depth = 0
            var ref: Throwable? = throwable
            while (ref != null) {
                // The default printer may itself overflow on very deep traces
                if (ref is StackOverflowError) {
                    printFullStackTrace(throwable, pw)
                    break
                }
                if (depth > 20) {
                    throwable.printStackTrace(pw)
                    break
                }
                ref = ref.cause
                depth++
            }
            // ref is null only when the walk reached the end of the chain without breaking
            if (ref == null) {
                throwable.printStackTrace(pw)
            }
            return sw.toString()
        } catch (e: Exception) {
            return ""
        } finally {
            pw.close()
        }
    }

    /**
     * The process name is looked up again on every call until a non-empty one is cached; a failure
     * returns an empty string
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

    fun isAsciiLetter(char: Char): Boolean = char in 'A'..'Z' || char in 'a'..'z'

    /**
     * The lookup runs at most once. buildConfigLoaded is set even when the class is missing, so a
     * null result is kept too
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
     * endExclusive - 1 would overflow at Int.MIN_VALUE, so that case returns the empty range
     * directly; 0 until 3 gives 0..2
     */
    fun rangeUntil(start: Int, endExclusive: Int): IntRange {
        return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY
        else IntRange(start, endExclusive - 1)
    }

    fun parseColorOr(code: String?, defaultValue: Int): Int {
        if (TextUtils.isEmpty(code)) {
            return defaultValue
        }
        // 0 has alpha 0 and all channels 0
        if (code == "transparent") {
            return 0
        }
        if (code!![0] == '#' && code.length == 4) {
            // Short form "#rgb" is expanded to "#rrggbb"
            val builder = StringBuilder("#")
            val chars = code.toCharArray()
            // "#f0a" becomes "#ff00aa"
            for (i in 1 until chars.size) {
                builder.append(chars[i])
                builder.append(chars[i])
            }
            return Color.parseColor(builder.toString())
        }
        // Color.parseColor reads 7 characters as #rrggbb and 9 as #aarrggbb, and throws
        // IllegalArgumentException on bad hex digits
        if (code[0] == '#' && code.length == 7) {
            return Color.parseColor(code)
        }
        if (code[0] == '#' && code.length == 9) {
            return Color.parseColor(code)
        }
        // Other strings that are not rgba, such as "#12345" or "red", return Color.BLACK.
        // defaultValue is used only for empty input and for an rgba list without four parts
        if (!code.startsWith("rgba")) {
            return Color.BLACK
        }
        val list = code.substring(code.indexOf("(") + 1, code.indexOf(")")).split(",")
            .dropLastWhile { it.isEmpty() }
        if (list.size != 4) {
            return defaultValue
        }

        // Channels are truncated floats. Alpha is scaled to 0..255 and rounded, so
        // rgba(255,0,0,0.5) gives alpha 0.5·255 + 0.5 → 128, the colour 0x80FF0000
        return (list[0].toFloat().toInt() shl 16) or
            (list[1].toFloat().toInt() shl 8) or
            list[2].toFloat().toInt() or
            (((list[3].toFloat() * 255.0f) + 0.5f).toInt() shl 24)
    }

    /**
     * Takes the ellipse point in the direction GeometryUtils.angle gives for pt and uses its
     * distance from the center as the ellipse radius there. The test passes when the
     * GeometryUtils.distance value is below that radius plus threshold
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
        val gapFromCenterToCenter = Math.hypot(ellipseCenter.x - nearest.x, ellipseCenter.y - nearest.y)
        return (GeometryUtils.distance(pt, ellipseCenter.y, ellipseCenter.x - pt.x) < gapFromCenterToCenter + threshold)
    }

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
        // Passes when the GeometryUtils.distance value to that ellipse point is under threshold
        return (GeometryUtils.distance(pt, nearest.y, nearest.x - pt.x) < threshold)
    }

    fun parseUriAction(acStr: String?, content: JSONObject?): UriAction? {
        if (TextUtils.isEmpty(acStr)) {
            return null
        }
        val uriAction = UriAction()
        val uri = Uri.parse(acStr)
        if (uri == null) {
            return null
        }
        if (!TextUtils.isEmpty(uri.scheme)) {
            uriAction.scheme = uri.scheme
        }
        val authority = uri.authority
        uriAction.path = if (TextUtils.isEmpty(authority)) uri.path else authority
        val params: MutableMap<String, Any?> = HashMap()
        val querys = uri.queryParameterNames
        if (querys != null && querys.size > 0) {
            for (key in querys) {
                // getQueryParameter returns only the first value of a repeated key, so "?x=1&x=2"
                // keeps just the resolved "1"
                params[key] = GeometryIoUtils.resolveTemplate(uri.getQueryParameter(key), content)
            }
        }
        uriAction.params = params
        return uriAction
    }

    fun createActionView(
        context: Context?,
        view: com.bytedance.adsdk.ugeno.ud.d?,
        json: JSONObject,
        data: JSONObject?
    ): com.bytedance.adsdk.ugeno.q.fu.d? {
        if (view == null) {
            return null
        }
        val params = ActionBundle()
        val ac = json.optString("on")
        val actions = json.optJSONArray("handlers")
        // The trigger is parsed before the handlers are checked, yet a missing or empty "handlers"
        // array still returns null, so every action needs at least one handler entry
        params.trigger = parseUriAction(ac, data)
        if (actions != null && actions.length() > 0) {
            val handlers: MutableList<UriAction> = ArrayList()
            for (i in 0 until actions.length()) {
                val tmp = actions.optString(i)
                // Entries that parseUriAction rejects, such as empty strings from optString, are
                // dropped, so handlers can end up empty even when the array was not
                parseUriAction(tmp, data)?.let {
                    handlers.add(
                        it
                    )
                }
            }
            params.handlers = handlers
        } else {
            return null
        }
        val trigger = params.trigger ?: return null
        // A "custom" scheme skips the registry. Any other scheme is looked up by the trigger's
        // path, and an unregistered path returns null
        if (TextUtils.equals(trigger.scheme, "custom")) {
            val action: com.bytedance.adsdk.ugeno.q.fu.d = com.bytedance.adsdk.ugeno.q.fu.f(context)
            action.i(view)
            action.i(params)
            action.e()
            return action
        }
        val factory = ActionRegistry.factories[trigger.path] as ActionFactory? ?: return null
        val action = factory.create(context)
        action.i(view)
        action.i(params)
        action.e()
        return action
    }

    /**
     * Byte and Short are widened to Int; any other Number subclass, such as BigDecimal, throws
     * UnsupportedOperationException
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
     * a may be a boxed number or a numeric String. A String that does not parse as Float throws
     * UnsupportedOperationException, as does any other type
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
