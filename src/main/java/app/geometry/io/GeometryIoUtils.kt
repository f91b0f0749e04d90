package app.geometry.io

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PointF
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import android.util.Pair
import androidx.fragment.app.FragmentActivity
import com.bytedance.embedapplog.util.TTEncryptUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.profile.v1.ProfileSchema
import app.element2.ElementValue
import app.element2.ElementSchema
import angle.AngleElement
import angle.AngleElement2
import angle.AngleElementTwo
import angle.AngleByStraightsData
import angle.CoordinateElement
import angle.CountingElement
import angle.DoubleElement
import angle.ExpressionElement
import angle.SizeLabelElement
import angle.StringLabelElement
import angle.PointLineDistanceElement
import angle.ThreePointsElement
import app.anim.AnimationComposition
import app.anim.gradient.GradientStops
import app.anim.keyframe.KeyframePair
import app.anim.value.AnimationValues
import app.anim.value.FloatAnimation
import app.display.DisplayScale
import app.expr.call.FunctionCall
import geometry.construction.InteractTool
import expr.parse.ExpressionParser
import app.expr.registry.ExpressionRegistry
import app.geometry.constraint.CircumcircleElement
import app.geometry.constraint.CoordinatePointElement
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.FreePointElement
import app.geometry.constraint.IncenterElement
import app.geometry.constraint.LineThroughTwoPoints
import app.geometry.constraint.PointElement
import app.callbacks.CircleElement
import app.callbacks.CircleElement2
import app.geometry.constraint.EllipseElement
import app.geometry.constraint.FunctionElement
import app.callbacks.PointOnDistanceElement
import app.callbacks.RayElement
import app.callbacks.SegmentElement
import app.geometry.segment.SegmentProperties
import app.geometry.mark.FunctionElementDef
import app.geometry.mark.MarkWrapper
import app.geometry.circle.CircleByCenterAndPoint
import app.geometry.circle.CircleByCenterAndTwoPoints
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleByGeneralForm
import app.geometry.circle.CircleByStandardForm
import app.geometry.circle.CircleByThreePoints
import app.geometry.circle.CircleWrapper
import app.geometry.circle.CircumscribedCircleByThreePoints
import app.geometry.circle.InscribedCircleDocument
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineElement
import app.geometry.line.LineGeneralForm
import app.geometry.line.ParallelLine
import app.geometry.line.TwoPointLine
import app.geometry.line.VerticalLine
import app.geometry.polygon.Quadrilateral2
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.QuadrilateralWithCentroid
import app.geometry.quadrilateral.QuadrilateralWrapper
import app.geometry.polygon.RectangleShape
import app.geometry.polygon.RightTrapezoidShape
import app.geometry.quadrilateral.SquareShape
import app.geometry.polygon.TriangleElement
import app.geometry.triangle.ConvertItem
import app.geometry.triangle.IsoscelesRightTriangleTool
import app.geometry.triangle.RegularTriangleSketch
import app.geometry.triangle.RightTriangleSketch
import app.geometry.triangle.TriangleSketch
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import app.geometry.builder.BisectorElement
import app.geometry.builder.RayByPointInclination
import app.geometry.builder.RayByTwoPoints
import app.geometry.ray.RayWrapper
import app.polygon.PolygonElement2
import app.geometry.polygon.PolygonShapeWrapper
import app.geometry.polygon.PolygonWrapper
import app.geometry.polygon.RegularPolygonElement
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseElement2
import app.geometry.ellipse.EllipseWrapper
import app.geometry.linking.CrossingRender
import app.geometry.linking.ElementToolSchema
import app.geometry.element.GeometryElement
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import app.live.RoomEvent
import app.net.NetworkTypes
import app.parser.HttpResult
import app.parser.ValueParsers
import app.profile.ProfileBundle
import app.render.ElementPainter
import app.report.CrashEnvironment
import app.report.ExceptionReporter
import app.report.config.RequestConfig
import app.report.net.NetworkSwitchMap
import app.util.AppUtils
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject

object GeometryIoUtils {
    var res: Resources? = null
    var PACKAGE_NAME: String? = null

    var enableCrashCallback = false

    fun logCrash(context: Context, crashType: String?, crashTrace: String?) {
        try {
            val crashReader = StringBuilder()
            crashReader.append(System.currentTimeMillis()).append(" ").append(crashType)
                .append(" ").append(crashTrace ?: "null").append("\n")

            // The file is opened in append mode, so each crash adds one line: time, type, and
            // trace.
            writeFile(File(ExceptionReporter.crashDirectory(context), "crash_history"), crashReader.toString(), true)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    @Throws(IOException::class)
    fun writeFile(file: File, data: String?, append: Boolean) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        val parent = file.parentFile
        parent.mkdirs()

        var stream: FileOutputStream? = null
        try {
            stream = FileOutputStream(file, append)
            stream.write(data!!.toByteArray())
            stream.flush()
        } finally {
            AppUtils.closeQuietly(stream)
        }
    }

    // Reads the whole stream and closes it
    @Throws(IOException::class)
    fun readAllBytes(inStream: InputStream): ByteArray {
            val outStream = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while ((inStream.read(buffer).also { bytesRead = it }) != -1) {
                outStream.write(buffer, 0, bytesRead)
            }
            inStream.close()
            try {
                return outStream.toByteArray()
            } finally {
                AppUtils.closeQuietly(outStream)
            }
    }

    fun <T> Continuation<T>.resolveIntercepted(): Continuation<T> = intercepted()

    fun <T> buildIterator(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> = iterator(block)

    /**
     * LazyThreadSafetyMode.NONE has no locking, so the value must only be initialised from a
     * single thread.
     */
    fun <T> Function0<T>.createLazy(): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE, this)
    }

    /**
     * Uses the default synchronized mode, so it is safe to initialise from several threads.
     */
    fun <T> Function0<T>.lazyInitialize(): Lazy<T> = lazy(this)

    fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

    fun <R, T> createUninterceptedCoroutine(
        receiver: R,
        completion: Continuation<T>,
        block: suspend R.() -> T
    ): Continuation<Unit> = block.createCoroutineUnintercepted(receiver, completion)

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <E> finishListBuilder(builder: MutableList<E>): List<E> = kotlin.collections.build(builder)

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <E> newListBuilder(): MutableList<E> = kotlin.collections.createListBuilder()

