package app.lottie

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.net.Uri
import android.text.TextUtils

import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer
import java.util.zip.ZipInputStream

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import ads.AdLoader
import axes.AxesManager
import composition.CompositionFactory
import composition.CompositionResult
import core.FetchDelegate
import core.KeyframeAnimation
import core.ListKeyframeAnimation
import core.PathAnimation
import device.DeviceIdSource
import device.DeviceInfo
import flow.CancellableDataFlow
import flow.DataCollector
import flow.DataFlow
import flow.SharedDataFlow
import flow.SharedDataFlows
import fusion.FusibleDataFlow
import geometry.RangeMath
import image.BitmapCallback
import animation.Keyframe
import logging.Logger
import render.AxisRenderer
import tasks.ActionRunnable
import threads.MainThread
import transform.CoordinateTransform
import value.AnimatedValue

/**
 * One object plays many roles: each method casts target to the type its constructor stored, so
 * calling a method meant for another variant throws ClassCastException.
 */
class LogAxesStrategy : TTAppDownloadListener, AnimatedValue, CoordinateTransform, BitmapCallback,
    CancellableDataFlow, DataFlow, FusibleDataFlow, AxisRenderer {

    // Variant tag set by the constructor; toString depends on it
    @JvmField
    val type: Int

    /**
     * Holds the constructor's argument, whose type depends on the variant: list, AxesManager,
     * GeometryView, ByteBuffer, cache, String, SharedPreferences or AdLoader.
     */
    @JvmField
    var target: Any? = null

    constructor() {
        this.type = 9
    }

    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    constructor(axesManager: AxesManager) {
        this.type = 2
        this.target = axesManager
    }

    constructor(geometryView: GeometryView) {
        this.type = 3
        this.target = geometryView
    }

    /**
     * Rewinds the buffer to position 0, so remaining() then counts from its start. A null buffer
     * throws at this cast.
     */
    constructor(buffer: ByteBuffer?) {
        this.type = 5
        this.target = buffer
        (buffer as Buffer).position(0)
    }

    constructor(cache: ResponseCache?, fetcher: FetchDelegate?) {
        this.type = 0
        this.target = cache
    }

    override fun createAnimation(): KeyframeAnimation {
        val list = this.target as ArrayList<*>
        // Reads the first keyframe, so an empty list throws. A static first keyframe gives a list
        // animation, otherwise a path animation.
        if ((list[0] as Keyframe).isStatic()) {
            return ListKeyframeAnimation(list, 2)
        }
        return PathAnimation(list)
    }

    /**
     * Keeps only the negative part of each value, e.g. (5, -3) gives [0, -3].
     */
    override fun negativeParts(x: Int, y: Int): IntArray {
        return intArrayOf(
            Math.min(x, 0),
            Math.min(y, 0)
        )
    }

    /**
     * Scales both sides, e.g. scale 2 turns 3x4 into 6x8.
     */
    override fun sizeToClient(sizeAxes: SizeD): SizeD {
        val scaleValue = (this.target as AxesManager).scale
        val scale = scaleValue.toDouble()
        return SizeD(sizeAxes.width * scale, sizeAxes.height * scale)
    }

    override fun priority(): Int {
        return 1
    }

    override fun fuse(context: CoroutineContext?, capacity: Int, onBufferOverflow: Int): DataFlow? {
        return SharedDataFlows.fuse(
            this,
            context,
            capacity,
            onBufferOverflow
        )
    }

    override fun getItems(): List<*>? {
        return this.target as ArrayList<*>?
    }

    override fun hasSingleItem(): Boolean {
        val list = this.target as ArrayList<*>
        return list.size == 1 && (list[0] as Keyframe).isStatic()
    }

    /**
     * Inverse of lengthToClient. A zero scale gives Infinity or NaN.
     */
    override fun lengthToAxes(length: Double): Double {
        return length / (this.target as AxesManager).scale
    }

    override fun lengthToClient(length: Double): Double {
        return length * (this.target as AxesManager).scale
    }

    /**
     * The horizontal axis at y = axesOffsetY runs one full width past each side. With axesLengthX
     * 100 it spans -100 to 200.
     */
    override fun axisPath(): Path? {
        val axesManager = (this.target as GeometryView).axesManager
        val axesLengthX = axesManager.axesLengthX
        val axesOffsetY = axesManager.axesOffsetY
        val path = Path()
        val f = axesOffsetY.toFloat()
        path.moveTo(-axesLengthX.toFloat(), f)
        path.lineTo((axesLengthX * 2).toFloat(), f)
        return path
    }

    /**
     * client = axes * scale + offset. With scale 2 and offset (10, 20), (3, 4) maps to (16, 28).
     */
    override fun pointToClient(pointAxes: PointD): PointD? {
        val manager = this.target as AxesManager
        val offsetX = (manager.axesOffsetX as Number).toDouble()
        val offsetY = (manager.axesOffsetY as Number).toDouble()
        val scale = (manager.scale as Number).toDouble()
        return PointD(
            pointAxes.x * scale + offsetX,
            pointAxes.y * scale + offsetY
        )
    }

    /**
     * Inverse of pointToClient: (16, 28) with scale 2 and offset (10, 20) maps back to (3, 4).
     */
    override fun pointToAxes(pointClient: PointD): PointD? {
        val manager = this.target as AxesManager
        val offsetX = (manager.axesOffsetX as Number).toDouble()
        val offsetY = (manager.axesOffsetY as Number).toDouble()
        val scale = (manager.scale as Number).toDouble()
        return PointD((pointClient.x - offsetX) / scale, (pointClient.y - offsetY) / scale)
    }

    override fun sizeToAxes(size: SizeD?): SizeD? {
        val scaleValue = (this.target as AxesManager).scale
        val scale = scaleValue.toDouble()
        return SizeD(size!!.width / scale, size.height / scale)
    }

    /**
     * Maps each edge the way pointToAxes maps a point. A null rect throws.
     */
    override fun rectToAxes(rect: RectD?): RectD? {
        val manager = this.target as AxesManager
        val axesOffsetX = manager.axesOffsetX
        val axesOffsetY = manager.axesOffsetY
        val scale = manager.scale
        val offsetX = axesOffsetX.toDouble()
        val scaleValue = scale.toDouble()
        val offsetY = axesOffsetY.toDouble()
        return RectD(
            (rect!!.left - offsetX) / scaleValue,
            (rect.top - offsetY) / scaleValue,
            (rect.right - offsetX) / scaleValue,
            (rect.bottom - offsetY) / scaleValue
        )
    }

    /**
     * The client area (0,0)-(lengthX, lengthY) in axes units. With lengths 200x100, offset (100,
     * 50) and scale 2 it is (-50, -25)-(50, 25).
     */
    override fun getBounds(): RectD? {
        val manager = this.target as AxesManager
        val axesLengthX = (manager.axesLengthX as Number).toDouble()
        val axesLengthY = (manager.axesLengthY as Number).toDouble()
        val axesOffsetX = (manager.axesOffsetX as Number).toDouble()
        val axesOffsetY = (manager.axesOffsetY as Number).toDouble()
        val scale = (manager.scale as Number).toDouble()
        return RectD(
            -axesOffsetX / scale,
            -axesOffsetY / scale,
            (axesLengthX - axesOffsetX) / scale,
            (axesLengthY - axesOffsetY) / scale
        )
    }

    override fun collect(collector: DataCollector?, continuation: Continuation<*>?): Any? {
        (this.target as SharedDataFlow).collect(collector, continuation)
        // The caller always receives COROUTINE_SUSPENDED, whatever collect returned.
        return COROUTINE_SUSPENDED
    }

    /**
     * Puts the view back to its initial state: zero offsets and the initial scale.
     */
    override fun reset() {
        val manager = this.target as AxesManager
        manager.setOffsetX(0)
        manager.setOffsetY(0)
        manager.scale = manager.initialScale
    }

    /**
     * True when the horizontal axis line at y = axesOffsetY lies between the rect's top and
     * bottom.
     */
    override fun intersects(rect: RectD?): Boolean {
        val offsetY = ((this.target as GeometryView).axesManager.axesOffsetY as Number).toDouble()
        return RangeMath.isBetween(offsetY, rect!!.top, rect.bottom)
    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
        val mainActivity: MainActivity = (this.target as AdLoader).activity
        // A value of 0 means the permission is granted. Without it the downloaded package is left
        // alone.
        if (mainActivity.checkSelfPermission("android.permission.REQUEST_INSTALL_PACKAGES") == 0) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            // Needed because the activity start is requested from a download callback.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(
                Uri.fromFile(File(fileName)),
                "application/vnd.android.package-archive"
            )
            mainActivity.startActivity(intent)
        }
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onIdle() {
    }

    override fun onInstalled(fileName: String, appName: String) {
    }

    override fun drawBackground(canvas: Canvas) {
    }

    override fun drawTicks(canvas: Canvas) {
    }

    override fun onBitmapReady(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }
        // Null bitmaps are dropped, and the rest are handed to the main thread.
        MainThread.post(ActionRunnable(4, this, false, bitmap))
    }

    override fun drawGrid(canvas: Canvas) {
    }

    override fun drawLabels(canvas: Canvas) {
    }

    fun remaining(): Int {
        val buffer: Buffer = this.target as ByteBuffer
        return buffer.limit() - buffer.position()
    }

    fun getDeviceId(): String? {
        val id = (DeviceInfo.instance.source as DeviceIdSource).readDeviceId()
        // An empty id or "0" counts as no id, so the stored "device_id" is used, which itself
        // defaults to "0".
        if (!TextUtils.isEmpty(id) && "0" != id) {
            return id
        }
        return (this.target as SharedPreferences).getString("device_id", "0")
    }

    override fun toString(): String {
        when (type) {
            7 -> {
                val builder = StringBuilder("<")
                // A null target prints as "<null>".
                return builder.append(target as String?).append('>').toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Content type and URL pick the format. A null content type counts as JSON, but a path ending
     * in .lottie, with the query string cut off first, still selects ZIP.
     */
    fun fromInputStream(
        context: Context?,
        url: String?,
        inputStream: InputStream?,
        contentType: String?,
        cacheKey: String?
    ): CompositionResult {
        var mimeType = contentType
        if (mimeType == null) {
            mimeType = "application/json"
        }
        val isZip = mimeType.contains("application/zip")
        val cache = this.target as ResponseCache
        val format: FileFormat
        val result: CompositionResult
        // url is force-unwrapped here, so a null url throws when the content type is not a zip
        // type.
        if (!isZip && !mimeType.contains("application/x-zip") && !mimeType.contains("application/x-zip-compressed")
            && !url!!.split("?")[0].endsWith(".lottie")
        ) {
            format = FileFormat.JSON
            // With a cache key the stream is first written to a temp cache file and parsed from
            // that file. Without one it is parsed directly and nothing is cached.
            if (cacheKey != null) {
                val file = cache.writeTempCacheFile(url, inputStream, format)
                result = CompositionFactory.fromJsonStream(FileInputStream(file.absolutePath), url)
            } else {
                result = CompositionFactory.fromJsonStream(inputStream, null)
            }
        } else {
            format = FileFormat.ZIP
            if (cacheKey != null) {
                val file = cache.writeTempCacheFile(url, inputStream, format)
                val zipStream = ZipInputStream(FileInputStream(file))
                result = try {
                    CompositionFactory.fromZipStream(context, zipStream, url)
                } finally {
                    // A RuntimeException from close is rethrown, while checked close failures are
                    // dropped, so a parse result is not lost to them.
                    try {
                        zipStream.close()
                    } catch (e: RuntimeException) {
                        throw e
                    } catch (e: Exception) {
                        // checked close failures are ignored
                    }
                }
            } else {
                val zipStream = ZipInputStream(inputStream)
                result = try {
                    CompositionFactory.fromZipStream(context, zipStream, null)
                } finally {
                    try {
                        zipStream.close()
                    } catch (e: RuntimeException) {
                        throw e
                    } catch (e: Exception) {
                        // checked close failures are ignored
                    }
                }
            }
        }
        // The temp file is promoted only when parsing produced a value. A failed parse leaves it
        // under its temp name.
        if (cacheKey != null && result.value != null) {
            val fileName = ResponseCache.cacheFileName(url, format, true)
            val file = File(cache.cacheDir(), fileName)
            // Removing ".temp" from the path gives the final cache name. A failed rename is only
            // logged, and the result is still returned.
            val newPath = file.absolutePath.replace(".temp", "")
            val newFile = File(newPath)
            val renamed = file.renameTo(newFile)
            if (!renamed) {
                Logger.warning(
                    "Unable to rename cache file " + file.absolutePath + " to " + newFile.absolutePath + "."
                )
            }
        }
        return result
    }
}
