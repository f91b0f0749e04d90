/*
 * Bottom-anchored dialog for entering an angle in degrees or radians through a seek bar, two text
 * fields or a preset menu. mDegree and mRadian hold the value and both start at -Double.MAX_VALUE
 * as an unset marker. setDegree, setRadian and preset picks keep both fields and all three widgets
 * in step, with eventFlag false during those updates. Confirm dismisses only when predicate
 * accepts the radian value, and result then shows which button closed the dialog.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupMenu
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.view.general.EditTextView
import app.ui.listeners.AngleTextWatcher
import app.ui.listeners.SeekBarListener

@Keep
class AngleDialog(context: Context) : Dialog(context) {

  @JvmField
  val efTheme = EfTheme(context)

  /**
   * 0 until a button is pressed, 1 after cancel and 3 after an accepted confirm; read it once the
   * dialog has been dismissed.
   */
  var result = 0
    private set

  /**
   * False only while a setter or a preset writes into the widgets, and true otherwise; it is
   * public, so the listeners built with this dialog can reach it.
   */
  @JvmField
  var eventFlag = true
  @JvmField
  var mDegree = -Double.MAX_VALUE
  @JvmField
  var mRadian = -Double.MAX_VALUE

  // Decides whether the current radian value may be confirmed.
  var predicate: (Double) -> Boolean = { d -> d != -Double.MAX_VALUE }

  @JvmField
  val fldAngle: AppCompatSeekBar
  @JvmField
  val fldAngleDegree: EditTextView
  @JvmField
  val fldAngleRadian: EditTextView
  private val txtDialogTitle: AppCompatTextView

  init {
    setContentView(R.layout.caption_dialog_angle)

    val window = this.window

    txtDialogTitle = requireViewById(R.id.txt_dialog_title)
    txtDialogTitle.text = context.getString(R.string.dialog_angle_title)

    fldAngle = requireViewById(R.id.fld_caption_dialog_angle)
    fldAngleRadian = requireViewById(R.id.fld_caption_dialog_angle_radian)
    fldAngleDegree = requireViewById(R.id.fld_caption_dialog_angle_degree)

    requireViewById<View>(R.id.btn_caption_dialog_angle_presets).setOnClickListener { v ->
      onShowPresets(v)
    }
    requireViewById<View>(R.id.btn_dialog_cancel).setOnClickListener {
      onCancel()
    }
    requireViewById<View>(R.id.btn_dialog_accept).setOnClickListener {
      onConfirm()
    }
    fldAngle.setOnSeekBarChangeListener(SeekBarListener(this, 0))
    fldAngleDegree.addTextChangedListener(AngleTextWatcher(this, 0))
    fldAngleRadian.addTextChangedListener(AngleTextWatcher(this, 1))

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

  /**
   * toDegrees(Math.PI) gives 180.0; toRadians below is its inverse, so 90.0 becomes about 1.5708.
   */
  fun toDegrees(radian: Double): Double = radian * (180.0 / Math.PI)

  fun toRadians(degree: Double): Double = degree * (Math.PI / 180.0)

  private fun onCancel() {
    result = 1
    dismiss()
  }

  private fun onConfirm() {
    // With the default predicate, confirm is ignored and the dialog stays open until mRadian holds
    // something other than the unset marker.
    val radian = getRadian()
    if (predicate(radian)) {
      result = 3
      dismiss()
    }
  }

  private fun onPresetConfirm(menuItem: MenuItem): Boolean {
    eventFlag = false

    val angle = menuItem.title?.toString() ?: ""
    val angleValue = angle.replace("\u00b0", "").toDouble()

    mDegree = angleValue
    mRadian = Math.toRadians(mDegree)

    // toInt truncates, and the seek bar clamps progress to its range, so the bar only approximates
    // fractional or out-of-range angles.
    fldAngle.progress = mDegree.toInt()
    fldAngleDegree.setText(mDegree.toString())
    fldAngleRadian.setText(mRadian.toString())

    eventFlag = true

    return true
  }

  private fun onShowPresets(view: View) {
    val menu = PopupMenu(context, view)
    menu.menuInflater.inflate(R.menu.dialog_angle_popup, menu.menu)
    menu.setOnMenuItemClickListener { menuItem ->
      onPresetConfirm(menuItem)
    }
    menu.show()
  }

  fun getDegree(): Double = mDegree

  fun setDegree(degree: Double) {
    mDegree = degree
    mRadian = toRadians(degree)

    eventFlag = false

    fldAngle.progress = mDegree.toInt()
    fldAngleDegree.setText(degree.toString())
    fldAngleRadian.setText(mRadian.toString())

    eventFlag = true
  }

  fun getRadian(): Double = mRadian

  fun setRadian(radian: Double) {
    // The unset marker becomes 0.0 and any other radian is kept as given, so 1.0 gives the degree
    // 57.2957... and seek bar progress 57.
    mRadian = if (radian == -Double.MAX_VALUE) 0.0 else radian
    mDegree = toDegrees(mRadian)

    eventFlag = false

    fldAngle.progress = mDegree.toInt()
    fldAngleDegree.setText(mDegree.toString())
    fldAngleRadian.setText(mRadian.toString())

    eventFlag = true
  }

  fun getText(): CharSequence = txtDialogTitle.text

  fun setText(text: CharSequence) {
    txtDialogTitle.text = text
  }
}