    /**
     * An index past the end is ignored. A negative index throws.
     */
    fun nullifyAt(index: Int, indices: Array<Any?>) {
        if (index < indices.size) {
            indices[index] = null
        }
    }

    /**
     * Fills sourceMap in place, overwriting these keys, and then copies every entry into a new
     * JSONObject. An action type other than 1 or 2 throws.
     */
    fun buildRoomEventJson(
        event: RoomEvent,
        sourceMap: MutableMap<String, Any?>
    ): JSONObject {
        sourceMap["room_id"] = "" + event.roomId
        sourceMap["anchor_id"] = event.anchorId
        sourceMap["enter_from_merge"] = event.enterFromMerge.key()
        sourceMap["enter_method"] = event.enterMethod.name.lowercase(Locale.getDefault())
        val actionType = when (event.actionType) {
            1 -> "CLICK"
            2 -> "DRAW"
            else -> throw NullPointerException()
        }
        sourceMap["action_type"] = actionType.lowercase(Locale.getDefault())
        sourceMap["request_id"] = event.requestId
        sourceMap["duration"] = "" + event.duration
        sourceMap["is_other_channel"] = "union_ad"
        val eventJson = JSONObject()
        try {
            // A put that fails stops the copy, and the entries put so far are still returned.
            for ((key, value) in sourceMap) {
                eventJson.put(key, value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return eventJson
    }

    /**
     * A non-empty JSON object gives code 0. An empty object or text that is not JSON gives 204. A
     * null or empty body gives 203.
     */
    fun parseResponse(bs: ByteArray?): HttpResult {
        if (bs != null && bs.size != 0) {
            val text = String(bs, Charset.forName("utf-8"))
            try {
                if (JSONObject(text).length() > 0) {
                    val result = HttpResult()
                    result.code = 0
                    return result
                }
                return HttpResult(204, 0)
            } catch (e: JSONException) {
                return HttpResult(204, 0)
            }
        }
        return HttpResult(203)
    }

    /**
     * Any failure, including a missing file or invalid JSON, gives null instead of throwing.
     */
    fun loadRequestConfig(path: String?): RequestConfig? {
        try {
            val text = readFileText(path)
            val json = JSONObject(text)
            val config = RequestConfig()
            config.url = json.optString("url")
            config.body = json.optJSONObject("body")
            json.optString("dump_file")
            config.encrypt = json.optBoolean("encrypt", false)
            return config
        } catch (e: Throwable) {
            return null
        }
    }

    @Throws(IOException::class)
    fun readTypedFloats(
        data: JsonReader,
        composition: AnimationComposition
    ): AnimationValues = ExceptionReporter.parseKeyframes(
        data, composition, 1f, ValueParsers.typedFloatParser, false
    ).run {
        AnimationValues(this, 2)
    }

    @Throws(IOException::class)
    fun readIntSeries(
        data: JsonReader,
        composition: AnimationComposition
    ): AnimationValues = ExceptionReporter.parseKeyframes(
        data, composition, 1f, ValueParsers.intParser, false
    ).run {
        AnimationValues(this, 4)
    }

    /**
     * True only when the point lies strictly inside, since a point exactly on the circle is not
     * less than the radius.
     */
    fun isPointInCircle(radius: Double, point: PointD, center: PointD): Boolean {
        val dx = center.x - point.x
        return GeometryUtils.offsetLength(point, center.y, dx) < radius + 0.0
    }

    /**
     * The resources and package name of the first context are cached and used for every later
     * lookup.
     */
    fun resourceId(context: Context, name: String, type: String): Int {
        if (res == null) {
            res = context.resources
        }
        val resources = res
        if (PACKAGE_NAME == null) {
            PACKAGE_NAME = context.packageName
        }
        return resources!!.getIdentifier(name, type, PACKAGE_NAME)
    }

    /**
     * Colour components are read as fractions from 0 to 1 and scaled to 0 to 255. For example, 0.5
     * becomes 127. Any fourth entry is skipped, and alpha is always 255.
     */
    @Throws(IOException::class)
    fun readColor(data: JsonReader): Int {
        data.beginArray()
        val red = (data.nextDouble() * 255.0).toInt()
        val green = (data.nextDouble() * 255.0).toInt()
        val blue = (data.nextDouble() * 255.0).toInt()
        while (data.hasNext()) data.skipValue()
        data.endArray()

        return Color.argb(255, red, green, blue)
    }

    /**
     * Reads nested arrays until a token that is not an array appears. The outer array must then
     * end, or endArray throws.
     */
    @Throws(IOException::class)
    fun readPointGroups(
        data: JsonReader,
        scale: Float
    ): ArrayList<PointF> {
        val points = ArrayList<PointF>()
        data.beginArray()
        while (data.peek() == JsonToken.BEGIN_ARRAY) {
            data.beginArray()
            points.add(readPoint(data, scale))
            data.endArray()
        }
        data.endArray()

        return points
    }

    @Throws(IOException::class)
    fun readPoint(data: JsonReader, scale: Float): PointF {
        val peek = data.peek()
        when (peek) {
            JsonToken.BEGIN_ARRAY -> {
                data.beginArray()
                val x = data.nextDouble().toFloat()
                val y = data.nextDouble().toFloat()
                while (data.peek() != JsonToken.END_ARRAY) data.skipValue()
                data.endArray()

                return PointF(x * scale, y * scale)
            }
            JsonToken.BEGIN_OBJECT -> {
                // Missing x or y keys default to 0.
                var x = 0f
                var y = 0f
                data.beginObject()
                while (data.hasNext()) {
                    when (data.nextName()) {
                        "x" -> x = readFloatValue(data)
                        "y" -> y = readFloatValue(data)
                        else -> data.skipValue()
                    }
                }
                data.endObject()

                return PointF(x * scale, y * scale)
            }
            JsonToken.NUMBER -> {
                val x = data.nextDouble().toFloat()
                val y = data.nextDouble().toFloat()
                // Skip extra elements.
                while (data.hasNext()) data.skipValue()
                return PointF(x * scale, y * scale)
            }
            else -> throw IllegalArgumentException("Unknown point starts with " + data.peek())
        }
    }

    /**
     * When squaredInput is set, the values are scaled by the display density.
     */
    @Throws(IOException::class)
    fun readFloatArrayList(
        data: JsonReader,
        composition: AnimationComposition,
        squaredInput: Boolean
    ): FloatAnimation = ExceptionReporter.parseKeyframes(
        data, composition, if (squaredInput) DisplayScale.dpScale() else 1f, ValueParsers.floatParser, false
    ).run {
        FloatAnimation(this)
    }

    @Throws(IOException::class)
    fun readDoubleSeries(
        data: JsonReader,
        composition: AnimationComposition
    ): AnimationValues = ExceptionReporter.parseKeyframes(data, composition, DisplayScale.dpScale(), ValueParsers.pointParser, true)
        .run {
            AnimationValues(this, 0)
        }

    /**
     * Reads gradient keyframes. When the start and end stops of a keyframe have different position
     * counts, both are resampled onto the sorted union of their positions, so the two sides always
     * have equal length and can be interpolated index by index.
     */
    @Throws(IOException::class)
    fun readMergedSeries(
        data: JsonReader,
        composition: AnimationComposition,
        d: Int
    ): AnimationValues {
        // HttpResult is used here as the keyframe value parser, with the code field set to d.
        val parser = HttpResult()
        parser.code = d
        return ExceptionReporter.parseKeyframes(
            data, composition, 1.0f, parser, false
        ).run {
            for (i in this.indices) {
                var value = this[i] as KeyframePair

                val firstPart = value.startValue as GradientStops?
                val secondPart = value.endValue as GradientStops?

                if (firstPart != null && secondPart != null && firstPart.positions.size != secondPart.positions.size) {
                    val firstSize = firstPart.positions.size
                    val secondSize = secondPart.positions.size

                    // Example: start positions [0, 0.5, 1] and end positions [0, 1] give [0, 0.5,
                    // 1, 0, 1], which sorts to [0, 0, 0.5, 1, 1] and becomes [0, 0.5, 1] after
                    // duplicates are dropped.
                    val maybeArray = FloatArray(firstSize + secondSize)

                    firstPart.positions.copyInto(maybeArray, 0, 0, firstPart.positions.size)
                    secondPart.positions.copyInto(
                        maybeArray,
                        firstPart.positions.size,
                        0,
                        secondPart.positions.size
                    )

                    maybeArray.sort()

                    // Drop duplicate positions from the sorted union
                    var prevUnique = Float.NaN
                    var newSize = 0
                    for (index in maybeArray.indices) {
                        if (maybeArray[index] != prevUnique) {
                            maybeArray[newSize++] = maybeArray[index]
                            prevUnique = maybeArray[index]
                        }
                    }

                    // newSize is at least 1 whenever either part has a position.
                    val timesArray = maybeArray.copyOfRange(0, newSize)

                    val resampledFirst = firstPart.withPositions(timesArray)
                    val reinterpolatedSecondPart = secondPart.withPositions(timesArray)

                    value = KeyframePair(resampledFirst, reinterpolatedSecondPart)
                }
                this[i] = value
            }

            AnimationValues(this, 1)
        }
    }

    @Throws(IOException::class)
    fun readFloatValue(data: JsonReader): Float {
        val peek = data.peek()
        return when (peek) {
            JsonToken.NUMBER -> data.nextDouble().toFloat()
            JsonToken.BEGIN_ARRAY -> {
                data.beginArray()
                val length = data.nextDouble().toFloat()
                while (data.hasNext()) data.skipValue()
                data.endArray()
                length
            }
            else -> throw IllegalArgumentException("Unknown value for token of type $peek")
        }
    }

    @Throws(IOException::class)
    fun readFileText(mPath: String?): String? {
        if (TextUtils.isEmpty(mPath)) {
            return null
        }

        val f = File(mPath)
        val sb = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader(f))
            var line: String?
            while ((reader.readLine().also { line = it }) != null) {
                sb.append(line)
            }
        } finally {
            AppUtils.closeQuietly(reader)
        }
        return sb.toString()
    }

    // Seeds a xorwow generator from the low and high halves of the seed
    fun createRandomFromSeed(seed: Long): Random = Random(seed)

    fun createInteractHandler(intent: FragmentActivity, context: FragmentActivity): InteractHandler =
         InteractHandler(context)

    fun reportNetworkError(k: InteractHandler) = k.onException(ExcNetwork())

    /**
     * Brings the crossing's points in line with newPoints. Existing points receive the new
     * coordinates in order. If newPoints is longer, point elements are created for the extra
     * entries. If it is shorter, the surplus points have their coordinate reset rather than being
     * removed, so the list never shrinks.
     */
    fun syncPointCoordinates(
        view: GeometryView,
        target: CrossingRender,
        newPoints: List<PointD>
    ) {
        val r = ElementPainter(view.valueManager)

        val profile: ProfileSchema? = App.instance.profile
        // Without a stored profile bundle, an empty bundle supplies the default point colour.
        val persistentPlugin = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)

        val renderedAmount = target.getCrossings().size
        val givenAmount = newPoints.size

        if (renderedAmount < givenAmount) {
            for (i in 0 until renderedAmount) {
                val currentPoint = target.getCrossings()[i] as GeometryElement
                val wrapper = GeometryUtils.valueOf(currentPoint, "PointCoordinate")
                wrapper.setValue(newPoints[i])
            }
            for (i in renderedAmount until givenAmount) {
                val basePoint = CoordinatePointElement(view)
                val name = view.elementManager.nextLabel(basePoint.kind)

                val color = persistentPlugin.pointColor

                basePoint.slot("ElementFlags").bind(r.flags(4))
                basePoint.slot("ElementLabel").bind(r.label(name))
                basePoint.slot("PointRadius").bind(r.radius(10, 100, color))
                basePoint.slot("PointCoordinate").bind(r.coordinate(1, newPoints[i]))
                basePoint.slot("PointPolar").bind(r.polar())

                val wrapper = ElementWrapper(view, basePoint)
                // The point is added to the crossing's list before it is registered and built, so
                // a later call sees it as already rendered.
                target.getCrossings().add(wrapper)

                // The new point depends on the crossing
                view.elementManager.register(wrapper, singletonListOf(target))
                // Building comes after registration, so the dependency on the crossing is known
                // when the point first computes.
                wrapper.build()
            }
        } else {
            for (i in 0 until givenAmount) {
                val currentElement = target.getCrossings()[i] as GeometryElement
                val wrapper = GeometryUtils.valueOf(currentElement, "PointCoordinate")
                wrapper.setValue(newPoints[i])
            }
            for (i in givenAmount until renderedAmount) {
                val startingIndex = target.getCrossings()[i] as GeometryElement
                // The surplus point keeps its place in the list, which keeps the indices stable
                // for the next sync.
                startingIndex.element.slot("PointCoordinate").value().reset()
            }
        }
    }

