/*
 * Combines three unrelated roles in one object: converting between axes units and device pixels,
 * drawing the horizontal x-axis line, and reacting to a finished ad-app download. The conversions
 * read scale and offsets from the stored AxesManager on every call, so they follow later changes
 * to it; device equals axes times scale plus offset, and the ToAxes methods invert that. The
 * painter methods reach the AxesManager through the stored GeometryView instead.
 */
package app.lottie

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Path
import android.net.Uri

import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.briravo.easygeom.MainActivity
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import java.io.File

import ads.csj.ToolbarHost
import app.axis.AxesStrategy
import app.collections.AxesManager
import app.render.ElementPainter
import geometry.lines.DoubleUtil

/**
 * The axes strategy of mode 1 (built on the axes manager), the painter of the x axis (built on the
 * view) and the ad download listener; each method casts target to the type its constructor stored,
 * so calling a method meant for another variant throws ClassCastException.
 */
class LogAxesStrategy : TTAppDownloadListener, AxesStrategy, ElementPainter {

    // Variant tag set by the constructor
    @JvmField
    val type: Int

    /**
     * Holds the constructor's argument, whose type depends on the variant: AxesManager,
     * GeometryView or ToolbarHost.
     */
    @JvmField
    var target: Any? = null

    /**
     * Accepts any target with any tag, so the caller must pass the type that the intended methods
     * cast to, such as a ToolbarHost for the download callbacks.
     */
    constructor(target: Any?, type: Int) {
        this.type = type
        this.target = target
    }

    /**
     * Tags 2; only the methods that cast to AxesManager work with this target.
     */
    constructor(axesManager: AxesManager) {
        this.type = 2
        this.target = axesManager
    }

    /**
     * Tags 3; only buildPath and hitTest, which cast to GeometryView, work with this target.
     */
    constructor(geometryView: GeometryView) {
        this.type = 3
        this.target = geometryView
    }

    /**
     * Caps each end at zero on its own, so (5, -3) becomes (0, -3) and (-2, 7) becomes (-2, 0);
     * nothing keeps start at or below the end.
     */
    override fun clampRange(start: Int, endInclusive: Int): IntArray {
        return intArrayOf(
            Math.min(start, 0),
            Math.min(endInclusive, 0)
        )
    }

    override fun getOrder(): Int {
        return 1
    }

    /**
     * Sizes carry no position, so only the scale applies and offsets are left out: width 4 at
     * scale 2.5 becomes 10.
     */
    override fun sizeToDevice(sizeAxes: SizeD): SizeD {
        val scaleValue = (this.target as AxesManager).scale
        val scale = scaleValue.toDouble()
        return SizeD(sizeAxes.width * scale, sizeAxes.height * scale)
    }

    /**
     * Inverse of lengthToDevice. A zero scale gives Infinity or NaN.
     */
    override fun lengthToAxes(length: Double): Double {
        return length / (this.target as AxesManager).scale
    }

    override fun lengthToDevice(length: Double): Double {
        return length * (this.target as AxesManager).scale
    }

    /**
     * The single segment sits at device y = axesOffsetY and runs from -axesLengthX to twice
     * axesLengthX, so a length of 100 spans -100 to 200, one length past each side.
     */
    override fun buildPath(): Path {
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
     * Scales first and shifts second: (-1, 5) at scale 3 with offset (40, 10) gives (37, 25).
     */
    override fun pointToDevice(pointAxes: PointD): PointD {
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
     * Inverse of pointToDevice: (16, 28) with scale 2 and offset (10, 20) maps back to (3, 4).
     */
    override fun pointToAxes(pointClient: PointD): PointD {
        val manager = this.target as AxesManager
        val offsetX = (manager.axesOffsetX as Number).toDouble()
        val offsetY = (manager.axesOffsetY as Number).toDouble()
        val scale = (manager.scale as Number).toDouble()
        return PointD((pointClient.x - offsetX) / scale, (pointClient.y - offsetY) / scale)
    }

    override fun sizeToAxes(size: SizeD): SizeD {
        val scaleValue = (this.target as AxesManager).scale
        val scale = scaleValue.toDouble()
        return SizeD(size.width / scale, size.height / scale)
    }

    /**
     * Converts each edge like a point, so (30, 40, 70, 80) with offset (10, 20) and scale 4 gives
     * (5, 5, 15, 15); edge order is kept only for a positive scale.
     */
    override fun rectToAxes(rect: RectD): RectD {
        val manager = this.target as AxesManager
        val axesOffsetX = manager.axesOffsetX
        val axesOffsetY = manager.axesOffsetY
        val scale = manager.scale
        val offsetX = axesOffsetX.toDouble()
        val scaleValue = scale.toDouble()
        val offsetY = axesOffsetY.toDouble()
        return RectD(
            (rect.left - offsetX) / scaleValue,
            (rect.top - offsetY) / scaleValue,
            (rect.right - offsetX) / scaleValue,
            (rect.bottom - offsetY) / scaleValue
        )
    }

    /**
     * Maps the device span from 0 to axesLengthX and 0 to axesLengthY into axes units: lengthX
     * 200, offsetX 50 and scale 2 give left -25 and right 75.
     */
    override fun getBounds(): RectD {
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

    /**
     * Puts the axes origin back at device (0, 0), after which pointToDevice becomes a plain
     * multiplication by initialScale.
     */
    override fun reset() {
        val manager = this.target as AxesManager
        manager.axesOffsetX = 0
        manager.axesOffsetY = 0
        manager.scale = manager.initialScale
    }

    /**
     * Compares only the line's y against the rectangle's top and bottom; left and right are
     * ignored, matching a line that runs past the view on both sides.
     */
    override fun hitTest(rect: RectD): Boolean {
        val offsetY = ((this.target as GeometryView).axesManager.axesOffsetY as Number).toDouble()
        return DoubleUtil.isBetween(offsetY, rect.top, rect.bottom)
    }

    /**
     * This and the other empty download callbacks ignore their events; only onDownloadFinished
     * reacts.
     */
    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
        val mainActivity: MainActivity = (this.target as ToolbarHost).activity
        // 0 is PackageManager.PERMISSION_GRANTED; without the install permission nothing happens
        // and the downloaded file is left as is.
        if (mainActivity.checkSelfPermission("android.permission.REQUEST_INSTALL_PACKAGES") == 0) {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The file path becomes a file Uri tagged with the APK MIME type so that the VIEW
            // action resolves to a package installer.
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

    /**
     * All four draw hooks are empty, so this painter draws nothing itself.
     */
    override fun drawFill(canvas: Canvas) {
    }

    override fun drawStroke(canvas: Canvas) {
    }

    override fun drawHighlight(canvas: Canvas) {
    }

    override fun drawLabel(canvas: Canvas) {
    }
}
