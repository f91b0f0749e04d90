/*
 * Shows the selected item's text and, when tapped, opens a PopupWindow listing every item as a
 * tappable text row. setItems rebuilds the rows, selects the first item and reports its id. It
 * also measures the container so the click handler can use its height for upward placement.
 * Tapping a row closes the popup, copies the row's text into this view and passes the row's id to
 * the selection listener.
 */
package com.briravo.eflib.ui.view.general

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.android.theme.EfTheme

/**
 * Items are (id, label) pairs, and only the id is reported to the selection listener.
 */
@Keep
class DropDownListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)
{
    private val efTheme = EfTheme(context)
    private val padding = efTheme.itemPaddingDefault
    /**
     * The popup has no content of its own; it shows popupContainer, which setItems fills.
     */
    private val popupWindow = PopupWindow(context)
    private val popupContainer = LinearLayout(context)
    private var items: List<Pair<Int, String>>? = null
    private var onSelectionChangedListener: ((Int) -> Unit)? = null
    /**
     * Any value other than DIRECTION_ABOVE places the popup below the view.
     */
    private var direction = DIRECTION_BELOW

    init
    {
        popupContainer.orientation = LinearLayout.VERTICAL
        popupWindow.contentView = popupContainer
        // Being focusable and outside-touchable, together with a background drawable, lets a touch
        // outside the popup dismiss it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setPadding(padding, padding, padding, padding)
        setOnClickListener(getOnClickListener())
    }

    private fun getOnClickListener(): OnClickListener?
    {
        return OnClickListener()
        {
            // Above placement shifts up by the popup's measured height, which is valid only after
            // setItems has run measure. Below placement shifts down by this view's own height.
            val margin = if (direction == DIRECTION_ABOVE)-popupContainer.measuredHeight
                         else measuredHeight
            val offset = intArrayOf(0, 0)
            this.getLocationInWindow(offset)
            // Window coordinates are used because showAtLocation with NO_GRAVITY positions the
            // popup relative to the window.
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, offset[0], offset[1] + margin
            )
        }
    }

    fun getDirection(): Int
    {
        return direction
    }

    fun setDirection(direction: Int)
    {
        this.direction = direction
    }
    fun getOnSelectionChangedListener(): ((Int) -> Unit)?
    {
        return onSelectionChangedListener
    }

    fun setOnSelectionChangedListener(onSelectionChangedListener: ((Int) -> Unit)?)
    {
        this.onSelectionChangedListener = onSelectionChangedListener
    }

    fun getItems(): List<Pair<Int, String>>?
    {
        return items
    }

    fun setItems(items: List<Pair<Int, String>>?)
    {
        // Old rows are always removed, so a null or empty list leaves an empty popup and blank
        // text.
        this.items = items
        popupContainer.removeAllViews()
        if (items != null)
        {
            items.forEach()
            { item ->
                val tv = AppCompatTextView(context)
                    // The tag holds the item's id on each row.
                    tv.tag = item.first
                    tv.text = item.second
                    tv.setBackgroundColor(efTheme.colorBackground)
                    tv.setPadding(padding, padding, padding, padding)
                    tv.setOnClickListener()
                    {
                        popupWindow.dismiss()
                        text = item.second
                        if (onSelectionChangedListener != null)
                            onSelectionChangedListener!!.invoke(item.first)
                    }
                popupContainer.addView(tv)
            }
            if (items.isEmpty()) {
                text = ""
            } else {
                // The first item is selected at once and reported, so a listener set before
                // setItems receives its id.
                val item: Pair<Int, String> = items[0]
                text = item.second
                if (onSelectionChangedListener != null) {
                    onSelectionChangedListener!!.invoke(item.first)
                }
            }
        }
        else text = ""
        // A zero MeasureSpec is UNSPECIFIED, so the container takes its natural size and
        // measuredHeight becomes available for the click handler.
        popupContainer.measure(0, 0)
    }

    companion object
    {
        const val DIRECTION_BELOW = 1
        const val DIRECTION_ABOVE = 2
    }
}
