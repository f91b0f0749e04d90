/*
 * Lays out a caption text view on the left and a Switch on the right, and keeps a Boolean value in
 * step with the switch. The boolean property writes the switch while eventFlag is cleared, so
 * changes made from code never reach onValueChangedListener. Taps on the switch or on the caption
 * pass through the checked-change listener with the flag set, and so notify it. onMeasure sizes
 * the bar from both children, and onLayout reuses those measured sizes, so measuring must come
 * before layout, as the framework arranges.
 */
package com.briravo.eflib.ui.view.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Switch
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme

@Keep
class BooleanBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr)
{
    private var txtCaption = AppCompatTextView(context)
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    var swtPreview = Switch(context)

    private val efTheme: EfTheme = EfTheme(context)

    private val previewWidth: Int
    private val previewHeight: Int
    private val itemPadding: Int

    var caption : String = context.getString(R.string.caption_on)
        set(value)
        {
            field = value
            txtCaption.text = field
        }
    var textColor : Int = efTheme.colorForeground
        set(value)
        {
            field = value
            txtCaption.setTextColor(field)
        }
    var textSize: Float = efTheme.textSize
        set(value)
        {
            field = value
            txtCaption.setTextSize(TypedValue.COMPLEX_UNIT_PX, field)
        }
    var boolean: Boolean
        get() = mBoolean
        set(value)
        {
            mBoolean = value
            // Clearing the flag before writing isChecked makes the checked-change listener in init
            // skip this change. It must be set back afterward, or later user toggles would stop
            // notifying.
            eventFlag = false
            swtPreview.isChecked = value
            eventFlag=true
        }

    /**
     * Backing value, written both by the boolean setter and by the checked-change listener when
     * the user toggles.
     */
    private var mBoolean: Boolean = false
    private var eventFlag = true

    var onValueChangedListener: (Boolean) -> Unit = {}

    // Call names Kotlin callers use for boolean and onValueChangedListener; the JVM names differ
    // from the property setters', which Java callers already reach under these names.
    @JvmName("applyBoolean")
    fun setBoolean(value: Boolean)
    {
        // Goes through the property setter, so the switch follows without firing
        // onValueChangedListener.
        boolean = value
    }

    @JvmName("applyOnValueChangedListener")
    fun setOnValueChangedListener(listener: (Boolean) -> Unit)
    {
        onValueChangedListener = listener
    }

    @SuppressLint("RtlHardcoded")
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
    {
        val cw = txtCaption.measuredWidth
        val ch = txtCaption.measuredHeight
        val pw = swtPreview.measuredWidth
        val ph = swtPreview.measuredHeight

        var ll = paddingStart
        // Centers the caption in the full height: with b-t=76 and a caption 40 high,
        // tt=(76-40)/2=18.
        var tt = (b-t-ch)/2

        
        txtCaption.layout(ll, tt, ll+cw, tt+ch)
        // Right-aligns the switch: with r-l=400, paddings of 8 and a switch 100 wide,
        // ll=400-8-8-100=284.
        ll = r-l-paddingEnd-paddingStart-pw
        tt = (b-t-ph)/2

        swtPreview.layout(ll, tt, ll+pw, tt+ph)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // measureChild uses each child's layout params: the caption gets the wrap-content defaults
        // from addView, and the switch gets the fixed preview size set in init.
        measureChild(txtCaption, widthMeasureSpec, heightMeasureSpec)
        measureChild(swtPreview, widthMeasureSpec, heightMeasureSpec)

        val cw = txtCaption.measuredWidth
        val ch = txtCaption.measuredHeight
        val pw = swtPreview.measuredWidth
        val ph = swtPreview.measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // Example: cw=200, pw=100, itemPadding=16 and paddings of 8 give 332. AT_MOST 300 yields
        // 300, UNSPECIFIED yields 332, and EXACTLY keeps the given size.
        var wtemp: Int = cw + pw + itemPadding+paddingStart+paddingEnd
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

        // Example: ch=40, ph=60 and paddings of 8 give 76, capped the same way by the height mode.
        var htemp = Math.max(ch, ph)+paddingTop+paddingBottom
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

    init
    {
        addView(txtCaption)
        addView(swtPreview)

        // Property initializers do not run setters, so these self-assignments push the theme
        // defaults into the caption view.
        caption = caption
        textColor = textColor
        textSize = textSize

        if(attrs!=null)
        {
            val styledAttr = context.obtainStyledAttributes(attrs, R.styleable.attrsPrimary, 0, 0)

            // Missing attributes fall back to the current values, so the theme defaults survive.
            caption = styledAttr.getString(R.styleable.attrsPrimary_ra_caption) ?: caption
            textColor = styledAttr.getColor(R.styleable.attrsPrimary_ra_textColor, textColor)
            textSize = styledAttr.getDimension(R.styleable.attrsPrimary_ra_textSize, textSize)

            styledAttr.recycle()
        }

        // These vals must be assigned before the switch's layout params use them.
        previewWidth = efTheme.previewWidthDefault
        previewHeight = efTheme.previewHeightDefault
        itemPadding = efTheme.itemPaddingDefault

        txtCaption.setOnClickListener {
            // The flag is set here, so the resulting checked change notifies the listener just
            // like a direct tap on the switch.
            swtPreview.isChecked = !swtPreview.isChecked
        }

        swtPreview.layoutParams = LayoutParams(previewWidth, previewHeight)
        swtPreview.setOnCheckedChangeListener { _, checked ->
            if(eventFlag)//user click
            {
                this.mBoolean = checked
                onValueChangedListener(this.mBoolean)
            }
        }
    }
}
