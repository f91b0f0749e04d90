/*
 * Bottom-anchored dialog for choosing one of 16 palette views. Each palette view's tag holds a
 * color string, and tapping one assigns the parsed value to color. The color setter then marks
 * every palette view whose tag equals that value as selected and clears the others. Cancel and
 * confirm set result and dismiss, so a caller reads color and result after the dialog closes.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R

@Keep
class ColorDialog(context: Context) : Dialog(context) {

  var result = 0
    private set

  private val palettes = ArrayList<AppCompatTextView>(16)

  /**
   * The initial WHITE is stored directly without running the setter, so no palette view shows as
   * selected until color is first assigned.
   */
  var color = Color.WHITE
    set(value) {
      // The value -2147483647 is replaced with black.
      field = if (value != -2147483647) value else Color.BLACK

      palettes.forEach {
        // Each tag must be a string that Color.parseColor accepts, such as #RRGGBB, or this throws
        // IllegalArgumentException; the comparison is on the full ARGB int, so #FFFFFF matches
        // Color.WHITE.
        it.isSelected = Color.parseColor(it.tag.toString()) == color
      }
    }

  private val txtDialogTitle: AppCompatTextView

  init {
    setContentView(R.layout.caption_dialog_color)

    val window = this.window

    txtDialogTitle = requireViewById(R.id.txt_dialog_title)
    txtDialogTitle.text = context.getString(R.string.dialog_color_title)

    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_primary)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_secondary)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_tertiary)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_yellow)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_orange)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_red)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_magenta)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_blue)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_purple)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_violet)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_cyan)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_teal)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_green)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_lime)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_white)
    palettes += requireViewById<AppCompatTextView>(R.id.btn_caption_dialog_color_black)

    requireViewById<View>(R.id.btn_dialog_cancel).setOnClickListener { onCancel() }
    requireViewById<View>(R.id.btn_dialog_accept).setOnClickListener { onConfirm() }

    palettes.forEach {
      // Taps go through the color setter, so the selection highlight moves with each tap, while
      // result stays 0 until cancel or confirm.
      it.setOnClickListener { v ->
        color = Color.parseColor(v.tag.toString())
      }
    }

    if (window != null) {
      // Use full width, height wraps content.
      // Align the dialog to the bottom edge.
      window.setLayout(MATCH_PARENT, WRAP_CONTENT)
      window.setGravity(Gravity.BOTTOM)

      val params = window.attributes
      params.width = MATCH_PARENT
      params.height = WRAP_CONTENT
      params.horizontalMargin = 0f
      params.verticalMargin = 0f

      // Set the window background color from the current theme.
      val value = TypedValue()
      context.theme.resolveAttribute(android.R.attr.windowBackground, value, true)
      val view = window.decorView
      view.setBackgroundColor(value.data)
      view.setPadding(0, 0, 0, 0)
      view.layoutParams = params
    }
  }

  private fun onCancel() {
    // Cancel leaves color at the last tapped value, so color alone does not show whether the
    // choice was confirmed.
    result = 1
    dismiss()
  }

  private fun onConfirm() {
    // Confirm applies no check, so any color is accepted, including the initial WHITE.
    result = 3
    dismiss()
  }

  fun getCaption(): CharSequence = txtDialogTitle.text

  fun setCaption(text: CharSequence) {
    txtDialogTitle.text = text
  }
}
