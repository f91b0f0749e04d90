/*
 * Draws a circular countdown: a full background ring, a foreground arc whose sweep is progress
 * divided by max, and a centred whole-number percentage. startCountDown sets progress to max and
 * starts a tick chain on a main-looper Handler. Each runCountDown call subtracts progressInterval,
 * reports the new value to the progress listener, redraws and posts the next tick until progress
 * reaches zero. onMeasure works out the ring's radius, centre and arc bounds, and onDraw reads
 * them. Tapping the view calls stopCountDown, which cancels pending ticks.
 */
package com.briravo.eflib.ui.view.general

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import java.util.Locale
import kotlin.math.min

@Keep
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr)
{
    private var onProgressListener: ((Int) -> Unit)? = null
    private var onStartListener: (() -> Unit)? = null
    private var onStopListener: (() -> Unit)? = null
    private var backgroundTint: Int
    private var foregroundTint: Int
    private var textColor: Int
    private var textSize = 0.0f
    private var progress = 0
    /**
     * Serves as the amount subtracted from progress on each tick and as the delay in milliseconds
     * between ticks.
     */
    private var progressInterval = 0
    private var max = 0
    /**
     * Used only for tick posts, so removeCallbacksAndMessages(null) in stopCountDown cancels only
     * this view's pending ticks.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Guards startCountDown so a restart while ticking resets the values without starting a second
     * tick chain.
     */
    private var running = false

    private val defaultSize: Int
    private val efTheme = EfTheme(context)
    /**
     * Both paints use this stroke width, and onMeasure subtracts half of it from the radius so the
     * stroke stays inside the view.
     */
    private val strokeWidth = efTheme.dp2px(10.0f).toInt()
    private val paintBackground = Paint()
    private val paintForeground = Paint()
    private val paintText = Paint()
    private var centerX = 0
    private var centerY = 0
    private var radius = 0
    private val rect = RectF()

    init
    {
        textSize = efTheme.textSize
        backgroundTint = efTheme.colorForegroundDisabled
        foregroundTint = efTheme.colorPrimary
        textColor = efTheme.colorForeground
        defaultSize = efTheme.iconWidthDefault

        // Before any countdown, max 100 and progress 50 draw a half ring labelled "50%".
        max = 100
        progress = 50

        if (attrs != null)
        {
            // Attributes are read by position 0 to 3 in the CircleProgressView styleable, so these
            // indexes must match that declaration order.
            val a: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0)
            backgroundTint = a.getColor(2, backgroundTint)
            foregroundTint = a.getColor(3, foregroundTint)
            textColor = a.getColor(1, textColor)
            textSize = a.getDimension(0, textSize)
            a.recycle()
        }

        run {
            paintBackground.setAntiAlias(true)
            paintBackground.setStyle(Paint.Style.STROKE)
            paintBackground.setStrokeWidth(strokeWidth.toFloat())
            paintBackground.setColor(backgroundTint)
        }
        run {
            paintForeground.setAntiAlias(true)
            paintForeground.setStyle(Paint.Style.STROKE)
            paintForeground.setStrokeWidth(strokeWidth.toFloat())
            paintForeground.setColor(foregroundTint)
        }
        run {
            paintText.setAntiAlias(true)
            paintText.setStyle(Paint.Style.FILL)
            paintText.setTextSize(textSize)
            paintText.setColor(textColor)
        }
        // A click while counting cancels the remaining ticks and fires the stop listener.
        setOnClickListener(getOnClickListener())
    }

    private fun getOnClickListener(): OnClickListener?
    {
        return OnClickListener()
        {
            stopCountDown()
        }
    }

    /**
     * The first call comes from startCountDown, and later calls come from the handler on the main
     * thread. With max 100 and interval 10, the listener receives 90, 80 and so on down to 10, and
     * then the else branch reports 0 and fires the stop listener.
     */
    fun runCountDown()
    {
        progress -= progressInterval
        if (progress > 0)
        {
            if (onProgressListener != null)
                onProgressListener!!.invoke(progress)
            // The next tick is scheduled only while progress stays above zero, so the chain ends
            // by itself on the last step.
            mainHandler.postDelayed({ runCountDown() }, progressInterval.toLong())
        }
        else
        {
            progress = 0
            if (onProgressListener != null)
                onProgressListener!!.invoke(0)
            if (onStopListener != null)
                onStopListener!!.invoke()
            // Cleared here and in stopCountDown, so a later startCountDown starts a fresh tick
            // chain instead of running two at once.
            running = false
        }
        invalidate()
    }

    public override fun onDraw(canvas: Canvas)
    {
        canvas.drawCircle((centerX).toFloat(), (centerY).toFloat(), (radius).toFloat(), paintBackground)
        // The arc starts at -90 degrees (12 o'clock). For example, progress 25 with max 100 gives
        // 25 * 360 / 100 = 90 degrees, a quarter ring.
        val sweep: Float = (progress * 360).toFloat() / max
        canvas.drawArc(rect, -90.0f, sweep, false, paintForeground)
        val fontMetrics = paintText.fontMetrics
        // Integer division truncates the label, so progress 33 of max 200 shows 3300 / 200 =
        // "16%".
        val text = String.format(Locale.ENGLISH, "%d", progress * 100 / max) + "%"
        val width =  paintText.measureText(text).toInt()
        val xPos = centerX - width / 2
        // The text baseline is moved below the centre by the font's bottom metric.
        val yPos = centerY + fontMetrics.bottom.toInt()

        canvas.drawText(text, xPos.toFloat(), yPos.toFloat(), paintText)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        val paddingLeft = getPaddingLeft()
        val paddingTop = getPaddingTop()
        val paddingRight = getPaddingRight()
        val paddingBottom = getPaddingBottom()

        // UNSPECIFIED keeps defaultSize plus padding, AT_MOST caps that size at the spec, and
        // EXACTLY uses the spec size.
        var width = defaultSize + paddingLeft + paddingRight
        var height = defaultSize + paddingTop + paddingBottom
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize: Int = MeasureSpec.getSize(widthMeasureSpec)

        when (widthSpecMode)
        {
            MeasureSpec.AT_MOST ->
                width = min(widthSpecSize, width)
            MeasureSpec.EXACTLY ->
                width = widthSpecSize
            else ->
            {}
        }

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        when (heightSpecMode)
        {
            MeasureSpec.AT_MOST ->
                height = min(heightSpecSize, height)
            MeasureSpec.EXACTLY ->
                height = heightSpecSize
            else ->
            {}
        }

        setMeasuredDimension(width, height)

        val halfStroke = strokeWidth / 2
        // The radius comes from the smaller side. With width 200, height 300, no padding and
        // stroke 10, halfStroke is 5 and the radius is 100 - 5 = 95.
        radius = if (width < height) (width - paddingLeft- paddingRight) / 2 - halfStroke
                 else (height - paddingTop - paddingBottom) / 2 - halfStroke
        // The centre is placed from the top-left padding, so in the example it sits at (100, 100)
        // and the ring touches the top of the taller view.
        centerX = paddingLeft + radius + halfStroke
        centerY = paddingTop + radius + halfStroke

        rect.left = (centerX - radius).toFloat()
        rect.right = (centerX + radius).toFloat()
        rect.top = (centerY - radius).toFloat()
        rect.bottom = (centerY + radius).toFloat()
    }

    fun getOnProgressListener(): ((Int) -> Unit)?
    {
        return onProgressListener
    }

    fun getOnStartListener(): (() -> Unit)?
    {
        return onStartListener
    }

    fun getOnStopListener(): (() -> Unit)?
    {
        return onStopListener
    }

    fun setOnProgressListener(onProgressListener: ((Int) -> Unit)?)
    {
        this.onProgressListener = onProgressListener
    }

    fun setOnStartListener(onStartListener: (() -> Unit)?)
    {
        this.onStartListener = onStartListener
    }

    fun setOnStopListener(onStopListener: (() -> Unit)?)
    {
        this.onStopListener = onStopListener
    }

    /**
     * Fires the stop listener before the start listener on every call. It then resets progress to
     * max and begins ticking only when no chain is already running.
     */
    fun startCountDown(max: Int, progressInterval: Int)
    {
        if (onStopListener != null)
            onStopListener!!.invoke()
        this.progressInterval = progressInterval
        this.max = max
        progress = max
        if (onStartListener != null)
            onStartListener!!.invoke()
        if (!running)
        {
            running = true
            runCountDown()
        }
        else invalidate()
    }

    fun stopCountDown()
    {
        // Passing null removes every pending tick posted to this handler, so the countdown halts
        // at its current progress.
        mainHandler.removeCallbacksAndMessages(null)
        running = false
        if (onStopListener != null)
            onStopListener!!.invoke()
    }
}
