/*
 * Shows a clickable settings row: a caption on the left and, on the right, a preview of the chosen
 * option name next to an arrow icon. A tap copies the caption, option names and index into one
 * OptionDialog, kept for the view's lifetime, and shows it. When the dialog is dismissed with a
 * result of 3, its index is written back to optionIndex and onValueChangedListener is called. The
 * caption, colour and size setters push their values straight into the child views, and the
 * optionIndex setter turns the index into preview text. optionNames must therefore be set before
 * the index, or the preview stays empty.
 */
package com.briravo.eflib.ui.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.dialog.OptionDialog
import kotlin.math.max
import kotlin.math.min

@Keep
class OptionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    private var txtCaption = AppCompatTextView(context)
    private var txtPreview = AppCompatTextView(context)
    private var imgDetails = AppCompatImageView(context)
    private val efTheme = EfTheme(context)
    private val itemPadding: Int = efTheme.itemPaddingDefault
    /**
     * Defaults to a string resource; the setter also writes the value into the caption view.
     */
    var caption: String = context.getString(R.string.option_bar_caption)
        set(value) {
            field = value
            txtCaption.text = value
        }
    /**
     * The setter applies the colour to both the caption and the preview, but not to the arrow
     * icon.
     */
    var textColor: Int = efTheme.colorForeground
        set(value) {
            field = value
            txtCaption.setTextColor(value)
            txtPreview.setTextColor(value)
        }
    var textSize: Float = efTheme.textSize
        set(value) {
            field = value
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }
    private val optionDialog = OptionDialog(context)
    var optionNames: Array<String> = arrayOf()
    /**
     * -1 means no selection. Any index outside optionNames gives an empty preview; for example,
     * with 3 names, an index of 3 shows "".
     */
    var optionIndex: Int = -1
        set(value) {
            field = value
            txtPreview.text =
                if (value >= 0 && value < optionNames.size) optionNames[value]
                else ""
        }
    /**
     * The default does nothing, so dismissals are handled even when no listener has been set.
     */
    var onValueChangedListener: (Int) -> Unit = {}

    // Call names Kotlin callers use for the properties above; the JVM names differ from the
    // property setters', which Java callers already reach under these names. Names go before the
    // index, as for the properties.
    @JvmName("applyOptionNames")
    fun setOptionNames(names: Array<String>) {
        optionNames = names
    }

    @JvmName("applyOptionIndex")
    fun setOptionIndex(index: Int) {
        optionIndex = index
    }

    @JvmName("applyOnValueChangedListener")
    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        onValueChangedListener = listener
    }

    init {
        addView(txtCaption)
        addView(txtPreview)
        addView(imgDetails)

        // Property initializers assign the backing fields without running the custom setters.
        // These self-assignments run the setters so the defaults reach the child views.
        caption = caption
        textColor = textColor
        textSize = textSize

        if (null != attrs) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.OptionBar,0, 0)
            // A missing string keeps the current caption, and the colour and dimension reads fall
            // back to the values already set. Each assignment goes through its setter.
            caption = array.getString(2) ?: caption
            textColor = array.getColor(1, textColor)
            textSize = array.getDimension(0, textSize)
            array.recycle()
        }


        imgDetails.setImageResource(R.drawable.ic_right_arrow)

        // The listener is registered once and runs on every dismissal. It acts only when the
        // dialog's result is 3, and it updates optionIndex (and so the preview) before notifying
        // the listener.
        optionDialog.setOnDismissListener {
            if (3 == optionDialog.result) {
                optionIndex = optionDialog.optionIndex
                onValueChangedListener(optionIndex)
            }
        }

        // The dialog is refilled from the current properties on every tap, so values changed after
        // init are shown.
        setOnClickListener {
            optionDialog.caption = caption
            optionDialog.optionNames = optionNames
            optionDialog.optionIndex = optionIndex
            optionDialog.show()
        }

    }

    /**
     * The caption is pinned to the start padding and centred vertically. The arrow and the preview
     * are placed from the right edge inward.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val widthCaption = txtCaption.measuredWidth
        val heightCaption = txtCaption.measuredHeight
        val widthPreview = txtPreview.measuredWidth
        val heightPreview = txtPreview.measuredHeight
        val widthDetails = imgDetails.measuredWidth
        val heightDetails = imgDetails.measuredHeight

        var left = paddingStart
        var top = (b - t - heightCaption) / 2
        var right = left + widthCaption
        var bottom = top + heightCaption
        txtCaption.layout(left, top, right, bottom)

        // Details
        right = r - l - paddingEnd - paddingStart
        left = right - widthDetails
        top = (b - t - heightDetails) / 2
        bottom = top + heightDetails
        imgDetails.layout(left, top, right, bottom)

        // The preview ends itemPadding to the left of the arrow and extends leftward by its
        // measured width; its position does not depend on the caption's.
        right = left - itemPadding
        left = right - widthPreview
        top = (b - t - heightPreview) / 2
        bottom = top + heightPreview
        txtPreview.layout(left, top, right, bottom)

    }

    /**
     * The same spec handling as the width and height branches below: EXACTLY takes the parent's
     * size, AT_MOST clamps the content size to it, and UNSPECIFIED uses the content size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        measureChild(txtCaption, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtPreview, widthMeasureSpec, heightMeasureSpec)
        measureChild(imgDetails, widthMeasureSpec, heightMeasureSpec)

        val widthCaption = txtCaption.measuredWidth
        val heightCaption = txtCaption.measuredHeight
        val widthPreview = txtPreview.measuredWidth
        val heightPreview = txtPreview.measuredHeight
        val widthDetails = imgDetails.measuredWidth
        val heightDetails = imgDetails.measuredHeight

        val desiredWidth: Int
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight: Int
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Sums all three children plus two item gaps and the horizontal padding; for example, 0 +
        // 16 + 120 + 200 + 48 + 16 + 0 = 400.
        val width = paddingStart + itemPadding + widthPreview + widthCaption + widthDetails + itemPadding + paddingEnd
        desiredWidth =
            when (widthMode) {
                MeasureSpec.EXACTLY -> {
                    widthSize
                }
                MeasureSpec.AT_MOST -> {
                    min(widthSize, width)
                }
                else -> { // MeasureSpec.UNSPECIFIED
                    width
                }
            }

        // The row is as tall as its tallest child plus the vertical padding.
        val maxHeight = max(heightCaption, max(heightPreview, heightDetails))
        val height = paddingTop + maxHeight + paddingBottom
        desiredHeight =
            when(heightMode) {
                MeasureSpec.EXACTLY -> {
                    heightSize
                }
                MeasureSpec.AT_MOST -> {
                    min(heightSize, height)
                }
                else -> { // MeasureSpec.UNSPECIFIED
                    height
                }
            }

        setMeasuredDimension(desiredWidth, desiredHeight)
    }

}