    /**
     * Solves the two perpendicular-bisector equations, for AB and for CB, with Cramer's rule.
     * Example: A(0,0), B(2,0), C(0,2) gives a1=4, b1=0, a2=4, b2=-4, c1=4, c2=0, det=-16, so the
     * circumcenter is (1,1). For collinear points det is 0, and the result is infinite or NaN.
     */
    fun circumcenter(ptA: PointD, ptB: PointD, ptC: PointD): PointD {
        val x1 = ptA.x
        val y1 = ptA.y
        val x2 = ptB.x
        val y2 = ptB.y
        val x3 = ptC.x
        val y3 = ptC.y
        val a1 = (x2 - x1) * 2.0
        val b1 = (y2 - y1) * 2.0
        val a2 = (x2 - x3) * 2.0
        val b2 = (y2 - y3) * 2.0
        val x2Squared = x2 * x2
        val y2Squared = y2 * y2
        val c1 = x2Squared - x1 * x1 + y2Squared - y1 * y1
        val c2 = x2Squared - x3 * x3 + y2Squared - y3 * y3
        val det = b2 * a1 - b1 * a2
        return PointD((c1 * b2 - c2 * b1) / det, (c2 * a1 - c1 * a2) / det)
    }

    /**
     * This is the side-weighted average of the vertices, where each vertex is weighted by the
     * length of the side opposite it. Example: A(0,0), B(4,0), C(0,3) has opposite sides a=5, b=3,
     * c=4 and perimeter 12, giving the incenter (1,1). If all three points coincide the perimeter
     * is 0, and the result is NaN.
     */
    fun incenter(ptA: PointD, ptB: PointD, ptC: PointD): PointD {
        val sideA = ExceptionReporter.distance(ptB, ptC)
        val sideB = ExceptionReporter.distance(ptA, ptC)
        val sideC = ExceptionReporter.distance(ptA, ptB)
        val x1 = ptA.x
        val y1 = ptA.y
        val x2 = ptB.x
        val y2 = ptB.y
        val x3 = ptC.x
        val y3 = ptC.y
        val perimeter = sideA + sideB + sideC
        return PointD(
            (x3 * sideC + (x2 * sideB + x1 * sideA)) / perimeter,
            (sideC * y3 + (sideB * y2 + sideA * y1)) / perimeter
        )
    }

