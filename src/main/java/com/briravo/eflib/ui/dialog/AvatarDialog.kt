/*
 * Bottom-anchored dialog with a title and a number picker, closed by cancel or confirm, with
 * result recording which button was used.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.NumberPicker
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R

@Keep
class AvatarDialog(context: Context) : Dialog(context) {

  /**
   * 0 until a button is pressed, 1 after cancel and 3 after confirm.
   */
  var result = 0
    private set

  private val fldOption: NumberPicker
  private val txtDialogTitle: AppCompatTextView

  init {
    setContentView(R.layout.caption_dialog_avatar)

    txtDialogTitle = requireViewById(R.id.txt_dialog_title)
    fldOption = requireViewById(R.id.fld_caption_dialog_avatar)
    // Stops the picker from wrapping from its last value back to its first when it is scrolled
    // past either end.
    fldOption.wrapSelectorWheel = false

    requireViewById<View>(R.id.btn_dialog_cancel).setOnClickListener { onCancel() }
    requireViewById<View>(R.id.btn_dialog_accept).setOnClickListener { onConfirm() }

    val window = this.window
    if (window != null) {
      // Use full width, height wraps content.
      // Align the dialog to the bottom edge.
      window.setLayout(MATCH_PARENT, WRAP_CONTENT)
      window.setGravity(Gravity.BOTTOM)

      // The size set above is also written into the attributes, which then become the decor view's
      // layout params, with the margins and the decor padding set to zero.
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
    result = 1
    dismiss()
  }

  private fun onConfirm() {
    result = 3
    dismiss()
  }

  /**
   * init sets no title, so the dialog shows whatever the layout provides until setCaption is
   * called.
   */
  fun getCaption(): CharSequence = txtDialogTitle.text

  fun setCaption(text: CharSequence) {
    txtDialogTitle.text = text
  }
}
