/*
 * Custom toolbar row holding cancel, collect, pin, previous, a group drop-down and next, laid out
 * left to right in that insertion order. Button clicks go through ButtonClickListener to
 * replaceable function properties, and the drop-down lists the groups of the assigned schema.
 * onMeasure sums the widths of the visible children and stores a horizontal offset that onLayout
 * then uses, so layout depends on a prior measure pass. Hiding a button with GONE removes it from
 * both passes and closes the gap.
 */
package app.editor

import android.content.Context
import android.graphics.PorterDuff
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import app.dialog.listener.ValidatorDispatch
import app.dispatch.ResultDispatcher
import app.element2.ElementSchema
import app.syvobex.DefaultAction


import com.briravo.easygeom.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.view.general.DropDownListView


import kotlin.math.min

class ValueEditorView(context:Context): ViewGroup(context) {
    private val cancelButton = AppCompatImageView(context)
    private val collectButton = AppCompatImageView(context)
    private val pinButton = AppCompatImageView(context)
    private val prevButton = AppCompatImageView(context)
    private val groupDropDown = DropDownListView(context)
    private val nextButton = AppCompatImageView(context)
    /**
     * Gap in pixels placed between neighbouring visible children, both when measuring and during
     * layout.
     */
    private val itemPadding = EfTheme(context).itemPaddingDefault
    /**
     * Left edge of the first child, written by onMeasure and read by onLayout.
     */
    private var contentOffset = 0

    init {
        addView(cancelButton)
        addView(collectButton)
        addView(pinButton)
        addView(prevButton)
        addView(groupDropDown)
        addView(nextButton)

        val colorStates = context.getColorStateList(R.color.selector_button_image_color)
        cancelButton.setImageResource(R.drawable.ic_cancel)
        // The cancel button gets no tint list, unlike the other buttons.
        cancelButton.setOnClickListener(ButtonClickListener(this, 1))

        collectButton.setImageResource(R.drawable.ic_collect)
        collectButton.imageTintList = colorStates
        collectButton.setOnClickListener(ButtonClickListener(this, 2))

        pinButton.setImageResource(R.drawable.ic_pin)
        pinButton.imageTintList = colorStates
        pinButton.setOnClickListener(ButtonClickListener(this, 3))

        prevButton.setImageResource(R.drawable.ic_arrow)
        prevButton.imageTintList = colorStates
        prevButton.setOnClickListener(ButtonClickListener(this, 4))

        groupDropDown.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        groupDropDown.setBackgroundResource(R.drawable.selector_dropdown_transparent)
        groupDropDown.setDirection(2)
        groupDropDown.setOnSelectionChangedListener(ResultDispatcher(this, 27)::invoke)

        nextButton.setImageResource(R.drawable.ic_arrow_next)
        nextButton.imageTintList = colorStates
        nextButton.setOnClickListener(ButtonClickListener(this, 0))
    }
    override fun onLayout(changed:Boolean, l:Int, t:Int, r:Int, b:Int){
        val height = b - t
        var offsetX = contentOffset
        for(i in 0 until childCount) {
            val view = getChildAt(i)
            if(view.visibility != GONE) {
                val width = view.measuredWidth
                val viewHeight = view.measuredHeight
                // Each child is centred vertically: with a height of 60 and a child 40 tall,
                // offsetY is 10.
                val offsetY = (height - viewHeight) / 2
                view.layout(offsetX, offsetY, offsetX+width, offsetY+viewHeight)
                offsetX += width + itemPadding
            }
        }
    }
    override fun onMeasure(widthMeasureSpec:Int, heightMeasureSpec:Int){
        var fullWidth = 0
        var maxHeight = 0
        val gap = itemPadding
        val count = childCount
        for(i in 0 until count){
            val view = getChildAt(i)
            if(view.visibility != GONE){
                measureChild(view, widthMeasureSpec, heightMeasureSpec)
                fullWidth += view.measuredWidth + gap
                val viewHeight = view.measuredHeight
                if(maxHeight < viewHeight) maxHeight = viewHeight
            }
        }

        // Every visible child added one gap, but gaps sit only between children, so one gap is
        // taken off. Example: widths 40, 40 and 100 with a gap of 8 give a fullWidth of 204 and a
        // totalWidth of 196 plus the horizontal padding.
        val totalWidth = fullWidth + paddingStart - gap + paddingEnd
        val totalHeight = paddingTop + maxHeight + paddingBottom
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val width = when(widthMode){
            MeasureSpec.EXACTLY -> widthSize
            // AT_MOST caps the content width at the parent's limit, and UNSPECIFIED takes the
            // content width as it is.
            MeasureSpec.AT_MOST -> min(widthSize, totalWidth)
            else -> totalWidth
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val height = when(heightMode){
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> min(heightSize, totalHeight)
            else -> totalHeight
        }
        // The measured width feeds the centring below: with EXACTLY 300, no padding and content of
        // 196, contentOffset is 52.
        setMeasuredDimension(width, height)

        // center the row of children horizontally
        contentOffset = paddingLeft + (width - totalWidth) / 2
    }

    fun setCollectButton(enable:Boolean){
        // When disabled, SRC_IN fills the icon's shape with the tint colour; when enabled, DST_IN
        // keeps the icon's own colours under the tint's alpha.
        collectButton.imageTintMode = if(enable) PorterDuff.Mode.DST_IN else PorterDuff.Mode.SRC_IN
        collectButton.isEnabled = enable
    }

    fun setNextButton(enable:Boolean){
        nextButton.imageTintMode = if(enable) PorterDuff.Mode.DST_IN else PorterDuff.Mode.SRC_IN
        nextButton.isEnabled = enable
    }

    /**
     * Painting mode shows cancel and hides collect and pin, and leaving it reverses this.
     * Previous, next and the drop-down are left as they are.
     */
    fun setPaintingMode(enable:Boolean){
        cancelButton.visibility = if(enable) VISIBLE else GONE
        collectButton.visibility = if(enable) GONE else VISIBLE
        pinButton.visibility = if(enable) GONE else VISIBLE
    }

    fun setPinButton(enable:Boolean){
        pinButton.imageTintMode = if(enable) PorterDuff.Mode.DST_IN else PorterDuff.Mode.SRC_IN
        pinButton.isEnabled = enable
    }

    fun setPrevButton(enable:Boolean){
        prevButton.imageTintMode = if(enable) PorterDuff.Mode.DST_IN else PorterDuff.Mode.SRC_IN
        prevButton.isEnabled = enable
    }

    var valueSchema:ElementSchema? = null
        set(value) {
            field = value
            // A null schema clears the drop-down items.
            if(value != null) {
                val groups = value.groups
                val items = ArrayList<Pair<Int, String>>(groups.size)
                // The drop-down reports the position of the group, which names it in groups.
                for((index, item) in groups.withIndex()) items.add(Pair(index, item.label))
                groupDropDown.setItems(items)
            }else groupDropDown.setItems(null)
        }
    var onGroupChangedListener:(Any?) -> Any? = ValidatorDispatch(22)
    /**
     * ButtonClickListener reads these properties on every click, so assigning a new function takes
     * effect without registering any listener again.
     */
    var onCancelClickListener:() -> Any? = DefaultAction(1)
    var onCollectClickListener:() -> Any? = DefaultAction(1)
    var onPinClickListener:() -> Any? = DefaultAction(1)
    var onPreviousClickListener:() -> Any? = DefaultAction(1)
    var onNextClickListener:() -> Any? = DefaultAction(1)
}
