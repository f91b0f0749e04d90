/*
 * Rebuilds a geometry drawing from a binary stream and offers small file, JSON and math helpers
 * around it. readElements drives loading: it checks section markers and calls readElement once per
 * record. readElement picks a schema by type id, binds slot values taken by index from a value
 * list that must already hold every value, and stores a wrapper under the record's key. Once all
 * records are in, dependency pairs are read, each element is registered with the elements it
 * depends on, and only then is each element built. res and PACKAGE_NAME are shared caches filled
 * by the first resourceId call; the other helpers read JSON colors and points, read and write text
 * files, compute triangle centres, resolve ${...} expressions and wrap Kotlin standard-library
 * calls.
 */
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
import angle.AngleLabelElement
import angle.DistanceElement
import angle.AngleByStraightsData
import angle.CoordinateElement
import angle.CountingElement
import angle.DoubleElement
import angle.ExpressionElement
import angle.SizeLabelElement
import angle.StringLabelElement
import angle.PointLineDistanceElement
import angle.ThreePointsElement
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
import app.callbacks.PointOnLineElement
import app.callbacks.EllipseElement
import app.callbacks.FunctionElement
import app.callbacks.PointOnDistanceElement
import app.callbacks.RayElement
import app.callbacks.SegmentElement
import geometry.tool.SegmentProperties
import app.geometry.function.ExpressionElement as FunctionElementDef
import app.geometry.function.FunctionElement as MarkWrapper
import app.geometry.circle.CircleByCenterAndPoint
import app.geometry.circle.CircleByCenterAndTwoPoints
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleByGeneralForm
import app.geometry.circle.CircleByStandardForm
import app.geometry.circle.CircleByThreePoints
import app.geometry.circle.CircleElement as CircleWrapper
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
import app.geometry.polygon.TrapezoidShape
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.QuadrilateralWithCentroid
import app.geometry.polygon.Quadrilateral as QuadrilateralWrapper
import app.geometry.polygon.RectangleShape
import app.geometry.polygon.RightTrapezoidShape
import app.geometry.polygon.IsoscelesTrapezoidDefinition
import app.geometry.polygon.TriangleElement
import app.geometry.triangle.TriangleShape
import app.geometry.triangle.IsoscelesRightTriangleTool
import app.geometry.triangle.RegularTriangleSketch
import app.geometry.triangle.RightTriangleSketch
import app.geometry.triangle.TriangleSketch
import app.geometry.element.MarkElement
import app.geometry.element.TextElement
import app.geometry.builder.BisectorElement
import app.geometry.builder.RayByPointInclination
import app.geometry.builder.RayByTwoPoints
import app.geometry.builder.BisectorTool as RayWrapper
import app.polygon.PolygonShape
import app.polygon.PolygonElement as PolygonShapeWrapper
import app.polygon.PolygonController as PolygonWrapper
import app.polygon.RegularPolygonElement
import app.geometry.ellipse.EllipseDocument
import app.geometry.ellipse.EllipseStandardFormDocument
import app.geometry.ellipse.EllipseElement as EllipseWrapper
import app.geometry.linking.CrossingRender
import app.geometry.linking.ElementToolSchema
import app.element.GeometryElement
import app.util2.GeometryMath
import app.lottie.ViewBridge
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import app.render.ElementPainter
import app.utils.ExceptionReporter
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
    /**
     * Cached from the first context passed to resourceId and reused after that; a later call with
     * another context does not replace it.
     */
    var res: Resources? = null
    /**
     * Filled together with res on the first resourceId call and then kept for every later lookup.
     */
    var PACKAGE_NAME: String? = null

    var enableCrashCallback = false

    /**
     * Does nothing for null or empty data, so no file or directory is created in that case.
     * Otherwise it makes the parent directories, then writes the string's bytes in Kotlin's
     * default UTF-8. append=true adds to the end of an existing file, and false replaces its
     * content. Closing runs in finally, so it happens on success and on failure, while a write
     * IOException still reaches the caller.
     */
    @Throws(IOException::class)
    fun writeFile(file: File, data: String?, append: Boolean) {
        if (TextUtils.isEmpty(data)) {
            return
        }
        val parent = file.parentFile
        // The result of mkdirs is not checked; it is false when the folders already exist. If they
        // truly could not be made, FileOutputStream then fails with an IOException.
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
            // Copies in chunks of at most 8192 bytes, and each write takes only the bytesRead
            // bytes of the chunk, so a short last read is not padded. Example: a 10000-byte stream
            // gives reads of 8192 and 1808, then -1, and the result is a 10000-byte array.
            val outStream = ByteArrayOutputStream()
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while ((inStream.read(buffer).also { bytesRead = it }) != -1) {
                outStream.write(buffer, 0, bytesRead)
            }
            // The input is closed here, before the array is returned, so the caller must not read
            // from the stream again.
            inStream.close()
            try {
                return outStream.toByteArray()
            } finally {
                AppUtils.closeQuietly(outStream)
            }
    }

    /**
     * intercepted() returns the continuation wrapped by its context's ContinuationInterceptor,
     * such as a dispatcher, or the continuation itself when the context has none. Resuming the
     * result therefore goes through that interceptor.
     */
    fun <T> Continuation<T>.resolveIntercepted(): Continuation<T> = intercepted()

    /**
     * The block runs lazily: it starts on the first hasNext or next call, and each yield suspends
     * it until the next element is requested. An endless block works as long as the caller stops
     * reading.
     */
    fun <T> buildIterator(block: suspend SequenceScope<T>.() -> Unit): Iterator<T> = iterator(block)

    /**
     * Mode NONE takes no lock, and behaviour is undefined when several threads touch the value.
     * Use it for values read from one thread only; lazyInitialize below uses the default
     * synchronized mode instead.
     */
    fun <T> Function0<T>.createLazy(): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE, this)
    }

    /**
     * The default lazy is synchronized: the initializer runs at most once, and other threads wait
     * for its result.
     */
    fun <T> Function0<T>.lazyInitialize(): Lazy<T> = lazy(this)

    /**
     * The list is fixed at one element, so add or remove throws UnsupportedOperationException.
     * syncPointCoordinates uses it to pass a single dependency.
     */
    fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)

    /**
     * Creates the coroutine without starting it: nothing runs until the caller resumes the
     * returned continuation with Unit, and the block's result or exception then goes to
     * completion. Because it is unintercepted, the first step runs on the resuming thread rather
     * than on a dispatcher.
     */
    fun <R, T> createUninterceptedCoroutine(
        receiver: R,
        completion: Continuation<T>,
        block: suspend R.() -> T
    ): Continuation<Unit> = block.createCoroutineUnintercepted(receiver, completion)

    /**
     * These two call internal standard-library list-builder functions, hence the suppression, and
     * they are used as a pair. Take a list from newListBuilder, add to it, then pass it to
     * finishListBuilder, which returns it read-only so later changes through the builder throw.
     * Passing a list that did not come from newListBuilder is outside this contract.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <E> finishListBuilder(builder: MutableList<E>): List<E> = kotlin.collections.build(builder)

    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    fun <E> newListBuilder(): MutableList<E> = kotlin.collections.createListBuilder()

    /**
     * An index at or past the end is ignored, so clearing index 3 of a three-element array does
     * nothing. A negative index still throws ArrayIndexOutOfBoundsException.
     */
    fun nullifyAt(index: Int, indices: Array<Any?>) {
        if (index < indices.size) {
            indices[index] = null
        }
    }

    /**
     * The comparison is strict, so a result exactly equal to radius gives false.
     */
    fun isPointInCircle(radius: Double, point: PointD, center: PointD): Boolean {
        val dx = center.x - point.x
        return GeometryUtils.offsetLength(point, center.y, dx) < radius + 0.0
    }

    /**
     * Resources and the package name come from the first context seen and are kept in the fields
     * above; later calls reuse them even when given another context. getIdentifier returns 0 when
     * no resource of that name and type exists, so callers must check for 0.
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
     * Expects an array of at least three numbers in 0 to 1 for red, green and blue. Each is scaled
     * by 255 and truncated, not rounded, and entries after the third, such as an alpha, are
     * skipped; alpha is set to 255. Example: [1, 0.5, 0, 0.3] gives red 255, green 127 (127.5
     * truncated), blue 0, fully opaque.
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
     * Reads an array of arrays and scales every point. Each inner array is opened here and handed
     * to readPoint, which sees either bare numbers, read as x and y, or a nested array or object.
     * The loop stops at the first token that is not an array, and endArray then throws unless that
     * token closes the outer array. Example: [[1,2],[3,4]] with scale 2 gives (2,4) and (6,8), and
     * an empty outer array gives an empty list.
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

    /**
     * Accepts three shapes: an array [x, y, ...], an object with x and y keys, or bare numbers
     * when the caller has already opened the enclosing array. Every shape multiplies both values
     * by scale. Example: {"y": 3} with scale 2 gives (0, 6), because a missing key leaves its
     * value at 0. Any other starting token throws IllegalArgumentException.
     */
    @Throws(IOException::class)
    fun readPoint(data: JsonReader, scale: Float): PointF {
        val peek = data.peek()
        when (peek) {
            JsonToken.BEGIN_ARRAY -> {
                data.beginArray()
                val x = data.nextDouble().toFloat()
                val y = data.nextDouble().toFloat()
                // Extra entries, such as a third coordinate, are skipped so that endArray finds
                // the closing bracket.
                while (data.peek() != JsonToken.END_ARRAY) data.skipValue()
                data.endArray()

                return PointF(x * scale, y * scale)
            }
            JsonToken.BEGIN_OBJECT -> {
                var x = 0f
                var y = 0f
                data.beginObject()
                // Unknown keys are skipped whole, nested values included, so key order and extra
                // fields do not matter. The x and y values may themselves be arrays, which
                // readFloatValue accepts.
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
            // The caller has already opened the array here, so this branch leaves the closing
            // bracket for the caller to consume, unlike the array branch above.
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
     * Takes a plain number, or the first number of an array with the rest skipped. Example: 4.5
     * and [4.5, 9] both give 4.5f, while a string, null or object throws IllegalArgumentException.
     * The double is narrowed to Float, so digits beyond Float precision are lost.
     */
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

    /**
     * Returns null for a null or empty path and an empty string for an empty file. A missing file
     * makes FileReader throw FileNotFoundException, an IOException, to the caller. A '\n' is
     * appended after every line, so line endings become '\n' and a non-empty result ends with one:
     * a file holding a, CRLF, b comes back as a, \n, b, \n.
     */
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
                sb.append(line).append('\n')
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

    /**
     * Each call hands a new ExcNetwork instance to the handler's onException.
     */
    fun reportNetworkError(k: InteractHandler) = k.onException(ExcNetwork())

    /**
     * Makes the point children of a crossing follow a new list of points, matched by position.
     * Existing points get the new coordinates in order. When more points are given, the missing
     * ones are created as coordinate points, appended to the crossing and registered as depending
     * on it. When fewer are given, the extra points are kept but their coordinates are reset.
     * Example: 2 shown and 4 given updates indices 0 and 1 and creates 2 and 3; 3 shown and 1
     * given updates 0 and resets 1 and 2.
     */
    fun syncPointCoordinates(
        view: GeometryView,
        target: CrossingRender,
        newPoints: List<PointD>
    ) {
        // Every value created below comes from this bridge over the view's value manager.
        val r = ViewBridge(view.valueManager)

        val profile: ProfileSchema? = App.instance.profile
        // When there is no profile, or it holds no ProfileBundle, this falls back to a bundle
        // built from null, so the value read below still has a source.
        val persistentPlugin = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)

        // Both counts are taken once. The creation loop grows the crossing list, but its bounds
        // stay at these saved numbers.
        val renderedAmount = target.getCrossings().size
        val givenAmount = newPoints.size

        if (renderedAmount < givenAmount) {
            for (i in 0 until renderedAmount) {
                // Crossing entries are cast to GeometryElement, so any other type there throws
                // ClassCastException.
                val currentPoint = target.getCrossings()[i] as GeometryElement
                val wrapper = GeometryUtils.valueOf(currentPoint, "PointCoordinate")
                wrapper.setValue(newPoints[i])
            }
            for (i in renderedAmount until givenAmount) {
                val basePoint = CoordinatePointElement(view)
                // nextLabel is called once per new point, so each created point gets its own next
                // label of its type.
                val name = view.elementManager.nextLabel(basePoint.typeName)

                val color = persistentPlugin.pointRadius

                // All five slots are bound before the wrapper is made, each to a fresh value from
                // the bridge. The coordinate slot starts at the matching new point.
                basePoint.findSlot("ElementFlags").bind(r.addIndexLayer(4))
                basePoint.findSlot("ElementLabel").bind(r.addStringLayer(name))
                basePoint.findSlot("PointRadius").bind(r.addRangeLayer(10, 100, color))
                basePoint.findSlot("PointCoordinate").bind(r.addPointLayer(1, newPoints[i]))
                basePoint.findSlot("PointPolar").bind(r.addEmptyLayer())

                val wrapper = ElementWrapper(view, basePoint)
                // The point is appended before registration so that its list index equals i, which
                // the update loops rely on in later calls.
                target.getCrossings().add(wrapper)

                // The new point depends on the crossing
                view.elementManager.add(wrapper, singletonListOf(target))
                // The point is built only after registration, so the element manager already knows
                // it depends on the crossing.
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
                // Resetting instead of removing keeps the list length. A later call with more
                // points therefore updates these entries again rather than creating new ones
                // beside them.
                startingIndex.element.findSlot("PointCoordinate").value.reset()
            }
        }
    }

    /**
     * Solves the two perpendicular-bisector equations a1*x + b1*y = c1 (for A and B) and a2*x +
     * b2*y = c2 (for C and B) by Cramer's rule. Example: A(0,0), B(2,0), C(0,2) give a1=4, b1=0,
     * a2=4, b2=-4, c1=4, c2=0 and det=-16, so x=(4*-4)/-16=1 and y=(0-16)/-16=1, the centre (1,1).
     * Collinear points make det zero, and the double division then yields Infinity or NaN with no
     * exception.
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
     * Weights each vertex by the length of the side opposite it and divides by the perimeter;
     * sideA is BC, opposite A, and so on. Example: A(0,0), B(4,0), C(0,3) have sideA=5, sideB=3,
     * sideC=4 and perimeter 12, so x=(4*3)/12=1 and y=(3*4)/12=1, the centre (1,1). Three
     * identical points give perimeter 0 and a NaN result.
     */
    fun incenter(ptA: PointD, ptB: PointD, ptC: PointD): PointD {
        val sideA = GeometryMath.distance(ptB, ptC)
        val sideB = GeometryMath.distance(ptA, ptC)
        val sideC = GeometryMath.distance(ptA, ptB)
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
        // Matching is exact and case-sensitive, so "Find" gives null.
        return when (funName) {
            "find" -> InteractTool(2)
            "exist" -> InteractTool(5)
            "translate" -> InteractTool(1)
            "isDigit" -> InteractTool(3)
            else -> null
        }
    }

    /**
     * Evaluates text of the form ${...} against json. Any other text, a null or empty text, or a
     * null json is returned unchanged. The body between the braces is parsed and evaluated with
     * json bound to the variable default_key. A string result is returned as is; a FunctionCall
     * result is run through the matching InteractTool's formatText with its arguments; any other
     * result is turned into a string. Any exception is printed and the original text returned, so
     * an evaluation failure never reaches the caller.
     */
    fun resolveExpression(text: String?, json: JSONObject?): String? {
        if (!TextUtils.isEmpty(text) && json != null) {
            try {
                if (text!!.startsWith("\${") && text.endsWith("}")) {
                    // With no registered function, the placeholder is left as written, so "${a.b}"
                    // comes back as "${a.b}".
                    if (ExpressionRegistry.getInstance().function == null) {
                        return text
                    }
                    // Cuts off the two-character prefix and the closing brace: "${x}", of length
                    // 4, gives substring(2, 3), which is "x".
                    val body = text.substring(2, text.length - 1)
                    val expression = ExpressionParser(body)
                    val variables = HashMap<String, Any>()
                    // The expression can reach json only through this one variable name.
                    variables["default_key"] = json
                    var result: Any? = expression.expression.evaluate(variables)
                    if (result !is String) {
                        if (result is FunctionCall) {
                            var value: Any? = null
                            val function = createFunctionByName(result.name)
                            if (function != null) {
                                value = function.formatText(null, result.args)
                            }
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
     * Writes a JSON settings file holding a fixed endpoint, the given body, a dump_file entry and
     * encrypt=true, replacing any earlier content, and returns the file's absolute path. A JSON or
     * IO error is printed and the path is still returned, so the file may not exist when the
     * caller reads it. A null body leaves no body key, because JSONObject.put with a null value
     * removes the name.
     */
    fun writeRequestConfig(dir: File, fileName: String, body: JSONObject?): String {
        // The folder is created here as well as in writeFile, which makes the file's parent
        // directories again before writing.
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

    /**
     * Reads one element record: a type id, a key, then a body whose layout depends on the type.
     * Most branches create the matching schema, fill its slots from vc by index and put a wrapper
     * into map under key; a repeated key replaces the earlier entry. An unknown type id throws
     * IOException, since the body's length is then unknown and the stream could not be realigned.
     */
    @Throws(IOException::class)
    fun readElement(view: GeometryView, source: BinaryReader, vc: LinkedList<ElementValue>, map: HashMap<Int, Any>) {
        val typeId = source.readInteger()
        val key = source.readInteger()
        when (typeId) {
            // The two axis records are handed to ExceptionReporter with the view. Their key is
            // read, but nothing is stored under it, because readElements puts the axes into the
            // map itself.
            393217 -> ExceptionReporter.readAxisRangeProperties(view, source, vc)
            393218 -> ExceptionReporter.readAxisTickProperties(view, source, vc)
            // From here to the segment record, every branch uses the generic tag reader
            // readSlotValues and the ElementWrapper wrapper; only the schema class differs.
            524545 -> {
                val e = LineThroughTwoPoints(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524546 -> {
                val e = CircumcircleElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524547 -> {
                val e = CoordinatePointElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524548 -> {
                val e = FreePointElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524549 -> {
                val e = IncenterElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            524550 -> {
                val e = PointElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589313 -> {
                val e = CircleElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589314 -> {
                val e = EllipseElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589315 -> {
                val e = FunctionElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589316 -> {
                val e = PointOnLineElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589317 -> {
                val e = PointOnDistanceElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589318 -> {
                val e = RayElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            589319 -> {
                val e = SegmentElement(view)
                readSlotValues(view, source, e, vc)
                map[key] = ElementWrapper(view, e)
            }
            // This record is read by its own AppUtils reader rather than readSlotValues, and
            // wrapped with the function-package wrapper.
            590081 -> {
                val e = SegmentProperties(view)
                AppUtils.readLengthSegmentValues(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            // Each line record has its own AppUtils reader, and all use the LineElement wrapper;
            // the reader must match the schema type passed in.
            590337 -> {
                val e = LineGeneralForm(view)
                AppUtils.readLineGeneralFormValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590338 -> {
                val e = LineByInterceptionsForm(view)
                AppUtils.readLineByInterceptionsValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590339 -> {
                val e = TwoPointLine(view)
                AppUtils.readTwoPointLineValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590340 -> {
                val e = LineByPointSlopeForm(view)
                AppUtils.readLineByPointSlopeValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590341 -> {
                val e = LineBySlopeInterception(view)
                AppUtils.readLineBySlopeInterceptionValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590353 -> {
                val e = ParallelLine(view)
                AppUtils.readParallelLineValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            590354 -> {
                val e = VerticalLine(view)
                AppUtils.readVerticalLineValues(view, source, e, vc)
                map[key] = LineElement(view, e)
            }
            // The ray records, the bisector included, all use the ray wrapper with their own
            // AppUtils readers.
            590593 -> {
                val e = RayByPointInclination(view)
                AppUtils.readRayByPointInclinationValues(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            590594 -> {
                val e = RayByTwoPoints(view)
                AppUtils.readRayByTwoPointsValues(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            590609 -> {
                val e = BisectorElement(view)
                AppUtils.readBisectorValues(view, source, e, vc)
                map[key] = RayWrapper(view, e)
            }
            // The circle records go back to readSlotValues, which binds only the tags that the
            // given circle schema has slots for.
            590849 -> {
                val e = CircleByCenterPointDef(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590850 -> {
                val e = CircleByCenterRadiusDef(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590851 -> {
                val e = CircleByGeneralForm(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590852 -> {
                val e = CircleByStandardForm(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590853 -> {
                val e = CircleByThreePoints(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590881 -> {
                val e = CircleByCenterAndPoint(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590882 -> {
                val e = CircumscribedCircleByThreePoints(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590897 -> {
                val e = CircleByCenterAndTwoPoints(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            590898 -> {
                val e = InscribedCircleDocument(view)
                readSlotValues(view, source, e, vc)
                map[key] = CircleWrapper(view, e)
            }
            // The ellipse records use AppUtils readers matched to each schema and share the
            // ellipse wrapper.
            591105 -> {
                val e = EllipseDocument(view)
                AppUtils.readEllipseByFociValues(view, source, e, vc)
                map[key] = EllipseWrapper(view, e)
            }
            591106 -> {
                val e = EllipseStandardFormDocument(view)
                AppUtils.readEllipseByCenterValues(view, source, e, vc)
                map[key] = EllipseWrapper(view, e)
            }
            // Triangle records pick a reader by the extra slots they carry: readTriangle handles
            // the plain kinds, while the isosceles-right and regular readers also bind a
            // bottom-centre or centroid slot. Which wrapper class each record gets varies by
            // record and must be kept as is.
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
                val e = TriangleShape(view)
                readTriangle(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            // The four-vertex records share readQuadrilateral, except the one whose schema has a
            // centroid slot, which uses readQuadrilateralSquare.
            591617 -> {
                val e = QuadrilateralElement(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591618 -> {
                val e = TriangleElement(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591619 -> {
                val e = RectangleShape(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = QuadrilateralWrapper(view, e)
            }
            591620 -> {
                val e = RightTrapezoidShape(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591621 -> {
                val e = IsoscelesTrapezoidDefinition(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = QuadrilateralWrapper(view, e)
            }
            591622 -> {
                val e = QuadrilateralWithCentroid(view)
                readQuadrilateralSquare(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            591623 -> {
                val e = TrapezoidShape(view)
                readQuadrilateral(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            // General polygons need their side count before the vertex slots exist, so they use
            // readPolygon or readRegularPolygon, which defer binding the vertices.
            591873 -> {
                val e = PolygonShape(view)
                readPolygon(view, source, e, vc)
                map[key] = PolygonShapeWrapper(view, e)
            }
            591874 -> {
                val e = RegularPolygonElement(view)
                readRegularPolygon(view, source, e, vc)
                map[key] = PolygonWrapper(view, e)
            }
            // This record and the mark, text and measurement records below are read by
            // ExceptionReporter helpers that take the schema and vc.
            654849 -> {
                val e = FunctionElementDef(view)
                ExceptionReporter.readExpressionFunctionProperties(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            // Crossing record: after marker 30 and a pair count, only the FLAG tag is bound. Other
            // tags are still read, index included, so the stream stays aligned. The branches that
            // follow repeat this pattern and differ only in the schema number and in the
            // CrossingRender constructor arguments.
            655617 -> {
                val e = ElementToolSchema(view, 27)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    // The index is read and looked up in vc even for tags that are then ignored,
                    // so an index past the end of vc throws IndexOutOfBoundsException.
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                // The element is stored without being built; readElements registers and builds
                // every map entry later.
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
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
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
                        else -> {}
                    }
                }
                map[key] = CrossingRender(view, e, '\u0000', 0.toShort())
            }
            16318721 -> {
                val e = MarkElement(view)
                ExceptionReporter.readMarkProperties(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            16318722 -> {
                val e = TextElement(view)
                ExceptionReporter.readTextProperties(view, source, e, vc)
                map[key] = MarkWrapper(view, e)
            }
            16515329 -> {
                val e = AngleLabelElement(view)
                ExceptionReporter.readCircleProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515331 -> {
                val e = CountingElement(view)
                ExceptionReporter.readCountingProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515332 -> {
                val e = DoubleElement(view)
                ExceptionReporter.readDoubleProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515333 -> {
                val e = ExpressionElement(view)
                ExceptionReporter.readExpressionProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515337 -> {
                val e = CoordinateElement(view)
                ExceptionReporter.readCountingPointProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515345 -> {
                val e = SizeLabelElement(view)
                ExceptionReporter.readSizeProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16515346 -> {
                val e = StringLabelElement(view)
                ExceptionReporter.readStringProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            16519169 -> {
                val e = AngleByStraightsData(view)
                ExceptionReporter.readLineProperties(view, source, e, vc)
                map[key] = AngleElement(view, e)
            }
            // The measurement records have their own tag loops: each tag names one slot, and
            // unknown tags are read and ignored. This record binds three points and the Angle
            // value.
            16519170 -> {
                val e = ThreePointsElement(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
                        "LATE" -> {
                            // A label value that is not yet valid gets the next free label of this
                            // type before it is bound, so the loaded element is named.
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.typeName))
                            e.findSlot("ElementLabel").bind(value)
                        }
                        "POCL" -> e.findSlot("PointClient").bind(value)
                        "SICL" -> e.findSlot("SizeClient").bind(value)
                        "TECO" -> e.findSlot("TextColor").bind(value)
                        "TESI" -> e.findSlot("TextSize").bind(value)
                        "VALU" -> e.findSlot("Angle").bind(value)
                        "POIN1" -> e.findSlot("Point1").bind(value)
                        "POIN2" -> e.findSlot("Point2").bind(value)
                        "POIN3" -> e.findSlot("Point3").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            // The two-point distance record takes the same tags as the angle record minus the
            // third point, with VALU bound to DoubleDistance.
            16519171 -> {
                val e = DistanceElement(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
                        "LATE" -> {
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.typeName))
                            e.findSlot("ElementLabel").bind(value)
                        }
                        "POCL" -> e.findSlot("PointClient").bind(value)
                        "SICL" -> e.findSlot("SizeClient").bind(value)
                        "TECO" -> e.findSlot("TextColor").bind(value)
                        "TESI" -> e.findSlot("TextSize").bind(value)
                        "VALU" -> e.findSlot("DoubleDistance").bind(value)
                        "POIN1" -> e.findSlot("Point1").bind(value)
                        "POIN2" -> e.findSlot("Point2").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            // The point-to-line distance record binds one point plus the line's intercept and
            // slope slots instead of numbered points.
            16519172 -> {
                val e = PointLineDistanceElement(view)
                source.verify(30.toByte())
                val count = source.readInteger()
                for (i in 0 until count) {
                    val keyString = source.readString()
                    val value = vc[source.readInteger()] as ElementValue
                    when (keyString) {
                        "FLAG" -> e.findSlot("ElementFlags").bind(value)
                        "LATE" -> {
                            if (!value.isValid()) value.setValue(
                                view.elementManager.nextLabel(e.typeName))
                            e.findSlot("ElementLabel").bind(value)
                        }
                        "LIIA" -> e.findSlot("LineInterceptionA").bind(value)
                        "LIIB" -> e.findSlot("LineInterceptionB").bind(value)
                        "LISL" -> e.findSlot("LineSlopeK").bind(value)
                        "POCL" -> e.findSlot("PointClient").bind(value)
                        "POIN" -> e.findSlot("Point").bind(value)
                        "SICL" -> e.findSlot("SizeClient").bind(value)
                        "TECO" -> e.findSlot("TextColor").bind(value)
                        "TESI" -> e.findSlot("TextSize").bind(value)
                        "VALU" -> e.findSlot("DoubleDistance").bind(value)
                        else -> {}
                    }
                }
                map[key] = AngleElement(view, e)
            }
            else -> throw IOException("Unknown element typeId = $typeId")
        }
    }

    /**
     * The tag of each bound value in a record, as the record readers of this file format name
     * them, and the slot it binds.
     */
    private val slotTags = mapOf(
        "FLAG" to "ElementFlags", "LATE" to "ElementLabel", "COOR" to "PointCoordinate",
        "POIN" to "Point", "POIN1" to "Point1", "POIN2" to "Point2", "POIN3" to "Point3",
        "STPO" to "PointStart", "STCO" to "StrokeColor", "STST" to "StrokeStyle", "STWI" to "StrokeWidth",
        "INCO" to "InteriorColor", "INCL" to "AngleInclination", "LISL" to "LineSlopeK",
        "LISL1" to "LineSlopeK1", "LISL2" to "LineSlopeK2", "LIIA" to "LineInterceptionA",
        "LIIB" to "LineInterceptionB", "LIGA" to "LineGeneralA", "LIGB" to "LineGeneralB",
        "LIGC" to "LineGeneralC", "ELCE" to "EllipseCenter", "ELFO1" to "EllipseFoci1",
        "ELFO2" to "EllipseFoci2", "ELPO" to "EllipsePoint", "ELSI" to "EllipseSemiMinorAxis",
        "ELSM" to "EllipseSemiMajorAxis", "LENG" to "DoubleLength", "MARK" to "Mark",
        "EXPR" to "Expression", "TEXT" to "Text", "POCL" to "PointClient", "SICL" to "SizeClient",
        "TECO" to "TextColor", "TESI" to "TextSize"
    )

    /**
     * Reads the bound values of a point or circle record: a marker, a count, then tag and
     * value-index pairs. A tag the schema has no slot for is read and skipped, so the stream
     * stays aligned; an unset label gets the next label of the element's type.
     */
    @Throws(IOException::class)
    fun readSlotValues(view: GeometryView, source: BinaryReader, e: ElementSchema, vc: LinkedList<*>) {
        // Every tagged record reader in this file starts by checking marker 30 before reading the
        // pair count.
        source.verify(30.toByte())
        val count = source.readInteger()
        for (i in 0 until count) {
            val tag = source.readString()
            // The lookup and cast happen before any skip, so even an ignored tag needs an index
            // inside vc that refers to an ElementValue.
            val value = vc[source.readInteger()] as ElementValue
            // Tags missing from slotTags, such as AREA, are dropped here.
            val slotKey = slotTags[tag] ?: continue
            if (!e.slots.containsKey(slotKey)) continue
            // Only the LATE tag gets this fallback; other invalid values are bound as they are.
            if ("LATE" == tag && !value.isValid()) value.setValue(view.elementManager.nextLabel(e.typeName))
            e.findSlot(slotKey).bind(value)
        }
    }


    /**
     * Reads a whole drawing section: marker 28, an element count and that many records, then
     * marker 29, a count and pairs (a, b) meaning element a depends on element b. Every element,
     * the two axes included, is then registered with the manager along with its dependencies,
     * seven index sections are skipped, and finally each element is built. Building waits until
     * all registrations are done, so an element can rely on elements that appear later in the
     * stream. vc2 must already hold every value the records refer to by index.
     */
    @Throws(IOException::class)
    fun readElements(view: GeometryView, source: BinaryReader, vc2: LinkedList<ElementValue>) {
        val variables = HashMap<Int, Any>()
        // A set of pairs, so a dependency that appears twice is kept once, in first-seen order.
        val listeners = LinkedHashSet<kotlin.Pair<Int, Int>>()

        // Both axes are always present under the fixed keys 1 and 2
        variables[1] = view.axesManager.flagsX
        // A record whose key is 1 or 2 replaces an axis in this map.
        variables[2] = view.axesManager.flagsY

        source.verify(28.toByte())

        val elementCount = source.readInteger()

        for (i in 0 until elementCount) {
            readElement(view, source, vc2, variables)
        }

        source.verify(29.toByte())

        val associationCount = source.readInteger()

        for (i in 0 until associationCount) {
            val a = source.readInteger()
            val b = source.readInteger()

            listeners.add(kotlin.Pair(a, b))
        }

        val manager = view.elementManager

        // Register every element together with the elements it depends on
        for (entry in variables) {
            // Pairs whose target key never appeared are dropped rather than failing. Each element
            // scans the whole pair set, so the cost grows with elements times pairs. Example:
            // pairs (5,3) and (5,9) with no key 9 register element 5 as depending on 3 only.
            val others = listeners
                .filter { v -> v.first == entry.key && variables.containsKey(v.second) }
                .map { v -> variables[v.second] as GeometryElement }

            // HashMap iteration order, not stream order, decides the order of registration.
            manager.add(entry.value as GeometryElement, others)
        }

        // Seven further index sections are read and skipped
        for (i in 0 until 7) {
            // Each skipped section still checks its 29 marker and consumes its count of integers,
            // so the stream ends aligned.
            source.verify(29.toByte())

            val classCount = source.readInteger()

            for (j in 0 until classCount) {
                source.readInteger()
            }
        }

        // Each element is built once, after every element has been registered.
        for (value in variables.values) {
            (value as GeometryElement).build()
        }
    }

    /**
     * Binds the tagged values of a triangle-type record: marker 30, a count, then tag and
     * value-index pairs; three record kinds share it. PLSI is read and ignored, because a
     * triangle's side count is fixed. Unlike readElement, an unknown tag is logged through AppLogs
     * and skipped instead of thrown. The stream stays aligned because every pair is fully read
     * before its tag is looked at.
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
            // The value is taken by index from vc2 and must be an ElementValue; a bad index or a
            // wrong type throws.
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {

                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    // An unset label is replaced by the next free label for this schema's type
                    // before binding.
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.findSlot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.findSlot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.findSlot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangle:$keyString"
                )
            }
        }
    }

    /**
     * Uses the same loop as readTriangle with one extra tag, BOCE, bound to the polygon's
     * bottom-centre slot. The parameter type ties it to this one schema class.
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
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "BOCE" -> {
                    element.findSlot("PolygonBottomCenter")
                        .bind(value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.findSlot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.findSlot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.findSlot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangleIsoscelesRight:$keyString"
                )
            }
        }
    }

    /**
     * Uses the same loop as readTriangle plus PLCE for the centroid slot. The three vertex tags
     * are still bound one by one.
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
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.findSlot("PolygonCentroid").bind(value)
                }
                "PLSI" -> {
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLVE1" -> {
                    element.findSlot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.findSlot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.findSlot("PolygonVertex3")
                        .bind(value)
                }
                else -> AppLogs.error(
                    "UnexpectedSourceKey@PolygonReader.readTriangleRegular:$keyString"
                )
            }
        }
    }

    /**
     * Tag loop for four-vertex records: vertices PLVE1 to PLVE4 plus style, label, area and
     * perimeter slots. PLSI is ignored because the vertex count is fixed at four, and unknown tags
     * are logged, not thrown.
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
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                }
                "PLVE1" -> {
                    element.findSlot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.findSlot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.findSlot("PolygonVertex3")
                        .bind(value)
                }
                "PLVE4" -> {
                    element.findSlot("PolygonVertex4")
                        .bind(value)
                }
                else -> AppLogs.error(
                    "UnexpectedSourceKey@PolygonReader.readQuadrilateral:$keyString"
                )
            }
        }
    }

    /**
     * Same as readQuadrilateral, plus PLCE for the centroid slot of this schema class.
     */
    @Throws(IOException::class)
    fun readQuadrilateralSquare(
        view: GeometryView,
        source: BinaryReader,
        element: QuadrilateralWithCentroid,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.findSlot("PolygonCentroid").bind(value)
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                }
                "PLVE1" -> {
                    element.findSlot("PolygonVertex1")
                        .bind(value)
                }
                "PLVE2" -> {
                    element.findSlot("PolygonVertex2")
                        .bind(value)
                }
                "PLVE3" -> {
                    element.findSlot("PolygonVertex3")
                        .bind(value)
                }
                "PLVE4" -> {
                    element.findSlot("PolygonVertex4")
                        .bind(value)
                }
                else -> AppLogs.error(
                    "UnexpectedSourceKey@PolygonReader.readQuadrilateralSquare:$keyString"
                )
            }
        }
    }

    /**
     * Vertices can appear before PLSI in the stream, so they are collected first and bound only
     * after the side count is set. The vertex slots for a given side count exist only after that
     * call.
     */
    @Throws(IOException::class)
    fun readPolygon(
        view: GeometryView,
        source: BinaryReader,
        element: PolygonShape,
        vc2: LinkedList<*>
    ) {
        source.verify(30.toByte())
        val inum = source.readInteger()
        val pts = HashMap<String, ElementValue>()
        // Used only when the record carries no PLSI tag.
        var plsi = 5

        for (i in 0 until inum) {
            val keyString = source.readString()
            val value = vc2[source.readInteger()] as ElementValue

            when (keyString) {
                "AREA" -> {
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                    // The count is read from the value before binding; if PLSI appears twice, the
                    // later one wins.
                    plsi = value.intValue()
                    element.findSlot("PolygonSideCount").bind(
                        value)
                }
                else -> {
                    // Vertices are bound only after the side count is known
                    if (keyString.startsWith("PLVE")) {
                        // Everything after the four-letter prefix is the index, so PLVE12 becomes
                        // PolygonVertex12. Tags are stored by name, so a repeated vertex tag keeps
                        // only its last value.
                        val index = keyString.substring(4)
                        val name: String =
                            "PolygonVertex" + index
                        pts[name] = value
                    } else AppLogs.error(
                        "UnexpectedSourceKey@PolygonReader.readPolygon:$keyString"
                    )
                }
            }
        }

        // Example: PLSI 6 with PLVE1 to PLVE6 creates six vertex slots here, and the loop below
        // then binds all six.
        element.createParameters(plsi)

        for ((key, value) in pts) {
            // Map order does not matter, because each vertex binds its own named slot.
            element.findSlot(key).bind(value)
        }
    }

    /**
     * Uses the same deferred scheme as readPolygon: vertex tags are collected while reading,
     * setVertexCount runs once the side count is known, with a default of 5, and only then are the
     * vertices bound. It also accepts PLCE for the centroid slot.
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
                    element.findSlot("DoubleArea").bind(
                        value)
                }
                "FLAG" -> {
                    element.findSlot("ElementFlags").bind(
                        value)
                }
                "INCO" -> {
                    element.findSlot("InteriorColor").bind(
                        value)
                }
                "LATE" -> {
                    if (!value.isValid()) value.setValue(
                        view.elementManager.nextLabel(element.typeName))
                    element.findSlot("ElementLabel").bind(value)
                }
                "PERI" -> {
                    element.findSlot("DoublePerimeter").bind(
                        value)
                }
                "PLCE" -> {
                    element.findSlot("PolygonCentroid").bind(
                        value)
                }
                "STCO" -> {
                    element.findSlot("StrokeColor").bind(
                        value)
                }
                "STST" -> {
                    element.findSlot("StrokeStyle").bind(
                        value)
                }
                "STWI" -> {
                    element.findSlot("StrokeWidth").bind(
                        value)
                }
                "PLSI" -> {
                    plsi = value.intValue()
                    element.findSlot("PolygonSideCount").bind(
                        value)
                }
                else -> {
                    if (keyString.startsWith("PLVE")) {
                        val index = keyString.substring(4)
                        val name =
                            "PolygonVertex" + index
                        pts[name] = value
                    } else AppLogs.error(
                        "UnexpectedSourceKey@PolygonReader.readRegularPolygon:$keyString"
                    )
                }
            }
        }

        // This must come before the vertex loop below, because the vertex slots depend on this
        // count.
        element.setVertexCount(plsi)

        for ((key, value) in pts) {
            element.findSlot(key).bind(value)
        }
    }
}
