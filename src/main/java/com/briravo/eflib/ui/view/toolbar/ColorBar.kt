/*
 * Shows a caption, a color swatch and a details icon in one row, and lets the user pick a color
 * through a ColorDialog. A tap anywhere on the bar loads the dialog with the caption and the
 * current color, then shows it. When the dialog is dismissed, the bar adopts its color and
 * notifies onValueChangedListener only for one result code. Every assignment to color, whether
 * from code or from the dialog, runs setPreview, which swaps the swatch background for the
 * drawable matching one of the companion's constants. onMeasure sums the children's widths with
 * padding, and onLayout reuses those sizes to right-align the icon and put the swatch to its left.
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
import com.briravo.eflib.ui.dialog.ColorDialog

@Keep
class ColorBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr)
{
    private val txtCaption = AppCompatTextView(context)
    private val txtPreview = AppCompatTextView(context)
    private val imgDetails = AppCompatImageView(context)

    private val efTheme: EfTheme = EfTheme(context)

    private val previewWidth : Int
    private val previewHeight : Int
    private val itemPadding : Int

    /**
     * Private, so besides its default it is set only from the layout attributes. It is handed to
     * the dialog on each click.
     */
    private var caption : String = context.getString(R.string.caption_color)
        set(value)
        {
            field = value
            txtCaption.text = field
        }
    /**
     * Applied to both the caption and the swatch text.
     */
    var textColor : Int = efTheme.colorForeground
        set(value)
        {
            field = value
            txtCaption.setTextColor(field)
            txtPreview.setTextColor(field)
        }
    var textSize: Float = efTheme.textSize
        set(value)
        {
            field = value
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
            txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
        }

    /**
     * A single dialog instance is reused for every click. Its dismiss listener is attached once,
     * in init.
     */
    private val colorDialog = ColorDialog(context)

    /**
     * The initializer does not run the setter, so setPreview first runs on the first assignment to
     * color.
     */
    var color: Int = BLACK
        set(value)
        {
            field = value
            setPreview(field)
        }

    var onValueChangedListener: (Int) -> Unit = {}

    // Call names Kotlin callers use for the two properties above; the JVM names differ from the
    // property setters', which Java callers already reach as setColor/setOnValueChangedListener.
    @JvmName("applyColor")
    fun setColor(value: Int)
    {
        // Goes through the property setter, so the swatch refreshes but onValueChangedListener is
        // not called.
        color = value
    }

    @JvmName("applyOnValueChangedListener")
    fun setOnValueChangedListener(listener: (Int) -> Unit)
    {
        onValueChangedListener = listener
    }

    init
    {
        addView(txtCaption)
        addView(txtPreview)
        addView(imgDetails)

        //set default preview
        txtCaption.text = caption
        // The theme values are applied directly here, because the property initializers above do
        // not run their setters.
        txtCaption.setTextColor(efTheme.colorForeground)
        txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, efTheme.textSize)
        txtPreview.setTextColor(efTheme.colorForeground)
        txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, efTheme.textSize)

        if(attrs!=null)
        {
            val styledAttr = context.obtainStyledAttributes(attrs, R.styleable.attrsSecondary, 0, 0)

            // Any attribute left out keeps the value the bar already has.
            caption = styledAttr.getString(R.styleable.attrsSecondary_ra_caption) ?: caption
            textColor = styledAttr.getColor(R.styleable.attrsSecondary_ra_textColor, textColor)
            textSize = styledAttr.getDimension(R.styleable.attrsSecondary_ra_textSize, textSize)

            styledAttr.recycle()
        }

        previewWidth = efTheme.previewWidthDefault
        previewHeight = efTheme.previewHeightDefault
        itemPadding = efTheme.itemPaddingDefault

        // Gives the swatch a fixed size, which measureChild then uses when measuring it.
        txtPreview.layoutParams = LayoutParams(previewWidth, previewHeight)
        imgDetails.setImageResource(R.drawable.ic_color_details)

        colorDialog.setOnDismissListener {
            // take over the dialog's color only for result code 3
            if (3 == colorDialog.result)
            {
                // The assignment runs the setter, which refreshes the swatch. This dismiss path is
                // the only place the listener fires.
                color = colorDialog.color
                onValueChangedListener(color)
            }
        }

        setOnClickListener {
            colorDialog.setCaption(caption)
            // The dialog is loaded with the bar's current color before it is shown.
            colorDialog.color = color
            colorDialog.show()
        }
    }//end of init


    private fun setPreview(color: Int)
    {
        // Matches the exact int against the fifteen constants. Any other value gets the white
        // shape drawable.
        val resId = when(color)
        {
            BLACK -> R.drawable.rs_black_shape
            NAVY -> R.drawable.rs_navy_shape
            BLUE -> R.drawable.rs_blue_shape
            GREEN -> R.drawable.rs_green_shape
            TEAL -> R.drawable.rs_teal_shape
            LIME -> R.drawable.rs_lime_shape
            AQUA -> R.drawable.rs_aqua_shape
            MAROON -> R.drawable.rs_maroon_shape
            PURPLE -> R.drawable.rs_purple_shape
            OLIVE -> R.drawable.rs_olive_shape
            GRAY -> R.drawable.rs_gray_shape
            SILVER -> R.drawable.rs_silver_shape
            RED -> R.drawable.rs_red_shape
            MAGENTA -> R.drawable.rs_magenta_shape
            YELLOW -> R.drawable.rs_yellow_shape
            else -> R.drawable.rs_white_shape
        }
        txtPreview.setBackgroundResource(resId)
    }

    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    {
        val cw = txtCaption.measuredWidth
        val ch = txtCaption.measuredHeight
        val pw = txtPreview.measuredWidth
        val ph = txtPreview.measuredHeight
        val iw = imgDetails.measuredWidth
        val ih = imgDetails.measuredHeight

        var ll = paddingStart
        var tt = (b-t-ch)/2

        
        txtCaption.layout(ll, tt, ll+cw, tt+ch)
        // Right-aligns the icon: with r-l=400, paddings of 8 and an icon 24 wide,
        // ll=400-8-8-24=360.
        ll = r-l-paddingEnd-paddingStart-iw
        tt = (b-t-ih)/2
        imgDetails.layout(ll, tt, ll+iw, tt+ih)

        // Puts the swatch itemPadding to the left of the icon: with pw=60 and itemPadding=16,
        // ll=360-76=284, so the swatch ends at 344.
        ll = ll - (itemPadding + pw)
        tt = (b-t-ph)/2
        txtPreview.layout(ll, tt, ll+pw, tt+ph)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        measureChild(txtCaption, widthMeasureSpec, heightMeasureSpec)
        measureChild(txtPreview, widthMeasureSpec, heightMeasureSpec)
        measureChild(imgDetails, widthMeasureSpec, heightMeasureSpec)

        val cw = txtCaption.measuredWidth
        val ch = txtCaption.measuredHeight
        val pw = txtPreview.measuredWidth
        val ph = txtPreview.measuredHeight
        val iw = imgDetails.measuredWidth
        val ih = imgDetails.measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // Example: cw=200, itemPadding=16, pw=60, iw=24 and paddings of 8 give 332, which the
        // width mode then caps or replaces as in the height branch.
        var wtemp: Int = cw + 2*itemPadding + pw + iw +paddingStart+paddingEnd
        when (widthMode)
        {
            MeasureSpec.AT_MOST -> widthSize = Math.min(widthSize, wtemp)
            MeasureSpec.UNSPECIFIED -> widthSize = wtemp//sum
            MeasureSpec.EXACTLY ->
            {
                widthSize = widthSize//extents
            }
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // Uses the tallest of the three children plus the vertical padding. For example, heights
        // 40, 60 and 24 with paddings of 8 give 76.
        var htemp = Math.max(Math.max(ch, ph), ih)+paddingTop+paddingBottom
        when (heightMode)
        {
            MeasureSpec.AT_MOST -> heightSize = Math.min(heightSize, htemp)
            MeasureSpec.UNSPECIFIED -> heightSize = htemp//max
            MeasureSpec.EXACTLY ->
            {
                heightSize = heightSize //extents
            }
        }

        setMeasuredDimension(widthSize, heightSize);
    }


    companion object
    {
        // setPreview compares against these values exactly, so a color differing from all of them
        // shows the white swatch.
        const val BLACK = -16777216
        const val NAVY = -16777088
        const val BLUE = -16776961
        const val GREEN = -16744448
        const val TEAL = -16744320
        const val LIME = -16711936
        const val AQUA = -16711681
        const val MAROON = -8388608
        const val PURPLE = -8388480
        const val OLIVE = -8355840
        const val GRAY : Int = -8355712
        const val SILVER = -4144960
        const val RED = -65536
        const val MAGENTA = -65281
        const val YELLOW = -256
    }
}