    /**
     * Maps a function name to an InteractTool. Empty or unknown names give null.
     */
    fun createFunctionByName(funName: String?): InteractTool? {
        if (TextUtils.isEmpty(funName)) {
            return null
        }
        return when (funName) {
            "find" -> InteractTool(2)
            "exist" -> InteractTool(5)
            "translate" -> InteractTool(1)
            "isDigit" -> InteractTool(3)
            else -> null
        }
    }

    /**
     * Only text of the form ${...} is evaluated, with the JSON bound under default_key. Any other
     * text, a missing JSON object, no registered function table, or any evaluation error returns
     * the input unchanged.
     */
    fun resolveExpression(text: String?, json: JSONObject?): String? {
        if (!TextUtils.isEmpty(text) && json != null) {
            try {
                if (text!!.startsWith("\${") && text.endsWith("}")) {
                    if (ExpressionRegistry.getInstance().function == null) {
                        return text
                    }
                    // This strips the leading "${" and the trailing "}". For example, "${a.b}"
                    // gives "a.b".
                    val body = text.substring(2, text.length - 1)
                    val expression = ExpressionParser(body)
                    val variables = HashMap<String, Any>()
                    variables["default_key"] = json
                    var result: Any? = expression.expression.evaluate(variables)
                    if (result !is String) {
                        if (result is FunctionCall) {
                            var value: Any? = null
                            val function = createFunctionByName(result.name)
                            if (function != null) {
                                value = function.formatText(null, result.args)
                            }
                            // When no function matches the name, value stays null and the result
                            // becomes the string "null".
                            result = value.toString()
                        } else {
                            result = result.toString()
                        }
                    }
                    return result as String
                }
                return text
            } catch (e: Throwable) {
                e.printStackTrace()
                return text
            }
        }
        return text
    }

