/*
 * Shows a row with a caption at the left and, at the right, a "value(min~max)" preview beside an
 * arrow icon, and edits that integer through a CountingDialog. A click copies the caption, range
 * and value into the dialog and shows it. A dismiss with result 3 copies the range and value back
 * through the bar's setters and calls onValueChangedListener. onMeasure sizes the row from its
 * three children, and onLayout places them using the sizes it leaves.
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
import com.briravo.eflib.ui.dialog.CountingDialog
import kotlin.math.max
import kotlin.math.min

@Keep
class CountingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    // NOTE: 캡션
    private val txtCaption = AppCompatTextView(context)
    /**
     * Property initializers write the backing field without running the setter, so the caption
     * view gets this string only when init reassigns it.
     */
    var caption = context.getString(R.string.countingBar_default_caption)
        set(value) {
            field = value
            txtCaption.text = value
        }
    // NOTE: 프리뷰
    private val txtPreview = AppCompatTextView(context)
    // NOTE: 수정 이미지
    private val imgDetails = AppCompatImageView(context)

    /*NOTE: 공통 */
    private val efTheme = EfTheme(context)
    // NOTE: 캡션과 프리뷰 색
    var textColor = efTheme.colorForeground
        set(value) {
            field = value
            txtCaption.setTextColor(value)
            txtPreview.setTextColor(value)
        }
    // NOTE: 캡션과 프리뷰 크기
    var textSize = efTheme.textSize
        set(value) {
            field = value
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
            txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }
    // NOTE: 아이템 간격
    private val itemPadding = efTheme.itemPaddingDefault

    /**
     * The same dialog is reused for every click. The setters below keep its range and value in
     * step, but the caption is passed only on click.
     */
    private val countingDialog = CountingDialog(context)

    /* NOTE: 프로퍼티 */
    // NOTE: 숫자 범위의 최소값
    var rangeMin = 1
        set(value) {
            field = value
            countingDialog.rangeMin = value
            // For counting 5 with range 1..100 the preview reads "5(1~100)". Changing a bound
            // rebuilds the text but keeps whatever text color was set last.
            txtPreview.text = "$counting($rangeMin~$rangeMax)"
        }
    // NOTE: 숫자 범위의 최대값
    var rangeMax = 100
        set(value) {
            field = value
            countingDialog.rangeMax = value
            txtPreview.text = "$counting($rangeMin~$rangeMax)"
        }
    // NOTE: 숫자
    var counting = 1
        set(value) {
            field = value
            countingDialog.counting = value
            txtPreview.text = "$counting($rangeMin~$rangeMax)"
            // This runs after the field is assigned, so the default predicate, which reads the
            // properties rather than its argument, sees the new value; e.g. 150 with range 1..100
            // shows the invalid color.
            if(predicate(value)) {
                txtPreview.setTextColor(textColor)
            }
            else {
                txtPreview.setTextColor(efTheme.colorForegroundInvalid)
            }
        }
    /**
     * This is consulted only in the counting setter, so assigning a new predicate has no visible
     * effect until counting is set again.
     */
    var predicate: (Int) -> Boolean = { _ -> rangeMin <= counting && counting <= rangeMax }

    // NOTE: 값 변경 이벤트
    var onValueChangedListener: (Int) -> Unit = { _ -> }

    // Call names Kotlin callers use for the properties above; the JVM names differ from the
    // property setters', which Java callers already reach under these names.
    @JvmName("applyRangeMin")
    fun setRangeMin(value: Int) {
        // Going through the property setter updates the dialog and preview exactly as a direct
        // assignment does.
        rangeMin = value
    }

    @JvmName("applyRangeMax")
    fun setRangeMax(value: Int) {
        rangeMax = value
    }

    @JvmName("applyCounting")
    fun setCounting(value: Int) {
        counting = value
    }

    @JvmName("applyOnValueChangedListener")
    fun setOnValueChangedListener(listener: (Int) -> Unit) {
        onValueChangedListener = listener
    }

    init {
        addView(txtCaption)
        addView(txtPreview)
        addView(imgDetails)

        // These self-assignments run the setters once, so the child views pick up the initial
        // caption, color and size.
        caption = caption
        textColor = textColor
        textSize = textSize

        attrs?.let {
            // Attributes are read by index, and a missing one keeps the current value. The range
            // is applied before counting so that the validity color is computed against the
            // inflated bounds.
            with(context.obtainStyledAttributes(attrs, R.styleable.attrsExtended, 0, 0)) {
                caption = getString(2) ?: caption
                textColor = getColor(1, textColor)
                textSize = getDimension(0, textSize)
                rangeMin = getInt(5, rangeMin)
                rangeMax = getInt(4, rangeMax)
                counting = getInt(3, counting)
                recycle()
            }
        }

        imgDetails.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24)

        countingDialog.setOnDismissListener {
            // Any other result leaves the bar untouched and fires no callback.
            if (3 == countingDialog.result) {
                rangeMin = countingDialog.rangeMin
                rangeMax = countingDialog.rangeMax
                counting = countingDialog.counting
                onValueChangedListener(counting)
            }
        }
        this.setOnClickListener {
            // The caption setter does not reach the dialog, so this is where the dialog gets the
            // current caption.
            countingDialog.caption = this.caption
            countingDialog.rangeMin = this.rangeMin
            countingDialog.rangeMax = this.rangeMax
            countingDialog.counting = this.counting
            countingDialog.show()
        }
    }

    /**
     * Each child is measured with this view's own specs unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(txtCaption, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtPreview, widthMeasureSpec, heightMeasureSpec)
        measureChild(imgDetails, widthMeasureSpec, heightMeasureSpec)

        val captionWidth = txtCaption.measuredWidth
        val captionHeight = txtCaption.measuredHeight
        val previewWidth = txtPreview.measuredWidth
        val previewHeight = txtPreview.measuredHeight
        val detailsWidth = imgDetails.measuredWidth
        val detailsHeight = imgDetails.measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // e.g. widths 120, 60 and 48, itemPadding 8 and padding 16 per side give 120+60+48+16+32 =
        // 276.
        val defaultWidth  = captionWidth + previewWidth + detailsWidth + (itemPadding*2) + paddingStart + paddingEnd
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            // AT_MOST takes the smaller value, e.g. a limit of 300 against 276 gives 276.
            // UNSPECIFIED falls to the content width.
            MeasureSpec.AT_MOST -> min(widthSize, defaultWidth)
            else -> {
                defaultWidth
            }
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val defaultHeight = max( captionHeight, max(previewHeight, detailsHeight)) + paddingTop + paddingBottom
        val height = when(heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(heightSize, defaultHeight)
            else -> {
                defaultHeight
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val captionWidth = txtCaption.measuredWidth
        val captionHeight = txtCaption.measuredHeight
        val previewWidth = txtPreview.measuredWidth
        val previewHeight = txtPreview.measuredHeight
        val detailsWidth = imgDetails.measuredWidth
        val detailsHeight = imgDetails.measuredHeight

        // child positions are relative to this view
        val captionLeft = paddingStart
        val itemHeight = bottom - top
        // Every child is centered vertically in the full height of the view.
        val captionTop = (itemHeight - captionHeight) / 2
        txtCaption.layout(captionLeft, captionTop, captionLeft + captionWidth, captionTop + captionHeight)

        // e.g. a width of 400 with 16 padding per side puts the arrow's right edge at 368 and, for
        // a 48-wide arrow, its left edge at 320.
        val detailsRight = (right - left) - paddingEnd - paddingStart
        val detailsLeft = detailsRight - detailsWidth
        val detailsTop = (itemHeight - detailsHeight) / 2
        imgDetails.layout(detailsLeft, detailsTop, detailsLeft + detailsWidth, detailsTop + detailsHeight)

        // The preview sits one itemPadding left of the arrow, so with the numbers above and
        // itemPadding 8 it ends at 312.
        val previewRight = detailsLeft - itemPadding
        val previewLeft = previewRight - previewWidth
        val previewTop = (itemHeight- previewHeight) / 2
        txtPreview.layout(previewLeft, previewTop, previewLeft + previewWidth, previewTop + previewHeight)
    }

}
