/*
 * Resolves every value once, at construction, from the context's theme and display metrics, so a
 * theme or density change needs a new instance. A colour whose attribute is missing falls back to
 * a fixed default.
 */
package com.briravo.eflib.android.theme

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import androidx.annotation.Keep

/**
 * Colours and sizes of the library's views, read from the context's theme; sizes are in pixels.
 */
@Keep
class EfTheme(private val context: Context) {

    val colorForeground: Int = resolveColor(android.R.attr.textColorPrimary, Color.BLACK)

    val colorForegroundInvalid: Int = resolveColor(com.google.android.material.R.attr.colorError, Color.RED)

    val colorForegroundDisabled: Int = resolveColor(android.R.attr.textColorHint, Color.GRAY)

    val colorBackground: Int = resolveColor(android.R.attr.colorBackground, Color.WHITE)

    val colorPrimary: Int = resolveColor(androidx.appcompat.R.attr.colorPrimary, Color.BLUE)

    val colorOnPrimary: Int = resolveColor(com.google.android.material.R.attr.colorOnPrimary, Color.WHITE)

    /**
     * Sp units also follow the user's font scale; the sizes below use dp only.
     */
    val textSize: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)

    /**
     * At density 1.5, 8 dp is 12 px; toInt truncates, so 8 dp at density 1.33 gives 10 px.
     */
    val itemPaddingDefault: Int = dp2px(8f).toInt()

    val previewWidthDefault: Int = dp2px(40f).toInt()

    val previewHeightDefault: Int = dp2px(24f).toInt()

    val iconWidthDefault: Int = dp2px(24f).toInt()

    val iconHeightDefault: Int = dp2px(24f).toInt()

    /**
     * Multiplies by the display density, so at density 2.0, 24 dp gives 48 px.
     */
    fun dp2px(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    private fun resolveColor(attr: Int, fallback: Int): Int {
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return fallback
        // With references resolved, a colour resource comes back as resourceId and is read through
        // getColor; a literal colour has no resource id and sits in data.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
