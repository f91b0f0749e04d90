/*
 * Shows a row with a caption at the left and, at the right, a date string beside an arrow icon,
 * and edits the date through a DateDialog. The date starts as today's date, which also seeds the
 * dialog. A click passes the current date to the dialog and shows it, and a dismiss with result 3
 * stores the dialog's date and calls onValueChangedListener. Measuring and layout place the
 * caption at the left, the arrow at the right and the preview just left of the arrow.
 */
package com.briravo.eflib.ui.view.toolbar

import android.content.Context
import android.icu.util.Calendar
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.dialog.DateDialog
import kotlin.math.max
import kotlin.math.min

@Keep
class DateBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {
    // NOTE: 캡션
    private val txtCaption = AppCompatTextView(context)
    /**
     * The initializer bypasses the setter, so init reassigns the value to push the text into the
     * caption view.
     */
    var caption = context.getString(R.string.dateBar_default_caption)
        set(value) {
            field = value
            txtCaption.text = field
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

    /* NOTE: 프로퍼티 */
    var date: String = ""
        set(value) {
            field = value
            txtPreview.text = value
        }

    // NOTE: 날짜 변경 콜백
    var onValueChangedListener: (String) -> Unit = { }

    /**
     * This is assigned in init after the date is computed, so the dialog is created already
     * holding today's date.
     */
    private val dateDialog: DateDialog

    init {
        addView(txtCaption)
        addView(txtPreview)
        addView(imgDetails)

        // These self-assignments run the setters once, so the child views take the initial
        // caption, color and size.
        caption = caption
        textColor = textColor
        textSize = textSize

        // NOTE: 인플레이션인 경우 attrs가 있고, 스트링으로 인스턴스천시엔 attrs가 없다.
        attrs?.let {
            // Attributes are read by index, and a missing one keeps the current value. Only
            // caption, color and size come from XML, because the date is overwritten just below.
            with(context.obtainStyledAttributes(attrs, R.styleable.attrsTertiary, 0, 0)) {
                caption = getString(2) ?: caption
                textColor = getColor(1, textColor)
                textSize = getDimension(0, textSize)

                recycle()
            }
        }
        val calendar = Calendar.getInstance()
        // Fields are not zero-padded, so a date can come out like "2024-1-5"; Calendar.MONTH
        // counts from 0, so one is added to give the calendar month.
        date = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DATE)}"

        dateDialog = DateDialog(context)
        dateDialog.date = date
        imgDetails.setImageResource(R.drawable.ic_baseline_keyboard_arrow_right_24)
        // Other results leave the date as it was and fire no callback.
        dateDialog.setOnDismissListener {
            if (3 == dateDialog.result) {
                date = dateDialog.date
                // The listener receives the new string, which the preview already shows.
                onValueChangedListener(date)
            }
        }
        this.setOnClickListener {
            // This refreshes the dialog with the current date, which code may have set since the
            // dialog was created.
            dateDialog.date = this.date
            dateDialog.show()
        }
    }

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
        // e.g. widths 120, 90 and 48, itemPadding 8 and padding 16 per side give 120+90+48+16+32 =
        // 306. EXACTLY ignores this value, and AT_MOST caps it at the limit.
        val defaultWidth  = captionWidth + previewWidth + detailsWidth + (itemPadding*2) + paddingStart + paddingEnd
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> min(widthSize, defaultWidth)
            else -> {
                defaultWidth
            }
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // The height fits the tallest child plus vertical padding, and UNSPECIFIED uses it as is.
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
        // Children are centered vertically in the full view height.
        val captionTop = (itemHeight - captionHeight) / 2
        txtCaption.layout(captionLeft, captionTop, captionLeft + captionWidth, captionTop + captionHeight)

        // e.g. a 400-wide view with 16 padding per side puts the arrow's right edge at 368 and,
        // for a 48-wide arrow, its left edge at 320.
        val detailsRight = (right - left) - paddingEnd - paddingStart
        val detailsLeft = detailsRight - detailsWidth
        val detailsTop = (itemHeight - detailsHeight) / 2
        imgDetails.layout(detailsLeft, detailsTop, detailsLeft + detailsWidth, detailsTop + detailsHeight)

        // The preview ends one itemPadding left of the arrow, e.g. at 312 with itemPadding 8, and
        // extends left by its measured width.
        val previewRight = detailsLeft - itemPadding
        val previewLeft = previewRight - previewWidth
        val previewTop = (itemHeight- previewHeight) / 2
        txtPreview.layout(previewLeft, previewTop, previewLeft + previewWidth, previewTop + previewHeight)
    }

}
