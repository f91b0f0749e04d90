/*
 * Shows a settings-style row with a caption on the left, a single-line preview of a string value
 * and a details icon on the right. Unless the row is readonly, tapping it opens a StringDialog
 * filled with the caption and current string. When the dialog is dismissed with result 3, the
 * edited text becomes the new string and onValueChangedListener is called. The predicate decides
 * whether the preview is drawn in the normal or the invalid colour. onMeasure and onLayout size
 * and place the three children in one horizontal row.
 */
package com.briravo.eflib.ui.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.dialog.StringDialog
import kotlin.math.max
import kotlin.math.min

@Keep
class StringBar
@JvmOverloads
constructor( context: Context, attrs: AttributeSet? = null, defStyle: Int = 0 ) : ViewGroup( context, attrs, defStyle ) {
    private val txtCaption = AppCompatTextView(context)
    private val txtPreview = AppCompatTextView(context)
    private val imgDetails = AppCompatImageView(context)

    private val efTheme = EfTheme(context)
    private val itemPadding = efTheme.itemPaddingDefault

    // One dialog per bar, reused on each tap; its dismiss listener is set once in init.
    private val stringDialog = StringDialog(context)

    // When true, the details icon is hidden and the click listener is removed. When false, a tap
    // copies caption and string into the dialog and shows it.
    var readonly: Boolean = false
        set(value) {
            field = value
            imgDetails.visibility = if (readonly) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (readonly) {
                setOnClickListener(null)
            } else {
                setOnClickListener {
                    stringDialog.caption = caption
                    stringDialog.string = string
                    stringDialog.show()
                }
            }
        }

    var caption: String = context.getString(R.string.ef_string_default)
        set(value) {
            field = value
            txtCaption.text = value
        }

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

    // Checked only when string is assigned, so replacing the predicate does not recolour text
    // already shown.
    var predicate: (String) -> Boolean = { true }

    // Called with the new string after an edit is accepted in the dialog; assigning string
    // directly does not call it.
    var onValueChangedListener: (String) -> Unit = {}

    // The preview shows the value in textColor when predicate accepts it and in the theme's
    // invalid colour otherwise.
    var string: String = ""
        set(value) {
            field = value
            txtPreview.text = field
            if (predicate(field)) {
                txtPreview.setTextColor(textColor)
            } else {
                txtPreview.setTextColor(efTheme.colorForegroundInvalid)
            }
        }

    init {
        addView(txtCaption)
        addView(txtPreview)
        addView(imgDetails)

        if ( null != attrs ) {
            context.obtainStyledAttributes(attrs, R.styleable.attrsExtraFlags,0, 0).let {
                // Each attribute defaults to the property's current value. Assigning through the
                // setters pushes it into the child views and, for readonly, sets up the click
                // listener.
                caption = it.getString(R.styleable.attrsExtraFlags_ef_caption) ?: caption
                textColor = it.getColor(R.styleable.attrsExtraFlags_ef_text_color, textColor)
                textSize = it.getDimension(R.styleable.attrsExtraFlags_ef_text_size, textSize)
                readonly = it.getBoolean(R.styleable.attrsExtraFlags_ef_readonly, readonly)
                it.recycle()
            }
        } else {
            // Self-assignment runs each setter once, so the children get the default text, colour
            // and size and the click listener is set up.
            caption = caption
            textColor = textColor
            textSize = textSize
            readonly = readonly
        }

        txtPreview.setSingleLine()
        imgDetails.setImageResource(R.drawable.ef_vi_more_rounded)
        stringDialog.setOnDismissListener {
            // result 3 takes over the edited string
            if (3 == stringDialog.result) {
                // string is set before the listener runs, so the preview text and its predicate
                // colour are already updated when the listener is called.
                string = stringDialog.string
                onValueChangedListener.invoke(string)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childCaptionWidth = txtCaption.measuredWidth
        val childCaptionHeight = txtCaption.measuredHeight
        val childPreviewWidth = txtPreview.measuredWidth
        val childPreviewHeight = txtPreview.measuredHeight
        val childDetailsWidth = imgDetails.measuredWidth
        val childDetailsHeight = imgDetails.measuredHeight

        // The caption sits at the left padding, the details icon is pinned to the right, and the
        // preview ends itemPadding to the left of the icon; each child is centred vertically on
        // its own height.
        val captionLeft: Int = paddingStart
        txtCaption.layout( captionLeft, (bottom - top - childCaptionHeight) / 2, captionLeft + childCaptionWidth, (bottom - top - childCaptionHeight) / 2 + childCaptionHeight )
        // With a width of 400, both paddings 16 and a 24 px icon, detailsLeft is 400 − 16 − 16 −
        // 24 = 344, so a 100 px preview with itemPadding 8 spans 236 to 336.
        val detailsLeft: Int = right - left - paddingEnd - paddingStart - childDetailsWidth
        imgDetails.layout( detailsLeft, (bottom - top - childDetailsHeight) / 2, detailsLeft + childDetailsWidth, (bottom - top - childDetailsHeight) / 2 + childDetailsHeight )
        val previewRight: Int = detailsLeft - itemPadding - childPreviewWidth
        txtPreview.layout( previewRight, (bottom - top - childPreviewHeight) / 2, previewRight + childPreviewWidth, (bottom - top - childPreviewHeight) / 2 + childPreviewHeight )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(txtCaption, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtPreview, widthMeasureSpec, heightMeasureSpec)
        measureChild(imgDetails, widthMeasureSpec, heightMeasureSpec)

        val childCaptionWidth = txtCaption.measuredWidth
        val childCaptionHeight = txtCaption.measuredHeight
        val childPreviewWidth = txtPreview.measuredWidth
        val childPreviewHeight = txtPreview.measuredHeight
        val childDetailsWidth = imgDetails.measuredWidth
        val childDetailsHeight = imgDetails.measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        widthSize = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> {
                // Only one itemPadding gap is counted: the one between the preview and the icon.
                val widthMeasure = childCaptionWidth + childPreviewWidth + childDetailsWidth + itemPadding + paddingStart + paddingEnd
                min( widthSize, widthMeasure )
            }
            else -> paddingStart + childCaptionWidth + childPreviewWidth + childDetailsWidth + itemPadding + paddingEnd
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Natural height is the tallest child plus the vertical padding, used directly when
        // unspecified and as a cap under AT_MOST.
        val heightMeasures = max(childCaptionHeight, max(childPreviewHeight, childDetailsHeight)) + paddingTop + paddingBottom
        heightSize = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(heightSize, heightMeasures)
            else -> heightMeasures
        }

        setMeasuredDimension(widthSize, heightSize)
    }
}
