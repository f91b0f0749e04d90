/*
 * Shows a record navigator bar that steps through a list of items of type T and reports the chosen
 * item to a callback. It is made of first, previous, next and last icon buttons with a spinner of
 * "n/size" labels between them. Assigning list rebuilds the spinner labels and jumps to the first
 * item. Button clicks and spinner picks all go through moveTo, which sets each control's enabled
 * state, updates the shown index and calls recordWatcher. onMeasure sums the children's widths,
 * and onLayout uses that total to centre the row.
 */
package com.briravo.eflib.ui.view.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

@Keep
class SolveDor<T>
@JvmOverloads
constructor( context: Context, attrs: AttributeSet? = null, defStyle: Int = 0 ) : ViewGroup( context, attrs, defStyle ) {

    /**
     * The five children are added in this order in init, and onLayout places them left to right in
     * the same order.
     */
    private val btnFirst = AppCompatImageView(context)
    private val btnPrevious = AppCompatImageView(context)
    private val spnJumper = AppCompatSpinner(context)
    private val btnNext = AppCompatImageView(context)
    private val btnLast = AppCompatImageView(context)

    private val efTheme = EfTheme(context)
    /**
     * Sizes start from the theme defaults and may be replaced by XML attributes in init, before
     * the button layout params are built.
     */
    private var iconWidth = efTheme.iconWidthDefault
    private var iconHeight = efTheme.iconHeightDefault
    private var itemPadding = efTheme.itemPaddingDefault

    /**
     * Total row width worked out in onMeasure and read by onLayout to centre the row, so it only
     * holds a value after a measure pass.
     */
    private var widthMeasure = 0
    /**
     * Position of the shown record in list, or -1 when the last moveTo target was outside the
     * list.
     */
    private var index = 0

    /**
     * Called by moveTo with the element at each valid target position; the default does nothing.
     */
    var recordWatcher: (T) -> Unit = {}

    /**
     * Holds one label per list element, so spinner positions match list indices.
     */
    private val spnAdapter = ArrayAdapter<String>(context, R.layout.ef_handler_record_jumper)

    /**
     * The setter rebuilds the labels and jumps to the first element; for a list of 3 the spinner
     * gets "1/3", "2/3", "3/3" and moveTo(0) reports element 0. A null list goes through
     * moveTo(-1), which disables every control. An empty list calls moveTo(0), which disables all
     * controls and sets index to -1.
     */
    var list: List<T>? = null
        set(value) {
            field = value
            val size = value?.size ?: 0
            spnAdapter.clear()
            repeat(size) { spnAdapter.add(String.format(Locale.ENGLISH, "%d/%d", it+1, size)) }
            if (value != null) {
                moveTo(0)
            } else {
                moveTo(-1)
            }
        }

    /**
     * Returns null when no list is set or index is -1, so callers never index out of range.
     */
    val current: T?
        get() {
            val size = list?.size?:0
            return if (index in 0 until size) {
                list?.get(index)
            } else {
                null
            }
        }

    init {
        addView(btnFirst)
        addView(btnPrevious)
        addView(spnJumper)
        addView(btnNext)
        addView(btnLast)

        if (null != attrs) {
            // Each dimension falls back to the current theme value; getDimension gives pixels as a
            // Float, which is truncated to Int.
            context.obtainStyledAttributes(attrs, R.styleable.attrsGroupC,0, 0).let {
                val float = iconWidth.toFloat()
                iconWidth = it.getDimension(R.styleable.attrsGroupC_ef_itemWidth, float).toInt()
                val float1 = iconHeight.toFloat()
                iconHeight = it.getDimension(R.styleable.attrsGroupC_ef_itemHeight, float1).toInt()
                val float2 = itemPadding.toFloat()
                itemPadding = it.getDimension(R.styleable.attrsGroupC_ef_itemPadding, float2).toInt()
                it.recycle()
            }
        }

        // Built after the attribute block so the buttons use any size given in XML; the spinner
        // keeps wrap-content.
        btnFirst.layoutParams = LayoutParams(iconWidth, iconHeight)
        btnFirst.setImageResource(R.drawable.ef_vi_control_first)
        btnFirst.setBackgroundResource(R.drawable.ef_select_item)
        btnFirst.setOnClickListener { moveTo(0) }
        btnPrevious.layoutParams = LayoutParams(iconWidth, iconHeight)
        btnPrevious.setImageResource(R.drawable.ef_vi_control_previous)
        btnPrevious.setBackgroundResource(R.drawable.ef_select_item)
        // Previous and next step from the stored index; at the ends moveTo has already disabled
        // these buttons, so their clicks do not arrive.
        btnPrevious.setOnClickListener { moveTo(index-1) }
        spnJumper.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        spnJumper.setBackgroundResource(R.drawable.ef_select_item)
        spnJumper.adapter = spnAdapter
        // User picks in the spinner go through moveTo like the buttons do, so the button states
        // and recordWatcher follow the spinner too.
        spnJumper.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                moveTo(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        btnNext.layoutParams = LayoutParams(iconWidth, iconHeight)
        btnNext.setImageResource(R.drawable.ef_vi_control_next)
        btnNext.setBackgroundResource(R.drawable.ef_select_item)
        btnNext.setOnClickListener { moveTo(index+1) }
        btnLast.layoutParams = LayoutParams(iconWidth, iconHeight)
        btnLast.setImageResource(R.drawable.ef_vi_control_last)
        btnLast.setBackgroundResource(R.drawable.ef_select_item)
        // Does nothing while no list is set.
        btnLast.setOnClickListener { list?.let { moveTo(it.size-1) } }
    }

    /**
     * Sets the enabled state of every control from the target position. If the position is a valid
     * index, it then selects it in the spinner, reports the element to recordWatcher and stores
     * it; otherwise index becomes -1 and nothing is reported. With 3 elements, moveTo(0) disables
     * first and previous and enables next and last; moveTo(2) does the opposite; moveTo(1) enables
     * all four.
     */
    fun moveTo(index: Int) {
        val list = this.list
        if (null == list) {
            setEnable(btnFirst, false)
            setEnable(btnPrevious, false)
            spnJumper.isEnabled = false
            setEnable(btnNext, false)
            setEnable(btnLast, false)
        } else {
            // An empty list disables everything, including the spinner, whatever the target.
            val nullList: Boolean = list.isEmpty()
            val enable = !nullList
            // First and previous need a target above 0; next and last need one below the last
            // index.
            val isNextEnable: Boolean = index > 0
            val isPreviousEnable: Boolean = index < list.size-1

            setEnable(btnFirst, enable && isNextEnable)
            setEnable(btnPrevious, enable && isNextEnable)
            spnJumper.isEnabled = enable
            setEnable(btnNext, enable && isPreviousEnable)
            setEnable(btnLast, enable && isPreviousEnable)

            // index is written only after recordWatcher returns, so current still gives the old
            // element while the callback runs.
            if (index in list.indices) {
                val value = list[index]
                spnJumper.setSelection(index)
                recordWatcher.invoke(value)
                this.index = index
            } else {
                this.index = -1
            }
        }
    }

    // DST_IN keeps the icon's own colours, SRC_IN paints it with the tint
    private fun setEnable(v: ImageView, flag: Boolean) {
        v.imageTintMode = if (flag) {
            PorterDuff.Mode.DST_IN
        } else {
            PorterDuff.Mode.SRC_IN
        }
        // Disabling also stops the view from handling clicks, so its listener does not run.
        v.isEnabled = flag
    }

    @SuppressLint("RtlHardcoded")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val childFirstWidth = btnFirst.measuredWidth
        val childFirstHeight = btnFirst.measuredHeight
        val childPreviousWidth = btnPrevious.measuredWidth
        val childPreviousHeight = btnPrevious.measuredHeight
        val childJumpWidth = spnJumper.measuredWidth
        val childJumpHeight = spnJumper.measuredHeight
        val childNextWidth = btnNext.measuredWidth
        val childNextHeight = btnNext.measuredHeight
        val childLastWidth = btnLast.measuredWidth
        val childLastHeight = btnLast.measuredHeight

        // The row starts at half the spare width so the five children are centred horizontally,
        // and each child is centred vertically on its own height. With a width of 500 and a
        // widthMeasure of 300, the first button starts at x = 100, and each later child starts
        // itemPadding after the previous one's right edge.
        var cPaddingLeft = (right - left - widthMeasure) / 2
        var cPaddingTop = (bottom - top - childFirstHeight) / 2
        btnFirst.layout( cPaddingLeft, cPaddingTop, cPaddingLeft+childFirstWidth, cPaddingTop+childFirstHeight )
        cPaddingLeft += childFirstWidth + itemPadding
        cPaddingTop = (bottom - top - childPreviousHeight) / 2
        btnPrevious.layout( cPaddingLeft, cPaddingTop, cPaddingLeft+childPreviousWidth, cPaddingTop+childPreviousHeight )
        cPaddingLeft += childPreviousWidth + itemPadding
        cPaddingTop = (bottom - top - childJumpHeight) / 2
        spnJumper.layout( cPaddingLeft, cPaddingTop, cPaddingLeft+childJumpWidth, cPaddingTop+childJumpHeight )
        cPaddingLeft += childJumpWidth + itemPadding
        cPaddingTop = (bottom - top - childNextHeight) / 2
        btnNext.layout(cPaddingLeft, cPaddingTop, cPaddingLeft+childNextWidth, cPaddingTop+childNextHeight)
        cPaddingLeft += childNextWidth + itemPadding
        cPaddingTop = (bottom - top - childLastHeight) / 2
        btnLast.layout(cPaddingLeft, cPaddingTop, cPaddingLeft+childLastWidth, cPaddingTop+childLastHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured against this view's specs through their own layout params, so the
        // icons get their fixed size and the spinner its wrap-content size.
        measureChild(btnFirst, widthMeasureSpec, heightMeasureSpec)
        measureChild(btnPrevious, widthMeasureSpec, heightMeasureSpec)
        measureChild(spnJumper, widthMeasureSpec, heightMeasureSpec)
        measureChild(btnNext, widthMeasureSpec, heightMeasureSpec)
        measureChild(btnLast, widthMeasureSpec, heightMeasureSpec)

        val childFirstWidth = btnFirst.measuredWidth
        val childFirstHeight = btnFirst.measuredHeight
        val childPreviousWidth = btnPrevious.measuredWidth
        val childPreviousHeight = btnPrevious.measuredHeight
        val childJumpWidth = spnJumper.measuredWidth
        val childJumpHeight = spnJumper.measuredHeight
        val childNextWidth = btnNext.measuredWidth
        val childNextHeight = btnNext.measuredHeight
        val childLastWidth = btnLast.measuredWidth
        val childLastHeight = btnLast.measuredHeight

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // Four itemPadding gaps separate the five children. For 48 px icons, a 120 px spinner,
        // itemPadding 8 and no padding, this gives 4·48 + 120 + 32 = 344.
        widthMeasure = childFirstWidth + childPreviousWidth + childJumpWidth + childNextWidth + childLastWidth + 4*itemPadding + paddingStart + paddingEnd
        // EXACTLY uses the given width, AT_MOST caps the natural width at the limit, and
        // UNSPECIFIED takes the natural width.
        widthSize = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> min( widthSize, widthMeasure )
            else -> paddingStart + childFirstWidth + childPreviousWidth + childJumpWidth +
                childNextWidth + childLastWidth + 4*itemPadding + paddingEnd
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // Natural height is the tallest child plus the vertical padding.
        val heightMeasures = max( max(max(childFirstHeight, childPreviousHeight), childJumpHeight), max(childNextHeight, childLastHeight) ) + paddingTop + paddingBottom

        heightSize = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(heightSize, heightMeasures)
            else -> heightMeasures
        }

        setMeasuredDimension(widthSize, heightSize)
    }
}