    /**
     * Any throwable, including a malformed URL, is turned into an HttpResult instead of
     * propagating. Empty body or URL gives code 201.
     */
    fun postString(url: String?, body: String?, encrypt: Boolean): HttpResult {
        try {
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(url)) {
                return postPayload(url, body!!.toByteArray(), encrypt)
            }
            return HttpResult(201)
        } catch (e: Throwable) {
            val context = CrashEnvironment.appContext
            return HttpResult(e)
        }
    }

    /**
     * Any status other than 200 returns 206 without reading the body. On any throwable, the
     * connection and stream are still released in the finally block.
     */
    fun postBytes(
        address: String,
        bs: ByteArray,
        contentType: String?,
        contentEncoding: String?,
        withHeaders: Boolean
    ): HttpResult {
        var stream: GZIPInputStream? = null
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        try {
            // The list is created empty here, so the header loop below adds nothing.
            val headers: List<Pair<String, String>?> = LinkedList()
            val url: URL
            if (withHeaders) {
                TextUtils.isEmpty(address)
                url = URL(address)
            } else {
                url = URL(address)
            }
            val openConnection = url.openConnection() as HttpURLConnection
            connection = openConnection
            if (withHeaders && !headers.isEmpty()) {
                for (pair in headers) {
                    if (pair != null) {
                        openConnection.setRequestProperty(pair.first, pair.second)
                    }
                }
            }
            openConnection.doOutput = true
            if (contentType != null) {
                openConnection.setRequestProperty("Content-Type", contentType)
            }
            if (contentEncoding != null) {
                openConnection.setRequestProperty("Content-Encoding", contentEncoding)
            }
            openConnection.setRequestProperty("Accept-Encoding", "gzip")
            openConnection.requestMethod = "POST"
            // An empty body opens no output stream.
            if (bs.size > 0) {
                var output: DataOutputStream? = null
                try {
                    val outputStream: OutputStream = openConnection.outputStream
                    output = DataOutputStream(outputStream)
                    output.write(bs)
                    output.flush()
                } finally {
                    AppUtils.closeQuietly(output)
                }
            }
            if (openConnection.responseCode != 200) {
                val result = HttpResult(206, 0)
                try {
                    openConnection.disconnect()
                } catch (e: Exception) {
                }
                return result
            }
            val input = openConnection.inputStream
            inputStream = input
            // The body is gunzipped only when the server reports gzip, because Accept-Encoding was
            // set by hand and HttpURLConnection will not unzip it on its own.
            val bytes: ByteArray = if (!"gzip".equals(openConnection.contentEncoding, ignoreCase = true)) {
                readAllBytes(input)
            } else {
                try {
                    val gzip = GZIPInputStream(input)
                    stream = gzip
                    readAllBytes(gzip)
                } finally {
                    AppUtils.closeQuietly(stream)
                }
            }
            val result = parseResponse(bytes)
            try {
                openConnection.disconnect()
            } catch (e: Exception) {
            }
            AppUtils.closeQuietly(input)
            return result
        } catch (e: Throwable) {
            try {
                val context = CrashEnvironment.appContext
                return HttpResult(e)
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect()
                    } catch (e3: Exception) {
                    }
                }
                AppUtils.closeQuietly(inputStream)
            }
        }
    }

    @Throws(IOException::class)
    fun postPayload(url: String?, payload: ByteArray?, encrypt: Boolean): HttpResult {
        var address = url ?: return HttpResult(201)
        var bs: ByteArray? = payload ?: ByteArray(0)
        var encoding: String? = null
        if (bs!!.size > 128) {
            val buffer = ByteArrayOutputStream(8192)
            val gzip: OutputStream = GZIPOutputStream(buffer)
            // If the gzip write fails, the body becomes null and the call returns 202, with no
            // request made.
            val written = try {
                gzip.write(bs)
                true
            } catch (e: Throwable) {
                try {
                    val context = CrashEnvironment.appContext
                } finally {
                    gzip.close()
                }
                false
            }
            if (written) {
                // The stream must be closed before buffer is read, since close writes the
                // remaining compressed data and the gzip trailer.
                gzip.close()
                bs = buffer.toByteArray()
            } else {
                bs = null
            }
            encoding = "gzip"
        }
        if (bs == null) {
            return HttpResult(202)
        }
        var contentType = "application/json; charset=utf-8"
        if (encrypt) {
            val encrypted = TTEncryptUtils.a(bs, bs.size)
            if (encrypted != null) {
                if (TextUtils.isEmpty(URL(address).query)) {
                    if (!address.endsWith("?")) {
                        address += "?"
                    }
                } else if (!address.endsWith("&")) {
                    address += "&"
                }
                address += "encrypt=true"
                contentType = "application/octet-stream;tt-data=a"
                bs = encrypted
            }
            // If encryption returns null, the plain body is still sent with the JSON content type
            // and without the encrypt flag.
            return postBytes(address, bs, contentType, encoding, true)
        }
        return postBytes(address, bs, "application/json; charset=utf-8", encoding, false)
    }

    /**
     * First maps the connection to an internal type: no manager or no available network is 1,
     * Wi-Fi is 5, the listed mobile subtypes are 4, subtype 13 is 6, and everything else,
     * including errors, is 2. It then looks up that type through NetworkSwitchMap. Types with no
     * mapping leave the name empty.
     */
    fun networkTypeName(context: Context): String {
        val type: Int = try {
            val manager = context.getSystemService("connectivity") as ConnectivityManager?
            if (manager != null) {
                val info = manager.activeNetworkInfo
                if (info != null && info.isAvailable) {
                    val networkType = info.type
                    if (1 == networkType) {
                        5
                    } else if (networkType == 0) {
                        when ((context.getSystemService("phone") as TelephonyManager).networkType) {
                            3, 5, 6, 8, 9, 10, 12, 14, 15 -> 4
                            13 -> 6
                            else -> 2
                        }
                    } else {
                        2
                    }
                } else {
                    1
                }
            } else {
                1
            }
        } catch (e: Throwable) {
            2
        }
        var name = ""
        try {
            when (NetworkSwitchMap.cases[NetworkTypes.ordinal(type)]) {
                1 -> name = "wifi"
                2 -> name = "2g"
                3 -> name = "3g"
                4 -> name = "4g"
                5 -> name = "mobile"
                else -> {}
            }
        } catch (e: Exception) {
        }
        return name
    }

    /**
     * Writes the request config that loadRequestConfig reads back. A JSON or IO failure is only
     * printed, and the path is still returned.
     */
    fun writeRequestConfig(dir: File, fileName: String, body: JSONObject?): String {
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, fileName)
        val config = JSONObject()
        try {
            config.put("url", "https://apmplus.volces.com/apm/collect/crash")
            config.put("body", body)
            config.put("dump_file", "")
            config.put("encrypt", true)
            writeFile(file, config.toString(), false)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return file.absolutePath
    }

    @Throws(IOException::class)
    fun readElement(view: GeometryView, source: BinaryReader, vc: LinkedList<*>, map: HashMap<Int, Any>) {
        val typeId = source.readInteger()
        val key = source.readInteger()
        when (typeId) {
            393217 -> ExceptionReporter.readAxisSettings(view, source, vc)
            393218 -> ExceptionReporter.readGridSettings(view, source, vc)
            524545 -> {
                val e = LineThroughTwoPoints(view)
                GeometryMath.readLineThroughTwoPoints(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524546 -> {
                val e = CircumcircleElement(view)
                GeometryMath.readCircumcircle(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524547 -> {
                val e = CoordinatePointElement(view)
                GeometryMath.readCoordinatePoint(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524548 -> {
                val e = FreePointElement(view)
                GeometryMath.readFreePoint(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524549 -> {
                val e = IncenterElement(view)
                GeometryMath.readIncenter(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524550 -> {
                val e = PointElement(view)
                GeometryMath.readPointElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589313 -> {
                val e = CircleElement(view)
                GeometryMath.readCircleElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589314 -> {
                val e = EllipseElement(view)
                GeometryMath.readEllipseElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589315 -> {
                val e = FunctionElement(view)
                GeometryMath.readFunctionElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589316 -> {
                val e = CircleElement2(view)
                GeometryMath.readCircleElement2(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589317 -> {
                val e = PointOnDistanceElement(view)
                GeometryMath.readPointOnDistance(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589318 -> {
                val e = RayElement(view)
                GeometryMath.readRayElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589319 -> {
                val e = SegmentElement(view)
                GeometryMath.readSegmentElement(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            590081 -> {
                val e = SegmentProperties(view)
                AppUtils.readSegmentProperties(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            590337 -> {
                val e = LineGeneralForm(view)
                AppUtils.readLineGeneralForm(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590338 -> {
                val e = LineByInterceptionsForm(view)
                AppUtils.readLineByInterceptions(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590339 -> {
                val e = TwoPointLine(view)
                AppUtils.readTwoPointLine(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590340 -> {
                val e = LineByPointSlopeForm(view)
                AppUtils.readLineByPointSlope(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590341 -> {
                val e = LineBySlopeInterception(view)
                AppUtils.readLineBySlopeInterception(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590353 -> {
                val e = ParallelLine(view)
                AppUtils.readParallelLine(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590354 -> {
                val e = VerticalLine(view)
                AppUtils.readVerticalLine(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590593 -> {
                val e = RayByPointInclination(view)
                AppUtils.readRayByPointInclination(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            590594 -> {
                val e = RayByTwoPoints(view)
                AppUtils.readRayByTwoPoints(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            590609 -> {
                val e = BisectorElement(view)
                AppUtils.readBisector(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            590849 -> {
                val e = CircleByCenterPointDef(view)
                GeometryMath.readCircleByCenterPoint(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590850 -> {
                val e = CircleByCenterRadiusDef(view)
                GeometryMath.readCircleByCenterRadius(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590851 -> {
                val e = CircleByGeneralForm(view)
                GeometryMath.readCircleByGeneralForm(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590852 -> {
                val e = CircleByStandardForm(view)
                GeometryMath.readCircleByStandardForm(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590853 -> {
                val e = CircleByThreePoints(view)
                GeometryMath.readCircleByThreePoints(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590881 -> {
                val e = CircleByCenterAndPoint(view)
                GeometryMath.readCircleByCenterAndPoint(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590882 -> {
                val e = CircumscribedCircleByThreePoints(view)
                GeometryMath.readCircumscribedCircle(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590897 -> {
                val e = CircleByCenterAndTwoPoints(view)
                GeometryMath.readCircleByCenterAndTwoPoints(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590898 -> {
                val e = InscribedCircleDocument(view)
                GeometryMath.readInscribedCircle(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            591105 -> {
                val e = EllipseDocument(view)
                AppUtils.readEllipseDocument(view, source, e, vc)
                map[key] = EllipseWrapper(view, e)
            }
            591106 -> {
                val e = EllipseElement2(view)
                AppUtils.readEllipseElement2(view, source, e, vc)
                map[key] = EllipseWrapper(view, e)
            }
            591361 -> {
                val e = TriangleSketch(view)
                readTriangle(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591362 -> {
                val e = IsoscelesRightTriangleTool(view)
                readTriangleIsoscelesRight(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591363 -> {
                val e = RegularTriangleSketch(view)
                readTriangleRegular(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591364 -> {
                val e = RightTriangleSketch(view)
                readTriangle(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591365 -> {
                val e = ConvertItem(view)
                readTriangle(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591617 -> {
                val e = QuadrilateralElement(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = QuadrilateralWrapper(view, e)
            }
            591618 -> {
                val e = TriangleElement(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591619 -> {
                val e = RectangleShape(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591620 -> {
                val e = RightTrapezoidShape(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = QuadrilateralWrapper(view, e)
            }
            591621 -> {
                val e = QuadrilateralWithCentroid(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591622 -> {
                val e = SquareShape(view)
                readQuadrilateralSquare(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591623 -> {
                val e = Quadrilateral2(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591873 -> {
                val e = PolygonElement2(view)
                readPolygon(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591874 -> {
                val e = RegularPolygonElement(view)
                readRegularPolygon(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            654849 -> {
                val e = FunctionElementDef(view)
                ExceptionReporter.readFunctionDef(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            // The tool-schema records below all share one body layout: a marker, a count, and that
            // many name and value-index pairs. Only FLAG is bound; other names are read and
            // ignored so the stream stays aligned. They differ only in the schema number and in
            // the placeholder arguments that select a CrossingRender constructor overload.
            655617 -> {
                val e = ElementToolSchema(view, 27)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    // The integer is an index into the shared value list vc. An index outside the
                    // list throws, and an entry that is not an ElementValue fails the cast.
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, false, 0.toShort(), 0.toShort())
            }
            655618 -> {
                val e = ElementToolSchema(view, 24)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort(), 0.toShort())
            }
            655619 -> {
                val e = ElementToolSchema(view, 26)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, false, 0.toShort(), '\u0000')
            }
            655620 -> {
                val e = ElementToolSchema(view, 21)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort(), 0.toByte())
            }
            655621 -> {
                val e = ElementToolSchema(view, 22)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort(), '\u0000')
            }
            655622 -> {
                val e = ElementToolSchema(view, 25)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, false, 0.toShort(), false)
            }
            655870 -> {
                val e = ElementToolSchema(view, 23)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort(), 0)
            }
            655874 -> {
                val e = ElementToolSchema(view, 11)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', 0.toByte())
            }
            655875 -> {
                val e = ElementToolSchema(view, 13)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', 0)
            }
            655876 -> {
                val e = ElementToolSchema(view, 8)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte(), 0)
            }
            655877 -> {
                val e = ElementToolSchema(view, 9)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte(), 0.toShort())
            }
            655878 -> {
                val e = ElementToolSchema(view, 12)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', '\u0000')
            }
            656126 -> {
                val e = ElementToolSchema(view, 10)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', false)
            }
            656131 -> {
                val e = ElementToolSchema(view, 20)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort(), false)
            }
            656132 -> {
                val e = ElementToolSchema(view, 16)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0, 0.toByte())
            }
            656133 -> {
                val e = ElementToolSchema(view, 17)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0, '\u0000')
            }
            656134 -> {
                val e = ElementToolSchema(view, 19)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0, 0.toShort())
            }
            656382 -> {
                val e = ElementToolSchema(view, 18)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0, 0)
            }
            656388 -> {
                val e = ElementToolSchema(view, 0)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e)
            }
            656389 -> {
                val e = ElementToolSchema(view, 1)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte())
            }
            656390 -> {
                val e = ElementToolSchema(view, 3)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0)
            }
            656638 -> {
                val e = ElementToolSchema(view, 2)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000')
            }
            656645 -> {
                val e = ElementToolSchema(view, 4)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toShort())
            }
            656646 -> {
                val e = ElementToolSchema(view, 6)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte(), 0.toByte())
            }
            656894 -> {
                val e = ElementToolSchema(view, 5)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte(), false)
            }
            656896 -> {
                val e = ElementToolSchema(view, 7)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0.toByte(), '\u0000')
            }
            656902 -> {
                val e = ElementToolSchema(view, 15)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, 0, false)
            }
            657150 -> {
                val e = ElementToolSchema(view, 14)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', 0.toShort())
            }
            16318721 -> {
                val e = MarkElement(view)
                ExceptionReporter.readMark(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            16318722 -> {
                val e = TextElement(view)
                ExceptionReporter.readText(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            16515329 -> {
                val e = AngleElement2(view)
                ExceptionReporter.readAngleElement2(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515331 -> {
                val e = CountingElement(view)
                ExceptionReporter.readCounting(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515332 -> {
                val e = DoubleElement(view)
                ExceptionReporter.readDouble(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515333 -> {
                val e = ExpressionElement(view)
                ExceptionReporter.readExpression(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515337 -> {
                val e = CoordinateElement(view)
                ExceptionReporter.readCoordinate(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515345 -> {
                val e = SizeLabelElement(view)
                ExceptionReporter.readSizeLabel(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515346 -> {
                val e = StringLabelElement(view)
                ExceptionReporter.readStringLabel(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16519169 -> {
                val e = AngleByStraightsData(view)
                ExceptionReporter.readAngleByStraights(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16519170 -> {
                val e = ThreePointsElement(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        "LATE" -> {
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.kind))
                            e.slot("ElementLabel").bind(value)
                        }
                        "POCL" -> e.slot("PointClient").bind(value)
                        "SICL" -> e.slot("SizeClient").bind(value)
                        "TECO" -> e.slot("TextColor").bind(value)
                        "TESI" -> e.slot("TextSize").bind(value)
                        "VALU" -> e.slot("Angle").bind(value)
                        "POIN1" -> e.slot("Point1").bind(value)
                        "POIN2" -> e.slot("Point2").bind(value)
                        "POIN3" -> e.slot("Point2").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            16519171 -> {
                val e = AngleElementTwo(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        "LATE" -> {
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.kind))
                            e.slot("ElementLabel").bind(value)
                        }
                        "POCL" -> e.slot("PointClient").bind(value)
                        "SICL" -> e.slot("SizeClient").bind(value)
                        "TECO" -> e.slot("TextColor").bind(value)
                        "TESI" -> e.slot("TextSize").bind(value)
                        "VALU" -> e.slot("DoubleDistance").bind(value)
                        "POIN1" -> e.slot("Point1").bind(value)
                        "POIN2" -> e.slot("Point2").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            16519172 -> {
                val e = PointLineDistanceElement(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.slot("ElementFlags").bind(value)
                        "LATE" -> {
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.kind))
                            e.slot("ElementLabel").bind(value)
                        }
                        "LIIA" -> e.slot("LineInterceptionA").bind(value)
                        "LIIB" -> e.slot("LineInterceptionB").bind(value)
                        "LISL" -> e.slot("LineSlopeK").bind(value)
                        "POCL" -> e.slot("PointClient").bind(value)
                        "POIN" -> e.slot("Point").bind(value)
                        "SICL" -> e.slot("SizeClient").bind(value)
                        "TECO" -> e.slot("TextColor").bind(value)
                        "TESI" -> e.slot("TextSize").bind(value)
                        "VALU" -> e.slot("DoubleDistance").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            else -> throw IOException("Unknown element typeId = $typeId")
        }
    }

    /**
     * Reads the element section of a binary document. The order is fixed: a section marker, the
     * element records, a second marker, the dependency pairs, seven skipped index sections, and
     * then the build step. Each step reads bytes the next one expects, so none can be reordered or
     * dropped without misaligning the stream.
     */
    @Throws(IOException::class)
    fun readElements(view: GeometryView, source: BinaryReader, vc2: LinkedList<*>) {
        val variables = HashMap<Int, Any>()
        val listeners = LinkedHashSet<kotlin.Pair<Int, Int>>()

        // Both axes are always present under the fixed keys 1 and 2
        variables[1] = view.axesManager.xAxis
        variables[2] = view.axesManager.yAxis

        // Fails unless the next byte is the element-section marker, so a misaligned stream stops
        // here instead of producing misread elements.
        source.verify(28.toByte())

        val elementCount = source.readInteger()

        // Each record stores its element under its own key, so a later record with the same key
        // replaces the earlier one, including the axes.
        for (i in 0 until elementCount) {
            readElement(view, source, vc2, variables)
        }

        source.verify(29.toByte())

        val associationCount = source.readInteger()

        // The pairs go into a LinkedHashSet, so a repeated (element, dependency) pair is kept only
        // once, and insertion order is preserved.
        for (i in 0 until associationCount) {
            val a = source.readInteger()
            val b = source.readInteger()

            listeners.add(kotlin.Pair(a, b))
        }

        val manager = view.elementManager

        // Register every element together with the elements it depends on
        for (entry in variables) {
            // Pairs whose dependency key was never read are dropped here, so a dangling reference
            // leaves the element registered without that dependency.
            val others = listeners
                .filter { v -> v.first == entry.key && variables.containsKey(v.second) }
                .map { v -> variables[v.second] as GeometryElement }

            manager.register(entry.value as GeometryElement, others)
        }

        // Seven further index sections are read and skipped
        for (i in 0 until 7) {
            // Every one of the seven sections must start with the same marker byte as the
            // association section, or the read fails.
            source.verify(29.toByte())

            val classCount = source.readInteger()

            // The integers are read only to advance the stream. The count sets how many are
            // consumed.
            for (j in 0 until classCount) {
                source.readInteger()
            }
        }

        // Elements are built only after all of them are registered, so every dependency already
        // exists when an element builds.
        for (value in variables.values) {
            (value as GeometryElement).build()
        }
    }

    /**
     * Binds triangle properties by their four- or five-letter key. PLSI is consumed without
     * binding. Unknown keys are logged, not thrown, so documents with extra keys still load; the
     * value index is read either way, which keeps the stream aligned.
     */
    @Throws(IOException::class)
    fun readTriangle(
        view: GeometryView,
        source: BinaryReader,
        element: ElementSchema,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val pnum = source.readInteger()

        for (i in 0 until pnum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {

                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.slot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.slot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.slot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.INSTANCE.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangle:$keyString"
                )
            }
        }
    }

    /**
     * Same layout as readTriangle, plus BOCE for the bottom-center point.
     */
    @Throws(IOException::class)
    fun readTriangleIsoscelesRight(
        view: GeometryView,
        source: BinaryReader,
        element: IsoscelesRightTriangleTool,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "BOCE" -> {
                    element.slot("PolygonBottomCenter")
                        .bind(value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.slot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.slot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.slot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.INSTANCE.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangleIsoscelesRight:$keyString"
                )
            }
        }
    }

    /**
     * Same layout as readTriangle, plus PLCE for the centroid.
     */
    @Throws(IOException::class)
    fun readTriangleRegular(
        view: GeometryView,
        source: BinaryReader,
        element: RegularTriangleSketch,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.slot("PolygonCentroid").bind(value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.slot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.slot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.slot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.INSTANCE.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangleRegular:$keyString"
                )
            }
        }
    }

    /**
     * Same layout as readTriangle, with a fourth vertex key PLVE4.
     */
    @Throws(IOException::class)
    fun readQuadrilateral(
        view: GeometryView,
        source: BinaryReader,
        element: ElementSchema,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                }
                "PLVE1" -> {
                    element.slot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.slot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.slot("PolygonVertex3")
                        .bind(value)
                }
                "PLVE4" -> {
                    element.slot("PolygonVertex4")
                        .bind(value)
                }
                else -> AppLogs.INSTANCE.error(
                    "UnexpectedSourceKey@PolygonReader.readQuadrilateral:$keyString"
                )
            }
        }
    }

    /**
     * Same layout as readQuadrilateral, plus PLCE for the centroid.
     */
    @Throws(IOException::class)
    fun readQuadrilateralSquare(
        view: GeometryView,
        source: BinaryReader,
        element: SquareShape,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.slot("PolygonCentroid").bind(value)
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                }
                "PLVE1" -> {
                    element.slot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.slot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.slot("PolygonVertex3")
                        .bind(value)
                }
                "PLVE4" -> {
                    element.slot("PolygonVertex4")
                        .bind(value)
                }
                else -> AppLogs.INSTANCE.error(
                    "UnexpectedSourceKey@PolygonReader.readQuadrilateralSquare:$keyString"
                )
            }
        }
    }

    /**
     * Vertices can appear before PLSI in the stream, so they are collected first and bound only
     * after setSideCount. The vertex slots for a given side count exist only after that call.
     */
    @Throws(IOException::class)
    fun readPolygon(
        view: GeometryView,
        source: BinaryReader,
        element: PolygonElement2,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()
        val pts = HashMap<String, ElementValue>()
        // If no PLSI key is present, the side count stays 5.
        var plsi = 5

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                    plsi = value.intValue()
                    element.slot("PolygonSideCount").bind(
                        value)
                }
                else -> {
                    // Vertices are bound only after the side count is known
                    if (keyString.startsWith("PLVE")) {
                        // The suffix after PLVE is used as the slot number as-is. For example,
                        // PLVE7 binds to PolygonVertex7.
                        val index = keyString.substring(4)
                        val name: String =
                            "PolygonVertex" + index
                        pts[name] = value
                    } else AppLogs.INSTANCE.error(
                        "UnexpectedSourceKey@PolygonReader.readPolygon:$keyString"
                    )
                }
            }
        }

        element.setSideCount(plsi)

        // HashMap order is unspecified, so the vertices are bound in no particular order. Each
        // binding targets its own slot, so the order does not change the result.
        for ((key, value) in pts) {
            element.slot(key).bind(value)
        }
    }

    /**
     * Same two-phase scheme as readPolygon, plus PLCE for the centroid.
     */
    @Throws(IOException::class)
    fun readRegularPolygon(
        view: GeometryView,
        source: BinaryReader,
        element: RegularPolygonElement,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()
        val pts = HashMap<String, ElementValue>()
        var plsi = 5

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.slot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.slot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.slot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.kind))
                    element.slot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.slot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.slot("PolygonCentroid").bind(
                        value)
                }
                "STCO" -> {
                    element.slot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.slot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.slot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                    plsi = value.intValue()
                    element.slot("PolygonSideCount").bind(
                        value)
                }
                else -> {
                    if (keyString.startsWith("PLVE")) {
                        val index = keyString.substring(4)
                        val name =
                            "PolygonVertex" + index
                        pts[name] = value
                    } else AppLogs.INSTANCE.error(
                        "UnexpectedSourceKey@PolygonReader.readRegularPolygon:$keyString"
                    )
                }
            }
        }

        element.setSideCount(plsi)

        for ((key, value) in pts) {
            element.slot(key).bind(value)
        }
    }
}
