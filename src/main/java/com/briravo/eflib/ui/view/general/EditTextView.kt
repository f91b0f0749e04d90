/*
 * Text field with a clear icon at its right edge that shows only while the text is non-empty and
 * empties the field when tapped. The view registers itself with the framework as its own
 * TextWatcher and focus listener. Outside watchers and focus listeners are kept in one slot each
 * and called from its own callbacks. Every text change passes through onTextChanged, which toggles
 * the icon before forwarding.
 */
package com.briravo.eflib.ui.view.general

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.res.ResourcesCompat
import com.briravo.eflib.R

@Keep
class EditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? =null) : AppCompatEditText(context, attrs), TextWatcher,
    View.OnFocusChangeListener
{
    // Holds a single outside watcher, so a second addTextChangedListener call replaces the first.
    private var textWatcher: TextWatcher? = null
    private var hasFocus = false
    private var focusChangeListener: OnFocusChangeListener? = null
    private var drawableClear: Drawable? = null
        private var enabled = false
    var predicate: (String) -> Boolean = { true }

    // Keeps the left, top and bottom compound drawables and swaps only the right one, then records
    // whether tapping the icon should clear the text.
    private fun setClearEnabled(enabled: Boolean)
    {
        val drawables = compoundDrawables
        setCompoundDrawables(drawables[0], drawables[1], if (enabled) drawableClear else null, drawables[3])
        this.enabled = enabled
    }

    // Only the view itself reaches the real listener list; every other watcher is stored and
    // called through this view's TextWatcher methods.
    override fun addTextChangedListener(watcher: TextWatcher)
    {
        if (watcher is EditTextView)
            super.addTextChangedListener(watcher)
        else
            textWatcher = watcher
    }

    override fun afterTextChanged(s: Editable)
    {
        textWatcher?.afterTextChanged(s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int)
    {
        textWatcher?.beforeTextChanged(s, start, count, after)
    }

    override fun onFocusChange(view: View, hasFocus: Boolean)
    {
        this.hasFocus = hasFocus
        val text = text
        // The icon follows the text's contents, shown whether the view gains or loses focus.
        setClearEnabled(!(text == null || text.isEmpty()))
        if (focusChangeListener != null) focusChangeListener!!.onFocusChange(view, hasFocus)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
    {
        // Clearing the text through setText("") comes back here with empty text and hides the
        // icon.
        setClearEnabled(s.isNotEmpty())
        if (textWatcher != null) textWatcher!!.onTextChanged(s, start, before, count)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        if (enabled)
        {
            if (event.action == MotionEvent.ACTION_UP)
            {
                val width = this.width
                // totalPaddingRight includes the right drawable's width. For example, width 400,
                // totalPaddingRight 80 and drawable padding 8 give left 312, so a release at x 350
                // clears the field.
                val left = width - totalPaddingRight - compoundDrawablePadding
                val x = event.x
                if (left < x && x < width)
                    setText("")
            }
        }
        // performClick is called on release when the view is not clickable, so accessibility click
        // handling still runs; clickable views get it from super.onTouchEvent.
        if (event.action == MotionEvent.ACTION_UP && !isClickable)
            performClick()
        return super.onTouchEvent(event)
    }

    // Like addTextChangedListener, outside listeners go into a single slot that each call
    // overwrites.
    override fun setOnFocusChangeListener(l: OnFocusChangeListener)
    {
        if (l is EditTextView)
            super.setOnFocusChangeListener(l)
        else
            focusChangeListener = l
    }

    init
    {
        drawableClear = ResourcesCompat.getDrawable(resources, R.drawable.baseline_cancel_24, context.theme)
        if (drawableClear != null)
            // Bounds must be set because setCompoundDrawables draws the drawable at its existing
            // bounds.
            drawableClear!!.setBounds(0, 0, drawableClear!!.intrinsicWidth, drawableClear!!.intrinsicHeight)
        setClearEnabled(false)
        // minHeight is a pixel value here, not dp.
        minHeight = 128
        setOnFocusChangeListener(this)
        addTextChangedListener(this)
    }
}
